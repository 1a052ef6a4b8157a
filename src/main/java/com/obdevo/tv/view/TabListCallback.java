/*
 * Rebuilds the catalog screen from a list of tab names. It clears the old names and, for a
 * non-empty list, sizes the row-group and catalog arrays to the list. It then sets the indicator
 * titles, inflates one container per tab, refreshes the pager and starts loading the first
 * catalog.
 */
package com.obdevo.tv.view;

import android.view.ViewGroup;

import com.obdevo.tv.R;
import com.obdevo.tv.util.ViewUtils;
import com.obdevo.tv.bean.app.AppCatalogItem;
import com.obdevo.tv.business.TaskManager;

import java.util.List;

class TabListCallback implements TaskManager.Callback<List<String>> {
    final AppCatalogActivity activity;
    
    TabListCallback(AppCatalogActivity a) {
        activity = a;
    }
    
    @Override
    public void onResult(List<String> tabs) {
        activity.catalogNames.clear();
        // A null or empty list leaves catalogNames empty, while the arrays, containers and pager
        // keep their previous contents.
        if (tabs != null && tabs.size() > 0) {
            activity.catalogNames.addAll(tabs);
            activity.rowGroups = new AppCatalogActivity.CatalogRows[tabs.size()];
            activity.catalogItems = new AppCatalogItem[tabs.size()];
            activity.pageIndicator.setTabItemTitles(tabs);
            activity.rowContainers.clear();
            for (int i = 0; i < tabs.size(); i++) {
                ViewGroup container = (ViewGroup)activity.layoutInflater.inflate(
                        R.layout.layout_catalog_view, activity.viewPager, false);
                ViewUtils.setupView(container);
                activity.rowContainers.add(container);
            }
            activity.pagerAdapter.notifyDataSetChanged();
            activity.pageIndicator.setupWithViewPager(activity.viewPager, 0);
            // Only tab 0 is requested here; each finished load then requests the next empty slot.
            activity.loadCatalog(0);
        }
    }
}
