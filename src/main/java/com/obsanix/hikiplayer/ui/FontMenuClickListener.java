/*
 * Click handler for the font button. It opens a popup anchored to the button with one item per
 * Appearance.Font, labelled by constant name. Choosing an item sets the editor's working font and
 * redraws the Text preview. Appearance itself is not changed until the dialog's OK.
 */
package com.obsanix.hikiplayer.ui;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obsanix.hikiplayer.cover.Appearance;

final class FontMenuClickListener implements View.OnClickListener {
    final TextView button;
    final AppearanceEditor editor;

    public final void onClick(View v) {
        PopupMenu menu = new PopupMenu(AppearanceEditor.getContext(editor), button);
        for (Appearance.Font font : Appearance.Font.values()) {
            // The ordinal is used as the item id so the handler below can map the id back through
            // values().
            menu.getMenu().add(0, font.ordinal(), 0, font.name());
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public final boolean onMenuItemClick(MenuItem it) {
                AppearanceEditor.access$setFontFamily$p(editor, Appearance.Font.values()[it.getItemId()]);
                AppearanceEditor.access$refreshPreview(editor, AppearanceEditor.StyleTarget.Text);
                // Returning true marks the click as handled.
                return true;
            }
        });

        menu.show();
    }

    FontMenuClickListener(TextView button, AppearanceEditor editor) {
        this.button = button;
        this.editor = editor;
    }
}
