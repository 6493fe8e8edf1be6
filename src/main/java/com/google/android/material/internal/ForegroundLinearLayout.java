/*
 * Lays out children as a LinearLayoutCompat and paints one extra Drawable on top of them. The
 * constructor reads the gravity, the drawable and the padding flag from attributes. setForeground
 * makes this view the drawable's callback and keeps the drawable's state and hotspot in step with
 * the view. onLayout and onSizeChanged only mark the foreground bounds dirty, and draw recomputes
 * them with Gravity.apply on the next frame before painting the foreground after the children.
 */
package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.R;

public class ForegroundLinearLayout extends LinearLayoutCompat {
  private final Rect selfBounds = new Rect();
  private final Rect overlayBounds = new Rect();
  private int foregroundGravity = Gravity.FILL;
  protected boolean foregroundInsidePadding = true;
  /**
   * Dirty flag shared by onLayout, onSizeChanged and draw; draw clears it once the bounds are
   * recomputed, so the bounds are not redone on every frame.
   */
  boolean foregroundBoundsChanged = false;

  private Drawable foreground;

  public ForegroundLinearLayout(Context context) {
    this(context, null);
  }

  public ForegroundLinearLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // All attributes are read before the recycle call at the end, because a recycled TypedArray
    // must not be used again.
    TypedArray a =
        e.a(
            context,
            attrs,
            R.styleable.ForegroundLinearLayout,
            defStyle,
            0);

    foregroundGravity =
        a.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, foregroundGravity);

    final Drawable d = a.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
    if (d != null) {
      setForeground(d);
    }

    foregroundInsidePadding =
        a.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);

    a.recycle();
  }

  /**
   * Describes how the foreground is positioned.
   *
   * @return foreground gravity.
   * @see #setForegroundGravity(int)
   */
  @Override
  public int getForegroundGravity() {
    return foregroundGravity;
  }

  /**
   * Describes how the foreground is positioned. A missing horizontal or vertical part defaults to
   * START or TOP.
   *
   * @param gravity See {@link Gravity}
   * @see #getForegroundGravity()
   */
  @Override
  public void setForegroundGravity(int gravity) {
    if (foregroundGravity != gravity) {
      // Missing axes are filled in, so CENTER_VERTICAL alone becomes CENTER_VERTICAL | START and a
      // bare START becomes START | TOP.
      if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
        gravity |= Gravity.START;
      }

      if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
        gravity |= Gravity.TOP;
      }

      foregroundGravity = gravity;

      if (foregroundGravity == Gravity.FILL && foreground != null) {
        final Rect padding = new Rect();
        foreground.getPadding(padding);
      }

      requestLayout();
    }
  }

  @Override
  protected boolean verifyDrawable(Drawable who) {
    // Claiming the foreground lets its invalidate and scheduling callbacks reach this view, which
    // an animated drawable needs in order to redraw.
    return super.verifyDrawable(who) || who == foreground;
  }

  @Override
  public void jumpDrawablesToCurrentState() {
    super.jumpDrawablesToCurrentState();
    if (foreground != null) {
      foreground.jumpToCurrentState();
    }
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    // Pushes the view's pressed, focused and similar states so a selector or ripple foreground can
    // show them.
    if (foreground != null && foreground.isStateful()) {
      foreground.setState(getDrawableState());
    }
  }

  @Override
  public void setForeground(Drawable drawable) {
    if (foreground != drawable) {
      if (foreground != null) {
        // Detaches the old drawable before replacing it, so it can no longer invalidate this view
        // or schedule frames on it.
        foreground.setCallback(null);
        unscheduleDrawable(foreground);
      }

      foreground = drawable;

      if (drawable != null) {
        // With willNotDraw set, the framework can skip this view's own drawing. It is cleared
        // while a foreground exists and set again when the foreground is removed.
        setWillNotDraw(false);
        drawable.setCallback(this);
        if (drawable.isStateful()) {
          drawable.setState(getDrawableState());
        }
        if (foregroundGravity == Gravity.FILL) {
          final Rect padding = new Rect();
          drawable.getPadding(padding);
        }
      } else {
        setWillNotDraw(true);
      }
      requestLayout();
      invalidate();
    }
  }

  @Override
  public Drawable getForeground() {
    return foreground;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // ORed so that a changed layout is still remembered if an unchanged layout pass runs before
    // the next draw.
    foregroundBoundsChanged |= changed;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    foregroundBoundsChanged = true;
  }

  @Override
  public void draw(Canvas canvas) {
    // super draws the children first, so the foreground ends up over them.
    super.draw(canvas);

    if (foreground != null) {
      final Drawable foreground = this.foreground;

      if (foregroundBoundsChanged) {
        foregroundBoundsChanged = false;
        final Rect selfBounds = this.selfBounds;
        final Rect overlayBounds = this.overlayBounds;

        // Size is taken from the view's frame, so the bounds are in local coordinates starting at
        // 0, 0.
        final int w = getRight() - getLeft();
        final int h = getBottom() - getTop();

        if (foregroundInsidePadding) {
          selfBounds.set(0, 0, w, h);
        } else {
          selfBounds.set(
              getPaddingLeft(),
              getPaddingTop(),
              w - getPaddingRight(),
              h - getPaddingBottom());
        }

        // Places a box of the drawable's intrinsic size inside selfBounds. With FILL the box takes
        // all of selfBounds; with CENTER, a 20 by 20 drawable in a 100 by 60 area gets 40, 20, 60,
        // 40.
        Gravity.apply(
            foregroundGravity,
            foreground.getIntrinsicWidth(),
            foreground.getIntrinsicHeight(),
            selfBounds,
            overlayBounds);
        foreground.setBounds(overlayBounds);
      }

      foreground.draw(canvas);
    }
  }

  @TargetApi(21)
  @Override
  public void drawableHotspotChanged(float x, float y) {
    super.drawableHotspotChanged(x, y);

    if (foreground != null) {
      // Forwards the touch point so a ripple foreground starts where the view was touched;
      // setHotspot exists from API 21 on.
      foreground.setHotspot(x, y);
    }
  }
}
