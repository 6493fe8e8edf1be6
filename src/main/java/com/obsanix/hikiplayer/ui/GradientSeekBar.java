/*
 * Draws the seek bar as a filled ramp instead of the base class's sliced track and thumb, since
 * the base onDraw is never called. The ramp is a half-alpha triangle rising left to right, with
 * the part up to the current progress in full color and a white rounded marker at that position.
 * Progress, max, color and touch handling come from the base class.
 */
package com.obsanix.hikiplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import org.jetbrains.annotations.NotNull;

public final class GradientSeekBar extends MarkSeekBar
{
  private final IconPainter drawer = new IconPainter();

  public GradientSeekBar(@NotNull final Context ctx)
  {
    super(ctx);
    setWillNotDraw(false);
  }

  @SuppressWarnings("WeakerAccess")
  @Override
  protected int getSideOffset()
  {
    // A fixed 4dp inset rounded to whole pixels, which the base class's touch-to-progress mapping
    // also uses.
    return (int) (4 * getResources().getDisplayMetrics().density + 0.5f);
  }

  @Override
  protected void onDraw(
      @NotNull
      final Canvas canvas)
  {
    final float strokeWidth = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
    final float o = getSideOffset();
    final float w = getWidth() - 2 * o;
    final float h = getHeight() - 2 * o;
    // For example, a 200x40 view at density 2 gives o=8, w=184 and h=24. Progress 50 of 100 then
    // gives p=92, so the filled edge meets the hypotenuse at y=24-24*92/184=12.
    final float p = w * getProgress() / getMax();
    drawer.setCanvas(canvas)
          .save()
          .translate(o, o)
          .reset()
          .setFill()
          .setColor(Color.argb(128, Color.red(getColor()), Color.green(getColor()), Color.blue(getColor())))
          .moveTo(w, h)
          .lineTo(0, h)
          .lineTo(w, 0)
          .close()
          .draw()
          .reset()
          .setColor(Color.argb(255, Color.red(getColor()), Color.green(getColor()), Color.blue(getColor())))
          .moveTo(0, h)
          .lineTo(p, h - h * p / w)
          .lineTo(p, h)
          .lineTo(0, h)
          .draw()
          .reset()
          .setStrokeWidth(strokeWidth)
          .setColor(Color.WHITE)
          .addRoundRect(p - strokeWidth, -strokeWidth, p + strokeWidth, h + strokeWidth, strokeWidth)
          .draw()
          .restore();
  }
}
