/*
 * Supplies, per item, a key and a way to build its RecyclerView holder.
 */
package com.obsanix.dialogs;

import android.view.ViewGroup;

public interface HolderFactory {
    Object getKey(Object item);
    ItemViewHolder<?> createHolder(ViewGroup parent);
}
