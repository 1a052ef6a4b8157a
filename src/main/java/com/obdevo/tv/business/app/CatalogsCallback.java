/*
 * Handles the result of a catalog query. A non-null list replaces and caches the catalogs, and the
 * flattened apps are posted as an AppListEvent. A null result posts nothing and keeps the previous
 * catalogs.
 */
package com.obdevo.tv.business.app;

import com.obdevo.tv.bean.app.AppCatalogBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.event.AppListEvent;
import com.obdevo.tv.business.event.EventPoster;

import java.util.ArrayList;

class CatalogsCallback implements TaskManager.Callback<ArrayList<AppCatalogBean>> {

	final AppManager manager;
	
	CatalogsCallback(AppManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void onResult(ArrayList<AppCatalogBean> result) {
		if(result != null) {
			manager.setCatalogs(result);
			AppListEvent event = new AppListEvent(manager.flattenApps(manager.getCatalogs()));
			EventPoster.postEvent(event);
		}
	}
}
