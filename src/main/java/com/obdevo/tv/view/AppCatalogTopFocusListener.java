package com.obdevo.tv.view;

import android.view.View;

/**
 * Focus on a top catalog item goes to the activity's focus frame.
 */
class AppCatalogTopFocusListener implements View.OnFocusChangeListener {
    final AppCatalogAdapterFactory factory;

    AppCatalogTopFocusListener(AppCatalogAdapterFactory factory) {
        this.factory = factory;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        factory.activity.onFocusChange(v, hasFocus);
    }
}
