/*
 * Requests fare estimates from the pickup point to two drop points, home and company, using
 * coordinates that RideCardBase parsed from the card URI. Each request goes to the ride API
 * asynchronously. Every answered request is broadcast through sendEstimateResult, tagged with its
 * destination, either as a rupee price range or as "-". The two public request methods share
 * requestEstimate, which builds the callback that formats the price.
 */
package com.mi.android.pocolauncher.assistant.cards.ola;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mi.android.globallauncher.commonlib.util.RegionUtil;
import com.mi.android.pocolauncher.assistant.cards.ola.bean.PojoEstimate;
import com.mi.android.pocolauncher.assistant.cards.ola.request.OlaApiClient;

import java.util.HashMap;

import retrofit2.Response;

public class EstimateCard extends RideCardBase {
    private static final String TAG = "com.mi.android.pocolauncher.assistant.cards.ola.b";

    public EstimateCard(Context context, Uri uri) {
        super(context,uri);
        new StringBuilder("URI = ").append(uri.toString());
        // The API uses its own category names, so two incoming values are renamed: "compact"
        // becomes "mini" and "luxury_sedan" becomes "prime". Any other value, null included, is
        // sent unchanged.
        if ("compact".equals(this.category)) {
            this.category = "mini";
        } else if ("luxury_sedan".equals(this.category)) {
            this.category = "prime";
        }
    }

    @Override
    public final void requestCompanyEstimate() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pickup_lat", this.pickupLat);
        params.put("pickup_lng", this.pickupLng);
        params.put("drop_lat", this.companyDropLat);
        params.put("drop_lng", this.companyDropLng);
        params.put("category", this.category);
        // The request is skipped silently, with no broadcast, unless both company drop coordinates
        // are non-empty. Pickup coordinates are not checked.
        if (!TextUtils.isEmpty(this.companyDropLat) && !TextUtils.isEmpty(this.companyDropLng)) {
            requestEstimate("destination_company", params);
        }
    }

    @Override
    public final void requestHomeEstimate() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pickup_lat", this.pickupLat);
        params.put("pickup_lng", this.pickupLng);
        params.put("drop_lat", this.dropLat);
        params.put("drop_lng", this.dropLng);
        params.put("category", this.category);
        // Same rule for the home trip: both drop coordinates must be non-empty or nothing is
        // requested or broadcast.
        if (!TextUtils.isEmpty(this.dropLat) && !TextUtils.isEmpty(this.dropLng)) {
            requestEstimate("destination_home", params);
        }
    }

    /**
     * destinationType tags the broadcast so a receiver can tell which trip a price belongs to;
     * params must already hold pickup, drop and category.
     */
    private void requestEstimate(final String destinationType, HashMap<String, String> params) {
        "request price place = ".concat(String.valueOf(destinationType));
        // In a restricted region nothing is requested and nothing is broadcast, so listeners keep
        // whatever they last showed.
        if (RegionUtil.isRestricted(this.context)) {
            return;
        }
        // enqueue delivers exactly one of onResponse or onFailure later, and each path ends in
        // exactly one sendEstimateResult.
        OlaApiClient.getApi().getRideEstimate(params).enqueue(new retrofit2.Callback<PojoEstimate>() {
            @Override
            public final void onResponse(retrofit2.Call<PojoEstimate> call, Response<PojoEstimate> response) {
                // A missing response or body, a status other than 200, or a null or empty estimate
                // list is all reported as "-" instead of an error.
                if (response == null || response.body() == null || response.raw().code() != 200 || response.body().ride_estimate == null || response.body().ride_estimate.isEmpty()) {
                    String unused = EstimateCard.TAG;
                    sendEstimateResult(destinationType, "-");
                    return;
                }
                // Only the first estimate in the list is used; any others are ignored.
                String minAmount = String.valueOf(response.body().ride_estimate.get(0).amount_min);
                String maxAmount = String.valueOf(response.body().ride_estimate.get(0).amount_max);
                String unused2 = EstimateCard.TAG;
                new StringBuilder("PRICE = \u20b9").append(minAmount).append("-").append(maxAmount);
                // The check compares strings, so an estimate with min 0 and max 0 becomes "-"
                // instead of "₹0-0".
                if ("0".equals(maxAmount) && "0".equals(minAmount)) {
                    sendEstimateResult(destinationType, "-");
                    return;
                }
                // Example: amount_min 120 and amount_max 150 give "₹120-150".
                sendEstimateResult(destinationType, "\u20b9" + minAmount + "-" + maxAmount);
            }

            @Override
            public final void onFailure(retrofit2.Call<PojoEstimate> call, Throwable throwable) {
                // Network errors and other exceptions from the call are also shown as "-".
                sendEstimateResult(destinationType, "-");
                String unused = EstimateCard.TAG;
                new StringBuilder("response onFailure =  ").append(throwable.toString());
            }
        });
    }

    @Override
    protected final String getAction() {
        return "miui.home.launcher.assistant.ola.CALLAPI";
    }
}
