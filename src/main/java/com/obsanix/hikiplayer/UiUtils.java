/*
 * Stateless UI helpers reached through the single instance: the store intent for the pro app, 333
 * ms fade animations, drawable tinting, and a background that reacts to press and selection.
 * createStateDrawable uses tintDrawable to colour its ripple. The only shared object is the static
 * market intent.
 */
package com.obsanix.hikiplayer;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Build;
import android.util.StateSet;
import android.view.animation.AlphaAnimation;

public final class UiUtils {

    public static final UiUtils instance = new UiUtils();

    private UiUtils() {
    }


    /**
     * A single Intent that getMarketIntent returns on every call, so changes a caller makes to it
     * are seen by every later caller.
     */
    private static final Intent marketIntent = new Intent(
        Intent.ACTION_VIEW,
        Uri.parse("market://details?id=com.obsanix.hikiplayer.pro")
    );

    public final Intent getMarketIntent() {
        return marketIntent;
    }


    public final AlphaAnimation createFadeInAnimation() {
        // A new animation is created on each call, because an animation keeps its own progress and
        // cannot be shared between views playing at the same time.
        AlphaAnimation result = new AlphaAnimation(0, 1);
        result.setDuration(333L);
        return result;
    }

    public final AlphaAnimation createFadeOutAnimation() {
        AlphaAnimation result = new AlphaAnimation(1, 0);
        result.setDuration(333L);
        return result;
    }

    public final void tintDrawable(Drawable drawable, int color) {
        // On API 21 and later, a ripple's colour is set through a ColorStateList with a single
        // wildcard state, so the same colour applies in every state.
        if (Build.VERSION.SDK_INT >= 21 && drawable instanceof RippleDrawable) {
            int[][] states = new int[][]{StateSet.WILD_CARD};
            int[] colors = new int[]{color};
            ColorStateList colorList = new ColorStateList(states, colors);
            ((RippleDrawable) drawable).setColor(colorList);
        }
        // The MULTIPLY colour filter is applied to every drawable, including ripples.
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * With simple true, the ripple has no background and no mask, so it draws unbounded; with
     * simple false, it gets the state background and a white mask that keeps it inside the view's
     * bounds.
     */
    public final Drawable createStateDrawable(boolean simple) {
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        {
            Paint paint = shape.getPaint();
            // 0x33FFFFFF is white at alpha 0x33 (51 of 255, about 20 percent), used as the
            // highlight for activated or pressed states.
            paint.setColor(0x33FFFFFF);
        }

        ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
        int[] selected = new int[]{android.R.attr.state_activated};
        int[] normal = StateSet.WILD_CARD;
        if (Build.VERSION.SDK_INT >= 21) {
            // The activated state must be added before the wildcard state, because a
            // StateListDrawable uses the first state that matches.
            StateListDrawable background = simple ? null :  new StateListDrawable();
            if (background != null) {
                background.addState(selected, shape);
            }
            if (background != null) {
                background.addState(normal, transparent);
            }

            // The empty colour list is only a placeholder; tintDrawable sets the real ripple
            // colour on the next line.
            RippleDrawable result = new RippleDrawable(
                new ColorStateList(new int[0][0], new int[0]),
                background,
                 !simple ? new ColorDrawable(Color.WHITE) :  null
            );
            tintDrawable(result, 0x33FFFFFF);
            return result;
        }
        else {
            // Before API 21 there is no ripple, so pressed and activated both show the same
            // translucent rectangle, and the wildcard state comes last.
            int[] pressed = new int[]{android.R.attr.state_pressed};
            StateListDrawable result2 = new StateListDrawable();
            result2.addState(pressed, shape);
            result2.addState(selected, shape);
            result2.addState(normal, transparent);
            return result2;
        }
    }
}
