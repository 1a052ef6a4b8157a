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
                    activity.fillRow(catalog, position);
                    // Keeps a name list longer than catalogItems from writing past the array.
                    if (i < activity.catalogItems.length) {
                        activity.catalogItems[i] = catalog;
                    }
                    break;
                }
            }
        }
        
        // Runs even when catalog is null; the slot stays empty, so the same index is picked again.
        // Loading stops once no slot is null.
        for (int i = 0; i < activity.catalogItems.length; i++) {
            if (activity.catalogItems[i] == null) {
                activity.viewPager.post(new LoadNextRunnable(this, i));
                break;
            }
        }
    }
}
