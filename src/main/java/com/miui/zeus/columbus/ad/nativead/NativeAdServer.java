/*
 * Sends a native ad request as an HTTP POST and turns the reply into a NativeAdResponse.
 * requestNativeAd stores the context and ad request in fields, then calls connect, which hands the
 * context and the SdkConfig app key and secret to the inherited connect. buildHttpRequest reads
 * those fields and assembles one JSON object from the device, impression, user, app, store-version
 * and SDK builders. That object is sent as the form parameter clientInfo, beside the API version.
 * The fields hold only the latest request, so requestNativeAd must be called before connect.
 */
package com.miui.zeus.columbus.ad.nativead;

import android.content.Context;
import android.os.Build;

import com.miui.zeus.columbus.ad.enity.AdRequest;
import com.miui.zeus.columbus.common.SdkConfig;
import com.miui.zeus.columbus.remote.HttpRequest;
import com.miui.zeus.columbus.remote.HttpRequest.Method;
import com.miui.zeus.columbus.remote.RemoteResult;
import com.miui.zeus.columbus.remote.RemoteServer;
import com.miui.zeus.columbus.util.AppUtils;
import com.miui.zeus.columbus.util.DeviceUtils2;
import com.miui.zeus.columbus.util.LogUtils;
import com.miui.zeus.columbus.util.NetworkUtils2;
import com.miui.zeus.columbus.util.gaid.GaidProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

class NativeAdServer extends RemoteServer<NativeAdResponse> {

	private static final String TAG = "NativeAdServer";

	private static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";
	// International builds use a different market package
	private static final String MI_MARKET_PACKAGE_NAME = DeviceUtils2.isInternational() ? "com.xiaomi.mipicks"
			: "com.xiaomi.market";

	private static final String KEY_API_VERSION = "v";
	private static final String KEY_CLIENT_INFO = "clientInfo";
	private static final String KEY_IMP_REQUESTS = "impRequests";
	private static final String KEY_DEVICE_INFO = "deviceInfo";
	private static final String KEY_USER_INFO = "userInfo";
	private static final String KEY_APP_INFO = "appInfo";
	private static final String KEY_APP_VERSION_INFO = "appsVersionInfo";
	private static final String KEY_AD_SDK_INFO = "adSdkInfo";

	private static final String CONTENT_TYPE = "application/x-www-form-urlencoded;charset=UTF-8";
	private static final String SDK_SERVICE_API_VERSION = "3.1";

	/**
	 * Set by requestNativeAd and read by every builder below, so they stay null until that call.
	 */
	private Context mContext;
	private AdRequest mAdRequest;

	public NativeAdServer(String url) {
		super(url);
	}

	public RemoteResult<NativeAdResponse> requestNativeAd(Context context, AdRequest adRequest) {
		LogUtils.debug(TAG, "request native ad");
		mContext = context;
		mAdRequest = adRequest;
		return connect();
	}

	protected RemoteResult<NativeAdResponse> connect() {
		return connect(mContext, SdkConfig.APP_KEY, SdkConfig.APP_SECRET);
	}

	/**
	 * Returns a one-element array such as [{"tagId":..,"adsCount":..,"context":{"pns":..}}]. The
	 * object is added to the array only after all its fields are set. Any exception, for example
	 * from a null mAdRequest, therefore leaves the array empty rather than half-filled.
	 */
	private JSONArray buildImpRequest() {
		JSONArray impArr = new JSONArray();
		try {
			JSONObject adRequestJson = new JSONObject();
			adRequestJson.put("tagId", mAdRequest.tagId);
			adRequestJson.put("adsCount", mAdRequest.adCount);
			JSONObject context = new JSONObject();
			context.put("pns", mAdRequest.exceptPackages);
			adRequestJson.put("context", context);
			impArr.put(adRequestJson);
		} catch (Exception e) {
			LogUtils.error(TAG, "buildImpRequest exception:", e);
		}
		return impArr;
	}

	/**
	 * Unlike the other builders it lets JSONException escape, so a failure here aborts the whole
	 * body in buildHttpRequest.
	 */
	private JSONObject buildDeviceInfo() throws JSONException {

		JSONObject deviceInfo = new JSONObject();
		deviceInfo.put("os", "android");
		// Locale.ROOT keeps the lowercasing independent of the device language, so the value is
		// the same under every locale setting.
		deviceInfo.put("make", Build.MANUFACTURER.toLowerCase(Locale.ROOT));
		deviceInfo.put("isInter", DeviceUtils2.isInternational());
		deviceInfo.put("model", Build.MODEL);
		deviceInfo.put("device", Build.DEVICE);
		deviceInfo.put("androidVersion", Build.VERSION.RELEASE);
		deviceInfo.put("miuiVersion", Build.VERSION.INCREMENTAL);
		return deviceInfo;
	}

	private JSONObject buildUserInfo(Context context) {

		JSONObject userInfo = new JSONObject();
		try {
			// When isGaidAllowed is false the gaid key is left out entirely rather than sent
			// empty.
			if (DeviceUtils2.isGaidAllowed(context)) {
				userInfo.put("gaid", GaidProvider.getInstance().getGaid());
			}

			userInfo.put("connectionType", NetworkUtils2.getConnectionType(context));
			userInfo.put("locale", AppUtils.getLocale());
			userInfo.put("language", AppUtils.getLanguage());
			userInfo.put("country", AppUtils.getCountry());
			userInfo.put("ua", AppUtils.getUserAgent());
			userInfo.put("serviceProvider", AppUtils.getServiceProvider(context));
		} catch (JSONException e) {
			LogUtils.error(TAG, "buildUserInfo", e);
		}
		return userInfo;
	}

	private JSONObject buildAppInfo() {

		JSONObject appInfo = new JSONObject();
		try {
			appInfo.put("packageName", mContext.getPackageName());
			appInfo.put("version", AppUtils.getAppVersion(mContext, mContext.getPackageName()));
		} catch (Exception e) {
			LogUtils.error(TAG, "buildAppInfo", e);
		}

		return appInfo;
	}

	/**
	 * Reports the installed versions of two store apps. The first package name depends on
	 * DeviceUtils2.isInternational, evaluated once when the class is loaded.
	 */
	private JSONObject buildAppVersionInfo() {

		JSONObject appVersionInfo = new JSONObject();
		try {
			appVersionInfo.put("mimarketVersion", AppUtils.getPackageVersion(mContext, MI_MARKET_PACKAGE_NAME));
			appVersionInfo.put("googleplayVersion",
					AppUtils.getPackageVersion(mContext, GOOGLE_PLAY_PACKAGE_NAME));
		} catch (Exception e) {
			LogUtils.error(TAG, "buildAppVersionInfo",e);
		}
		return appVersionInfo;
	}

	private JSONObject buildAdSdkInfo() {

		JSONObject adSdkInfo = new JSONObject();
		try {
			adSdkInfo.put("version", SdkConfig.SDK_VERSION.toString());
		} catch (Exception e) {
			LogUtils.error(TAG, "buildAdSdkInfo", e);

		}
		return adSdkInfo;
	}

	@Override
	public String getTagPrefix() {
		return TAG;
	}

	@Override
	protected NativeAdResponse parseHttpResponse(String content) {
		return NativeAdResponse.deserialize(content);
	}

	/**
	 * Builds a POST whose body is form-encoded: clientInfo carries the JSON text and v carries the
	 * API version 3.1.
	 */
	@Override
	public HttpRequest buildHttpRequest() {
		HttpRequest request = new HttpRequest(mUrl);
		request.setMethod(Method.POST);

		try {
			JSONObject clientInfo = new JSONObject();
			clientInfo.put(KEY_DEVICE_INFO, buildDeviceInfo());
			clientInfo.put(KEY_IMP_REQUESTS, buildImpRequest());
			clientInfo.put(KEY_USER_INFO, buildUserInfo(mContext));
			clientInfo.put(KEY_APP_INFO, buildAppInfo());
			clientInfo.put(KEY_APP_VERSION_INFO, buildAppVersionInfo());
			clientInfo.put(KEY_AD_SDK_INFO, buildAdSdkInfo());

			// If any builder or put above throws, these three steps are skipped. The caught
			// exception then leaves a request with only the URL and the POST method, and no
			// parameters or Content-Type header.
			request.addParam(KEY_CLIENT_INFO, clientInfo.toString());
			request.addParam(KEY_API_VERSION, SDK_SERVICE_API_VERSION);
			request.addHeader("Content-Type", CONTENT_TYPE);
		} catch (Exception e) {
			LogUtils.error(TAG, "buildHttpRequest exception:", e);
		}

		return request;
	}
}
