/*
 * Gson TypeToken subclass whose generic type, List<AppCatalogBean>, is what getCatalogs passes to
 * the cache loader.
 */
package com.obdevo.tv.business.app;

import com.google.gson.reflect.TypeToken;
import com.obdevo.tv.bean.app.AppCatalogBean;

import java.util.List;

class CatalogListType extends TypeToken<List<AppCatalogBean>> {

	final AppManager manager;
	
	CatalogListType(AppManager manager) {
		this.manager = manager;
	}
}
