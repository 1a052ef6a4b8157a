/*
 * Click handler that only asks SettingActivity to refresh its settings; the clicked view is
 * ignored.
 */
package com.obdevo.tv.view;

import android.view.View;

class SettingRefreshClickListener implements View.OnClickListener {

	final SettingActivity activity;

	SettingRefreshClickListener(SettingActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.refreshSettings();
	}

}
