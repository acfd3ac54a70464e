/*
 * Holds the pickup, drop and category values parsed from a card URI and delivers estimate results
 * as in-app broadcasts. Subclasses supply the request logic and the broadcast action.
 */
package com.mi.android.pocolauncher.assistant.cards.ola;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

public abstract class RideCardBase {
    protected String category;

    public abstract void requestCompanyEstimate();

    public abstract void requestHomeEstimate();
    protected Context context;

    protected String companyDropLng;
    protected String companyDropLat;
    protected String dropLng;
    protected String dropLat;
    protected String pickupLng;
    protected String pickupLat;

    protected abstract String getAction();

    /**
     * Each field comes from its query parameter and is null when that parameter is absent.
     * Subclasses check the drop values before requesting.
     */
    protected RideCardBase(Context context, Uri uri) {
        this.context = context;
        this.pickupLat = uri.getQueryParameter("fromlat");
        this.pickupLng = uri.getQueryParameter("fromlng");
        this.dropLat = uri.getQueryParameter("tolat");
        this.dropLng = uri.getQueryParameter("tolng");
        this.companyDropLat = uri.getQueryParameter("tolatCompany");
        this.companyDropLng = uri.getQueryParameter("tolngCompany");
        this.category = uri.getQueryParameter("biz");
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this process for the same
     * action. The extras are destination_type and estimate_price, which PriceReceiverManager reads
     * back.
     */
    protected final void sendEstimateResult(String destinationType, String price) {
        Intent intent = new Intent();
        intent.setAction(getAction());
        intent.putExtra("destination_type", destinationType);
        intent.putExtra("estimate_price", price);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }
}
