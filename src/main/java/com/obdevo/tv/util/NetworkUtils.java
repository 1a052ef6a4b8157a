/*
 * Reports whether Wi-Fi or Ethernet is connected, both through one lookup of that network type in
 * the connectivity service.
 */
package com.obdevo.tv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obdevo.tv.GlobalApplication;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    private static boolean isConnected(int type) {
        ConnectivityManager cm = (ConnectivityManager) GlobalApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, or a device without that network type, gives null info, which counts
        // as not connected.
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(type);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        return isConnected(ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isEthernetConnected() {
        return isConnected(ConnectivityManager.TYPE_ETHERNET);
    }
}
