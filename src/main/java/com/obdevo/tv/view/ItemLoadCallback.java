package com.obdevo.tv.view;

import com.obdevo.tv.bean.app.AppCatalogItem;
import com.obdevo.tv.business.TaskManager;

/**
 * Stores a loaded catalog under the tab with the same name, then queues a load for the first tab
 * still empty.
 */
class ItemLoadCallback implements TaskManager.Callback<AppCatalogItem> {
    final AppCatalogActivity activity;
    final int position;
    
    ItemLoadCallback(AppCatalogActivity a, int pos) {
        activity = a;
        position = pos;
    }
    
    @Override
    public void onResult(AppCatalogItem catalog) {
        if (catalog != null) {
            for (int i = 0; i < activity.catalogNames.size(); i++) {
                if (activity.catalogNames.get(i).equals(catalog.getName())) {
                    activity.fillRow(catalog, i);
                    // Keeps a name list longer than catalogItems from writing past the array.
                    if (i < activity.catalogItems.length) {
                        activity.catalogItems[i] = catalog;
                    }
                    break;
                }
            }
        }
        
        // Runs even when catalog is null; only slots after this one are picked, so a catalog that
        // keeps failing is not requested again and again. Loading stops at the last slot.
        for (int i = position + 1; i < activity.catalogItems.length; i++) {
            if (activity.catalogItems[i] == null) {
                activity.viewPager.post(new LoadNextRunnable(this, i));
                break;
            }
        }
    }
}
