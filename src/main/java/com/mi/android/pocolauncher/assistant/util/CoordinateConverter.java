/*
 * Each converter first checks the point against the box tables through outOfChina and returns its
 * input unchanged when the point falls outside. Otherwise the matching transform polynomial gives
 * an offset, which is scaled into degrees by an ellipsoid radius of curvature at that latitude and
 * added to the input. The two converters share no state, and each needs the original, unconverted
 * lat and lon; passing the shifted latitude into convertLongitude would evaluate a different
 * point.
 */
package com.mi.android.pocolauncher.assistant.util;

/**
 * Shifts a WGS-84 fix into the GCJ-02 datum that maps inside mainland China expect. Points outside
 * mainland China are returned unchanged, so elsewhere the fix goes out as it was measured.
 */
public final class CoordinateConverter {
    // Krasovsky 1940 ellipsoid: semi-major axis and first eccentricity squared
    private static final double AXIS = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static double convertLatitude(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return lat;
        }
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        // x and y are the point's offsets from longitude 105 and latitude 35, the form both
        // transforms take.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        // The divisor is the meridian radius of curvature, AXIS*(1-EE)/magic^1.5, times pi/180, so
        // the offset becomes degrees of latitude.
        dLat = (dLat * 180.0) / ((AXIS * (1 - EE)) / (magic * Math.sqrt(magic)) * Math.PI);
        return lat + dLat;
    }

    public static double convertLongitude(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return lon;
        }
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        // Here the divisor is the parallel's radius, AXIS/sqrt(magic)*cos(radLat), so the same
        // offset gives more degrees of longitude as latitude rises.
        dLon = (dLon * 180.0) / (AXIS / Math.sqrt(magic) * Math.cos(radLat) * Math.PI);
        return lon + dLon;
    }

    // Mainland China as a set of boxes {north, west, south, east}, less the boxes cut out of them
    // (Taiwan and neighbouring countries' border strips).
    private static final double[][] INSIDE = {
            {49.220400, 79.446200, 42.889900, 96.330000},
            {54.141500, 109.687200, 39.374200, 135.000200},
            {42.889900, 73.124600, 29.529700, 124.143255},
            {29.529700, 82.968400, 26.718600, 97.035200},
            {29.529700, 97.025300, 20.414096, 124.367395},
            {20.414096, 107.975793, 17.871542, 111.744104},
    };
    /**
     * Exclusion wins: lat 24.0, lon 121.0 lies in the fifth INSIDE box and the first EXCLUDED box,
     * so outOfChina returns true and both converters return it unchanged.
     */
    private static final double[][] EXCLUDED = {
            {25.398623, 119.921265, 21.785006, 122.497559},
            {22.284000, 101.865200, 20.098800, 106.665000},
            {21.542200, 106.452500, 20.487800, 108.051000},
            {55.817500, 109.032300, 50.325700, 119.127000},
            {55.817500, 127.456800, 49.557400, 137.022700},
            {44.892200, 131.266200, 42.569200, 137.022700},
    };

    private static boolean outOfChina(double lat, double lon) {
        return !inAny(INSIDE, lat, lon) || inAny(EXCLUDED, lat, lon);
    }

    private static boolean inAny(double[][] boxes, double lat, double lon) {
        for (double[] box : boxes) {
            // Edges count as inside, so a point exactly on a box border matches.
            if (lat <= box[0] && lon >= box[1] && lat >= box[2] && lon <= box[3]) {
                return true;
            }
        }
        return false;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
