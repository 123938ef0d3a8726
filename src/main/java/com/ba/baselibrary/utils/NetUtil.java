/*
 * Reports which kind of network is active and connected, mapping the connectivity service's answer
 * onto the NetState values.
 */
package com.ba.baselibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    public enum NetState {
        NET_NO, NET_WIFI, NET_MOBILE, NET_OTHER
    }

    /**
     * The kind of the active network, NET_NO when there is none or it is not connected.
     */
    public static NetState isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetState.NET_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetState.NET_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetState.NET_MOBILE;
            // Any type besides Wi-Fi and mobile, such as ethernet, becomes NET_OTHER.
            default:
                return NetState.NET_OTHER;
        }
    }
}
