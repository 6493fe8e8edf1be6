/*
 * Maps a SelectionSet of adapter positions to adapter items for a multi-select mode. Selection
 * keys are used directly as item positions. Changes that go through selectAll call invalidate,
 * which asks the subclass to refresh the action mode only while one is held.
 */
package com.obsanix.ui;

import kotlin.Unit;


import android.app.Activity;
import android.view.ActionMode;

import com.obsanix.dialogs.MultiTypeAdapter;
import com.obsanix.files.SelectionSet;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiSelectController
{
  private final Activity activity;
  private final MultiTypeAdapter adapter;
  private final SelectionSet selection;
  /**
   * invalidate acts only when this is non-null.
   */
  private ActionMode actionMode;
  
  public MultiSelectController(Activity activity, MultiTypeAdapter adapter)
  {
    this.activity = activity;this.adapter = adapter;
    this.selection = new SelectionSet();
  }
  
  /**
   * Called with the current action mode so the subclass can refresh its title or menu.
   */
  public abstract void onActionModeUpdated(ActionMode paramActionMode);
  
  public final SelectionSet getSelection() {
    return selection;
  }
  
  public final List<Object> getSelectedItems()
  {
    List<Object> items = new ArrayList<>();
    for (Integer key : selection.setKeys()) {
      // Positions the adapter cannot resolve are skipped, so the list may be shorter than the
      // selection count.
      Object item = adapter.getItemOrNull(key);
      if (item != null) {
        items.add(item);
      }
    }
    return items;
  }
  
  public final Object getCurrentItem()
  {
    // With nothing selected, firstSetKey returns -1, and that value is passed straight to the
    // adapter.
    return adapter.getItemOrNull(selection.firstSetKey());
  }
  
  public final boolean isAllSelected()
  {
    // Uses >= so a selection holding more keys than there are items still counts as all selected.
    return selection.count() >= adapter.getItemCount();
  }
  
  public final Unit invalidate()
  {
    ActionMode am = actionMode;
    if (am != null) {
      onActionModeUpdated(am);
      return Unit.INSTANCE;
    }
    // Null tells the caller that no action mode was refreshed.
    return null;
  }
  
  public final void selectAll() {
    // Clearing first drops keys at or beyond the item count, so afterwards exactly positions 0 to
    // itemCount-1 are selected.
    selection.clearFlags();
    int itemCount = adapter.getItemCount();
    for (int i = 0; i < itemCount; i++) {
      selection.setFlag(i, true);
    }
    invalidate();
  }
}
