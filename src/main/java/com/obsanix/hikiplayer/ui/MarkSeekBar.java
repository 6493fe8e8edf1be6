/*
 * Implements a horizontal seek bar view whose track, fill and thumb are built from icons supplied
 * by an IconFactory and tinted with one color. Each onDraw stores the content height as the size,
 * and a change of size rebuilds the thumb drawables and cuts the track icons into cap and middle
 * slices. Touch input maps x positions to progress, which is clamped to 0..max, and fires the
 * change callback on drags and on release. Marks are drawn as thin vertical lines at their
 * progress positions. Subclasses can change the side offset, which sets the cap width, the thumb
 * half-width and the touch mapping.
 */
package com.obsanix.hikiplayer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.core.graphics.ColorUtils;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ObservableProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.ranges.RangesKt;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;

public class MarkSeekBar extends View
{
  public MarkSeekBar(@NotNull final Context ctx)
  {
    super(ctx);
    final Paint paint = new Paint();
    paint.setAntiAlias(true);
    this.paint = paint;

    // The color delegate's afterChange runs only on a set, so the filters for its initial value -1
    // (opaque white) must be built here.
    enabledFilter = createFilter(-1, true);
    disabledFilter = createFilter(-1, false);

    setWillNotDraw(false);
  }

  @NotNull
  public final Function0<Unit> getOnValueChange()
  {
    return onValueChange;
  }

  public final void setOnValueChange(
      @NotNull
      final Function0<Unit> callable)
  {
    this.onValueChange = callable;
  }

  public final void setRtl(final boolean rtl)
  {
    this.rtl = rtl;
  }

  @SuppressWarnings({"WeakerAccess", "unused"})
  protected int getSideOffset()
  {
    return getSize() / 2;
  }

  private final Rect bounds = new Rect();

  private final void drawSlice(
      final Bitmap bitmap,
      final Canvas canvas,
      final int left,
      final int top,
      final int right,
      final int bottom)
  {
    bounds.set(left, top, right, bottom);
    canvas.drawBitmap(bitmap, null, bounds, paint);
  }

  /**
   * Property metadata passed to the four delegates below, indexed 0 size, 1 max, 2 marks and 3
   * color by the accessors further down.
   */
  static final KProperty<?>[] properties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(MarkSeekBar.class), "size", "getSize()I")),
                                            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(MarkSeekBar.class), "max", "getMax()I")),
                                            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(MarkSeekBar.class), "marks", "getMarks()Ljava/util/List;")),
                                            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(MarkSeekBar.class), "color", "getColor()I"))};
  private final ReadWriteProperty<Object, Integer> sizeDelegate = new ObservableProperty<Integer>(0)
  {
    @Override
    protected void afterChange(
        @NotNull
        final KProperty<?> property, final Integer oldValue, final Integer newValue)
    {
      // Runs on every set, including one with an unchanged value, and resize itself ignores
      // non-changes.
      resize(oldValue, newValue);
    }
  };
  private final ReadWriteProperty<Object, Integer> maxDelegate = new ObservableProperty<Integer>(0)
  {
    @Override
    protected void afterChange(
        @NotNull
        final KProperty<?> property, final Integer oldValue, final Integer newValue)
    {
      invalidate();
    }
  };
  private final ReadWriteProperty<Object, List<Integer>> marksDelegate = new ObservableProperty<List<Integer>>(CollectionsKt.<Integer>emptyList())
  {
    @Override
    protected void afterChange(
        @NotNull
        final KProperty<?> property, final List<Integer> oldValue, final List<Integer> newValue)
    {
      invalidate();
    }
  };
  private final ReadWriteProperty<Object, Integer> colorDelegate = new ObservableProperty<Integer>(-1)
  {
    @Override
    protected void afterChange(
        @NotNull
        final KProperty<?> property, final Integer oldValue, final Integer newValue)
    {
      final int color = newValue;
      paint.setColor(color);
      // MULTIPLY with a white source icon yields this color. The disabled filter halves the alpha,
      // so a disabled bar draws at half opacity.
      enabledFilter = createFilter(color, true);
      disabledFilter = createFilter(color, false);
      invalidate();
    }
  };

  // Disabled state draws with half alpha
  private final PorterDuffColorFilter createFilter(final int color, final boolean enabled)
  {
    return new PorterDuffColorFilter(
        ColorUtils.setAlphaComponent(color, enabled ? 255 : 128), PorterDuff.Mode.MULTIPLY);
  }

  private final Paint paint;

  private PorterDuffColorFilter enabledFilter;
  private PorterDuffColorFilter disabledFilter;
  private Drawable thumbNormal;
  private Drawable thumbPressed;
  /**
   * These stay empty until resize has run with an appearance set. onDraw indexes them, so an
   * appearance must be set before the first draw with a positive size.
   */
  private Bitmap[] bgParts = new Bitmap[0];
  private Bitmap[] fgParts = new Bitmap[0];
  /**
   * The callback defaults to a shared do-nothing instance, so the touch handler can invoke it
   * without a null check.
   */
  private Function0<Unit> onValueChange = NoOpCallback.instance;
  private boolean rtl;
  private int progress;

  public final int getProgress()
  {
    return progress;
  }

  public final void setProgress(int value)
  {
    // Progress is clamped only here, so a later setMax leaves any stored value above the new max
    // unchanged.
    progress = RangesKt.coerceIn(value, 0, getMax());
    invalidate();
  }

  private IconFactory appearance;

  public final IconFactory getAppearanceRes()
  {
    return appearance;
  }

  public final void setAppearanceRes(IconFactory appearance)
  {
    this.appearance = appearance;
  }

  // Rebuilds thumb drawables and track slices when the height changes
  private final void resize(final int oldSize, final int newSize)
  {
    // A nonpositive size, or the same size as before, keeps the current parts. An appearance set
    // after the size is fixed takes effect only at the next size change.
    if (oldSize != newSize && newSize > 0)
    {
      final IconFactory iconFactory = appearance;
      if (iconFactory != null)
      {
        thumbNormal = iconFactory.createDrawable(Icon.SeekThumbNormal, newSize);
        thumbPressed = iconFactory.createDrawable(Icon.SeekThumbPressed, newSize);
        bgParts = splitBitmap(iconFactory.renderIcon(Icon.SeekBg, newSize, -1), newSize);
        fgParts = splitBitmap(iconFactory.renderIcon(Icon.SeekFg, newSize, -1), newSize);
      }
    }
  }

  // Splits into left cap, 2px stretchable middle and right cap
  private final Bitmap[] splitBitmap(final Bitmap bitmap, final int size)
  {
    final Paint paint = new Paint();
    final Bitmap.Config config = Bitmap.Config.ARGB_8888;
    final Bitmap[] bitmaps = new Bitmap[3];
    // For size 40, the left cap takes columns 0 to 19, the middle takes columns 19 and 20 (drawn
    // at offset -19), and the right cap takes columns from 20 on.
    bitmaps[0] = Bitmap.createBitmap(size / 2, size, config);
    new Canvas(bitmaps[0]).drawBitmap(bitmap, 0f, 0f, paint);
    bitmaps[1] = Bitmap.createBitmap(2, size, config);
    new Canvas(bitmaps[1]).drawBitmap(bitmap, 1f - size / 2f, 0f, paint);
    bitmaps[2] = Bitmap.createBitmap(size / 2, size, config);
    new Canvas(bitmaps[2]).drawBitmap(bitmap, -size / 2f, 0f, paint);
    return bitmaps;
  }

  private final int getDrawingLeft() { return getPaddingLeft(); }

  private final int getDrawingRight() { return getWidth() - getPaddingRight(); }

  private final int getDrawingTop() { return getPaddingTop(); }

  private final int getDrawingBottom() { return getHeight() - getPaddingBottom(); }

  /**
   * The side offset is removed at both ends, so progress 0 and max sit at the thumb's center
   * positions rather than at the padding edges.
   */
  private final int getVisibleWidth() { return getDrawingRight() - getDrawingLeft() - getSideOffset() * 2; }

  private final int xToProgress(final float x)
  {
    // With no padding, width 200, offset 20 and max 1000, the visible width is 160. A touch at
    // x=100 in LTR gives 1000*(100-20)/160=500, and RTL measures the same distance from the right
    // edge. Values past the ends are clamped by setProgress.
    return (int) (getMax() * ((rtl ? getDrawingRight() - x : x - getDrawingLeft()) - getSideOffset()) / getVisibleWidth());
  }

  private final int progressToX(final int value)
  {
    // The inverse of xToProgress. When max is 0, every value maps to the start position, which
    // avoids division by zero. For the values above, 500 maps back to 20+160*0.5=100.
    return (int) (rtl ? getDrawingRight() - getSideOffset() - getVisibleWidth() * (getMax() == 0 ? 0f : value / (float) getMax())
                      : getDrawingLeft() + getSideOffset() + getVisibleWidth() * (getMax() == 0 ? 0f : value / (float) getMax()));
  }

  @Override
  public boolean onTouchEvent(
      @NotNull
      final MotionEvent event)
  {
    if (!isEnabled()) return false;

    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        setPressed(true);
        invalidate();
        final ViewParent parent = getParent();
        // Stops scrolling parents from taking over the gesture while the thumb is dragged.
        if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        // Pressing moves the thumb but does not invoke the callback; only a move, release or
        // cancel does.
        setProgress(xToProgress(event.getX()));
        break;
      case MotionEvent.ACTION_MOVE:
        setProgress(xToProgress(event.getX()));
        onValueChange.invoke();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        setPressed(false);
        invalidate();
        onValueChange.invoke();
        break;
    }
    // Every event is consumed while enabled, so the move and up events of the gesture keep
    // arriving here.
    return true;
  }

  private final int getSize() { return sizeDelegate.getValue(this, properties[0]); }

  private final void setSize(final int size) { sizeDelegate.setValue(this, properties[0], size); }

  public final int getMax() { return maxDelegate.getValue(this, properties[1]); }

  public final void setMax(final int max) { maxDelegate.setValue(this, properties[1], max); }

  public final List<Integer> getMarks() { return marksDelegate.getValue(this, properties[2]); }

  public final void setMarks(@NotNull List<Integer> marks) { marksDelegate.setValue(this, properties[2], marks); }

  public final int getColor() { return colorDelegate.getValue(this, properties[3]); }

  public final void setColor(final int color) { colorDelegate.setValue(this, properties[3], color); }

  @SuppressWarnings({"UnusedParameters", "SuspiciousNameCombination"})
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // An EXACTLY or AT_MOST spec uses its full size. An unspecified spec falls back to 120dp by
    // 24dp.
    final int defWidth = (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED)
        ? View.MeasureSpec.getSize(widthMeasureSpec)
        : (int) (120 * getResources().getDisplayMetrics().density + 0.5f);
    final int defHeight = (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED)
        ? View.MeasureSpec.getSize(heightMeasureSpec)
        : (int) (24 * getResources().getDisplayMetrics().density + 0.5f);

    setMeasuredDimension(defWidth, defHeight);
  }

  @Override
  protected void onDraw(@NotNull final Canvas canvas)
  {
    super.onDraw(canvas);

    // The size is derived from the current height on every draw. Its delegate triggers resize, so
    // the slices and thumbs follow the layout height.
    setSize(getHeight() - getPaddingBottom() - getPaddingTop());
    final int size = getSize();
    if (size <= 0) return;

    final int offset = getSideOffset();
    final int left = getDrawingLeft();
    final int right = getDrawingRight();
    final int top = getDrawingTop();
    final int bottom = getDrawingBottom();
    final int pos = progressToX(progress);

    paint.setColorFilter(isEnabled() ? enabledFilter : disabledFilter);

    // The background spans the whole width: fixed caps of side-offset width at each end, with the
    // 2px middle slice stretched between them.
    drawSlice(bgParts[0], canvas, left, top, left + offset, bottom);
    drawSlice(bgParts[1], canvas, left + offset, top, right - offset, bottom);
    drawSlice(bgParts[2], canvas, right - offset, top, right, bottom);

    if (isEnabled())
    {
      // The fill runs from the start edge to the thumb. In LTR the right cap sits just past pos,
      // under the thumb. In RTL the left cap sits just before pos and the right cap sits at the
      // right edge.
      drawSlice(fgParts[0], canvas, rtl ? pos - offset : left, top, rtl ? pos : left + offset, bottom);
      drawSlice(fgParts[1], canvas, rtl ? pos : left + offset, top, rtl ? right - offset : pos, bottom);
      drawSlice(fgParts[2], canvas, rtl ? right - offset : pos, top, rtl ? right : pos + offset, bottom);
    }

    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth((int) (1 * getResources().getDisplayMetrics().density + 0.5f));
    // Mark lines use the paint's current color, which setColor updates, and they are drawn with
    // the same enabled or disabled filter as the track.
    for (final int mark : getMarks())
    {
      final float x = progressToX(mark);
      canvas.drawLine(x, top, x, bottom, paint);
    }
    // Restores the fill style so the shared paint goes into the next draw pass the same way it
    // came into this one.
    paint.setStyle(Paint.Style.FILL);

    if (thumbNormal != null) thumbNormal.setColorFilter(enabledFilter);
    if (thumbPressed != null) thumbPressed.setColorFilter(enabledFilter);
    // Both thumbs get bounds every pass, so a switch in pressed state draws correctly. With the
    // default offset the thumb is size wide, centered on pos.
    if (thumbNormal != null) thumbNormal.setBounds(pos - offset, top, pos + offset, bottom);
    if (thumbPressed != null) thumbPressed.setBounds(pos - offset, top, pos + offset, bottom);
    final Drawable thumb = isPressed() ? thumbPressed : thumbNormal;
    if (thumb != null) thumb.draw(canvas);
  }
}
