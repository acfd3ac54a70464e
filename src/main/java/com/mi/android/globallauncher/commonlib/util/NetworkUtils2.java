/*
 * Reports whether the device has an active network that is connected or connecting; a null context
 * gives false.
 */
package com.mi.android.globallauncher.commonlib.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils2 {

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }

        // An Activity is swapped for its Application before the system service lookup.
        if (context instanceof Activity) {
            context = ((Activity) context).getApplication();
        }

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }
}
