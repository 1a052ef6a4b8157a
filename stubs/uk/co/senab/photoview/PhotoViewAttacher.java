package uk.co.senab.photoview;

import android.view.View;

/**
 * Stand-in for the PhotoView library's attacher: only the tap listener type that callers use.
 */
public class PhotoViewAttacher {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
