/*
 * Helpers shared by the location code: rebuild the last stored fix from preferences, look up the
 * system LocationManager, and send the location and ETA broadcasts, both limited to receivers
 * holding BROADCAST_PERMISSION.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.mi.android.pocolauncher.assistant.constant.Permissions;

public final class LocationUtils {
    /**
     * Carries a directions request as a message object: packageName selects the provider, and
     * params holds seven strings in requestDirections argument order.
     */
    public static final class MapQueryRequest {
        String[] params;
        String packageName;
    }
    /**
     * Rebuilds a Location tagged with the network provider from the encrypted coordinates that
     * GeoLocationManager saved. It returns null when either coordinate is empty or cannot be
     * parsed. Accuracy is Float.MAX_VALUE when none was stored.
     */
    public static  Location getLastLocation(Context context)  {
        Location location = null;
        String lat = EncryptedPrefs.getEncrypted(context, "pref_last_latitude", "", "key_encrypt_assi");
        String lon = EncryptedPrefs.getEncrypted(context, "pref_last_longitude", "", "key_encrypt_assi");
        float accuracyMeters = SharedPrefs.getPrefs().getFloat("last_location_accuracy", Float.MAX_VALUE);
        if(TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon))
            return null;
        try {
            location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setAccuracy(accuracyMeters);
            location.setLatitude(Double.valueOf(lat));
            location.setLongitude(Double.valueOf(lon));
        }catch (Exception e) {
            Logger.log("LocationUtil", "Exception "+e.getMessage());
            location = null;
        }

       return location;
    }

    public static LocationManager getLocationManager(Context context) {
        // The string "location" is the value of Context.LOCATION_SERVICE.
        return (LocationManager)context.getSystemService("location");
    }

    public static void broadcastLocation(Context context, Location location) {

        if(location == null) {
            return;
        }

        double lat = location.getLatitude();
        double lon = location.getLongitude();
        // Both conversions take the original pair, because each converted coordinate is computed
        // from both latitude and longitude.
        double latGD = CoordinateConverter.convertLatitude(lat, lon);
        double lonGD = CoordinateConverter.convertLongitude(lat, lon);
        String latGDStr = Double.toString(latGD);
        String lonGDStr = Double.toString(lonGD);

        // Coordinates go out as strings with status 0, and only receivers holding
        // BROADCAST_PERMISSION receive them.
        Intent i = new Intent("com.mi.android.pocolauncher.assistant.getcurrentlocation");
        i.putExtra("latitude", latGDStr);
        i.putExtra("longitude", lonGDStr);
        i.putExtra("status",0);
        context.sendBroadcast(i, Permissions.BROADCAST_PERMISSION );
    }

    /**
     * Sends status 0 with a JSON string on success and status -1 with an empty string on failure,
     * as DirectionsFetcher calls it.
     */
    public static void broadcastEtaInfo(Context context, int status, String info) {
        Intent i = new Intent("com.mi.android.pocolauncher.assistant.getetalineinfo");
        i.putExtra("etaInfo", info);
        i.putExtra("status",status);
        context.sendBroadcast(i, Permissions.BROADCAST_PERMISSION);
    }

}
