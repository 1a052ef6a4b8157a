/*
 * Background task for loadAllApps that turns the manager's catalogs, loaded from cache if needed,
 * into one flat list of app items.
 */
package com.obdevo.tv.business.app;

import com.obdevo.tv.business.TaskManager;

class AllAppsLoader implements TaskManager.Task {

	final AppManager manager;
	
	AllAppsLoader(AppManager manager) {
		this.manager = manager;
	}
	
	@Override
	public Object call() {
		return manager.flattenApps(manager.getCatalogs());
	}
}
