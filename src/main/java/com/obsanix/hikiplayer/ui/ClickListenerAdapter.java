/*
 * Adapts a Kotlin one-argument function to Android's click listener: each click passes the clicked
 * view to the stored function.
 */
package com.obsanix.hikiplayer.ui;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** Adapts a Kotlin function to a [View.OnClickListener]. */
public final class ClickListenerAdapter implements android.view.View.OnClickListener {
    private final Function1<View, Unit> callback;

    public ClickListenerAdapter(Function1<View, Unit> callback) {
        this.callback = callback;
    }

    @Override public final void onClick(View view) {
        // The function's Unit result is only checked for null and then discarded.
        Intrinsics.checkExpressionValueIsNotNull(callback.invoke(view), "invoke(...)");
    }
}
