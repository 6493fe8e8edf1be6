/*
 * Keeps the visibility last requested through setVisibility apart from changes made with fromUser
 * false, which change what is shown without touching the recorded value.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.widget.ImageButton;

/**
 * Tracks the visibility last set through {@link #setVisibility(int)} separately from internal
 * visibility changes.
 */
public class VisibilityAwareImageButton extends ImageButton {

  /**
   * Holds 0, the value of View.VISIBLE, until a visibility is recorded.
   */
  private int userSetVisibility;

  protected VisibilityAwareImageButton(Context context) {
    super(context);
  }

  @Override
  public void setVisibility(int visibility) {
    internalSetVisibility(visibility, true);
  }

  public final void internalSetVisibility(int visibility, boolean fromUser) {
    super.setVisibility(visibility);
    if (fromUser) {
      userSetVisibility = visibility;
    }
  }

  public final int getUserSetVisibility() {
    return userSetVisibility;
  }
}
