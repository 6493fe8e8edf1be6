/*
 * Builds a Path from shapes given in figure units and draws it with one Paint onto a settable
 * Canvas. Each add, move and line call multiplies its coordinates by size times scale, so setSize
 * and setScale must come before the shapes they should affect. Shapes accumulate in the one path
 * until reset, and draw paints the whole accumulated path with the current Paint settings. Every
 * method returns this, so calls can be chained.
 */
package com.obsanix.hikiplayer.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Utility class to draw icons with a Path.
 */
public final class IconPainter {

    //region Fields

    /** Reusable rect for drawing path. */
    private final RectF bounds = new RectF();

    /** Scale of figure. */
    private float scale = 1f;

    /** Drawn canvas. */
    private Canvas canvas = new Canvas();

    /** Size of figure. */
    private float size = 1f;

    /**
     * Collects every added shape; draw leaves it intact and only reset clears it.
     */
    private final Path path = new Path();

    private final Paint paint;

    //endregion Fields

    //region Constructors

    public IconPainter() {
        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);
        this.paint.setAntiAlias(true);
        this.setColor(Color.WHITE);
    }

    //endregion Constructors

    //region Properties

    private float getScaledSize() {
        // Factor applied to figure coordinates: size 48 and scale 0.5 give 24, so a coordinate of
        // 1 maps to 24 pixels.
        return size * scale;
    }

    public final Path getPath() {
        return this.path;
    }

    public final Paint getPaint() {
        return this.paint;
    }

    //endregion Properties

    //region Add Shape Methods

    public final IconPainter addPixel(int x, int y) {
        // Covers the unit square whose corner is (x, y), one scaled unit wide and tall.
        this.addRect(x, y, x+1, y+1);
        return this;
    }

    /**
     * bounds is reused scratch, overwritten by each shape call before its rectangle is added to
     * the path.
     */
    public final IconPainter addRect(int left, int top, int right, int bottom) {
        this.bounds.set(getScaledSize() * left, getScaledSize() * top,
                getScaledSize() * right, getScaledSize() * bottom);
        this.path.addRect(this.bounds, Path.Direction.CW);
        return this;
    }

    public final IconPainter addRectF(float left, float top, float right, float bottom) {
        this.bounds.set(getScaledSize() * left, getScaledSize() * top,
                getScaledSize() * right, getScaledSize() * bottom);
        this.path.addRect(this.bounds, Path.Direction.CW);
        return this;
    }

    public final IconPainter addRoundRect(float left, float top, float right, float bottom,
            float rx) {
        this.bounds.set(getScaledSize() * left, getScaledSize() * top, getScaledSize() * right,
                getScaledSize() * bottom);
        // The corner radius rx is passed unscaled, unlike the rectangle edges.
        this.path.addRoundRect(this.bounds, rx, rx, Path.Direction.CW);
        return this;
    }

    public final IconPainter arcTo(int left, int top, int right, int bottom, float startAngle,
            float sweepAngle) {
        this.bounds.set(getScaledSize() * left, getScaledSize() * top, getScaledSize() * right,
                getScaledSize() * bottom);
        // forceMoveTo false joins the arc to the path's current point with a line when there is
        // one.
        this.path.arcTo(this.bounds, startAngle, sweepAngle, false);
        return this;
    }

    public final IconPainter addCircle(float cx, float cy, float radius) {
        this.path.addCircle(getScaledSize() * cx, getScaledSize() * cy, getScaledSize() * radius,
                Path.Direction.CW);
        return this;
    }

    public final IconPainter addCircleInt(int cx, int cy, int radius) {
        this.path.addCircle(getScaledSize() * cx, getScaledSize() * cy, getScaledSize() * radius,
                Path.Direction.CW);
        return this;
    }

    public final IconPainter addOval(float left, float top, float right, float bottom) {
        this.bounds.set(getScaledSize() * left, getScaledSize() * top, getScaledSize() * right,
                getScaledSize() * bottom);
        this.path.addOval(this.bounds, Path.Direction.CW);
        return this;
    }

    public final IconPainter addOvalInt(int left, int top, int right, int bottom) {
        this.bounds.set(getScaledSize() * left, getScaledSize() * top, getScaledSize() * right,
                getScaledSize() * bottom);
        this.path.addOval(this.bounds, Path.Direction.CW);
        return this;
    }

    public final IconPainter moveTo(float x, float y) {
        this.path.moveTo(getScaledSize() * x, getScaledSize() * y);
        return this;
    }

    public final IconPainter moveToInt(int x, int y) {
        this.path.moveTo(getScaledSize() * x, getScaledSize() * y);
        return this;
    }

    public final IconPainter lineTo(float x, float y) {
        this.path.lineTo(getScaledSize() * x, getScaledSize() * y);
        return this;
    }

    public final IconPainter lineToInt(int x, int y) {
        this.path.lineTo(getScaledSize() * x, getScaledSize() * y);
        return this;
    }

    public final IconPainter close() {
        this.path.close();
        return this;
    }

    //endregion Add Shape Methods

    //region API Calls

    public final IconPainter draw() {
        // Draws everything added since the last reset; call reset before starting a new figure.
        this.canvas.drawPath(this.path, this.paint);
        return this;
    }

    public final IconPainter save() {
        this.canvas.save();
        return this;
    }

    public final IconPainter restore() {
        this.canvas.restore();
        return this;
    }

    public final IconPainter translate(float dx, float dy) {
        this.canvas.translate(dx, dy);
        return this;
    }

    public final IconPainter rotate(float degrees) {
        // The pivot is the centre of size, not of size times scale, and translate applies its
        // offsets unscaled.
        this.canvas.rotate(degrees, this.size / 2f, this.size / 2f);
        return this;
    }

    public final IconPainter setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public final IconPainter setStrokeWidth(float width) {
        this.paint.setStyle(Paint.Style.STROKE);
        // Also switches the Paint to stroke until setFill. The width is scaled at call time, so a
        // later setScale leaves it unchanged.
        this.paint.setStrokeWidth(getScaledSize() * width);
        return this;
    }

    public final IconPainter setAlpha(float alpha) {
        // Takes a fraction from 0 to 1: 0.5 gives 127 after truncation.
        this.paint.setAlpha((int) (255 * alpha));
        return this;
    }

    public final IconPainter setSize(float s) {
        this.size = s;
        return this;
    }

    /**
     * The default is a Canvas with no bitmap, so draw output reaches nothing visible until this
     * supplies the real target.
     */
    public final IconPainter setCanvas(Canvas canvas) {
        this.canvas = canvas;
        return this;
    }

    public final IconPainter setStrokeCap(Paint.Cap cap) {
        this.paint.setStrokeCap(cap);
        return this;
    }

    public final IconPainter setColor(int color) {
        this.paint.setColor(color);
        return this;
    }

    public final IconPainter setFill() {
        this.paint.setStyle(Paint.Style.FILL);
        return this;
    }

    public final IconPainter reset() {
        this.path.reset();
        return this;
    }

    //endregion API Calls
}
