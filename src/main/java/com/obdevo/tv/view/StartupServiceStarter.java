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
		// Action 12 is requested only when at least one SMB device came back. A null or empty list
		// skips it.
		if (result != null && result.size() > 0) {
			try {
				Intent broadcast = new Intent(
						GlobalApplication.instance,
						BackgroundService.class);
				broadcast.putExtra("action", 12);
				GlobalApplication.instance.startService(broadcast);
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
		// Action 8 is always requested. It has its own try, so a failure starting action 12 does
		// not block it.
		try {
			Intent broadcast = new Intent(
					GlobalApplication.instance,
					BackgroundService.class);
			broadcast.putExtra("action", 8);
			GlobalApplication.instance.startService(broadcast);
		} catch (Exception e) {
			LogUtils.logException(e);
		}

	}

}
