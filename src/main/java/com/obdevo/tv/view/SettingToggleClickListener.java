package com.obdevo.tv.view;

import android.view.View;

import com.obdevo.tv.business.config.FeatureFlags;

class SettingToggleClickListener implements View.OnClickListener {

	final SettingActivity activity;

	SettingToggleClickListener(SettingActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FeatureFlags.setToggle(!FeatureFlags.isToggle());
		// The flag is read back after the write, so the view shows the stored value.
		activity.setToggleState(activity.toggleView, FeatureFlags.isToggle());
	}
}
