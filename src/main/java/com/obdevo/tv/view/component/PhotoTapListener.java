package com.obdevo.tv.view.component;

import android.view.View;

class PhotoTapListener implements uk.co.senab.photoview.d_2.e_2 {
    final PhotoFragment fragment;

    PhotoTapListener(PhotoFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void a(View view, float x, float y) {
        // A tap runs onFinished; callback is null after the fragment's k() has run.
        if (fragment.callback != null) {
            fragment.callback.onFinished();
        }
    }
}
