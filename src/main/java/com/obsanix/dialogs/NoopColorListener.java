package com.obsanix.dialogs;

import a.e.a.b;
import a.e.b.i;
import a.o;

/**
 * Default listener, so onColorChange is never null and can be called without a check. Every colour
 * is ignored.
 */
final class NoopColorListener extends i implements b<Integer, o> {
    public static final NoopColorListener INSTANCE = new NoopColorListener();

    NoopColorListener()
    {
        super(1);
    }

    public final o a(Integer i) {
        onColorChanged(i.intValue());
        return o.a;
    }

    public final void onColorChanged(int color) {
    }
}
