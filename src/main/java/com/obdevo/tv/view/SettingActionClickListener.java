package com.obdevo.tv.view;

import android.view.View;

/**
 * Click handler that forwards to runAction on the settings activity.
 */
class SettingActionClickListener implements View.OnClickListener {

	final SettingActivity activity;

	SettingActionClickListener(SettingActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.runAction();
	}

}
