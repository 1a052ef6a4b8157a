package com.obdevo.tv.view;

import android.view.View;

/**
 * A click on a normal catalog item goes to the activity's onItemClick.
 */
class AppCatalogNormalClickListener implements View.OnClickListener {
    final AppCatalogAdapterFactory factory;

    AppCatalogNormalClickListener(AppCatalogAdapterFactory factory) {
        this.factory = factory;
    }

    @Override
    public void onClick(View v) {
        factory.activity.onItemClick(v);
    }
}
