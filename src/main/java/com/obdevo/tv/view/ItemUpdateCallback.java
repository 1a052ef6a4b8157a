/*
 * Applies a refreshed catalog to the catalog screen. It finds each tab whose name matches, stores
 * the catalog and tags that row container with it, then either rebinds the existing row groups or
 * rebuilds the row. Afterwards it starts the progress timer while a download is active and stops
 * it otherwise.
 */
package com.obdevo.tv.view;

import com.obdevo.tv.bean.app.AppCatalogItem;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.app.AppManager;

class ItemUpdateCallback implements TaskManager.Callback<AppCatalogItem> {
    
    final AppCatalogActivity activity;
    
    ItemUpdateCallback(AppCatalogActivity a) {
        activity = a;
    }
    @Override
    public void onResult(AppCatalogItem catalog) {
        // Nothing happens, timer handling included, until the tab list has created rowGroups; a
        // null catalog is also dropped.
        if (catalog != null && activity.rowGroups != null) {
            for (int i = 0; i < activity.catalogNames.size(); i++) {
                if (activity.catalogNames.get(i).equals(catalog.getName())) {
                    if (i < activity.catalogItems.length) {
                        activity.catalogItems[i] = catalog;
                    }
                    // rowContainers must hold an entry for each name in catalogNames, since it is
                    // indexed here without a bounds check.
                    activity.rowContainers.get(i).setTag(catalog);
                    
                    if (i < activity.rowGroups.length && activity.rowGroups[i] != null) {
                        // The list is rebound only when refreshItems returns a positive count;
                        // 0 means the layout changed, so the rows are built again.
                        if (activity.rowGroups[i].refreshItems(catalog) > 0) {
                            activity.updateRows(activity.rowGroups[i].getGroups());
                        } else {
                            activity.fillRow(catalog, i);
                        }
                    } else {
                        activity.fillRow(catalog, i);
                    }
                }
            }
            
            if (AppManager.getInstance().hasActiveDownload()) {
                // The timer is started only when none exists, so repeated updates do not stack
                // timers.
                if (activity.refreshTimer == null) {
                    activity.startProgressTimer();
                }
            } else {
                activity.stopProgressTimer();
            }
        }
    }
}
