package com.obsanix.hikiplayer.ui;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function2;

/**
 * Lets a two-argument Kotlin function serve as a public dialog click listener, called with the
 * dialog and the clicked index as an Integer.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    private final Function2 action;

    public DialogClickListener(Function2 action_) {
        action = action_;
    }

    @Override
    public final void onClick(DialogInterface dif, int value) {
        action.invoke(dif, Integer.valueOf(value));
    }
}
