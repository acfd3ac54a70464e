/*
 * Contract for one loaded ad as seen by callers. It covers expiry and ranking values, the ad
 * object and type name, ways to bind the ad to views for clicks and impressions, setters for one
 * listener per event kind, dislike reporting, and read-only metadata such as title, icon and
 * rating. BaseNativeAd supplies stored-value implementations for most of these.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;

public interface INativeAd
{
	/**
	 * 广告是否已过期
	 */
    boolean hasExpired();

	/**
	 * 得到投程在当前请求流程下的广告位置
	 */
	int getAdPriorityIndex();

	/**
	 * 获取广告权重
	 */
	int getAdWeight();

	/**
	 * 获取dsp权重
	 */
	Map<String, Integer> getDspWeight();


    /**
     * BaseNativeAd answers true for every subclass that does not override it.
     */
    boolean isNativeAd();
    
    String getAdTypeName();

    Object getAdObject();

    /**
     * Register a view for interaction capable. 
     * 
     */
    boolean registerViewForInteraction(View containerView);

    /**
     * Register a view, a list of clickable view for interaction capable.
     * 
     */
    boolean registerViewForInteraction(View containerView, List<View> touchedViews);

    /**
     * Register a view, a list of clickable view and a list of noTouchableView for interaction capable.
     * 
     */
    boolean registerViewForInteraction(View containerView, List<View> touchedViews, View... noTouchViews);

	/**
	 * These variants take an extra string map alongside the views. In BaseNativeAd they all return
	 * false and ignore the map.
	 */
	boolean registerViewForInteraction_withExtraReportParams(View containerView, List<View> touchedViews, Map<String,String> extraReportParams);
    
    /**
     * Same as the plain variant, with views passed in noTouchViews that the caller wants left out
     * of the clickable set.
     */
    boolean registerViewForInteraction_withExtraReportParams(View containerView, List<View> touchedViews, Map<String, String> extraReportParams, View... noTouchViews);
    
    boolean registerViewForInteraction_withExtraReportParams(View containerView,  Map<String, String> extraReportParams);
    
    /**
     * Unregister the view. 
     */
    void unregisterView();

	/**
	 * 广告展示打点监听
	 */
	public interface ImpressionListener
	{
		/**
		 * Called once per notified impression with the ad that raised it.
		 */
		void onLoggingImpression(INativeAd nativeAd);
	}

	/**
	 * 设置广告展示打点监听
	 */
	void setImpressionListener(ImpressionListener listener);	
	
	/**
	 * 广告被点击
	 */
	interface IAdOnClickListener
	{
		void onAdClick(INativeAd ad);
	}

	/**
	 * 设置广告被点击监听
	 */
	void setAdOnClickListener(IAdOnClickListener listener);
	
	/**
	 * 激励视频类广告，广告激励回调
	 */
	interface IOnAdRewardedListener
	{
		void onAdRewarded(INativeAd ad);
	}

	/**
	 * 设置广告激励回调监听
	 */
	void setOnAdRewardedListener(IOnAdRewardedListener listener);
	
	/**
	 * 激励视频类广告，广告激励完成回调
	 */
	interface IOnAdCompletedListener
	{
		void onAdCompleted(INativeAd ad);
	}

	/**
	 * 设置广告激励完成回调监听
	 */
	void setOnAdCompletedListener(IOnAdCompletedListener listener);
	
	/**
	 * 广告关闭回调
	 */
	interface IOnAdDismissedListener
	{
		void onAdDismissed(INativeAd ad);
	}

	/**
	 * 设置广告关闭监听
	 */
	void setOnAdDismissedListener(IOnAdDismissedListener listener);

	/**
	 * 信息流广告不喜欢之后，理由回调
	 */
	interface IOnAdDislikedListener{
		/**
		 * The int reason code is passed through unchanged; CustomAdManager and NativeAdManager
		 * listeners receive a code of this kind as msg in adDisliked.
		 */
		void onAdDisliked(INativeAd ad,int what);
	}

	/**
	 * 不喜欢广告之后后理由回调监听
	 */
	void setOnAdDislikedListener(IOnAdDislikedListener l);

	/**
	 * 列出不喜欢的理由并上报
	 */
	void dislikeAndReport(Context mContext);

	/**
	 * 列出不喜欢的理由并上报
	 */
	void dislikeAndReport(Context mContext, int position);

	/**
	 * In BaseNativeAd each getter returns whatever the adapter set, and each returns null when the
	 * adapter never set it.
	 */
	String getAdTitle();

    String getAdPackageName();

    String getAdCoverImageUrl();

    String getAdIconUrl();

    String getAdSocialContext();

    String getAdCallToAction();

    boolean isDownLoadApp();

    boolean isTestAd();
    
    String getAdBody();
    
    boolean isBannerAd();
    
    /**
     * Default 0.0 in BaseNativeAd when no rating was set.
     */
    double getAdStarRating();

}
