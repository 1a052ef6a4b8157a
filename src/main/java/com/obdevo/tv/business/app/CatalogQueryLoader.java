/*
 * Task queued by queryCatalogs that runs the prepared request through the manager's fetcher. It
 * returns null when there is no fetcher, and the result goes to CatalogsCallback.
 */
package com.obdevo.tv.business.app;

import com.obdevo.tv.util.http.api.request.CatalogRequest;
import com.obdevo.tv.business.TaskManager;

class CatalogQueryLoader implements TaskManager.Task {

	final AppManager manager;
	final CatalogRequest query;
	
	CatalogQueryLoader(AppManager manager, CatalogRequest query) {
		this.manager = manager;
		this.query = query;
	}
	
	@Override
	public Object call() {
		return manager.fetcher != null ? manager.fetcher.getAppCatalog(query) : null;
	}
}
