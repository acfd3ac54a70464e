/*
 * Runs location and directions requests on a private HandlerThread and stops that thread when it
 * is idle. startThread must run first, because handler stays null until then. Message 1 requests a
 * single location fix, 2 requests directions for a MapQueryRequest, 3 ends a pending fix by
 * broadcasting the stored one, 4 ends a directions wait, and 5 releases the thread. Each path that
 * ends work clears its requestFlags bit and schedules a 3-second idle check; the thread quits only
 * when both bits are clear. Fixes are saved to preferences and broadcast through LocationUtils.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public final class GeoLocationManager {

    /**
     * Bit 1 marks a pending location fix and bit 2 marks pending directions. Any non-zero value
     * keeps releaseThread from quitting the thread. The bits are cleared on the handler thread,
     * and volatile lets reads on other threads see the latest value.
     */
    public volatile int requestFlags = 0;
    DirectionsProvider directionsProvider;
    private static GeoLocationManager instance;
    public Handler handler;
    public Context context;
    /**
     * This default listener has no delegate, so its fixes are broadcast instead of forwarded.
     */
    LocationListener locationListener = new LocationListenerWrapper(null);
    /**
     * Holds the wrapper around the last caller-supplied listener, kept so that message 3 can
     * unregister it and clear it.
     */
    LocationListener callerListener;
    HandlerThread locationThread;

    public static synchronized GeoLocationManager getInstance(Context context){
        if(instance == null) {
            instance = new GeoLocationManager(context);
        }
        return instance;
    }

    private GeoLocationManager(Context context) {
        // The singleton keeps only the application context, so it does not hold on to the context
        // of whichever caller created it first.
        this.context = context.getApplicationContext();
    }
    /**
     * Runs as message 5 on the handler thread. It quits the looper after the already queued
     * messages, but only when no request bit is set. It drops the handler and provider so the next
     * startThread builds fresh ones.
     */
    final synchronized void releaseThread() {
        if(requestFlags == 0 && locationThread != null) {
            directionsProvider = null;
            locationThread.quitSafely();
            locationThread = null;
            handler = null;
        }

    }

    public final synchronized void startThread(){
        // A live thread is reused; a new thread and handler are created only when none exists or
        // the old one has died.
        if(locationThread == null || !locationThread.isAlive()) {
            locationThread = new HandlerThread("Assist.GeoLocationManager");
            locationThread.start();
            handler = new Handler(locationThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        switch (msg.what) {
                            case 1:
                                GeoLocationManager.this.requestLocationInner(msg.obj);
                                break;
                            case 2:
                                GeoLocationManager.this.requestGoogleSearchDirections(msg.obj);
                                break;
                            case 3:
                                // On a location timeout, both listeners are removed and the last
                                // stored fix is broadcast, so receivers still get a position.
                                GeoLocationManager.this.requestFlags &= ~1;

                                try {
                                    LocationUtils.getLocationManager(GeoLocationManager.this.context)
                                            .removeUpdates(locationListener);
                                    if (callerListener != null) {
                                        LocationUtils.getLocationManager(GeoLocationManager.this.context)
                                                .removeUpdates(callerListener);
                                        callerListener = null;
                                    }
                                    Context ctx = GeoLocationManager.this.context;
                                    Location  location =  LocationUtils.getLastLocation(ctx);
                                    LocationUtils.broadcastLocation(ctx, location);
                                }catch (Exception e) {
                                    // ignored
                                }
                                GeoLocationManager.this.scheduleIdleCheck();
                                break;
                            case 4:
                                GeoLocationManager.this.requestFlags &= ~2;
                                GeoLocationManager.this.scheduleIdleCheck();
                                break;
                            case 5:
                                GeoLocationManager.this.releaseThread();
                        }
                    }catch (Exception e) {
                        // Exceptions from any message, including bad request parameters, are
                        // logged here so the handler thread keeps running.
                        Logger.log("Assist.GeoLocationManager", "handleMessage "+e.getMessage());
                    }
                }
            };
        }

    }

    /**
     * Posts message 5 after 3000 ms unless one is already queued, so several completions in a row
     * share one idle check.
     */
    final void scheduleIdleCheck() {
        if(handler != null && !handler.hasMessages(5)) {
            handler.sendEmptyMessageDelayed(5, 3000);
        }
    }

    private void requestLocationInner(Object listener) {
        try {
            LocationManager lm = LocationUtils.getLocationManager(context);

            LocationManager locationManagerTmp = LocationUtils.getLocationManager(context);
            String provider;
            // The network provider is preferred when enabled. Otherwise the best enabled provider
            // for fine accuracy at low power is used, and if that is null no update is requested.
            if (locationManagerTmp.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else {
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setPowerRequirement(Criteria.POWER_LOW);
                provider = locationManagerTmp.getBestProvider(criteria, true);
            }
           if(provider != null) {
               // A caller's listener is wrapped so its fix is stored too, and it is kept in
               // callerListener for removal on timeout; updates are delivered on the location
               // thread's looper.
               if(listener != null && listener instanceof LocationListener) {
                   callerListener = new LocationListenerWrapper((LocationListener)listener);
                   lm.requestSingleUpdate(provider, callerListener, this.locationThread.getLooper());
               } else {
                   lm.requestSingleUpdate(provider,  locationListener, this.locationThread.getLooper());
               }
           }
        }catch (Exception e) {
            Logger.log("Assist.GeoLocationManager", "requestLocation "+e.getMessage());
        }
    }

    private void requestGoogleSearchDirections(Object query) {
        // A new directions request replaces the timeout of any earlier one.
        if(this.handler.hasMessages(4)) {
            this.handler.removeMessages(4);
        }

        if(query instanceof LocationUtils.MapQueryRequest) {
            LocationUtils.MapQueryRequest request = (LocationUtils.MapQueryRequest)query;
            if("com.google.android.apps.maps".equals(request.packageName)) {
                // The timeout is armed before the request is made; DirectionsFetcher restarts it
                // on completion and when parameters are empty.
                this.handler.sendEmptyMessageDelayed(4, 10000);

                // The provider is reused across requests and replaced only when it is missing or
                // of another type; releaseThread drops it.
                if(directionsProvider == null || !(directionsProvider instanceof DirectionsFetcher)) {
                    directionsProvider = new DirectionsFetcher(context);
                }
                directionsProvider.setHandler(handler);
                // params must hold at least seven entries, in the order startLon, startLat,
                // destAddr, destLon, destLat, destName, type; fewer entries throw, and
                // handleMessage logs the exception.
                directionsProvider.requestDirections(request.params[0], request.params[1],request.params[2],request.params[3]
                        , request.params[4], request.params[5], request.params[6]);

            }else {
                // Requests for any other package get no directions, and only the idle check is
                // scheduled.
                scheduleIdleCheck();
            }
        }else {
            scheduleIdleCheck();
        }
    }

    /**
     * Saves each usable fix to preferences, then forwards it to the delegate, or broadcasts it
     * when there is no delegate.
     */
    final class LocationListenerWrapper implements LocationListener {
        private LocationListener delegate;

        public LocationListenerWrapper(LocationListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onLocationChanged(Location location) {

            "onLocationChanged : location:".concat(String.valueOf(location));

            try {
                if (location != null) {
                    // A fix with latitude or longitude exactly 0 is skipped, and this early return
                    // leaves the pending-location bit and message 3 untouched.
                    if(location.getLatitude() == 0 || location.getLongitude() == 0){
                        return;
                    }

                    Context ctx = GeoLocationManager.this.context;
                    Location l = location;
                    String latitude = "";
                    String longitude = "";
                    float accuracyMeters = 0;
                    if(l != null){
                        latitude = String.valueOf(l.getLatitude()) ;
                        longitude = String.valueOf(l.getLongitude());
                        accuracyMeters = l.getAccuracy();
                    }

                    // Accuracy goes to plain preferences, while latitude and longitude are stored
                    // encrypted; LocationUtils.getLastLocation reads these same keys and
                    // encryption key name back.
                    SharedPreferences.Editor editor= SharedPrefs.getPrefs().edit();
                    editor.putFloat("last_location_accuracy", accuracyMeters);
                    editor.apply();
                    //只将加密的经纬度保存在本地，在查询时解密后使用
                    EncryptedPrefs.putEncrypted(ctx, "pref_last_latitude", latitude, "key_encrypt_assi");
                    EncryptedPrefs.putEncrypted(ctx, "pref_last_longitude", longitude, "key_encrypt_assi");
                    SharedPrefs.putLong("pref_last_location_update_time",System.currentTimeMillis());
                    new StringBuilder("setCurrentLocation1 ").append(System.currentTimeMillis());

                    if (delegate != null) {
                        delegate.onLocationChanged(location);
                    } else {
                        Context ctx2 = GeoLocationManager.this.context;
                        LocationUtils.broadcastLocation(ctx2, location);
                    }
                }

                // A delivered fix ends the location request: bit 1 is cleared, the pending message
                // 3 is cancelled and the idle check is scheduled. After releaseThread the handler
                // is null and this step is skipped.
                if (GeoLocationManager.this.handler != null) {
                    GeoLocationManager.this.requestFlags &= ~1;
                    GeoLocationManager.this.handler.removeMessages(3);
                    GeoLocationManager.this.scheduleIdleCheck();
                }
            }catch (Exception e) {
                Logger.log("Assist.GeoLocationManager", " onLocationChanged "+e.getMessage());
            }

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

            "onStatusChanged : provider:".concat(String.valueOf(provider));
            // Status and provider callbacks are only forwarded; the default listener ignores them.
            if (delegate != null) {
                delegate.onStatusChanged(provider, status, extras);
            }

        }

        @Override
        public void onProviderEnabled(String provider) {
            "onProviderEnabled : provider:".concat(String.valueOf(provider));
            if (delegate != null) {
                delegate.onProviderEnabled(provider);
            }

        }

        @Override
        public void onProviderDisabled(String provider) {

            "onProviderDisabled : provider:".concat(String.valueOf(provider));
            if (delegate != null) {
                delegate.onProviderDisabled(provider);
            }

        }


    }
}
