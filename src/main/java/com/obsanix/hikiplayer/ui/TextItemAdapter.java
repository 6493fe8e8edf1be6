/*
 * Shows plain strings as list rows: each string is its own label, centered, and every row reports
 * itself as not enabled. The selection check and the tap and long-tap callbacks go unchanged to
 * SelectableListAdapter, which does the rest of the list handling.
 */
package com.obsanix.hikiplayer.ui;

import android.view.Gravity;
import android.view.View;

import com.obsanix.hikiplayer.AppModule;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/** An adapter for any displayed text items. */
public final class TextItemAdapter extends SelectableListAdapter<String> {
    /**
     * A string is its own key; any other object yields null.
     */
    @Override public String getKey(Object item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        return item instanceof String ? (String) item : null;
    }

    @NotNull
    @Override protected String getItemText(@NotNull String item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // The text is shown as given, with no lookup or formatting.
        return item;
    }

    @Override protected int getItemGravity(@NotNull String item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        return Gravity.CENTER;
    }

    @Override protected boolean isItemEnabled(@NotNull String item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // Returns false for every item, whatever its text.
        return false;
    }

    public TextItemAdapter(@NotNull AppModule module, @NotNull IconFactory appearanceRes,
                           @NotNull Function1<? super Integer, Boolean> isSelected,
                           @NotNull Function1<? super Integer, Unit> onItemTap,
                           @NotNull Function2<? super View, ? super Integer, Boolean> onItemLongTap) {
        // The base adapter receives the callbacks before the null checks run, because a Java
        // constructor must call super first.
        super(module, true, appearanceRes, isSelected, onItemTap, onItemLongTap);
        Intrinsics.checkParameterIsNotNull(module, "module");
        Intrinsics.checkParameterIsNotNull(appearanceRes, "appearanceRes");
        Intrinsics.checkParameterIsNotNull(isSelected, "isSelected");
        Intrinsics.checkParameterIsNotNull(onItemTap, "onItemTap");
        Intrinsics.checkParameterIsNotNull(onItemLongTap, "onItemLongTap");
    }
}
