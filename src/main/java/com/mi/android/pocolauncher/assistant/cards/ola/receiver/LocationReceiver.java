/*
 * Coordinates location lookups for several requesters keyed by an integer id. requestLocation
 * stores a callback and starts a lookup unless one began within the last 20 seconds. A lookup
 * either reuses a recent stored location, broadcasts a no-network failure, or asks
 * GeoLocationManager for a fix. The static receiver handles the resulting location broadcast on a
 * worker thread, answers and removes the callbacks under keys 2, 3 and 4, and caches good
 * coordinates in CabCache. pendingCallbacks, locating and lastRequestTime are static state shared
 * by both sides, guarded by locking on pendingCallbacks.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.mi.android.pocolauncher.assistant.cards.ola.trip.CabCache;
import com.mi.android.pocolauncher.assistant.constant.Permissions;
import com.mi.android.pocolauncher.assistant.manager.TaskExecutor;
import com.mi.android.pocolauncher.assistant.util.GeoLocationManager;
import com.mi.android.pocolauncher.assistant.util.LocationUtils;
import com.mi.android.pocolauncher.assistant.util.Logger;
import com.mi.android.globallauncher.commonlib.util.NetworkUtils2;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;

import java.util.Map;
import java.util.WeakHashMap;

public final class LocationReceiver {
    /**
     * Holds one callback per id, so a second request under the same id replaces the first before
     * it is answered.
     */
    private static Map<Integer, LocationCallback> pendingCallbacks = new WeakHashMap<>();
    /**
     * True from the start of a lookup until a location broadcast arrives; together with
     * lastRequestTime it throttles new lookups.
     */
    private static boolean locating;
    private static long lastRequestTime;
    static BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        // onReceive only hands the intent to TaskExecutor, so parsing and callbacks run off the
        // main thread. Any exception there, such as from an intent without extras, is logged and
        // dropped.
        @Override
        public final void onReceive(Context context, Intent intent) {
            CabCache cache = CabCache.getInstance();
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public final void run() {
                    try {
                        Object[] debugArgs = new Object[1];
                        debugArgs[0] = LocationReceiver.pendingCallbacks.toString();
                        String action = intent.getAction();
                        Bundle extras = intent.getExtras();
                        int i = extras.getInt("status");
                        // Same lock as requestLocation, so callbacks are not added or removed
                        // while they are being answered.
                        synchronized (LocationReceiver.pendingCallbacks) {
                            if ("com.mi.android.pocolauncher.assistant.getcurrentlocation".equals(action)) {
                                // Any location broadcast ends the current lookup, so the next
                                // requestLocation starts a fresh one.
                                LocationReceiver.locating = false;
                                // A non-zero status, such as 2 from the no-network path, answers
                                // keys 2, 3 and 4 with empty strings and removes them.
                                if (i != 0) {
                                    if (LocationReceiver.pendingCallbacks.containsKey(2)) {
                                        LocationReceiver.pendingCallbacks.get(2).onLocation("", "");
                                        LocationReceiver.pendingCallbacks.remove(2);
                                    }
                                    if (LocationReceiver.pendingCallbacks.containsKey(3)) {
                                        LocationReceiver.pendingCallbacks.get(3).onLocation("", "");
                                        LocationReceiver.pendingCallbacks.remove(3);
                                    }
                                    if (LocationReceiver.pendingCallbacks.containsKey(4)) {
                                        LocationReceiver.pendingCallbacks.get(4).onLocation("", "");
                                        LocationReceiver.pendingCallbacks.remove(4);
                                    }
                                } else {
                                    String latitude = extras.getString("latitude");
                                    String longitude = extras.getString("longitude");
                                    // With status 0 but a missing latitude or longitude, no
                                    // callback is answered and all stay pending until a later
                                    // broadcast or clearPending.
                                    if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                                        if (LocationReceiver.pendingCallbacks.containsKey(2)) {
                                            LocationReceiver.pendingCallbacks.get(2).onLocation(latitude, longitude);
                                            LocationReceiver.pendingCallbacks.remove(2);
                                        }
                                        if (LocationReceiver.pendingCallbacks.containsKey(3)) {
                                            LocationReceiver.pendingCallbacks.get(3).onLocation(latitude, longitude);
                                            LocationReceiver.pendingCallbacks.remove(3);
                                        }
                                        if (LocationReceiver.pendingCallbacks.containsKey(4)) {
                                            LocationReceiver.pendingCallbacks.get(4).onLocation(latitude, longitude);
                                            LocationReceiver.pendingCallbacks.remove(4);
                                        }
                                        // Only complete coordinates reach the cache.
                                        cache.putLocation(latitude, longitude);
                                    }
                                    Object[] locationArgs = new Object[2];
                                    locationArgs[0] = latitude;
                                    locationArgs[1] = longitude;
                                }
                                Object[] statusArgs = new Object[1];
                                statusArgs[0] = Integer.valueOf(i);
                            } else if ("com.mi.android.pocolauncher.assistant.getetalineinfo".equals(action) && LocationReceiver.pendingCallbacks.containsKey(1)) {
                                if (i != 0) {
                                    LocationReceiver.pendingCallbacks.get(1);
                                } else if (!TextUtils.isEmpty(extras.getString("etaInfo"))) {
                                    LocationReceiver.pendingCallbacks.get(1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("LocationReceiver", "onReceive LocationCallback " + e.getMessage());
                    }
                }
            });
        }
    };

    public static void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mi.android.pocolauncher.assistant.getcurrentlocation");
        intentFilter.addAction("com.mi.android.pocolauncher.assistant.getetalineinfo");
        try {
            // Senders must hold Permissions.BROADCAST_PERMISSION. A SecurityException is logged
            // and leaves the receiver unregistered.
            context.registerReceiver(locationReceiver, intentFilter, Permissions.BROADCAST_PERMISSION, null);
        } catch (SecurityException e) {
            Logger.error("LocationReceiver", "SecurityException", e);
        }
    }

    public static void unregister(Context context) {
        // Must follow a successful register, since unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        context.unregisterReceiver(locationReceiver);
    }

    /**
     * The location broadcast answers ids 2, 3 and 4. The callback is stored before the throttle
     * check, so whichever lookup is already running serves it.
     */
    public static void requestLocation(Context context, LocationCallback callback, int i) {
        synchronized (pendingCallbacks) {
            pendingCallbacks.put(i, callback);
            // A request started less than 20 seconds ago is still pending; just wait for its result.
            if (!locating || System.currentTimeMillis() - lastRequestTime >= 20000) {
                locating = true;
                lastRequestTime = System.currentTimeMillis();
            } else {
                return;
            }
        }
        GeoLocationManager geoManager = GeoLocationManager.getInstance(context);
        // A stored location updated within the last 120000 ms (two minutes) counts as fresh;
        // anything older needs a new fix.
        boolean locationExpired = Math.abs(System.currentTimeMillis() - SharedPrefs.getLong("pref_last_location_update_time")) > 120000;
        Location lastLocation = null;
        // Fresh path: the last known location is read here and broadcast below, answering right
        // away.
        if (!locationExpired) {
            lastLocation = LocationUtils.getLastLocation(geoManager.context);
        } else if (!NetworkUtils2.isNetworkAvailable(geoManager.context)) {
            Context managerContext = geoManager.context;
            Intent intent = new Intent("com.mi.android.pocolauncher.assistant.getcurrentlocation");
            intent.putExtra("latitude", "");
            intent.putExtra("longitude", "");
            intent.putExtra("status", 2);
            intent.putExtra("location_detail", "");
            managerContext.sendBroadcast(intent, Permissions.BROADCAST_PERMISSION);
        } else {
            // Stale and online: starts the manager's thread, then, unless message 3 is already
            // queued, queues it 5000 ms ahead, sets bit 1 of requestFlags, drops any queued
            // message 5 and sends message 1.
            geoManager.startThread();
            if (!(geoManager.handler == null || geoManager.handler.hasMessages(3))) {
                geoManager.handler.sendEmptyMessageDelayed(3, 5000);
                geoManager.requestFlags = 1 | geoManager.requestFlags;
                if (geoManager.handler != null) {
                    geoManager.handler.removeMessages(5);
                    Message obtain = Message.obtain();
                    obtain.what = 1;
                    obtain.obj = null;
                    geoManager.handler.sendMessage(obtain);
                }
            }
        }
        // Runs on every path; lastLocation is null except on the fresh path.
        LocationUtils.broadcastLocation(context, lastLocation);
        Object[] requestArgs = {Integer.valueOf(i), callback};
    }

    public static void clearPending() {
        // Drops all waiting callbacks without calling them; locating and lastRequestTime are left
        // unchanged.
        synchronized (pendingCallbacks) {
            pendingCallbacks.clear();
        }
    }

    /**
     * Both arguments are empty strings when the lookup failed.
     */
    public interface LocationCallback {
        void onLocation(String latitude, String longitude);
    }
}
