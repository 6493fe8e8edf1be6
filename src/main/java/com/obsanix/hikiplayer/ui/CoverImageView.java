/*
 * Shows a cover's bitmap center-cropped, or fills the view with bgColor when no cover is set or
 * the cover's isAlive() returns false. Setting the cover goes through an observable delegate whose
 * afterChange hook pushes the new bitmap, or null, into the ImageView. When the view is pressed or
 * focused, onDraw paints fgColor over the image or background. Entering either state redraws at
 * once, while leaving it redraws after 200 ms.
 */
package com.obsanix.hikiplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ImageView;

import com.obsanix.hikiplayer.cover.CoverArt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ObservableProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.Nullable;

/**
 * A simple view which displays cover art.
 *
 * @constructor Creates from the app context.
 */
public final class CoverImageView extends ImageView {
    /** The image to display. */
    @Nullable
    public final CoverArt getCover() {
        // Reads through the delegate, which is keyed by the property reference in
        // coverProperties[0].
        return coverDelegate.getValue(this, coverProperties[0]);
    }
    public final void setCover(@Nullable CoverArt value) {
        coverDelegate.setValue(this, coverProperties[0], value);
    }

    /** The color drawn over the view while it is pressed or focused. */
    private int fgColor;

    /** The color drawn when no usable cover is set. */
    private int bgColor;

    public final int getFgColor() {
        return fgColor;
    }

    public final void setFgColor(int value) {
        fgColor = value;
    }

    public final int getBgColor() {
        return bgColor;
    }

    public final void setBgColor(int value) {
        bgColor = value;
    }

    /** Backing delegate of #cover; shows the new cover's bitmap whenever it changes. */
    private final ReadWriteProperty<Object, CoverArt> coverDelegate = new ObservableProperty<CoverArt>(null) {
        @Override protected void afterChange(KProperty<?> property, CoverArt oldValue, CoverArt newValue) {
            Intrinsics.checkParameterIsNotNull(property, "property");
            // A null cover clears the shown image rather than leaving the previous bitmap in
            // place.
            setImageBitmap(newValue != null ? newValue.getBitmap() : null);
        }
    };

    /** #cover */
    static final KProperty[] coverProperties = new KProperty[] {
        Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                Reflection.getOrCreateKotlinClass(CoverImageView.class), "cover",
                "getCover()Lcom/obsanix/hikiplayer/model/Cover;"))
    };

    public CoverImageView(Context ctx) {
        super(ctx);
        Intrinsics.checkParameterIsNotNull(ctx, "ctx");
        init();
    }

    private void init() {
        // Center-crop scales the bitmap to fill the whole view, keeping its aspect ratio and
        // cutting off what overflows.
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Redraws at once when focus is gained, so the overlay appears immediately, but only after
        // 200 ms when it is lost, so the overlay lingers briefly.
        if (focused) invalidate(); else postInvalidateDelayed(200L);
    }

    @Override public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) invalidate(); else postInvalidateDelayed(200L);
    }

    @Override protected void onDraw(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        CoverArt c = getCover();
        // A non-null cover whose isAlive() returns false is handled like no cover, so its bitmap
        // is never drawn.
        if (c != null && c.isAlive()) {
            super.onDraw(canvas);
        } else {
            canvas.drawColor(bgColor);
        }
        // The overlay is drawn last so it sits over both the image and the background color.
        if (isPressed() || isFocused()) {
            canvas.drawColor(fgColor);
        }
    }
}
