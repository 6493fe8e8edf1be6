/*
 * Ties each icon style to the singleton drawer for it; callers fetch that function with getOnDraw
 * and invoke it with an Icon, an IconPainter and a progress value.
 */
package com.obsanix.hikiplayer.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public enum IconStyle {

    Simple(SimpleDraw.INSTANCE),

    /** 線アイコン */
    Linear(LinearDraw.INSTANCE),

    /** ドットアイコン */
    Pixel(PixelDraw.INSTANCE);

    private final Function3<Icon, IconPainter, Float, Unit> onDraw;

    IconStyle(Function3<? super Icon, ? super IconPainter, ? super Float, Unit> onDraw) {
        this.onDraw = (Function3<Icon, IconPainter, Float, Unit>)onDraw;
    }

    public final Function3<Icon, IconPainter, Float, Unit> getOnDraw() { return onDraw; }
}
