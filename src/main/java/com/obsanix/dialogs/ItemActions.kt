package com.obsanix.dialogs

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import android.widget.FrameLayout
import com.obsanix.ui.AppInfo

interface ItemActions {
    class TextInputDialog(
        private val currentValue: () -> String,
        private val title: String,
        private val message: String,
        private val onResult: (String) -> Unit,
        private val onConfirmed: () -> Unit
    ) : (ItemViewHolder<ItemValueSource>) -> Unit {

        /**
         * Each call builds a fresh input field and dialog.
         */
        override fun invoke(holder: ItemViewHolder<ItemValueSource>) {
            holder.showEditDialog()
        }

        private fun ItemViewHolder<ItemValueSource>.showEditDialog() {
            val context = itemView.context
            val editText = EditText(context).apply {
                id = android.R.id.edit
                setSingleLine()
                append(currentValue())
            }

            AlertDialog.Builder(context)
                .setTitle(title)
                .apply {
                    // An empty message is skipped rather than set, so the dialog shows no blank
                    // message area.
                    if (message.isNotEmpty()) setMessage(message)
                }
                .setView(
                    FrameLayout(context).apply {
                        // 8dp horizontal padding around the input field
                        val hp = (8 * resources.displayMetrics.density + .5f).toInt()
                        // Adding .5f rounds to the nearest pixel, e.g. density 2.75 gives 22.5,
                        // which becomes 22 px.
                        setPadding(hp, 0, hp, 0)
                        addView(editText)
                    })
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    onResult(editText.text.toString().trim())
                    // Rebind only after onResult has stored the new value, so the row shows it
                    // before onConfirmed runs.
                    bindItem()
                    onConfirmed()
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show()
        }
    }

    class LabelProvider(private val context: Context) : () -> String {
        override fun invoke(): String {
            return AppInfo.getAppLabel(context)
        }
    }
}
