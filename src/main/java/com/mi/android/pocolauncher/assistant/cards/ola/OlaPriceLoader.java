/*
 * Reads the saved ride settings for a cab type and, once a location fix arrives, publishes the
 * start coordinates to observers and asks for fare estimates. queryItem returns the settings at
 * once and starts an asynchronous location request. resultCallback later reads searchKey and
 * locationModel from the most recent queryItem call, so a newer query replaces what an earlier
 * pending fix will use.
 */
package com.mi.android.pocolauncher.assistant.cards.ola;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mi.android.globallauncher.commonlib.util.Subject;
import com.mi.android.pocolauncher.assistant.cards.ola.receiver.LocationReceiver;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabRideSettings;

public final class OlaPriceLoader extends Subject{

    String searchKey; 
    
    public Context context;

    String fromLatitude;
    String fromLongitude;

    CabRideSettings locationModel;

    EstimateCard routeRequest;

    public OlaPriceLoader(Context context){
        // Stores the application context rather than the caller's.
        this.context = context.getApplicationContext();
    }
    
    public final CabRideSettings queryItem(String cabType) {
        "queryItem searchKey = ".concat(String.valueOf(cabType));
        locationModel = new CabRideSettings(context, cabType);
        
        new StringBuilder("queryItem mLocationModel = ").append(locationModel.productType);
        this.searchKey = cabType;
        // The request code differs by type, 3 for Uber and 4 for Ola; any other type requests no
        // location and only the settings are returned.
        if ("key_uber_trip".equals(searchKey)) {
            LocationReceiver.requestLocation(context, resultCallback, 3);
        } else if ("key_ola_trip".equals(searchKey)) {
            LocationReceiver.requestLocation(context, resultCallback, 4);
        }
        // The location has not arrived yet, so the caller gets the settings before any
        // notification.
        return locationModel;
    }

    private LocationReceiver.LocationCallback resultCallback = (mFromLatitude, mFromLongitude) -> {
        // A fix with either coordinate empty is dropped without notifying observers.
        if (!TextUtils.isEmpty(mFromLatitude) && !TextUtils.isEmpty(mFromLongitude)) {

            fromLatitude = mFromLatitude;
            setChanged();
            
            fromLongitude = mFromLongitude;
            setChanged();

            // notify content publish
            notifyObservers(searchKey);

            // A destination counts only when both its latitude and longitude are non-empty.
            boolean hHomeNeedRequest = !(TextUtils.isEmpty(locationModel.home.latitude)
                    || TextUtils.isEmpty(locationModel.home.longitude));
            boolean hCompanyNeedRequest = !(TextUtils.isEmpty(locationModel.school.latitude)
                    || TextUtils.isEmpty(locationModel.school.longitude));

            // Example: home with coordinates and company without still passes, and both estimates
            // below are requested.
            boolean canRequestingPrice = hCompanyNeedRequest || hHomeNeedRequest;

            new StringBuilder("canRequestingPrice = ").append(canRequestingPrice);

            if (!canRequestingPrice) {
                return;
            }
            
            // One URI carries the start, both destinations with Uri-encoded names and addresses,
            // and the product type.
            String schoolUri = "content:///miui.home.launcher.assistant.didi?fromlat=" + fromLatitude
                    + "&fromlng="
                    + fromLongitude + "&tolat="
                    + CabRideSettings.getLatitude(locationModel.home)
                    + "&tolng=" + CabRideSettings.getLongitude(locationModel.home)
                    + "&toname=" + Uri.encode(CabRideSettings.getNickName(locationModel.home))
                    + "&toaddress="
                    + Uri.encode(CabRideSettings.getAddress(locationModel.home))
                    + "&tolatCompany=" + CabRideSettings.getLatitude(locationModel.school)
                    + "&tolngCompany=" + CabRideSettings.getLongitude(locationModel.school)
                    + "&tonameCompany=" + Uri.encode(CabRideSettings.getNickName(locationModel.school))
                    + "&toaddressCompany="
                    + Uri.encode(CabRideSettings.getAddress(locationModel.school)) + "&biz="
                    + locationModel.productType;

            "authorityUri = ".concat(String.valueOf(schoolUri));
            Uri uri = Uri.parse(schoolUri);

            // A new EstimateCard is built for each accepted fix.
            routeRequest = new EstimateCard(context, uri);
            routeRequest.requestHomeEstimate();
            routeRequest.requestCompanyEstimate();
        }
    };
}
