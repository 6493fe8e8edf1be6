/*
 * Holds the views of the appearance dialog, which ButterKnife fills from the given root view when
 * the holder is constructed.
 */
package com.obsanix.hikiplayer.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obsanix.hikiplayer.pro.R;
import com.obsanix.tools.widget.ColorPicker;

class AppearanceAlertViewHolder {
	@Bind(R.id.appearanceText) TextView textText;
	@Bind(R.id.appearanceImageIcon) ImageView imageIcon;
	@Bind(R.id.appearanceSeek) SeekBar seekBar;
	@Bind(R.id.appearanceSeekSize) SizeBar sizeBar;
	@Bind(R.id.appearanceColorPicker) ColorPicker colorPicker;
	@Bind(R.id.appearanceSpinnerType) Spinner spinnerType;

	/**
	 * The view must contain all six bound ids, or binding fails.
	 */
	public AppearanceAlertViewHolder(View view) {
		ButterKnife.bind(this, view);
	}
}
