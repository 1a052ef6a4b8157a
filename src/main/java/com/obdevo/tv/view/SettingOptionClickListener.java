/*
 * On click, stores in FeatureFlags the option that SettingActivity.resolveOption derives from the
 * activity's option view. Nothing on screen is refreshed here.
 */
package com.obdevo.tv.view;

import android.view.View;

import com.obdevo.tv.business.settings.FeatureFlags;

class SettingOptionClickListener implements View.OnClickListener {

	final SettingActivity activity;

	SettingOptionClickListener(SettingActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FeatureFlags.setOption(SettingActivity.resolveOption(activity, activity.optionView));
	}

}
