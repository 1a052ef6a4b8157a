package com.obdevo.tv.view;

import android.view.View;

/**
 * Click handler that forwards to showClearRelateDialog on the settings activity.
 */
class SettingClearRelateClickListener implements View.OnClickListener {

	final SettingActivity activity;

	SettingClearRelateClickListener(SettingActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showClearRelateDialog();
	}

}
