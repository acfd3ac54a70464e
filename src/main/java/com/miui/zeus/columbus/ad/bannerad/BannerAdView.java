/*
 * Loads one banner ad for a placement and shows it either as an image banner or as an HTML page in
 * a web view. loadAd checks its inputs on the caller's thread and hands off to a pool thread that
 * checks the ad switch and network, then sends a blocking request. The result goes to the main
 * thread, which picks the first ad passing the template, size and type checks. Image banners
 * download both bitmaps on a single-thread executor before being attached, while web banners load
 * straight into an HtmlWebView. The attached view gets a VisibilityTracker that reports one
 * impression per ad, and clicks open the ad's target on a pool thread, each event being sent to
 * analytics through doTrack.
 */
package com.miui.zeus.columbus.ad.bannerad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miui.msa.internal.adjump.AdInfoBean;
import com.miui.msa.internal.adjump.AdJumpHandlerUtils;
import com.miui.zeus.columbus.ad.enity.AdRequest;
import com.miui.zeus.columbus.ad.enity.BannerAdInfo;
import com.miui.zeus.columbus.ad.enity.ClickAreaInfo;
import com.miui.zeus.columbus.ad.nativead.AdEvent;
import com.miui.zeus.columbus.common.AdSwitchUtils;
import com.miui.zeus.columbus.common.GlobalHolder;
import com.miui.zeus.columbus.common.SdkConfig;
import com.miui.zeus.columbus.common.ThrowableCaughtRunnable;
import com.miui.zeus.columbus.remote.RemoteManager;
import com.miui.zeus.columbus.remote.RemoteResult;
import com.miui.zeus.columbus.util.AppUtils;
import com.miui.zeus.columbus.util.CollectionUtils2;
import com.miui.zeus.columbus.util.LogUtils;
import com.miui.zeus.columbus.util.NetworkUtils2;
import com.miui.zeus.columbus.util.RegionUtils;
import com.miui.zeus.columbus.util.ExecutorUtils;
import com.miui.zeus.columbus.util.AnalyticsUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BannerAdView extends FrameLayout implements IBannerAd {
    /**
     * Background color painted behind the brand image in the bottom-left corner of an image
     * banner.
     */
    private static final String DSP_COLOR = "#B5B5B5";
    private static final String NONE_WEBVIEW_TAG = "http";
    /**
     * Value sent as the "isPre" analytics parameter when the app is not reported as preinstalled
     * by AppUtils.
     */
    private static final int NOT_PRE_INSTALL = 0;
    private static final int IS_PRE_INSTALL = 1;
    private static final String TAG = "BannerAdView";
    /**
     * Used as the adCount of every request, so the server is asked for one ad.
     */
    private static final int SINGLE_AD_SIZE = 1;
    private String mTagId;
    private AdSize mAdSize;
    private List<AdSize> mAdSizeList = new ArrayList<>();
    /**
     * Decides whether loadAd and isRequestSize consult mAdSize or mAdSizeList; whichever setter
     * ran last wins.
     */
    private boolean mIsMuitipleSize = false;
    /**
     * The chosen ad, assigned on the main thread by PostUiThrowableCaughtRunnable and read by
     * rendering, click handling and tracking.
     */
    BannerAdInfo mBannerAdInfo;

    /**
     * Handed unchanged to every VisibilityTracker; this class never assigns it another value.
     */
    int mImpressionMinVisibleDips = Integer.MIN_VALUE;
    int mImpressionMinVisibleMs = Integer.MIN_VALUE;

    /**
     * Limits each ad to one impression callback; reset to false each time a new ad is chosen.
     */
    boolean mImpressioned;
    /**
     * Set only once image bitmaps are applied or a web page finishes, and gates getAdTagId,
     * isAdLoaded and impression reporting.
     */
    boolean mAdLoaded;
    /**
     * Defaults to true; isRequestType uses it to accept only HTML landing pages when true, or only
     * "http" landing pages when false.
     */
    boolean mIsWebSupported = true;
    /**
     * Set by onReceivedError and read by onPageFinished and the web impression check. It is reset
     * to false before each web banner load.
     */
    volatile boolean mRenderErrored = false;

    /**
     * Context from AppUtils.getAppContext, used to build child views, convert dips and read the
     * package name for tracking.
     */
    final Context mAppContext;

    BannerAdListener mAdListener;

    /**
     * Replaced on every web load; the previous instance is destroyed before the new one is
     * created.
     */
    HtmlWebView mHtmlWebView;

    RelativeLayout mImageBannerView;

    ImageView mContentImage;
    ImageView mDspImage;
    /**
     * Decoded on the download thread and only applied to the ImageViews inside the main-thread
     * runnable.
     */
    Bitmap mContentBitmap;
    Bitmap mDspBitmap;

    /**
     * Rebuilt each time content is set; the old tracker is destroyed first so only one tracker
     * reports impressions.
     */
    VisibilityTracker mVisibilityTracker;

    public BannerAdView(Context context) {
        this(context, null);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        // Every view, request and pixel conversion in this class uses this context rather than the
        // one passed in.
        mAppContext = AppUtils.getAppContext(context);
    }

    /**
     * Set the placeId for ad request.
     *
     * @param placeId the tag id.
     */
    public void setPlaceId(String placeId) {
        // Only null is rejected; an empty string is stored and sent as the tag id.
        if (placeId == null) {
            throw new IllegalArgumentException("tagId can not be null");
        }
        mTagId = placeId;
    }

    /**
     * @param adSize must not be null.
     */
    public void setAdSize(AdSize adSize) {
        // Switches to single-size mode; a list set earlier is kept but ignored until setAdSizeList
        // is called again.
        mAdSize = adSize;
        mIsMuitipleSize = false;
    }

    /**
     * @param adSizeList must not be null. Each item should not be null.
     */
    public void setAdSizeList(List<AdSize> adSizeList) {
        // Stores the caller's list reference, so later changes the caller makes to that list
        // affect size matching.
        mAdSizeList = adSizeList;
        mIsMuitipleSize = true;
    }

    public void setWebViewAllowed(boolean isWebViewAllowed) {
        this.mIsWebSupported = isWebViewAllowed;
    }

    final void setIsImpressioned(boolean isImpressioned) {
        mImpressioned = isImpressioned;
    }

    @Override
    public void loadAd() {
        // The region check comes first and returns without any listener callback, so callers get
        // no error in that case.
        if (!RegionUtils.isPersonalizedAdAllowed(mAppContext)) {
            LogUtils.d(TAG, "requestAd failed->Personalized ad is disabled in eu region");
            return;
        }
        // workflow error check
        if (mTagId == null) {
            LogUtils.e(TAG, "placeId cannot be null");
            if (mAdListener != null) {
                mAdListener.onAdError(BannerAdError.NO_PLACEID);
            }
            return;
        }

        // The empty-list check applies only in multi-size mode; in single-size mode only a null
        // mAdSize is checked.
        if (mIsMuitipleSize && mAdSizeList.size() == 0) {
            if (mAdListener != null) {
                mAdListener.onAdError(BannerAdError.NO_ADSIZE);
                LogUtils.e(TAG, "AdSizeList cannot be zero");
                return;
            }
        }

        if (!mIsMuitipleSize && mAdSize == null) {
            if (mAdListener != null) {
                mAdListener.onAdError(BannerAdError.NO_ADSIZE);
                LogUtils.e(TAG, "AdSize cannot be null");
                return;
            }
        }

        // The runnable holds this view weakly, so a view that is garbage-collected while loading
        // receives no callbacks.
        ExecutorUtils.threadPool.execute(new LoadAdThrowableCaughtRunnable(mAppContext, this));
    }

    /**
     * Runs on the single-thread executor because the two downloads below block; views are built
     * here but attached only on the main thread.
     */
    final void createNoneWebBanner() {
        LogUtils.i(TAG, "createNoneWebView Banner");
        String contentUrl = mBannerAdInfo.getAdCoverImageUrl();
        String dspUrl = mBannerAdInfo.getDspBrand();
        // Both the cover image and the brand value are needed, because both are fetched as URLs
        // below.
        if (contentUrl == null || dspUrl == null) {
            LogUtils.e(TAG, "contentUrl and dspUrl should not be null!");
            postAdErrorOnMainThread(BannerAdError.LACK_URL);
            return;
        }

        // Layout: the content image fills the parent, and the brand image sits over its
        // bottom-left corner.
        mImageBannerView = new RelativeLayout(mAppContext);

        mContentImage = new ImageView(mAppContext);
        mDspImage = new ImageView(mAppContext);
        mDspImage.setBackgroundColor(Color.parseColor(DSP_COLOR));
        mImageBannerView.addView(mContentImage,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // RelativeLayout.LayoutParams takes raw pixels, so the brand image is 60 by 45 px whatever
        // the screen density.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                .LayoutParams(60, 45);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mDspImage.setLayoutParams(layoutParams);
        mImageBannerView.addView(mDspImage);

        // A new client is created for each image banner; both calls share it.
        OkHttpClient client = new OkHttpClient();

        Request contentRequest = new Request.Builder()
                .url(contentUrl)
                .method("GET", (RequestBody) null)
                .build();
        Request dspRequest = new Request.Builder()
                .url(dspUrl)
                .method("GET", (RequestBody) null)
                .build();

        Call call2 = client.newCall(dspRequest);
        Call call1 = client.newCall(contentRequest);

        // execute blocks this worker thread, content first and brand second; try-with-resources
        // closes both responses on every exit, including the early return.
        try (Response contentResponse = call1.execute();
             Response dspResponse = call2.execute()) {

            // Any missing response part ends the load with DOWNLOAD_ERROR posted to the main
            // thread.
            if (contentResponse.body() == null || dspResponse == null) {
                postAdErrorOnMainThread(BannerAdError.DOWNLOAD_ERROR);
                return;
            }

            mContentBitmap = BitmapFactory.decodeStream(contentResponse.body().byteStream());
            mDspBitmap = BitmapFactory.decodeStream(dspResponse.body().byteStream());
            // Views may only be changed on the main thread, so attaching, the click listener and
            // onAdLoaded all run in this posted runnable.
            GlobalHolder.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    mContentImage.setImageBitmap(mContentBitmap);
                    mDspImage.setImageBitmap(mDspBitmap);
                    setAdContentView(mImageBannerView);
                    mImageBannerView.setOnClickListener(new OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            // A click on the image uses the landing page as the jump target,
                            // because handleClickAction reads the hijack URL rather than the
                            // landing page.
                            mBannerAdInfo.setHiJackUrl(mBannerAdInfo.getLandingPageUrl());
                            if (mAdListener != null) {
                                mAdListener.onAdClicked();
                            }
                            handleClickAction(mBannerAdInfo, null);
                        }
                    });

                    // Set before onAdLoaded so the listener already sees isAdLoaded() and
                    // getAdTagId() as loaded; the tracker installed by setAdContentView ignores
                    // impressions until this point.
                    mAdLoaded = true;
                    if (mAdListener != null) {
                        mAdListener.onAdLoaded(mBannerAdInfo.getWidth(), mBannerAdInfo.getHeight());
                    }
                }
            });

        } catch (IOException e) {
            // An IOException from either call ends the load with DOWNLOAD_ERROR; neither bitmap is
            // applied.
            e.printStackTrace();
            postAdErrorOnMainThread(BannerAdError.DOWNLOAD_ERROR);
        }
    }

    /**
     * Accepts only ads whose template starts with "17."; for example "17.3" passes while "7.3" and
     * a null template fail.
     */
    final boolean isBannerAd(BannerAdInfo bannerAdInfo) {
        if (bannerAdInfo == null) {
            LogUtils.e(TAG, "BannerAdInfo is null");
            return false;
        }
        String templateId = bannerAdInfo.getTemplate();
        if (templateId == null) {
            LogUtils.e(TAG, "templateId is null");
            return false;
        }
        if (!templateId.startsWith("17.")) {
            LogUtils.e(TAG, "templateId is not banner:" + templateId);
            return false;
        }
        return true;
    }

    /**
     * Matches the response size exactly against the requested sizes; for example, with a list of
     * 320x50 and 300x250, a 300x250 response passes and a 300x50 one fails.
     */
    final boolean isRequestSize(BannerAdInfo bannerAdInfo) {
        if (bannerAdInfo == null) {
            LogUtils.e(TAG, "BannerAdInfo is null");
            return false;
        }
        int respAdWidth = bannerAdInfo.getWidth();
        int respAdHeight = bannerAdInfo.getHeight();
        LogUtils.i(TAG, "response Size: width * height = "
                + respAdWidth + "*" + respAdHeight);
        // A zero or negative dimension is rejected before any size comparison.
        if (respAdWidth <= 0) {
            LogUtils.e(TAG, "width is < 0");
            return false;
        }
        if (respAdHeight <= 0) {
            LogUtils.e(TAG, "height is < 0");
            return false;
        }
        // The list is scanned in order and the first exact width and height match wins; items must
        // not be null.
        if (mIsMuitipleSize) {
            for (AdSize adSize : mAdSizeList) {
                if (adSize.getWidth() == respAdWidth && adSize.getHeight() == respAdHeight) {
                    return true;
                }
            }
            LogUtils.e(TAG, "Ad Sizes not matched!");
            return false;
        } else {
            // In single-size mode a null mAdSize never matches, so no ad can be chosen.
            if (mAdSize == null) {
                LogUtils.e(TAG, "mAdSize is null");
                return false;
            }
            if (mAdSize.getWidth() == respAdWidth && mAdSize.getHeight() == respAdHeight) {
                return true;
            } else {
                LogUtils.i(TAG, "request Size: width * height = "
                        + mAdSize.getWidth() + "*" + mAdSize.getHeight()
                        + "\nresponse Size: width * height = "
                        + respAdWidth + "*" + respAdHeight);
                return false;
            }
        }

    }

    final boolean isRequestType(BannerAdInfo bannerAdInfo) {
        if (bannerAdInfo == null) {
            LogUtils.e(TAG, "BannerAdInfo is null");
            return false;
        }

        String landingPage = bannerAdInfo.getLandingPageUrl();
        if (landingPage == null) {
            LogUtils.e(TAG, "landingPage is null");
            return false;
        }
        // The "http" prefix also covers "https" URLs, and those go to the image banner path.
        if (landingPage.startsWith(NONE_WEBVIEW_TAG) && !mIsWebSupported) {
            LogUtils.i(TAG, "no web banner matched");
            return true;
        }
        // HTML markup in the landing-page field marks a web banner; the same string is later
        // loaded into the HtmlWebView.
        if (landingPage.startsWith("<html") && mIsWebSupported) {
            LogUtils.i(TAG, "web banner matched");
            return true;
        }
        LogUtils.e(TAG, "Ad Type not Matched");
        return false;
    }

    /**
     * Must run on the main thread; it replaces any current child and then attaches tracking and
     * click handling for the new view.
     */
    final void setAdContentView(final View view) {
        LogUtils.i(TAG, "setAdContentView");
        removeAllViews();
        addView(view, getAdLayoutParams(mBannerAdInfo));
        registerViewForInteraction(this, view);
    }

    /**
     * Prefers the size from the response, converted from dips; for example 320x50 at density 3
     * gives a centered 960x150 px child, and mAdSize is only used when the response size is not
     * positive.
     */
    private FrameLayout.LayoutParams getAdLayoutParams(BannerAdInfo bannerAdInfo) {
        Integer respAdWidth = bannerAdInfo.getWidth();
        Integer respAdHeight = bannerAdInfo.getHeight();
        if (respAdWidth != null
                && respAdHeight != null
                && respAdWidth > 0
                && respAdHeight > 0) {
            int width = asIntPixels(respAdWidth, mAppContext);
            int height = asIntPixels(respAdHeight, mAppContext);
            return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        } else {
            return new FrameLayout.LayoutParams(mAdSize.getWidthInPixels(mAppContext),
                    mAdSize.getHeightInPixels(mAppContext),
                    Gravity.CENTER);
        }
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates; for example 33 dip
     * at density 1.5 is 49.5 and becomes 49 px.
     */
    private static int asIntPixels(int dip, Context context) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dip,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Every error reaches the listener on the main thread whichever thread reports it; the
     * listener is read when the runnable runs, so one cleared by destroy gets nothing.
     */
    final void postAdErrorOnMainThread(BannerAdError errorCode) {
        GlobalHolder.getUIHandler().post(new ThrowableCaughtRunnable(TAG,
                "post error") {
            @Override
            public void execute() {
                if (mAdListener != null) {
                    mAdListener.onAdError(errorCode);
                }
            }
        });
    }

    /**
     * Only the tag id and a count of one are sent; sizes and web support are applied locally when
     * an ad is chosen.
     */
    final AdRequest buildAdRequest() {
        AdRequest adRequest = new AdRequest();
        adRequest.tagId = mTagId;
        adRequest.adCount = SINGLE_AD_SIZE;
        return adRequest;
    }

    /**
     * @return the tagId of the currently loaded advertisement, or null if none is loaded
     */
    @Override
    public String getAdTagId() {
        // Used as the "tagId" analytics parameter, so events tracked before loading finishes carry
        // null.
        if (mAdLoaded) {
            return mTagId;
        }
        return null;
    }

    public boolean isAdLoaded() {
        // Both the chosen ad and the loaded flag are required; an ad picked but still downloading
        // or rendering counts as not loaded.
        return mBannerAdInfo != null && mAdLoaded;
    }

    /**
     * Background step of loadAd: checks the ad switch and network, sends the request, and passes
     * the ads to the main thread.
     */
    private static class LoadAdThrowableCaughtRunnable extends ThrowableCaughtRunnable {

        private Context mContext;
        private WeakReference<BannerAdView> mAdViewRef;

        LoadAdThrowableCaughtRunnable(Context context, BannerAdView bannerAdView) {
            super(TAG, "load ad");
            // Keeps the application context so this runnable does not hold the view's context.
            mContext = context.getApplicationContext();
            mAdViewRef = new WeakReference<>(bannerAdView);
        }

        @Override
        public void execute() {
            BannerAdView bannerAdView = null;
            try {
                bannerAdView = mAdViewRef.get();
                if (null == bannerAdView) {
                    LogUtils.d(TAG, "BannerAdView has been destroyed");
                    return;
                }

                // The cached switch state is refreshed first once it has expired, so the check
                // below reads current data.
                if (AdSwitchUtils.expired()) {
                    LogUtils.i(TAG, "AdSwitch expired: new query from remote");
                    AdSwitchUtils.queryIsAdSwitchOFF(mContext);
                }

                // A user-disabled switch ends the load with USERS_CLOSE before any network check.
                if (AdSwitchUtils.getIsAdSwitchOff()) {
                    bannerAdView.postAdErrorOnMainThread(BannerAdError.USERS_CLOSE);
                    LogUtils.e(TAG, "Ad are shut down by users");
                    return;
                }

                if (!NetworkUtils2.isNetworkAvailable(mContext)) {
                    bannerAdView.postAdErrorOnMainThread(BannerAdError.NETWORK_ERROR);
                    LogUtils.e(TAG, "Network is not accessible !");
                    return;
                }

                BannerAdServer adServer = new BannerAdServer(RemoteManager.getHost());
                AdRequest adRequest = bannerAdView.buildAdRequest();
                // drop the strong reference while the request is running
                bannerAdView = null;
                // Blocking request on this pool thread; the view is only weakly reachable from
                // here while it runs.
                RemoteResult<BannerAdResponse> response = adServer.requestBannerAd(mContext, adRequest);
                LogUtils.d(TAG, "request ad");
                // Read again after the request, because the view may have been collected while it
                // ran.
                bannerAdView = mAdViewRef.get();
                if (null == bannerAdView) {
                    LogUtils.d(TAG, "BannerAdView has been destroyed");
                    return;
                }

                // A missing response or payload ends the load; the server's own error code is
                // passed on when present, otherwise SERVER_ERROR, and only when a listener is set
                // at that moment.
                if (response == null || response.host == null) {
                    if (bannerAdView.mAdListener != null) {
                        if (response != null && response.error != null) {
                            bannerAdView.postAdErrorOnMainThread(
                                    new BannerAdError(response.error.getErrorCode(), response.error.getErrorMessage()));
                        } else {
                            bannerAdView.postAdErrorOnMainThread(BannerAdError.SERVER_ERROR);
                        }
                    }
                    LogUtils.e(TAG, "No ad Response from server !");
                    return;
                }

                List<BannerAdInfo> nativeAds = response.host.getAdData();
                // Ad selection and view creation move to the main thread through the UI handler.
                GlobalHolder.getUIHandler().post(new PostUiThrowableCaughtRunnable(mContext, bannerAdView, nativeAds));
            } catch (Exception e) {
                // If the exception came while the reference was dropped for the request,
                // bannerAdView is null here and the failure is only logged.
                if (bannerAdView != null) {
                    bannerAdView.postAdErrorOnMainThread(BannerAdError.INTERNAL_ERROR);
                } else {
                    LogUtils.d(TAG, "BannerAdView destroyed");
                }
                LogUtils.e(TAG, "connect exception:", e);
            }
        }
    }

    /**
     * Main-thread step that picks one ad from the response and starts the image or web rendering
     * path.
     */
    private static class PostUiThrowableCaughtRunnable extends ThrowableCaughtRunnable {
        private Context mContext;
        private WeakReference<BannerAdView> mAdViewRef;
        private List<BannerAdInfo> mAds;

        PostUiThrowableCaughtRunnable(Context context, BannerAdView bannerAdView, List<BannerAdInfo> ads) {
            super(TAG, "load banner ad");
            mContext = context.getApplicationContext();
            mAdViewRef = new WeakReference<>(bannerAdView);
            mAds = ads;
        }

        @Override
        public void execute() {
            BannerAdView bannerAdView = mAdViewRef.get();
            if (null == bannerAdView) {
                LogUtils.d(TAG, "BannerAdView has been destroyed");
                return;
            }
            // Read once here; when no listener is set, no ad is chosen and nothing is rendered.
            BannerAdListener listener = bannerAdView.mAdListener;

            if (CollectionUtils2.isEmpty(mAds)) {
                if (listener != null) {
                    listener.onAdError(BannerAdError.NO_FILL);
                }
                LogUtils.e(TAG, "no banner ad !");
                return;
            }

            if (!CollectionUtils2.isEmpty(mAds)) {
                if (listener != null) {
                    BannerAdInfo chosenAd = null;
                    // Takes the first ad in response order that passes all three checks; later ads
                    // are not considered.
                    for (BannerAdInfo bannerAd : mAds) {
                        if (bannerAdView.isBannerAd(bannerAd)
                                && bannerAdView.isRequestSize(bannerAd)
                                && bannerAdView.isRequestType(bannerAd)) {
                            chosenAd = bannerAd;
                            break;
                        }
                    }

                    if (chosenAd == null || chosenAd.getLandingPageUrl() == null) {
                        listener.onAdError(BannerAdError.NO_FILL);
                        LogUtils.e(TAG, "banner Ad not fill !");
                        return;
                    }
                    // The new ad is stored and its impression flag cleared before rendering, so
                    // tracking and clicks refer to this ad.
                    bannerAdView.mBannerAdInfo = chosenAd;
                    bannerAdView.setIsImpressioned(false);
                    // Image banners go to the single-thread executor because createNoneWebBanner
                    // blocks on downloads; the runnable captures the view strongly until it
                    // finishes.
                    if (bannerAdView.mBannerAdInfo.getLandingPageUrl().startsWith(NONE_WEBVIEW_TAG)) {
                        ExecutorUtils.singleThreadExecutor.execute(new ThrowableCaughtRunnable(TAG, "create none webview banner") {
                            @Override
                            public void execute() {
                                bannerAdView.createNoneWebBanner();
                            }
                        });
                        return;
                    }
                    if (bannerAdView.mIsWebSupported) {
                        // The previous web view is destroyed before a new one replaces it.
                        if (bannerAdView.mHtmlWebView != null) {
                            bannerAdView.mHtmlWebView.destroy();
                        }
                        // Cleared before the new page loads so errors from an earlier page do not
                        // mark this one as failed.
                        bannerAdView.mRenderErrored = false;
                        bannerAdView.mHtmlWebView = new HtmlWebView(mContext);
                        bannerAdView.mHtmlWebView.loadHtmlReponse(bannerAdView.mBannerAdInfo.getLandingPageUrl());
                        bannerAdView.setAdContentView(bannerAdView.mHtmlWebView);
                    } else {
                        listener.onAdError(BannerAdError.NO_FILL);
                        LogUtils.e(TAG, "webview banner Ad not supported !");
                    }
                }
            }
        }
    }

    /**
     * Installs impression tracking for the new content and, for a web view, a client that reports
     * clicks, load results and render errors.
     */
    private void registerViewForInteraction(final View rootView, final View view) {
        try {
            // Only one tracker is active at a time; the previous one is destroyed before any new
            // tracker is built.
            if (null != mVisibilityTracker) {
                mVisibilityTracker.destroy();
            }
            // For web content the tracker is only built in onPageFinished; other views get one
            // immediately below.
            if (view instanceof WebView) {
                LogUtils.i(TAG, "webView");
                mHtmlWebView.setWebViewClient(new WebViewClient() {

                    // Every navigation from the page is treated as an ad click; returning true
                    // stops the WebView from loading the URL itself.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        mBannerAdInfo.setHiJackUrl(url);

                        if (mAdListener != null) {
                            mAdListener.onAdClicked();
                        }
                        handleClickAction(mBannerAdInfo, null);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView webView, String url) {
                        LogUtils.i(TAG, "onPageFinished");
                        // Set even when a render error occurred; the mRenderErrored check below
                        // decides between onAdLoaded and onAdError.
                        mAdLoaded = true;

                        // A new tracker is built each time a page finishes, replacing the
                        // reference to any tracker from an earlier finish.
                        mVisibilityTracker = new VisibilityTracker(mAppContext, rootView, view,
                                mImpressionMinVisibleDips, mImpressionMinVisibleMs);
                        mVisibilityTracker.setBannerVisibilityTrackerListener(new VisibilityTracker.TrackerListener() {
                            @Override
                            public void onImpression() {
                                // An impression counts once per ad, only after loading, only with
                                // a listener, and never for a page that had a render error.
                                if (!mImpressioned
                                        && mAdLoaded
                                        && mAdListener != null
                                        && !mRenderErrored) {
                                    mAdListener.onLoggingImpression();
                                    doTrack(event(0), null);
                                    setIsImpressioned(true);
                                }
                            }
                        });

                        // A page that finishes after a load error is reported as BAD_NETWORK_ERROR
                        // instead of loaded.
                        if (!mRenderErrored) {
                            if (mAdListener != null) {
                                mAdListener.onAdLoaded(mBannerAdInfo.getWidth(), mBannerAdInfo.getHeight());
                            }
                        } else {
                            if (mAdListener != null) {
                                mAdListener.onAdError(BannerAdError.BAD_NETWORK_ERROR);
                            }
                        }
                        super.onPageFinished(webView, url);
                    }

                    @Override
                    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                        LogUtils.e(TAG, "onReceiverError" + error.toString());
                        // Marks this page as failed; the flag is read later in onPageFinished and
                        // in the impression check.
                        mRenderErrored = true;
                        super.onReceivedError(webView, request, error);
                    }

                });
            } else {
                // Built right away for the image banner; its impressions are ignored until
                // mAdLoaded is set just after setAdContentView in createNoneWebBanner.
                mVisibilityTracker = new VisibilityTracker(mAppContext, rootView, view,
                        mImpressionMinVisibleDips, mImpressionMinVisibleMs);
                mVisibilityTracker.setBannerVisibilityTrackerListener(new VisibilityTracker.TrackerListener() {
                    @Override
                    public void onImpression() {
                        if (!mImpressioned
                                && mAdLoaded
                                && mAdListener != null) {
                            mAdListener.onLoggingImpression();
                            doTrack(event(0), null);
                            setIsImpressioned(true);
                        }
                    }
                });

            }
        } catch (Exception e) {
            // Any failure while wiring tracking tears the view down, which also clears the
            // listener.
            LogUtils.e(TAG, "registerViewForInteraction e :", e);
            destroy();
        }
    }

    /**
     * build AdEvent
     */
    final AdEvent event(int eventType) {
        // Type 0 is tracked as a view event and type 1 as a click event by doTrack.
        return new AdEvent(eventType, mBannerAdInfo);
    }

    @Override
    public void destroy() {
        LogUtils.i(TAG, "destroy");
        if (mVisibilityTracker != null) {
            mVisibilityTracker.destroy();
            mVisibilityTracker = null;
        }
        if (mHtmlWebView != null) {
            mHtmlWebView.destroy();
        }
        removeAllViews();
        mAdListener = null;
    }

    public String getAdPassback() {
        // Returns the pass-back only for a loaded ad; it is sent as the "ex" analytics parameter.
        if (!isAdLoaded()) {
            return null;
        }
        return mBannerAdInfo.getAdPassBack();
    }

    public void setAdEventListener(BannerAdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * @param event event to be tracked
     */
    final void doTrack(AdEvent event, ClickAreaInfo clickAreaInfo) {
        // Tracking is skipped when there is no event or no chosen ad.
        if (event == null) {
            LogUtils.e(TAG, "doTrack event is null");
            return;
        }
        LogUtils.d(TAG, "bannerAd try Track: " + event.name());
        if (mBannerAdInfo == null) {
            LogUtils.e(TAG, "doTrack bannerAdInfo is null");
            return;
        }
        // Monitor URLs are chosen by event type; any other type, or an empty list, sends the
        // action without monitors.
        List<String> monitors = null;
        // type 0 is a view event, type 1 a click event
        if (event.mType == 0) {
            if (!CollectionUtils2.isEmpty(mBannerAdInfo.getViewMonitorUrls())) {
                monitors = mBannerAdInfo.getViewMonitorUrls();
            }
        } else if (event.mType == 1) {
            if (!CollectionUtils2.isEmpty(mBannerAdInfo.getClickMonitorUrls())) {
                monitors = mBannerAdInfo.getClickMonitorUrls();
            }
        }
        // A failure to attach monitors is reported as ANALYTICS_ERROR, but the action is still
        // sent without them.
        AdAction adAction = Actions.newAdAction("nativeAd", event.name());
        if (monitors != null && monitors.size() > 0) {
            try {
                adAction.addAdMonitor(monitors);
            } catch (Throwable throwable) {
                postAdErrorOnMainThread(BannerAdError.ANALYTICS_ERROR);
                LogUtils.e(TAG, "adAction.addAdMonitor(monitors) error", throwable);
            }
        }
        // tagId and ex are null until the ad is loaded, because both getters check the loaded
        // state.
        adAction.addParam("v", "v1.0")
                .addParam("e", event.name())
                .addParam("tagId", getAdTagId())
                .addParam("t", System.currentTimeMillis())
                .addParam("ile", AppUtils.getIleValue(mAppContext))
                .addParam("isPre", AppUtils.isPreInstalled(mAppContext.getPackageName()) ?
                        IS_PRE_INSTALL : NOT_PRE_INSTALL)
                .addParam("ex", getAdPassback());
        if (clickAreaInfo != null) {
            adAction.addParam("aarea", clickAreaInfo.toString());
        }
        // The analytics category depends on SdkConfig.USE_STAGING, so staging builds report to a
        // separate category.
        String category = SdkConfig.USE_STAGING
                ? "systemadsolution_globalnativestaging"
                : "systemadsolution_globalnative";
        AnalyticsUtils.trackAction(category, adAction);

        LogUtils.d(TAG, "bannerAd Track success : " + event.name());
    }


    /**
     * handle click ad action
     */
    final void handleClickAction(final BannerAdInfo adInfo, final ClickAreaInfo clickAreaInfo) {
        // Runs on the pool thread; the jump comes first, and the click is tracked only if the jump
        // does not throw.
        ExecutorUtils.threadPool.execute(new ThrowableCaughtRunnable(TAG, "handleClickAction") {
            @Override
            public void execute() {
                try {
                    // The target comes from the hijack URL, which each click path sets just before
                    // calling this method.
                    AdJumpHandlerUtils.handleJumpAction(mAppContext, new AdInfoBean.Builder()
                                    .setLandingPageUrl(adInfo.getHiJackUrl())
                                    .setDownloadPackageName(adInfo.getDownloadPackageName())
                                    .setDspName(adInfo.getDspName())
                                    .setAdId(adInfo.getId())
                                    .setTargetType(adInfo.getTargetType())
                                    .build(),
                            adInfo.getAdJumpControl());
                    doTrack(event(1), clickAreaInfo);
                } catch (Exception e) {
                    LogUtils.e(TAG, "handleClickAction e : ", e);
                }
            }
        });
    }

}
