/*
 * Reports network state from ConnectivityManager's active network info; both checks answer false
 * for a null context, no active network, or an exception while querying.
 */
package com.mi.game.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils2 {

    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    if (connectivityManager.getActiveNetworkInfo() != null) {
                        // This check uses isAvailable, whereas isNetworkConnected uses
                        // isConnected, so the two can give different answers for the same network.
                        return connectivityManager.getActiveNetworkInfo().isAvailable();
                    }
                    return false;
                } catch (Exception e) {
                    return false;
                }
            }
            return false;
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        NetworkInfo info;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            info = manager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }
        return info != null && info.isConnected();
    }
}
