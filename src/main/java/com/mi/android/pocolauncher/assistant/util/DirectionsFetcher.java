/*
 * Fetches a route from the maps Directions API and broadcasts an ETA summary. Instances share one
 * GeoApiContext created on first construction. GeoLocationManager hands in its handler and then
 * calls requestDirections on its location thread. The request completes asynchronously, and the
 * callback turns the first route's first leg into JSON. It broadcasts that JSON with status 0, or
 * an empty string with status -1 on failure, and then restarts the handler's 10-second message 4.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.maps.DirectionsApi;
import com.google.maps.GeoApiContext;
import com.google.maps.PendingResult;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.LatLng;

import org.json.JSONObject;

/**
 *
 *方位信息查询
 */
@Deprecated
public final class DirectionsFetcher implements DirectionsProvider {
    /**
     * Holds the handler whose message 4 ends a directions request; it stays null until setHandler
     * is called, and while it is null resetTimeout does nothing.
     */
    private Handler handler;
    Context context;
    private GeoApiContext geoApiContext;
    private static GeoApiContext sharedGeoApiContext;

    public DirectionsFetcher(Context context) {
        this.context = context;
        // The class-level lock makes concurrent constructors create a single shared GeoApiContext,
        // which every instance then reuses.
        synchronized (DirectionsFetcher.class) {
            if (sharedGeoApiContext == null) {
                sharedGeoApiContext = new GeoApiContext.Builder().build();
            }
            this.geoApiContext = sharedGeoApiContext;
        }
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    /**
     * Cancels any pending message 4 and posts a new one after 10000 ms; in GeoLocationManager that
     * message clears the directions bit of requestFlags and schedules the idle check.
     */
    public void resetTimeout() {
        if(handler != null) {
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, 10000);
        }
    }

    @Override
    public void requestDirections(String startLon, String startLat, final String destAddr, String destLon, String destLat, String destName, final String type) {

        // Only the coordinates and the destination name must be non-empty; destAddr and type are
        // not checked. Any empty value skips the request and sends no broadcast, so only the
        // timeout is restarted.
        String[] parems = {startLon, startLat,  destLon,destLat,destName};
        boolean hasEmpty = false;
        for (String param : parems){
            if(TextUtils.isEmpty(param)){
                hasEmpty = true;
                break;
            }
        }
        if(hasEmpty){
            resetTimeout();
            return;
        }

        // Parameters arrive longitude first, but LatLng takes latitude first. A non-numeric string
        // throws NumberFormatException here, before any request or broadcast is made.
        DirectionsApi.newRequest(geoApiContext)
                .origin(new LatLng(Double.valueOf(startLat), Double.valueOf(startLon)))
                .destination(new LatLng(Double.valueOf(destLat), Double.valueOf(destLon)))
                .setCallback(new PendingResult.Callback<DirectionsResult>(){
                    @Override
                    public void onResult(DirectionsResult result) {
                        try {
                            DirectionsRoute[] routes = result.routes;
                            JSONObject object = new JSONObject();
                            object.put("type",type);
                            // With no routes the JSON holds only type, address and pkgName.
                            // Otherwise only routes[0].legs[0] is read, and an empty legs array
                            // throws into the catch below.
                            if(routes.length > 0) {
                                DirectionsRoute route = routes[0];

                                JSONObject routeObject = new JSONObject();
                                routeObject.put("distanceInMeter", route.legs[0].distance.inMeters);
                                routeObject.put("distance", route.legs[0].distance.toString());
                                routeObject.put("durationInSecond", route.legs[0].duration.inSeconds);
                                routeObject.put("duration", route.legs[0].duration);
                                object.put("route",routeObject);
                            }
                            object.put("address",destAddr);
                            object.put("pkgName","com.google.android.apps.maps");

                            LocationUtils.broadcastEtaInfo(context,0,object.toString());
                        }catch (Exception e){
                            // Any failure while building the JSON is reported as status -1 with an
                            // empty info string.
                            e.printStackTrace();
                            LocationUtils.broadcastEtaInfo(context,-1,"");
                        }finally {
                            // Runs after success and failure alike, so the timeout restarts after
                            // every result.
                            resetTimeout();
                        }

                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Logger.log("GeoLocationManager.GoogleMapUtil", e.toString());
                        LocationUtils.broadcastEtaInfo(context,-1,"");
                        resetTimeout();
                    }
                });
    }
}
