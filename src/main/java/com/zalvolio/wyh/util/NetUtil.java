/*
 * A static check of whether the device has a connected active network.
 */
package com.zalvolio.wyh.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 */
public class NetUtil {

    private NetUtil() {
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean isNetWorkConnected(Context context) {
        // The system service is looked up through the app-wide context rather than the caller's
        // own context.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // When there is no active network, networkInfo is null, which counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
