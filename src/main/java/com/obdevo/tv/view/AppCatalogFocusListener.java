package com.obdevo.tv.view;

import android.view.View;

/**
 * Focus on a catalog item goes to the activity's focus frame.
 */
class AppCatalogFocusListener implements View.OnFocusChangeListener {
    final AppCatalogAdapterFactory factory;

    AppCatalogFocusListener(AppCatalogAdapterFactory factory) {
        this.factory = factory;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        factory.activity.onFocusChange(v, hasFocus);
    }
}
