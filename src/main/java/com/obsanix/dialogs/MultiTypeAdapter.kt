/*
 * Drives a RecyclerView list of mixed item types from an ordered set of factories: the first
 * factory whose getKey returns non-null for an item claims it, and that factory's index becomes
 * the view type. The same rule decides DiffUtil identity. Items that no factory claims get a
 * fallback holder that shows their class name. indexOf and getItemOrNull give bounds-checked
 * lookups over the current list.
 */
package com.obsanix.dialogs

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.NO_POSITION

open class MultiTypeAdapter(
        private vararg val bindings: HolderFactory
) : ListAdapter<Any, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        val oldItemFactory = bindings.find {
            it.getKey(oldItem) != null
        }
        val newItemFactory = bindings.find() {
            it.getKey(newItem) != null
        }
        // Items match only when the same factory claims both and their keys are equal; an item no
        // factory claims never matches anything, so DiffUtil treats it as removed and reinserted.
        return oldItemFactory != null
                && newItemFactory != null
                && oldItemFactory == newItemFactory
                && oldItemFactory.getKey(oldItem) == newItemFactory.getKey(newItem)
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        // Contents equality reuses the key check, so an item whose key is unchanged is not rebound
        // even if its other fields changed.
        return areItemsTheSame(oldItem, newItem)
    }
}) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    open fun createHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<*> {
        // The -1 that getItemViewType returns for unclaimed items fails getOrNull and falls
        // through to the debug holder.
        val handler = bindings.getOrNull(viewType)
        return handler?.createHolder(parent) ?: createDebugHolder(parent)
    }

    override fun getItemViewType(position: Int): Int {
        for (index in 0 until bindings.size) {
            val handler = bindings[index]
            if (getItem(position)?.let { handler.getKey(it) } != null) {
                return index
            }
        }
        return -1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ItemViewHolder<*>)?.let { itemViewHolder ->
            val item = getItem(position)
            (itemViewHolder as ItemViewHolder<Any>).setItem(item) // careful with generics
        }
    }

    fun indexOf(item: Any): Int {
        val count = itemCount
        return if (count < 0) NO_POSITION else {
            var index = 0
            // Linear scan using equals; once index reaches count, getItemOrNull yields null and
            // the loop returns NO_POSITION. For example, with 3 items an absent item stops at
            // index 3.
            while (getItemOrNull(index) != item) {
                if (index == count) return NO_POSITION
                index++
            }
            index
        }
    }

    fun getItemOrNull(position: Int): Any? {
        val count = itemCount
        return when {
            position < 0 || count <= position -> null
            else -> getItem(position)
        }
    }

    private fun createDebugHolder(parent: ViewGroup): DebugViewHolder {
        return DebugViewHolder(parent, TextView(parent.context))
    }

    class DebugViewHolder(
            private val group: ViewGroup,
            itemView: View
    ) : ItemViewHolder<Any>(itemView) {
        private val textView: TextView = itemView as TextView
        override fun onBind(item: Any) {
            textView.text = item.javaClass.simpleName
        }
    }
}
