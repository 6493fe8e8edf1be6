/*
 * Holds the color-panel visibility flag for ColorPicker. Each write that changes the flag triggers
 * requestLayout on the picker, so onMeasure recomputes the height. Writing the same value again
 * does nothing.
 */
package com.obsanix.dialogs;

import kotlin.reflect.KProperty;

import kotlin.jvm.internal.Intrinsics;
import kotlin.properties.ObservableProperty;


public final class ColorPanelObserver extends ObservableProperty {
    private final ColorPicker picker;

    public ColorPanelObserver(Object initialValue, Boolean initialResult, ColorPicker picker) {
        super(initialResult);
        this.picker = picker;
    }

    @Override
    protected void afterChange(KProperty property, Object oldValue, Object newValue) {
        Intrinsics.checkNotNullParameter(property, "property");
        boolean oldBool = (Boolean) oldValue;
        boolean newBool = (Boolean) newValue;
        if (oldBool != newBool) {
            picker.requestLayout();
        }
    }
}
