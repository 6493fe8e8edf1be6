package com.obsanix.dialogs;

import a.h.h;

public final class ColorPanelObserver extends a.f.b {
    private final ColorPicker picker;

    public ColorPanelObserver(Object initialValue, Boolean initialResult, ColorPicker picker) {
        super(initialResult);
        this.picker = picker;
    }

    @Override
    protected void a(h property, Object oldValue, Object newValue) {
        a.e.b.h.b(property, "property");
        boolean oldBool = (Boolean) oldValue;
        boolean newBool = (Boolean) newValue;
        // Relayout only on a real change, because this flag decides whether the three colour bars
        // add height in onMeasure.
        if (oldBool != newBool) {
            picker.requestLayout();
        }
    }
}
