/*
 * Connects the manager's five toolbar view fields to the toolbar views with matching resource ids,
 * and clears them again. Each view is looked up as a required view. All except viewTitle are then
 * cast to the field's declared type.
 */
package com.obsanix.hikiplayer.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.obsanix.hikiplayer.pro.R;

public class ToolbarAndAlertManager$$ViewBinder<T extends com.obsanix.hikiplayer.ui.ToolbarAndAlertManager> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbarTextTitle, "field 'textTitle'");
    target.textTitle = finder.castView(view, R.id.toolbarTextTitle, "field 'textTitle'");
    view = finder.findRequiredView(source, R.id.toolbarTextPlaylist, "field 'textSubtitle'");
    target.textSubtitle = finder.castView(view, R.id.toolbarTextPlaylist, "field 'textSubtitle'");
    view = finder.findRequiredView(source, R.id.toolbarImageIcon, "field 'imageIcon'");
    target.imageIcon = finder.castView(view, R.id.toolbarImageIcon, "field 'imageIcon'");
    view = finder.findRequiredView(source, R.id.toolbarViewTitle, "field 'viewTitle'");
    // viewTitle is declared as a plain View, so it is assigned without the cast step used for the
    // other four fields.
    target.viewTitle = view;
    view = finder.findRequiredView(source, R.id.toolbarProgress, "field 'progress'");
    target.progress = finder.castView(view, R.id.toolbarProgress, "field 'progress'");
  }

  /**
   * After this runs, the five fields are null, so code that touches them must not run until bind
   * is called again.
   */
  @Override public void unbind(T target) {
    target.textTitle = null;
    target.textSubtitle = null;
    target.imageIcon = null;
    target.viewTitle = null;
    target.progress = null;
  }
}
