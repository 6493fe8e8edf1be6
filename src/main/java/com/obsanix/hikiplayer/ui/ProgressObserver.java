package com.obsanix.hikiplayer.ui;

import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

/**
 * Invalidates the drawable when its progress changes.
 */
public final class ProgressObserver extends ObservableProperty<Float> {

    //region Fields

    private AnimatedDrawable drawable;

    //endregion Fields

    //region Constructors

    public ProgressObserver(Float captured, Float initial, AnimatedDrawable drawable) {
        super(initial);
        this.drawable = drawable;
    }

    //endregion Constructors

    //region Override Methods

    @Override
    protected void afterChange(KProperty<?> property, Float oldValue, Float newValue) {
        // NaN never equals itself, so setting NaN again still redraws each time.
        if (oldValue.floatValue() != newValue.floatValue()) {
            this.drawable.invalidateSelf();
        }

    }

    //endregion Override Methods
}
