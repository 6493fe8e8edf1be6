/*
 * Click listener that opens the given popup menu on every click of its view.
 */
package com.obsanix.hikiplayer.ui

import android.support.v7.widget.PopupMenu
import android.view.View

internal class MenuShowListener(private val popupMenu: PopupMenu) : View.OnClickListener {
    override fun onClick(view: View) { popupMenu.show() }
}
