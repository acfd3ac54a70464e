package com.mi.android.pocolauncher.assistant.cards.ola.trip;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mi.android.pocolauncher.assistant.cards.ola.bean.UberRoute;

/**
 * Opens the booking of a ride in the cab app; when the app is not installed, its store page opens
 * instead.
 */
public final class TripLauncher {

    private TripLauncher() {
    }

    /**
     * cabType is "key_ola_trip" or "key_uber_trip". Empty start or end coordinates are left out,
     * so the cab app asks for them.
     */
    public static void launchTrip(Context context, UberRoute route, String cabType) {
        String appUri;
        String storeUri;
        if ("key_uber_trip".equals(cabType)) {
            StringBuilder query = new StringBuilder("?action=setPickup");
            if (hasPoint(route.startLatitude, route.startLongitude)) {
                query.append("&pickup[latitude]=").append(route.startLatitude)
                        .append("&pickup[longitude]=").append(route.startLongitude);
            } else {
                // In this branch a missing start is not left out; it is sent as
                // pickup=my_location.
                query.append("&pickup=my_location");
            }
            if (hasPoint(route.endLatitude, route.endLongitude)) {
                query.append("&dropoff[latitude]=").append(route.endLatitude)
                        .append("&dropoff[longitude]=").append(route.endLongitude);
                // Nickname and address are added only together with drop coordinates, so a route
                // with a name but no coordinates sends neither.
                appendIfPresent(query, "dropoff[nickname]", route.endName);
                appendIfPresent(query, "dropoff[formatted_address]", route.endAddress);
            }
            appendIfPresent(query, "product_id", route.productType);
            appUri = "uber://" + query;
            storeUri = "market://details?id=com.ubercab";
        } else {
            // Every cabType other than "key_uber_trip" ends up in this branch.
            StringBuilder query = new StringBuilder("?landing_page=bk");
            if (hasPoint(route.startLatitude, route.startLongitude)) {
                // Coordinates are appended as they are, while appendIfPresent URI-encodes its
                // values.
                query.append("&lat=").append(route.startLatitude).append("&lng=").append(route.startLongitude);
            }
            if (hasPoint(route.endLatitude, route.endLongitude)) {
                query.append("&drop_lat=").append(route.endLatitude).append("&drop_lng=").append(route.endLongitude);
            }
            appendIfPresent(query, "category", route.productType);
            appUri = "olacabs://app/launch" + query;
            storeUri = "market://details?id=com.olacabs.customer";
        }
        if (!startView(context, appUri)) {
            startView(context, storeUri);
        }
    }

    /**
     * Both values must be non-empty; a latitude without a longitude counts as no point.
     */
    private static boolean hasPoint(String latitude, String longitude) {
        return !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude);
    }

    private static void appendIfPresent(StringBuilder query, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            // Uri.encode escapes the value, so a space in an address becomes %20.
            query.append('&').append(key).append('=').append(Uri.encode(value));
        }
    }

    private static boolean startView(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK is required because context may be a non-activity context such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
