/*
 * Passes image URIs to the shared image loader, first turning absolute local paths into file URIs.
 */
package com.obdevo.tv.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/** Shows an image (http(s) URL or local path) in an ImageView through the image loader. */
public final class ImageLoadUtils {
    private ImageLoadUtils() {
    }

    public static void displayImage(String uri, ImageView view, DisplayImageOptions options) {
        displayImage(uri, view, options, null);
    }

    public static void displayImage(String uri, ImageView view, DisplayImageOptions options, ImageLoadingListener listener) {
        if (uri != null && uri.startsWith("/")) {
            uri = "file://" + uri;
        }
        ImageLoader.getInstance().displayImage(uri, view, options, listener);
    }
}
