/*
 * Adds, at most once per activity content view, a 40dp translucent red square placed by the
 * constructor's gravity. Tapping it pretty-prints the captured objects and shows them in an alert
 * dialog with optional positive and neutral buttons. addDevPanel wires the click to showDialog,
 * which can also be called directly with any text.
 */
package com.obsanix.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.obsanix.files.PrettyPrinter
import com.obsanix.text.StyledTextBuilder

/**
 * Adds a small translucent panel to the activity's content view that shows the given objects in a dialog when tapped.
 */
class DebugPanel(private val gravity: Int) {
    fun addDevPanel(
            activity: Activity,
            objects: List<Any>,
            positiveButton: String?,
            onPositive: (() -> Unit)?,
            neutralButton: String?,
            onNeutral: (() -> Unit)?
    ) {
        val rootView = activity.findViewById<View>(android.R.id.content) as ViewGroup
        // The tag lookup makes repeated calls on the same activity a no-op, so the objects, labels
        // and callbacks from the first call stay in effect.
        if (rootView.findViewWithTag<View?>("devPanel") == null) {
            val devPanel = View(activity)
            devPanel.tag = "devPanel"
            devPanel.setBackgroundColor(Color.argb(64, 255, 0, 0))
            devPanel.setOnClickListener {
                // Formatting runs on each tap, so the dialog reflects the objects' state at that
                // moment, with a newline between the formatted objects.
                val string = objects.map {
                    PrettyPrinter.INSTANCE.format(it)
                }.joinToString(separator = "\n")
                showDialog(activity, string, positiveButton, onPositive, neutralButton, onNeutral)
            }
            // Converts 40dp to pixels with rounding, e.g. density 2.625 gives 105.5, which
            // truncates to 105.
            val size = (40 * devPanel.resources.displayMetrics.density + 0.5f).toInt()
            devPanel.layoutParams = FrameLayout.LayoutParams(size, size, gravity)
            rootView.addView(devPanel)
        }
    }

    fun showDialog(
            ctx: Context,
            text: String,
            positiveButton: String? = null,
            onPositive: (() -> Unit)? = null,
            neutralButton: String? = null,
            onNeutral: (() -> Unit)? = null
    ) {
        val builder = AlertDialog.Builder(ctx).setMessage(StyledTextBuilder(ctx).appendAbsoluteSize(10, text))
        // A button is only added when its label is non-null; a null callback still leaves a button
        // that just closes the dialog.
        positiveButton?.let {
            builder.setPositiveButton(it, PositiveClickListener(it, onPositive))
        }
        neutralButton?.let {
            builder.setNeutralButton(it, NeutralClickListener(it, onNeutral))
        }
        builder.create().show()
    }

    private class PositiveClickListener(private val label: String, private val action: (() -> Unit)?) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, i: Int) {
            action?.invoke()
        }
    }

    private class NeutralClickListener(private val label: String, private val action: (() -> Unit)?) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, i: Int) {
            action?.invoke()
        }
    }
}
