/*
 * Answers one question, whether an active network is connected, by asking the system connectivity
 * service.
 */
package com.alberia.vts.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, from ConnectivityManager.
 */
public class NetworkStatus {

    private final ConnectivityManager connectivityManager;

    private NetworkStatus(Context context) {
        // The application context is used, so no activity is held by the manager.
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkStatus getInstance(Context context) {
        // Each call builds a new object, and nothing is cached between calls.
        return new NetworkStatus(context);
    }

    public boolean isOnline() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
