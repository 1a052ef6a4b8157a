/*
 * Task for loadCatalogNames that returns, in catalog order, the names of shown catalogs with at
 * least one app. When no catalogs are loaded or cached it returns null rather than an empty list.
 */
package com.obdevo.tv.business.app;

import com.obdevo.tv.bean.app.AppCatalogBean;
import com.obdevo.tv.business.TaskManager;

import java.util.ArrayList;
import java.util.List;

class CatalogNamesLoader implements TaskManager.Task {

	final AppManager manager;
	
	CatalogNamesLoader(AppManager manager) {
		this.manager = manager;
	}
	
	@Override
	public Object call() {
		List<AppCatalogBean> catalogs = manager.getCatalogs();
		if (catalogs == null) {
			return null;
		}
		// The capacity fits every catalog, though hidden and empty ones are left out.
		ArrayList<String> names = new ArrayList<String>(catalogs.size());
		for (AppCatalogBean catalog : catalogs) {
			if (catalog.getIsShow() && catalog.getApps() != null && catalog.getApps().size() > 0) {
				names.add(catalog.getCataTypeName());
			}
		}
		return names;
	}
}
