/*
 * Animates one integer property of a view, either a RelativeLayout margin or an alpha on a
 * drawable or Paint, from one value to another over a duration, eased by an accelerate-decelerate
 * curve. Starting records the range and schedules the updater on the view's queue, and the updater
 * reposts itself each frame, applying the eased value until the elapsed fraction passes 1.
 */
package com.obsanix.tools.view;

import android.graphics.Paint;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SimpleViewAnimator {

	// steps the animation once per frame until the end is reached
	Runnable updater = new Runnable() {
		public void run() {
			long t = System.currentTimeMillis();
			// Example: with duration 400 and 100 ms elapsed, f is 0.25; before a delayed start
			// time, f is negative.
			final float f = ((float) (t - startTime)) / ((float) duration);
			if (f > 1 || startTime == 0) {
				applyFraction(1.0f);
				running = false;
				return;
			}
			// A restart with a delay leaves the view as it is until the new start time.
			if (f >= 0)
				applyFraction(f);
			view.post(this);
		}
	};

	private final AnimationType type;
	int duration = 0;
	long startTime = 0;
	private int fromValue = 0;
	private int toValue = 0;
	private AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
	private Paint paint;
	View view;
	boolean running = false;
	private Integer currentValue;

	public SimpleViewAnimator(AnimationType type) {
		this.type = type;
	}

	/** アニメーション中の値を返す。 */
	public Integer getCurrentValue() {
		return currentValue;
	}

	/** アニメーションを開始する。 */
	public void start(View view, int fromValue, int toValue, int duration, int delay) {
		startWithPaint(view, null, fromValue, toValue, duration, delay);
	}

	/** アニメーションを開始する。 */
	public void startWithPaint(View view, Paint paint, int fromValue, int toValue, int duration, int delay) {
		this.view = view;
		this.paint = paint;
		this.duration = duration;
		this.fromValue = fromValue;
		this.toValue = toValue;
		this.startTime = System.currentTimeMillis() + delay;
		// A call during a running animation only overwrites the fields above, and the updater
		// already queued reads them, so no second loop is posted.
		if (!running) {
			running = true;
			if (delay == 0)
				view.post(updater);
			else
				view.postDelayed(updater, delay);
		}
	}

	/** アニメーション中か否か。 */
	public boolean isRunning() {
		return running;
	}

	public enum AnimationType {
		TopMargin, LeftMargin, ImageDrawableAlpha, BackgroundDrawableAlpha, PaintAlpha
	};

	/** 実際に、プロパティを変更するメソッド。 */
	final void applyFraction(final float fraction) {
		// The eased fraction is scaled and truncated before fromValue is added; e.g. 0 to 255 at
		// fraction 0.5 eases to 0.5, giving 127.
		currentValue = (int) (interpolator.getInterpolation(fraction) * ((float) (toValue - fromValue))) + fromValue;
		switch (type) {
		case TopMargin:
			// The view's layout params must be RelativeLayout.LayoutParams, or this cast throws.
			final RelativeLayout.LayoutParams tlp = (RelativeLayout.LayoutParams) view.getLayoutParams();
			tlp.topMargin = currentValue;
			view.requestLayout();
			break;
		case LeftMargin:
			final RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) view.getLayoutParams();
			llp.leftMargin = currentValue;
			view.requestLayout();
			break;
		case ImageDrawableAlpha:
			((ImageView) view).getDrawable().setAlpha(currentValue);
			break;
		case BackgroundDrawableAlpha:
			view.getBackground().setAlpha(currentValue);
			break;
		case PaintAlpha:
			// Needs a non-null paint, which only startWithPaint supplies.
			paint.setAlpha(currentValue);
			view.invalidate();
			break;
		default:
			break;
		}
	}
}
