package com.obdevo.tv.view;

import android.view.View;

/**
 * A click on a top catalog item goes to the activity's onItemClick.
 */
class AppCatalogTopClickListener implements View.OnClickListener {
    final AppCatalogAdapterFactory factory;

    AppCatalogTopClickListener(AppCatalogAdapterFactory factory) {
        this.factory = factory;
    }

    @Override
    public void onClick(View v) {
        factory.activity.onItemClick(v);
    }
}
