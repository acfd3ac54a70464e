/*
 * Holds the display data and bookkeeping of one loaded native ad and relays its runtime events.
 * Adapters fill the ad through the setters, and callers read it back through the INativeAd
 * getters. Each event such as impression, click, reward, completion or dismissal has a setter that
 * stores one listener and a notify method that forwards to it. Expiry is measured from the moment
 * the object is constructed against a cache time set separately. The view-registration and dislike
 * methods are no-op defaults here that return false or do nothing.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;

public abstract class BaseNativeAd extends ICustomAd
{
	/**
	 * Shared key names for the SDK. The value of KEY_PLACEMENT_ID, "placementid", is the same
	 * literal that NativeAdAdapter.extrasAreValid looks up in the load extras map, so changing one
	 * without the other breaks that check.
	 */
	public static final String KEY_EXTRA_OBJECT = "extra_object";
	public static final String KEY_IS_BANNER = "is_banner";
	public static final String KEY_CONTAINER_WIDTH = "container_width";
	public static final String KEY_CONTAINER_HEIGHT = "container_height";
	public static final String KEY_BANNER_AD_SIZES = "banner_ad_sizes";
	public static final String KEY_CACHE_TIME = "cache_time";
	public static final String KEY_AD_CONTAINER_VIEW = "ad_container_view";
	public static final String KEY_LOAD_CONFIG_ADAPTER = "load_config_adapter";
	public static final String KEY_AD_TYPE_NAME = "ad_type_name";
	public static final String KEY_FILTER_ADMOB_CONTENT_AD = "FILTER_ADMOB_CONTENT_AD";
	public static final String KEY_FILTER_ADMOB_INSTALL_AD = "FILTER_ADMOB_INSTALL_AD";
	public static final String KEY_RCV_REPORT_RES = "rcv_report_res";
	public static final String KEY_CHECK_VIEW = "cm_check_view";
	public static final String KEY_REPORT_PKGNAME = "report_pkg_name";
	public static final String KEY_PLACEMENT_ID = "placementid";
	public static final String KEY_APP_ID = "appid";
	public static final String KEY_POSITIONID = "positionid";
	public static final String KEY_IS_INSTREAM = "is_instream";
	public static final String KEY_WEBVIEW_SUPPORTED = "support_webview";
	public static final String KEY_LOAD_LIST = "ad_load_list";
	public static final String KEY_LOAD_SIZE = "load_size";
    public static final String KEY_EXCEPT_PACKAGES = "except_packages"; //需要过滤的packages

	private String title;
	private String packageName;
	private String adCoverImageUrl;
	private String adIconUrl;
	private String adCallToAction;
	private String adSocialContext;
	private String adBody;
	private double adStarRating;
	private List<String> extPics;
	/**
	 * Defaults to 0 until setCacheTime is called, and with 0 hasExpired reports true from the
	 * first call onward.
	 */
	private long cacheTime;
	/**
	 * Set once in the constructor and never updated, so the ad's age counts from object creation,
	 * not from when the metadata setters run or the ad is shown.
	 */
	private long createTime;
	/**
	 * Stored exactly as passed to setExtraReportParams and returned from getExtraReportParams with
	 * no copy, so both sides share the same map instance.
	 */
	protected Map<String, String> mExtraReportParams;
	/**
	 * adWeight, dspWeight and adPriorityIndex are only stored and returned here; nothing in this
	 * class reads or compares them.
	 */
	private int adWeight;
	private Map<String, Integer> dspWeight;
	private int adPriorityIndex;

	private boolean isDownloadApp = false;
	private boolean isTestAd = false;
	private boolean isBannerAd = false; //是否是banner广告


	/**
	 * Each event listener field holds at most one listener: a later setter call replaces the
	 * earlier one, and null clears it.
	 */
	private INativeAd.ImpressionListener impressionListener;

	public BaseNativeAd()
	{
		createTime = System.currentTimeMillis();
	}

	@Override
	public void setImpressionListener(INativeAd.ImpressionListener l)
	{
		impressionListener = l;
	}

	/**
	 * Forwards the ad passed in, not necessarily this object, and only if a listener is set; an
	 * impression notified before setImpressionListener runs is dropped, not queued. The other
	 * notify methods below follow the same rule.
	 */
	public void notifyNativeAdImpression(INativeAd ad)
	{
		if(impressionListener != null)
		{
			impressionListener.onLoggingImpression(ad);
		}
	}

	private INativeAd.IAdOnClickListener adOnClickListener;

	@Override
	public void setAdOnClickListener(INativeAd.IAdOnClickListener l)
	{
		adOnClickListener = l;
	}

	public void notifyNativeAdClick(INativeAd ad)
	{
		if(adOnClickListener != null)
		{
			adOnClickListener.onAdClick(ad);
		}
	}

	private INativeAd.IOnAdRewardedListener onAdRewardedListener;

	@Override
	public void setOnAdRewardedListener(INativeAd.IOnAdRewardedListener l)
	{
		onAdRewardedListener = l;
	}

	public void notifyRewardedAdRewarded(INativeAd ad)
	{
		if (onAdRewardedListener != null)
		{
			onAdRewardedListener.onAdRewarded(ad);
		}
	}

	private INativeAd.IOnAdCompletedListener onAdCompletedListener;

	@Override
	public void setOnAdCompletedListener(INativeAd.IOnAdCompletedListener l)
	{
		onAdCompletedListener = l;
	}

	public void notifyRewardedAdCompleted(INativeAd ad)
	{
		if (onAdCompletedListener != null)
		{
			onAdCompletedListener.onAdCompleted(ad);
		}
	}

	private INativeAd.IOnAdDismissedListener onAdDismissedListener;

	@Override
	public void setOnAdDismissedListener(INativeAd.IOnAdDismissedListener l)
	{
		onAdDismissedListener = l;
	}

	public void notifyRewardedAdDismissed(INativeAd ad)
	{
		if (onAdDismissedListener != null)
		{
			onAdDismissedListener.onAdDismissed(ad);
		}
	}

	@Override
	public boolean isNativeAd()
	{
		return true;
	}

	public String getRawString(int key)
	{
		return "";
	}

	@Override
	public String getAdTitle()
	{
		return title;
	}

	@Override
	public String getAdPackageName()
	{
		return packageName;
	}

	@Override
	public String getAdCoverImageUrl()
	{
		return adCoverImageUrl;
	}

	@Override
	public String getAdIconUrl()
	{
		return adIconUrl;
	}

	@Override
	public String getAdSocialContext()
	{
		return adSocialContext;
	}

	@Override
	public String getAdCallToAction()
	{
		return adCallToAction;
	}

	@Override
	public boolean isDownLoadApp()
	{
		return isDownloadApp;
	}

	@Override
	public boolean isTestAd()
	{
		return isTestAd;
	}

	public void setIsDownloadApp(boolean isDownloadApp)
	{
		this.isDownloadApp = isDownloadApp;
	}

	public void setIsTestAd(boolean isTestAd)
	{
		this.isTestAd = isTestAd;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	public void setAdCoverImageUrl(String adCoverImageUrl)
	{
		this.adCoverImageUrl = adCoverImageUrl;
	}

	public void setAdIconUrl(String adIconUrl)
	{
		this.adIconUrl = adIconUrl;
	}

	public void setAdCallToAction(String adCallToAction)
	{
		this.adCallToAction = adCallToAction;
	}

	public void setAdSocialContext(String adSocialContext)
	{
		this.adSocialContext = adSocialContext;
	}
	public void setAdBody(String adBody)
	{
		this.adBody = adBody;
	}
	@Override
	public String getAdBody()
	{
		return adBody;
	}

	public void setBannerAd(boolean bannerAd)
	{
		this.isBannerAd = bannerAd;
	}
	@Override
	public boolean isBannerAd()
	{
		return isBannerAd;
	}
	@Override
	public double getAdStarRating()
	{
		return adStarRating;
	}

	public void setAdStarRate(double adStarRating)
	{
		this.adStarRating = adStarRating;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through getExtPics.
	 */
	public void setExtPics(List<String> extPics)
	{
		this.extPics = extPics;
	}

	public List<String> getExtPics()
	{
		return extPics;
	}

	public void setCacheTime(long cacheTime)
	{
		this.cacheTime = cacheTime;
	}

	public void setExtraReportParams(Map<String, String> extraReportParams) {
		this.mExtraReportParams = extraReportParams;
	}

	public Map<String,String> getExtraReportParams(){
		return mExtraReportParams;
	}

	@Override
	public int getAdWeight() {
		return adWeight;
	}

	public void setAdWeight(int adWeight) {
		this.adWeight = adWeight;
	}

	@Override
	public Map<String, Integer> getDspWeight() {
		return dspWeight;
	}

	public void setDspWeight(Map<String, Integer> dspWeight) {
		this.dspWeight = dspWeight;
	}

	/**
	 * The ad counts as expired once its age reaches cacheTime. For example, with cacheTime 60000,
	 * an ad created at time 1000 is still fresh at 60999 (age 59999) and expired at 61000 (age
	 * 60000, since the comparison is >=).
	 */
	@Override
	public boolean hasExpired()
	{
		return (System.currentTimeMillis() - createTime) >= cacheTime;
	}

	public void setAdPriorityIndex(int adPriorityIndex) {
		this.adPriorityIndex = adPriorityIndex;
	}

	@Override
	public int getAdPriorityIndex() {
		return adPriorityIndex;
	}

	/**
	 * All the registration overloads in this class return false and attach nothing to the views;
	 * an ad type must override them to make views interactive.
	 */
	@Override
	public boolean registerViewForInteraction_withExtraReportParams(View containerView, List<View> touchedViews, Map<String, String> extraReportParams) {
		return false;
	}

	@Override
	public boolean registerViewForInteraction_withExtraReportParams(View containerView, List<View> touchedViews, Map<String, String> extraReportParams, View ... noTouchViews) {
		return false;
	}

	@Override
	public boolean registerViewForInteraction_withExtraReportParams(View containerView, Map<String, String> extraReportParams) {
		return false;
	}

	@Override
	public boolean registerViewForInteraction(View containerView, List<View> touchedViews)
	{
		return false;
	}

	@Override
	public boolean registerViewForInteraction(View containerView, List<View> touchedViews, View ... noTouchViews)
	{
		return false;
	}
	/**
	 * Both dislike overloads do nothing here, so calling them on an ad that does not override them
	 * neither reports anything nor shows dislike reasons.
	 */
	@Override
	public void dislikeAndReport(Context context,int position) {

	}
	@Override
	public void dislikeAndReport(Context context){

	}

	/**
	 * The listener passed in is discarded, so no dislike callback ever comes from this base
	 * implementation.
	 */
	@Override
	public void setOnAdDislikedListener(IOnAdDislikedListener l) {

	}
}
