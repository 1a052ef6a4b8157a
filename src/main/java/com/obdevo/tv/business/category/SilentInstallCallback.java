/*
 * Handles the result code of a silent APK install: it logs the code and, for any value other than
 * 1, shows an error toast and starts the normal installer for the same path.
 */
package com.obdevo.tv.business.category;

import com.obdevo.tv.R;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.app.PackageBusiness;
import com.obdevo.tv.util.CleanLog;
import com.obdevo.tv.util.ToastUtil;

final class SilentInstallCallback implements TaskManager.Callback<Integer> {
	final String apkPath;
	SilentInstallCallback(String apkPath) {
		this.apkPath = apkPath;
	}
	
	@Override
	public void onResult(Integer result) {
		CleanLog.logEvent("install", "apk_silent_ret", String.valueOf(result));
		// 1 is the only value treated as success; every other code, for example 0 or -1, falls
		// back to the normal install.
		if (!result.equals(1)) {
			// 失败了，回退到普通安装
			ToastUtil.show(R.string.tip_install_silent_error);
			PackageBusiness.getInstance().installApk(apkPath);
		}
	};
	
}
