package com.mi.android.pocolauncher.assistant.cards.ola.data;

import android.content.Context;

/**
 * Snapshot of the stored destinations and product type of one cab type, read when it is built.
 * school holds the company destination.
 */
public final class CabRideSettings {
    public final Place home = new Place();
    public final Place school = new Place();
    public String productType;

    public CabRideSettings(Context context, String cabType) {
        home.nickName = CabPreference.getPickedWordHome(context);
        home.address = CabPreference.getHomeAddress(context);
        home.latitude = CabPreference.getHomeLatitude(context);
        home.longitude = CabPreference.getHomeLongitude(context);
        school.nickName = CabPreference.getPickedWordSchool(context);
        school.address = CabPreference.getSchoolAddress(context);
        school.latitude = CabPreference.getSchoolLatitude(context);
        school.longitude = CabPreference.getSchoolLongitude(context);
        productType = CabPreference.getProductType(context, cabType);
    }

    public static String getLatitude(Place place) {
        return place.latitude;
    }

    public static String getLongitude(Place place) {
        return place.longitude;
    }

    public static String getNickName(Place place) {
        return place.nickName;
    }

    public static String getAddress(Place place) {
        return place.address;
    }

    /**
     * A saved destination; empty strings when none is saved.
     */
    public static final class Place {
        public String latitude;
        public String longitude;
        public String nickName;
        public String address;
    }
}
