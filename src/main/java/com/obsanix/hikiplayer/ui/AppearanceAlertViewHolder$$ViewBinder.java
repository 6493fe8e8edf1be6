/*
 * Copies the six appearance dialog views into an AppearanceAlertViewHolder by resource id and
 * clears them again on unbind. Each lookup uses findRequiredView, so a layout without one of these
 * ids fails at bind time, with the field name in the error text. castView then gives each view the
 * type of its target field.
 */
package com.obsanix.hikiplayer.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.obsanix.hikiplayer.pro.R;

public class AppearanceAlertViewHolder$$ViewBinder<T extends AppearanceAlertViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Order does not matter between pairs, but each castView reuses the view just found.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.appearanceText, "field 'textText'");
    target.textText = finder.castView(view, R.id.appearanceText, "field 'textText'");
    view = finder.findRequiredView(source, R.id.appearanceImageIcon, "field 'imageIcon'");
    target.imageIcon = finder.castView(view, R.id.appearanceImageIcon, "field 'imageIcon'");
    view = finder.findRequiredView(source, R.id.appearanceSeek, "field 'seekBar'");
    target.seekBar = finder.castView(view, R.id.appearanceSeek, "field 'seekBar'");
    view = finder.findRequiredView(source, R.id.appearanceSeekSize, "field 'sizeBar'");
    target.sizeBar = finder.castView(view, R.id.appearanceSeekSize, "field 'sizeBar'");
    view = finder.findRequiredView(source, R.id.appearanceColorPicker, "field 'colorPicker'");
    target.colorPicker = finder.castView(view, R.id.appearanceColorPicker, "field 'colorPicker'");
    view = finder.findRequiredView(source, R.id.appearanceSpinnerType, "field 'spinnerType'");
    target.spinnerType = finder.castView(view, R.id.appearanceSpinnerType, "field 'spinnerType'");
  }

  /**
   * Setting the fields to null drops the holder's references to the views.
   */
  @Override public void unbind(T target) {
    target.textText = null;
    target.imageIcon = null;
    target.seekBar = null;
    target.sizeBar = null;
    target.colorPicker = null;
    target.spinnerType = null;
  }
}
