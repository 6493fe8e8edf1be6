/*
 * ItemActions builds settings-list rows as ItemValueSource records whose value, checked state and
 * tap action are lambdas read at bind time, and ItemHolder displays them. ItemHolder lays out a
 * title and value column beside a switch, and on each bind it calls those lambdas again, so rows
 * show current state. The handler registered through setOnItemClick passes the holder to the
 * item's onClick. Switch, choice and text items write through their setter and then call bindItem
 * so the row reads the getter again.
 */
package com.obsanix.dialogs

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.obsanix.ui.AppInfo
import com.obsanix.ui.DividerItemDecoration

/**
 * Rows of a settings list: builds the items and the holders that show them.
 */
class ItemActions : HolderFactory {

    /**
     * One row: a header, or a title with its current value, a switch, or a tap action.
     */
    class ItemValueSource(
        val title: String,
        val isHeader: Boolean = false,
        val isSwitch: Boolean = false,
        val value: (() -> String)? = null,
        val isChecked: (() -> Boolean)? = null,
        val onClick: ((ItemViewHolder<ItemValueSource>) -> Unit)? = null
    )

    /**
     * Views are built in code, with no layout resource; createHolder makes one holder per call.
     */
    private class ItemHolder(parent: ViewGroup) : ItemViewHolder<ItemValueSource>(LinearLayout(parent.context)) {
        private val titleView = TextView(parent.context)
        private val valueView = TextView(parent.context)
        private val switchView = Switch(parent.context)

        init {
            // Density converts dp to pixels, and adding .5f rounds to the nearest pixel: 48dp at
            // density 2.0 gives 96.5, which becomes 96.
            val dp = parent.resources.displayMetrics.density
            val texts = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                addView(titleView)
                addView(valueView)
            }
            (itemView as LinearLayout).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                gravity = Gravity.CENTER_VERTICAL
                minimumHeight = (48 * dp + .5f).toInt()
                (16 * dp + .5f).toInt().let { setPadding(it, 0, it, 0) }
                // Width 0 with weight 1 lets the text column take all the width the switch leaves
                // free.
                addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(switchView)
            }
            titleView.setTextColor(0xFFFFFFFF.toInt())
            valueView.setTextColor(0xFFAAAAAA.toInt())
            // The row handles the tap, so the switch only shows the value.
            switchView.isClickable = false
            setOnItemClick(itemView) { it.onClick?.invoke(this) }
        }

        /**
         * The value and isChecked lambdas are called again on every bind, so a rebind after a
         * setter shows the new state.
         */
        override fun onBind(item: ItemValueSource) {
            titleView.text = item.title
            titleView.setTypeface(null, if (item.isHeader) Typeface.BOLD else Typeface.NORMAL)
            titleView.setTextColor(if (item.isHeader) 0xFF66BBFF.toInt() else 0xFFFFFFFF.toInt())
            // A null value lambda gives empty text, and the next line hides that view.
            valueView.text = item.value?.invoke().orEmpty()
            valueView.visibility = if (item.value != null) View.VISIBLE else View.GONE
            switchView.visibility = if (item.isSwitch) View.VISIBLE else View.GONE
            // A null isChecked shows the switch unchecked.
            switchView.isChecked = item.isChecked?.invoke() ?: false
            // Rows with no onClick, such as headers, the version row and the author row, are not
            // clickable.
            itemView.isClickable = item.onClick != null
        }
    }

    /**
     * The key is the item itself or null for any other type; ItemValueSource is not a data class,
     * so keys compare by reference.
     */
    override fun getKey(item: Any?): Any? = item as? ItemValueSource

    override fun createHolder(parent: ViewGroup): ItemViewHolder<*> = ItemHolder(parent)

    fun createDivider(color: Int): DividerItemDecoration = DividerItemDecoration(color, 0, true)

    /**
     * The title is the app label and the value is the version name, both read through AppInfo; the
     * row has no tap action.
     */
    fun createVersionItem(context: Context): ItemValueSource =
        ItemValueSource(LabelProvider(context)(), false, false, { AppInfo.INSTANCE.getVersionName(context) })

    fun createAuthorItem(name: String): ItemValueSource = ItemValueSource("Author", false, false, { name })

    fun createSwitchItem(title: String, getter: () -> Boolean, setter: (Boolean) -> Unit): ItemValueSource =
        ItemValueSource(title, false, true, null, getter) {
            // Toggling reads the getter and writes its negation, so the setter must update what
            // the getter returns, or the switch will not change.
            setter(!getter())
            it.bindItem()
        }

    fun createTextItem(title: String, getter: () -> String, setter: (String) -> Unit, message: String = ""): ItemValueSource =
        ItemValueSource(title, false, false, getter, null, TextInputDialog(getter, title, message, setter, {}))

    fun createChoiceItem(title: String, choices: List<String>, getter: () -> String, setter: (Int) -> Unit): ItemValueSource =
        ItemValueSource(title, false, false, getter) { holder ->
            AlertDialog.Builder(holder.itemView.context)
                .setTitle(title)
                .setSingleChoiceItems(choices.toTypedArray(), choices.indexOf(getter())) { dialog, which ->
                    setter(which)
                    dialog.dismiss()
                    // Rebinding after dismissal makes the value text show the new choice.
                    holder.bindItem()
                }
                .create()
                .show()
        }

    // A mail link: the address is shown and a tap starts a mail to it
    fun createLinkItem(context: Context, title: String, address: String): ItemValueSource =
        ItemValueSource(title, false, false, { address }) {
            // ACTION_SENDTO with a mailto: URI is handled only by apps that send mail.
            AppInfo.INSTANCE.tryStartActivity(context, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address")))
        }

    /**
     * This implements the function type so it can be passed directly as an item's onClick.
     */
    class TextInputDialog(
        private val currentValue: () -> String,
        private val title: String,
        private val message: String,
        private val onResult: (String) -> Unit,
        private val onConfirmed: () -> Unit
    ) : (ItemViewHolder<ItemValueSource>) -> Unit {

        override fun invoke(holder: ItemViewHolder<ItemValueSource>) {
            holder.showEditDialog()
        }

        private fun ItemViewHolder<ItemValueSource>.showEditDialog() {
            val context = itemView.context
            val editText = EditText(context).apply {
                id = android.R.id.edit
                setSingleLine()
                // The field is filled with the value current when the dialog opens.
                append(currentValue())
            }

            AlertDialog.Builder(context)
                .setTitle(title)
                .apply {
                    // An empty message skips setMessage, so no blank message area appears.
                    if (message.isNotEmpty()) setMessage(message)
                }
                .setView(
                    FrameLayout(context).apply {
                        // 8dp horizontal padding around the input field
                        val hp = (8 * resources.displayMetrics.density + .5f).toInt()
                        setPadding(hp, 0, hp, 0)
                        addView(editText)
                    })
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    onResult(editText.text.toString().trim())
                    bindItem()
                    onConfirmed()
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show()
        }
    }

    /**
     * As a function object, it is called once when the version item is built, so the label is read
     * at that moment.
     */
    class LabelProvider(private val context: Context) : () -> String {
        override fun invoke(): String {
            return AppInfo.INSTANCE.getAppLabel(context)
        }
    }
}
