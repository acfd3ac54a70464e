package com.mi.android.pocolauncher.assistant.cards.ola.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Ride-estimate reply: the fare range of each estimate, in rupees.
 */
@Keep
public class PojoEstimate {
    public List<RideEstimate> ride_estimate;

    @Keep
    public static class RideEstimate {
        public int amount_min;
        public int amount_max;
    }
}
