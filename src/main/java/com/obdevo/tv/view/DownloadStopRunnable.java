package com.obdevo.tv.view;

import android.view.View;

import com.obdevo.tv.R;
import com.obdevo.tv.bean.app.AppItem;
import com.obdevo.tv.business.app.AppManager;

/**
 * Stops an item's download when the user confirms: cancels it by URL, marks it Normal and
 * brings the name label back in place of the progress bar.
 */
class DownloadStopRunnable implements Runnable {
    
    final AppCatalogActivity activity;
    final AppItem item;
    final View view;
    
    DownloadStopRunnable(AppCatalogActivity a, AppItem item, View v) {
        activity = a;
        this.item = item;
        view = v;
    }
    
    @Override
    public void run() {
        AppManager.getInstance().cancelDownload(item.downloadUrl);
        item.type = AppItem.StatusType.Normal;
        view.findViewById(R.id.download_progress).setVisibility(View.GONE);
        if (!item.isTop) {
            view.findViewById(R.id.essential_item_name).setVisibility(View.VISIBLE);
        }
    }
}
