/*
 * Gson bean of one entry in the saved-address reply. FavoriteAddressListFragment stores name,
 * address_line1 and both coordinates as strings, and skips entries with an empty coordinate.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.bean;

import android.support.annotation.Keep;

/**
 * One saved address of the user's cab account.
 */
@Keep
public class FavoriteAddress {
    private String name;
    private String address_line1;
    private String latitude;
    private String longitude;

    public String getName() {
        return name;
    }

    public String getAddress_line1() {
        return address_line1;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
