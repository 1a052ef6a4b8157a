/*
 * Task for loadCatalog that converts the first catalog whose name equals the requested one with
 * toCatalogItem. It returns null for an empty name, no catalogs, no match, or a matched catalog
 * that is hidden, empty or has no kept items.
 */
package com.obdevo.tv.business.app;

import android.text.TextUtils;

import com.obdevo.tv.bean.app.AppCatalogBean;
import com.obdevo.tv.bean.app.AppCatalogItem;
import com.obdevo.tv.business.TaskManager;

import java.util.List;

class CatalogByNameLoader implements TaskManager.Task {

	final AppManager manager;
	final String catalogName;
	
	CatalogByNameLoader(AppManager manager, String catalogName) {
		this.manager = manager;
		this.catalogName = catalogName;
	}
	
	@Override
	public Object call() {
		if (TextUtils.isEmpty(catalogName)) {
    		return null;
    	}
		List<AppCatalogBean> beans = manager.getCatalogs();
		if (beans != null && beans.size() > 0) {
			for (AppCatalogBean bean : beans) {
				// The search stops at the first name match, even when that catalog is hidden and
				// so converts to null.
				if (catalogName.equals(bean.getCataTypeName())) {
		    		AppCatalogItem catalog = manager.toCatalogItem(bean);
		    		// 当catalog不为null时，catalog.size()为0则返回null
					return (catalog == null || catalog.size() != 0) ? catalog : null;
				}
			}
		}
		return null;
	}
}
