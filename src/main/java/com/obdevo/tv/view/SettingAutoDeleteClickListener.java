/*
 * Flips the auto-delete-APK flag in FeatureFlags on each click and then redraws the toggle.
 */
package com.obdevo.tv.view;

import android.view.View;

import com.obdevo.tv.business.settings.FeatureFlags;

class SettingAutoDeleteClickListener implements View.OnClickListener {

	final SettingActivity activity;

	SettingAutoDeleteClickListener(SettingActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FeatureFlags.setAutoDeleteApkEnabled(!FeatureFlags.isAutoDeleteApkEnabled());
		// The toggle is drawn from the flag read back from FeatureFlags, not from the negated
		// value, so it matches what is stored.
		activity.setToggleState(activity.autoDeleteView, FeatureFlags.isAutoDeleteApkEnabled());
	}
}
