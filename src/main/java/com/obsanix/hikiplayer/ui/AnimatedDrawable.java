/*
 * Base for drawables that render through an IconPainter and redraw when their color or progress
 * changes. Color and progress are held in observable delegates that invalidate this drawable when
 * a new value differs from the old one, so callers only need to set a value to get a redraw. Alpha
 * and color filter go straight to the painter's Paint, and size serves as both intrinsic width and
 * height.
 */
package com.obsanix.hikiplayer.ui;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public abstract class AnimatedDrawable extends Drawable {

    //region Fields

    /** Intrinsic width and height. */
    private final int size;

    /** Reusable path painter. */
    private final IconPainter painter;

    /** Progress property. */
    private final ReadWriteProperty<Object, Float> progressProperty;

    /** Color property. */
    private final ReadWriteProperty<Object, Integer> colorProperty;

    //endregion Fields

    //region Companion

    /** Properties for kotlin delegated properties. */
    static final KProperty[] properties = new KProperty[]{
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(AnimatedDrawable.class), "color", "getColor()I")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(AnimatedDrawable.class), "progress", "getProgress()F"))};

    //endregion Companion

    //region Constructors

    public AnimatedDrawable(int size) {
        this.size = size;
        this.painter = new IconPainter();
        // Starting values are white and 0, so setting those same values later causes no
        // invalidation.
        this.colorProperty = new ColorObserver(Color.WHITE, Color.WHITE, this);
        this.progressProperty = new ProgressObserver(0f, 0f, this);
    }

    //endregion

    //region Properties

    protected final IconPainter getPainter() {
        return this.painter;
    }

    public final void setColor(int color) {
        // properties index 0 is color and index 1 is progress; setColor, setProgress and
        // getProgress must keep these indices matched.
        colorProperty.setValue(this, properties[0], color);
    }

    public final void setProgress(float progress) {
        progressProperty.setValue(this, properties[1], progress);
    }

    //endregion Properties

    //region Drawable Methods

    @Override public void setAlpha(int alpha) {
        // Changes the shared Paint, so it affects everything subclasses draw through getPainter.
        painter.getPaint().setAlpha(alpha);
    }


    @Override public void setColorFilter(ColorFilter colorFilter) {
        painter.getPaint().setColorFilter(colorFilter);
    }

    @Override public int getIntrinsicHeight() {
        return this.size;
    }

    @Override public int getIntrinsicWidth() {
        return this.size;
    }

    @Override public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    //endregion Drawable Methods

    //region Custom Methods

    public final float getProgress() {
        return this.progressProperty.getValue(this, properties[1]);
    }

    //endregion Custom Methods
}
