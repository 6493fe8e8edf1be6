package com.obsanix.hikiplayer.ui;

import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

/**
 * Invalidates the drawable when its color changes.
 */
public final class ColorObserver extends ObservableProperty<Integer> {

    //region Fields

    private AnimatedDrawable drawable;

    //endregion Fields

    //region Constructors

    public ColorObserver(Integer captured, Integer initial, AnimatedDrawable drawable) {
        super(initial);
        this.drawable = drawable;
    }

    //endregion Constructors

    //region Override Methods

    @Override
    protected void afterChange(KProperty<?> property, Integer oldValue, Integer newValue) {
        // Compares unboxed values, so setting the same color again does not redraw.
        if (oldValue.intValue() != newValue.intValue())
            this.drawable.invalidateSelf();

    }

    //endregion Override Methods
}
