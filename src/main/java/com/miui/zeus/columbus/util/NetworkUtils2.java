/*
 * Reads the active network from ConnectivityManager on every call, with nothing cached, and
 * answers either whether it is connected or a short label for its kind. Cellular links are
 * narrowed to a generation through their telephony subtype. Both public checks share the same
 * rule: a network that is present but not connected counts as no network.
 */
package com.miui.zeus.columbus.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** Network state for ad requests. */
public class NetworkUtils2 {
    /** True when the active network is connected. */
    public static boolean isNetworkAccessible(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is handled like having no active network, so the callers
        // get false or "none" rather than a NullPointerException.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** The same check as isNetworkAccessible, under the name the banner code uses. */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkAccessible(context);
    }

    /**
     * "wifi", "2g", "3g", "4g", "5g", "mobile" for another cellular kind, "ethernet", or "none" when
     * there is no active network.
     */
    public static String getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // A network that is still connecting is reported as "none", which keeps this label
        // consistent with isNetworkAccessible returning false for the same state.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_MOBILE:
                // Only TYPE_MOBILE is split by subtype; any type not listed in this switch, such
                // as TYPE_VPN or TYPE_BLUETOOTH, falls to the default label "mobile".
                return mobileGeneration(info.getSubtype());
            default:
                return "mobile";
        }
    }

    /**
     * Groups telephony subtypes by generation. For example, NETWORK_TYPE_HSPAP gives "3g" and
     * NETWORK_TYPE_LTE gives "4g". A subtype that is not listed, such as NETWORK_TYPE_UNKNOWN,
     * gives "mobile".
     */
    private static String mobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            // The NETWORK_TYPE_* values are compile-time int constants that Java inlines, so this
            // case compiles to a plain number and does not look up the field on the device.
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }
}
