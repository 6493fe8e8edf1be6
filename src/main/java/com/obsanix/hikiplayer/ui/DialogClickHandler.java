/*
 * Turns a two-argument Kotlin function into a dialog click listener, handing it the dialog and the
 * clicked index boxed as an Integer.
 */
package com.obsanix.hikiplayer.ui;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function2;

final class DialogClickHandler implements DialogInterface.OnClickListener {
    private final Function2 action;

    DialogClickHandler(Function2 action_) {
        action = action_;
    }

    @Override
    public final void onClick(DialogInterface dif, int value) {
        action.invoke(dif, Integer.valueOf(value));
    }
}
