/*
 * Default color listener for ColorPicker. Its invoke unboxes the Integer, so a null argument
 * throws; otherwise it does nothing and returns Unit.
 */
package com.obsanix.dialogs;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kotlin.Unit;


final class NoopColorListener extends Lambda<Unit> implements Function1<Integer, Unit> {
    public static final NoopColorListener INSTANCE = new NoopColorListener();

    NoopColorListener()
    {
        super(1);
    }

    public final Unit invoke(Integer i) {
        onColorChanged(i.intValue());
        return Unit.INSTANCE;
    }

    public final void onColorChanged(int color) {
    }
}
