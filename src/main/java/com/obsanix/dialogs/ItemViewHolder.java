/*
 * Base RecyclerView holder that keeps the bound item and the anchor view's context and resources.
 * setItem stores an item and calls onBind when it is non-null. bindItem re-runs onBind for the
 * stored item and returns null when there is none. Click handlers installed through setOnItemClick
 * read the item at click time, so they follow later rebinds and ignore clicks while no item is
 * set.
 */
package com.obsanix.dialogs;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;


import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {
    private final View anchorView;
    private T item;

    private final Context context;
    private final Resources resources;
    public ItemViewHolder(View anchorView) {
        super(anchorView);
        this.anchorView = anchorView;

        this.context = anchorView.getContext();
        this.resources = anchorView.getResources();
    }
    public final void setItem(Object item) {
        // Unchecked cast: an item of the wrong type is only caught later, when T is used.
        this.item = (T) item;
        if (this.item != null)
            onBind(this.item);
    }
    /**
     * Returns Unit after rebinding, or null when no item has been set yet.
     */
    public final Unit bindItem() {
        if (item != null) {
            onBind(item);
            return Unit.INSTANCE;
        }
        return null;
    }
    public void onBind(T item) {
    }
    protected final Context getContext() {
        return this.context;
    }
    protected final Resources getResources() {
        return this.resources;
    }
    protected final void setOnItemClick(View view, final Function1<? super T, Unit> action) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(action, "action");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Reads the field at click time rather than capturing it, so the action sees
                // whatever item is bound now.
                T item = ItemViewHolder.this.item;
                if (item != null) {
                    action.invoke(item);
                }
            }
        });
    }
}
