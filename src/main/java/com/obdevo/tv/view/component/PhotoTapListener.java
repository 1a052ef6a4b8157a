package com.obdevo.tv.view.component;

import android.view.View;

class PhotoTapListener implements uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener {
    final PhotoFragment fragment;

    PhotoTapListener(PhotoFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // A tap runs onFinished; callback is null after the fragment's onDestroyView() has run.
        if (fragment.callback != null) {
            fragment.callback.onFinished();
        }
    }
}
