package com.mi.android.pocolauncher.assistant.cards.ola.bean;

/**
 * A ride to book: the start point, the destination (empty when the user picks it in the cab app)
 * and the product type.
 */
public class UberRoute {
    public String startLatitude;
    public String startLongitude;
    public String endLatitude;
    public String endLongitude;
    public String endName;
    public String endAddress;
    public String productType;
}
