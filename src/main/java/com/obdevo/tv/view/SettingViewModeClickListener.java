/*
 * Toggles the stored view mode, refreshes the mode display, then shows a toast made of a fixed
 * string followed by the activity's mode text.
 */
package com.obdevo.tv.view;

import android.view.View;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.R;
import com.obdevo.tv.business.settings.FeatureFlags;
import com.obdevo.tv.util.ToastUtil;

class SettingViewModeClickListener implements View.OnClickListener {

	final SettingActivity activity;

	SettingViewModeClickListener(SettingActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Only 0 becomes 1; any other stored value becomes 0, so a stored 2 would also switch to
		// 0.
		FeatureFlags.setViewMode(FeatureFlags.getViewMode() == 0 ? 1 : 0);
		activity.refreshViewMode();
		// The toast reads modeText after refreshViewMode has run.
		ToastUtil.show(GlobalApplication.instance.getResources().getString(R.string.setting_view_mode_toast) + activity.modeText.getText());
	}

}
