package com.obdevo.tv.business.weixin;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.R;
import com.obdevo.tv.bean.weixin.WxIntentData;
import com.obdevo.tv.business.app.AppManager;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.ToastUtil;

import java.util.Map;

/**
 * Starts the app launches that VideoBusiness receives, once the target app is installed.
 */
public class WxIntentManager {
	private static final WxIntentManager instance = new WxIntentManager();

	public static WxIntentManager getInstance() {
		return instance;
	}

	/**
	 * True when the package is installed; otherwise the user is told which app is missing and its
	 * download address is queued the way the catalog's apps are.
	 */
	public boolean checkApp(String pack, String packUrl, String packName) {
		if (TextUtils.isEmpty(pack)) {
			return false;
		}
		try {
			GlobalApplication.context.getPackageManager().getPackageInfo(pack, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			ToastUtil.show(GlobalApplication.context.getString(R.string.wx_app_missing,
					TextUtils.isEmpty(packName) ? pack : packName));
			AppManager.getInstance().startDownload(packUrl);
			return false;
		}
	}

	public void handleIntent(WxIntentData data) {
		Intent intent = new Intent(TextUtils.isEmpty(data.action) ? Intent.ACTION_VIEW : data.action);
		if (TextUtils.isEmpty(data.className)) {
			intent.setPackage(data.pack);
		} else {
			intent.setClassName(data.pack, data.className);
		}
		if (!TextUtils.isEmpty(data.uri)) {
			intent.setData(Uri.parse(data.uri));
		}
		if (data.extras != null) {
			for (Map.Entry<String, String> e : data.extras.entrySet()) {
				intent.putExtra(e.getKey(), e.getValue());
			}
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			GlobalApplication.context.startActivity(intent);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
}
