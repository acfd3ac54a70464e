/*
 * Builds and sends the banner ad request and turns the server's reply into a BannerAdResponse.
 * requestBannerAd stores the context and request, then hands off to the inherited connect with the
 * SDK's app key and secret; buildHttpRequest reads the stored values to assemble the POST form,
 * and parseHttpResponse deserializes the body.
 */
package com.miui.zeus.columbus.ad.bannerad;

import android.content.Context;
import android.os.Build;

import com.miui.zeus.columbus.ad.enity.AdRequest;
import com.miui.zeus.columbus.common.SdkConfig;
import com.miui.zeus.columbus.remote.HttpRequest;
import com.miui.zeus.columbus.remote.RemoteResult;
import com.miui.zeus.columbus.remote.RemoteServer;
import com.miui.zeus.columbus.util.AppUtils;
import com.miui.zeus.columbus.util.DeviceUtils2;
import com.miui.zeus.columbus.util.LogUtils;
import com.miui.zeus.columbus.util.NetworkUtils2;
import com.miui.zeus.columbus.util.gaid.GaidProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Requests banner ads. The form is the one native requests send: a "clientInfo" JSON with device,
 * request, user, app and SDK parts, and the API version "v".
 */
class BannerAdServer extends RemoteServer<BannerAdResponse> {
    private static final String TAG = "BannerAdServer";
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded;charset=UTF-8";
    private static final String SDK_SERVICE_API_VERSION = "3.1";

    /**
     * Set only by requestBannerAd and read by buildHttpRequest, so a request must go through
     * requestBannerAd before it is built.
     */
    private Context mContext;
    private AdRequest mAdRequest;

    BannerAdServer(String url) {
        super(url);
    }

    RemoteResult<BannerAdResponse> requestBannerAd(Context context, AdRequest adRequest) {
        mContext = context;
        mAdRequest = adRequest;
        return connect(context, SdkConfig.APP_KEY, SdkConfig.APP_SECRET);
    }

    @Override
    public String getTagPrefix() {
        return TAG;
    }

    @Override
    protected BannerAdResponse parseHttpResponse(String content) {
        // Yields null when the body's code is not 0 or its JSON cannot be read.
        return BannerAdResponse.deserialize(content);
    }

    @Override
    public HttpRequest buildHttpRequest() {
        HttpRequest request = new HttpRequest(mUrl);
        request.setMethod(HttpRequest.Method.POST);
        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("os", "android");
            deviceInfo.put("make", Build.MANUFACTURER.toLowerCase(Locale.ROOT));
            deviceInfo.put("isInter", DeviceUtils2.isInternational());
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("device", Build.DEVICE);
            deviceInfo.put("androidVersion", Build.VERSION.RELEASE);
            deviceInfo.put("miuiVersion", Build.VERSION.INCREMENTAL);

            JSONObject imp = new JSONObject();
            // The slot id and wanted ad count come from the stored AdRequest.
            imp.put("tagId", mAdRequest.tagId);
            imp.put("adsCount", mAdRequest.adCount);
            JSONArray impRequests = new JSONArray();
            // A one-element array: each call asks for ads for a single slot.
            impRequests.put(imp);

            JSONObject userInfo = new JSONObject();
            // When the advertising id is not allowed, the "gaid" key is left out entirely rather
            // than sent empty.
            if (DeviceUtils2.isGaidAllowed(mContext)) {
                userInfo.put("gaid", GaidProvider.getInstance().getGaid());
            }
            userInfo.put("connectionType", NetworkUtils2.getConnectionType(mContext));
            userInfo.put("locale", AppUtils.getLocale());
            userInfo.put("language", AppUtils.getLanguage());
            userInfo.put("country", AppUtils.getCountry());
            userInfo.put("ua", AppUtils.getUserAgent());
            userInfo.put("serviceProvider", AppUtils.getServiceProvider(mContext));

            JSONObject appInfo = new JSONObject();
            appInfo.put("packageName", mContext.getPackageName());
            appInfo.put("version", AppUtils.getAppVersion(mContext, mContext.getPackageName()));

            JSONObject adSdkInfo = new JSONObject();
            adSdkInfo.put("version", SdkConfig.SDK_VERSION.toString());

            JSONObject clientInfo = new JSONObject();
            clientInfo.put("deviceInfo", deviceInfo);
            clientInfo.put("impRequests", impRequests);
            clientInfo.put("userInfo", userInfo);
            clientInfo.put("appInfo", appInfo);
            clientInfo.put("adSdkInfo", adSdkInfo);

            // The whole clientInfo object goes as one form field holding its JSON text, next to
            // the API version.
            request.addParam("clientInfo", clientInfo.toString());
            request.addParam("v", SDK_SERVICE_API_VERSION);
            request.addHeader("Content-Type", CONTENT_TYPE);
        } catch (Exception e) {
            LogUtils.e(TAG, "buildHttpRequest exception:", e);
        }
        return request;
    }
}
