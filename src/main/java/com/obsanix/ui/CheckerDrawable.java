/*
 * Draws a checkerboard: the bounds are filled with the primary colour, then squares of side
 * padding in the secondary colour are painted on alternating diagonal cells. Rows and columns step
 * by two cells, and each step paints the top-left cell and the cell offset by one cell down and
 * right, clipped to the bounds.
 */
package com.obsanix.ui;

import kotlin.ranges.RangesKt;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public final class CheckerDrawable extends Drawable
{
  /**
   * Side length of one square in pixels. It must be positive, because step with 0 throws
   * IllegalArgumentException.
   */
  private final int padding;
  private final int color;
  private final int secondaryColor;
  
  public CheckerDrawable(int padding, int color, int secondaryColor)
  {
    this.padding = padding;
    this.color = color;
    this.secondaryColor = secondaryColor;
    this.paint = new Paint();
  }
  
  private final Paint paint;
  
  @Override
  public int getOpacity() {
    // -1 is PixelFormat.OPAQUE, which holds because the whole bounds are filled first.
    return -1; }
  @Override
  public void setAlpha(int alpha) {}
  @Override
  public void setColorFilter(ColorFilter colorFilter) {}
  
  @Override
  public void draw(Canvas canvas) {
    paint.setColor(color);
    // Fills with the primary colour, so the unpainted cells show it.
    canvas.drawRect(getBounds(), paint);
    paint.setColor(secondaryColor);
    // Each step of two cells draws two diagonal squares, clipped to the bounds
    IntProgression rows = RangesKt.step((IntProgression)new IntRange(getBounds().top, getBounds().bottom + padding * 2), padding * 2);
    int y = rows.getFirst();
    int lastY = rows.getLast();
    int stepY = rows.getStep();
    // Skips drawing when the progression is empty.
    if (stepY > 0 ? y <= lastY : y >= lastY)
    {
      for (;;) {
        IntProgression columns = RangesKt.step((IntProgression)new IntRange(getBounds().left, getBounds().right + padding * 2), padding * 2);
        int x = columns.getFirst();
        int lastX = columns.getLast();
        int stepX = columns.getStep();
        if (stepX > 0 ? x <= lastX : x >= lastX)
        {
          // In that example, at y = 8 the first square runs from 8 to min(12, 10) = 10, and at y =
          // 16 nothing is drawn.
          for (;;) { if ((x <= getBounds().right) && (y <= getBounds().bottom)) {
              canvas.drawRect(x, y, RangesKt.coerceAtMost(padding + x, getBounds().right), RangesKt.coerceAtMost(padding + y, getBounds().bottom), paint);
            }
            // The diagonal square starts one cell down and right and is skipped when that corner
            // falls outside the bounds.
            if ((padding + x <= getBounds().right) && (padding + y <= getBounds().bottom)) {
              canvas.drawRect(padding + x, padding + y, RangesKt.coerceAtMost(padding * 2 + x, getBounds().right), RangesKt.coerceAtMost(padding * 2 + y, getBounds().bottom), paint);
            }
            if (x == lastX) break;
            x += stepX;
          }
        }
        if (y == lastY) break;
        y += stepY;
      }
    }
  }
}
