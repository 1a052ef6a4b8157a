package com.obdevo.tv.view;

import android.content.Intent;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.bean.smb.SmbDeviceBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.system.service.BackgroundService;
import com.obdevo.tv.util.LogUtils;

import java.util.List;

class StartupServiceStarter implements TaskManager.Callback<List<SmbDeviceBean>> {

	final StartupActivity activity;

	StartupServiceStarter(StartupActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onResult(List<SmbDeviceBean> result) {
		// ACTION_LAN_SCAN is requested only when at least one SMB device came back. A null or empty list
		// skips it.
		if (result != null && result.size() > 0) {
			try {
				Intent intent = new Intent(
						GlobalApplication.instance,
						BackgroundService.class);
				intent.putExtra("action", BackgroundService.ACTION_LAN_SCAN);
				GlobalApplication.instance.startService(intent);
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
		// ACTION_FULL_SCAN is always requested. It has its own try, so a failure starting ACTION_LAN_SCAN does
		// not block it.
		try {
			Intent intent = new Intent(
					GlobalApplication.instance,
					BackgroundService.class);
			intent.putExtra("action", BackgroundService.ACTION_FULL_SCAN);
			GlobalApplication.instance.startService(intent);
		} catch (Exception e) {
			LogUtils.logException(e);
		}

	}

}
