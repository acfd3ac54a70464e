/*
 * Defines a directions source: it is given a Handler for timeout messages, then route requests
 * with coordinates passed as strings.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.os.Handler;

public interface DirectionsProvider {
    void setHandler(Handler handler);
    void requestDirections(String startLon, String startLat, String destAddr, String destLon, String destLat, String destName, String type);
}
