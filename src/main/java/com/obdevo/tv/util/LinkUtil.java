package com.obdevo.tv.util;

import android.net.Uri;

/**
 * In-app links that a catalog entry may carry instead of a download URL:
 * {@code link://<action>?class=<activity class name>}, e.g. link://start_activity?class=com.obdevo.tv.view.AirDropActivity.
 */
public final class LinkUtil {
    private static final String SCHEME = "link";

    public static class LinkInfo {
        public String action = "";
        public String className;
    }

    private LinkUtil() {
    }

    public static boolean isLink(String url) {
        return url != null && url.startsWith(SCHEME + "://");
    }

    /** The action and class of a link; a text that is no link gives an empty action. */
    public static LinkInfo parseLink(String url) {
        LinkInfo info = new LinkInfo();
        if (isLink(url)) {
            Uri uri = Uri.parse(url);
            info.action = uri.getHost() == null ? "" : uri.getHost();
            info.className = uri.getQueryParameter("class");
        }
        return info;
    }
}
