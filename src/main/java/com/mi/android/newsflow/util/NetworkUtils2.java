/*
 * Reports whether the app-wide context's connectivity service has an active network that is
 * connected or still connecting.
 */
package com.mi.android.newsflow.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mi.android.newsflow.config.AppConfig;

public final class NetworkUtils2 {

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)AppConfig.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network gives false. A connection that is still being set up counts as
        // connected.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
