/*
 * Supplies list item holders that show each item as one single-line TextView. Selection state,
 * enabled state, gravity, text and start and end icons come from hooks that a subclass overrides.
 * Selection and tap handling come in as callbacks keyed by the holder's position. That position is
 * read at bind or click time, not captured when the holder is created.
 */
package com.obsanix.hikiplayer.ui

import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import com.obsanix.dialogs.HolderFactory
import com.obsanix.dialogs.ItemViewHolder
import com.obsanix.hikiplayer.AppModule
import com.obsanix.hikiplayer.UiUtils

abstract class SelectableListAdapter<T>(
    module:AppModule,
    protected val isMultiSelect:Boolean,
    protected val appearanceRes:IconFactory,
    private val isSelected:(position:Int)->Boolean,
    private val onItemTap:(position:Int)->Unit,
    private val onItemLongTap:(view:View, position:Int)->Boolean):HolderFactory {
    private val appearance = module.appearance
    /**
     * Applies to every bound row, and a row is focusable only when this is true and the row is
     * enabled.
     */
    var isFocusable = true

    override fun createHolder(parent:ViewGroup):ItemViewHolder<T> = object:ItemViewHolder<T>(
        TextView(parent.context)) {
        private val text = (itemView as TextView).apply {
            setSingleLine()
            setTextSize(TypedValue.COMPLEX_UNIT_SP, appearance.textSize.toFloat())
            minHeight = appearanceRes.itemHeight
            layoutParams = AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT
            )
            ellipsize = TextUtils.TruncateAt.END
            typeface = appearanceRes.typeface
            ViewCompat.setBackground(this, UiUtils.instance.createStateDrawable(false))
            // The position is looked up when the click happens, so a recycled holder reports the
            // row it currently shows.
            setOnClickListener { onItemTap(getPosition()) }
            setOnLongClickListener { onItemLongTap(itemView, getPosition()) }
        }
        override fun onBind(item:T) {
            // Eight density-independent pixels rounded to whole pixels; for example, 8 * 2.0 + 0.5
            // = 16.5 gives 16 px at density 2.
            val verticalPadding = (8 * resources.displayMetrics.density + 0.5f).toInt()
            val start = getStartDrawable(item)
            val end = getEndDrawable(item)
            text.apply {
                // Activated rows use the icon color for their text, and all other rows use the
                // normal text color.
                isActivated = isSelected(getPosition())
                setTextColor(
                    if (isActivated) appearanceRes.iconColor
                    else appearanceRes.textColor
                )
                UiUtils.instance.tintDrawable(background, appearanceRes.iconColor)
                isEnabled = isItemEnabled(item)
                // The qualified this refers to the adapter's flag, because the plain name inside
                // apply would be the TextView's own property.
                isFocusable = this@SelectableListAdapter.isFocusable && isEnabled
                gravity = getItemGravity(item)
                text = getItemText(item)
                if (Build.VERSION.SDK_INT >= 17)
                    // Centered rows align their text by gravity, and all other rows align it from
                    // the view's start edge.
                    textAlignment =
                        if (gravity == Gravity.CENTER)
                            View.TEXT_ALIGNMENT_GRAVITY
                        else View.TEXT_ALIGNMENT_VIEW_START
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this,
                    start, null, end, null)
                // Horizontal padding is added only on a side without an icon, so a row with icons
                // has no padding on those sides.
                ViewCompat.setPaddingRelative(this,
                    if (start == null) verticalPadding else 0,
                    0,
                    if (end == null) verticalPadding else 0,
                    0)
            }
        }
    }
    /**
     * Defaults: every item is enabled, vertically centered, has empty text and shows no icons.
     */
    protected open fun isItemEnabled(item:T):Boolean {
        return true
    }
    protected open fun getItemGravity(item:T):Int {
        return Gravity.CENTER_VERTICAL
    }
    protected open fun getItemText(item:T):String {
        return ""
    }
    protected open fun getStartDrawable(item:T):Drawable? {
        return null
    }
    protected open fun getEndDrawable(item:T):Drawable? {
        return null
    }
}
