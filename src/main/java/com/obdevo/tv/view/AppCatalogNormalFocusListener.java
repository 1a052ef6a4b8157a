package com.obdevo.tv.view;

import android.view.View;

/**
 * Focus on a normal catalog item goes to the activity's focus frame.
 */
class AppCatalogNormalFocusListener implements View.OnFocusChangeListener {
    final AppCatalogAdapterFactory factory;

    AppCatalogNormalFocusListener(AppCatalogAdapterFactory factory) {
        this.factory = factory;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        factory.activity.onFocusChange(v, hasFocus);
    }
}
