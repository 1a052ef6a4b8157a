package com.obdevo.tv.view;

import android.view.View;

/**
 * A click on a catalog item goes to the activity's onItemClick.
 */
class AppCatalogItemListener implements View.OnClickListener {
    final AppCatalogAdapterFactory factory;

    AppCatalogItemListener(AppCatalogAdapterFactory factory) {
        this.factory = factory;
    }

    @Override
    public void onClick(View v) {
        factory.activity.onItemClick(v);
    }
}
