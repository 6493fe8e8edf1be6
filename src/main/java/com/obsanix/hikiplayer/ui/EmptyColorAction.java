/*
 * A no-op color listener. loadMode installs it while it sets the picker's starting color,
 * replacing the listener left from an earlier dialog.
 */
package com.obsanix.hikiplayer.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class EmptyColorAction extends Lambda implements Function1 {
    public static final EmptyColorAction INSTANCE = new EmptyColorAction();

    public Object invoke(Object color) {
        // The boxed Integer from the picker is unboxed before it is ignored.
        onColorChanged(((Number) color).intValue());
        return Unit.INSTANCE;
    }

    public final void onColorChanged(int color) {
        // Ignores color changes while the picker's initial color is set
    }

    EmptyColorAction() {
        super(1);
    }
}
