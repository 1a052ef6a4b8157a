package com.obdevo.tv.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.business.relate.RelateAppManager;
import com.obdevo.tv.business.settings.FeatureFlags;

/**
 * The settings: the file screen's view mode, deleting an APK after its install, the on/off options
 * (small pictures left out, LAN videos in the video category), clearing the saved "open with"
 * choices. Each value is kept by FeatureFlags and read where it acts.
 */
public class SettingActivity extends BaseActivity implements View.OnFocusChangeListener {
	View optionView;
	View autoDeleteView;
	TextView modeText;
	private CheckBox smallImageOption;
	private CheckBox onlineVideoOption;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initViews() {
		setTopTitle(R.string.setting_category);
		modeText = (TextView) findViewById(R.id.setting_view_mode_value);
		autoDeleteView = findViewById(R.id.setting_auto_delete_value);
		smallImageOption = (CheckBox) findViewById(R.id.setting_small_image);
		onlineVideoOption = (CheckBox) findViewById(R.id.setting_online_video);
		smallImageOption.setTag(FeatureFlags.SMALL_IMAGE_FILTER);
		onlineVideoOption.setTag(FeatureFlags.ONLINE_VIDEO);
		findViewById(R.id.setting_view_mode).setOnClickListener(new SettingViewModeClickListener(this));
		findViewById(R.id.setting_auto_delete).setOnClickListener(new SettingAutoDeleteClickListener(this));
		for (CheckBox option : new CheckBox[] { smallImageOption, onlineVideoOption }) {
			option.setOnFocusChangeListener(this);
			option.setOnClickListener(new SettingOptionClickListener(this));
		}
		findViewById(R.id.setting_clear_relate).setOnClickListener(new SettingClearRelateClickListener(this));
		findViewById(R.id.setting_refresh).setOnClickListener(new SettingRefreshClickListener(this));
		optionView = smallImageOption;
		refreshSettings();
		findViewById(R.id.setting_view_mode).requestFocus();
	}

	/** The option a click changes is the one that has the focus. */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			optionView = v;
		}
	}

	static String resolveOption(SettingActivity activity, View view) {
		return (String) view.getTag();
	}

	void showClearRelateDialog() {
		RelateAppManager.getInstance().showClearDialog(this, getResources());
	}

	/** Shows every setting as it is stored. */
	void refreshSettings() {
		refreshViewMode();
		setToggleState(autoDeleteView, FeatureFlags.isAutoDeleteApkEnabled());
		smallImageOption.setChecked(FeatureFlags.isSmallImageFilterEnabled());
		onlineVideoOption.setChecked(FeatureFlags.isOnlineVideoEnabled());
	}

	void setToggleState(View view, boolean on) {
		view.setSelected(on);
		((TextView) view).setText(on ? R.string.setting_on : R.string.setting_off);
	}

	void refreshViewMode() {
		modeText.setText(FeatureFlags.getViewMode() == 1 ? R.string.setting_view_grid : R.string.setting_view_list);
	}
}
