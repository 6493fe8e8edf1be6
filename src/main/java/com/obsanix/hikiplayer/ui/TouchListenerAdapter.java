/*
 * Adapts a Kotlin two-argument function to Android's touch listener, passing the view and the
 * event through and returning the function's Boolean as whether the touch was consumed.
 */
package com.obsanix.hikiplayer.ui;

import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/** Adapts a Kotlin function to a [View.OnTouchListener]. */
public final class TouchListenerAdapter implements android.view.View.OnTouchListener {
    private final Function2<View, MotionEvent, Boolean> callback;

    public TouchListenerAdapter(Function2<View, MotionEvent, Boolean> callback) {
        this.callback = callback;
    }

    @Override public final boolean onTouch(View view, MotionEvent event) {
        Boolean result = callback.invoke(view, event);
        Intrinsics.checkExpressionValueIsNotNull(result, "invoke(...)");
        // The boxed Boolean is unboxed here; the check above fails with a named message rather
        // than letting a null reach the unboxing.
        return result;
    }
}
