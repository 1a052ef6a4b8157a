/*
 * Task for loadUninstalledApps that keeps, from the flattened catalog apps, those not marked
 * Installed, with a non-empty poster, and whose download URL LinkUtil does not treat as a link.
 * Order follows the catalogs, and an empty list comes back when no catalogs are loaded or cached.
 */
package com.obdevo.tv.business.app;

import android.text.TextUtils;

import com.obdevo.tv.util.LinkUtil;
import com.obdevo.tv.bean.app.AppItem;
import com.obdevo.tv.business.TaskManager;

import java.util.ArrayList;
import java.util.List;

class UninstalledAppsLoader implements TaskManager.Task {

	final AppManager manager;
	
	UninstalledAppsLoader(AppManager manager) {
		this.manager = manager;
	}
	
	@Override
	public Object call() {
		List<AppItem> list = manager.flattenApps(manager.getCatalogs());
		List<AppItem> appList = new ArrayList<AppItem>();
		for(AppItem item : list) {
			if(item.type != AppItem.StatusType.Installed
					&& !TextUtils.isEmpty(item.poster)
					//不是Link类型
					&& !LinkUtil.isLink(item.downloadUrl)) {
				appList.add(item);
			}
		}
		return appList;
	}
}
