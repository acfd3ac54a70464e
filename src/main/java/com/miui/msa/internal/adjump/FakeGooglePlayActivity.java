/*
 * Shows a full-screen loading page with a spinning progress view while an ad URL's redirects are
 * resolved, then hands the resolved URL to the callee named in the jump control and closes. start
 * packs the ad bean and the control JSON into the intent, and onCreate unpacks them through
 * checkInfo. onCreate then arms a ten-second safeguard on the main looper and picks a resolver by
 * jump mode: OkHttp or HttpURLConnection on the background executor, or a WebView parser with a
 * completion listener. Whichever finishes first, the resolver or the safeguard, calls finish, and
 * onDestroy removes a pending safeguard. A jump mode other than 1, 2 or 4 leaves the page open
 * until the safeguard fires.
 */
package com.miui.msa.internal.adjump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.xiaomi.ad.mediationconfig.internal.utils.TaskRunner;
import com.xiaomi.ad.mediationconfig.internal.utils.ThrowableCaughtRunnable;

import org.json.JSONObject;

public class FakeGooglePlayActivity extends Activity {
    private static final String TAG = "FakeGPActivity";
    /**
     * In milliseconds; the same value is also reported as the jump cost of a timeout.
     */
    private static final int SAFE_TIME = 10 * 1000;
    //intent data
    private static final String KEY_INTENT_AD_INFO = "adInfo";
    /**
     * Extra keys written by start and read by checkInfo; the two must stay in step.
     */
    private static final String KEY_INTENT_JUMP = "jumpControl";
    private View mStatusBar;

    private AdInfoBean mAdInfoBean;
    private JumpControlInfo mJumpControl;

    private static final String ERROR_JUMP_TIME_OUT = "timeOut";
    /**
     * Both are set only by startSafeGuard, and a non-null runnable means a timeout post may still
     * be pending.
     */
    private ThrowableCaughtRunnable mSafeGuardRunnable;
    private Handler mSafeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initStatusBar, which takes the first child of
        // android.R.id.content as the root view.
        setContentView(R.layout.activity_fake_gp);

        try {
            // Missing or unparsable extras close the page before the safeguard or any network work
            // starts.
            if (!checkInfo()) {
                this.finish();
                return;
            }
            initStatusBar();

            //animation
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.ad_progress_roate);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            View loadding = findViewById(R.id.ad_progress_bar);
            loadding.startAnimation(animation);

            // Armed before the jump so every mode is bounded by SAFE_TIME, including modes that
            // never call finish themselves.
            startSafeGuard();
            switch (mJumpControl.getJumpMode()) {
                case 1:
                    // Mode 1 blocks on network, so it runs on the executor. finish is called
                    // afterwards whatever handle302WithOkHttp returns.
                    TaskRunner.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable(TAG, "jump302 use okhttp") {
                        @Override
                        protected void execute() {
                            handle302WithOkHttp(getApplicationContext(), mAdInfoBean, mJumpControl);
                            finish();
                        }
                    });
                    break;
                case 2:
                    // The parser is created on the main thread here, and this mode finishes only
                    // through its listener or the safeguard.
                    handle302WithWebView(getApplicationContext(), mAdInfoBean, mJumpControl);
                    break;
                case 4:
                    // Returns at once; resolution, handoff and finish all happen later on the
                    // executor.
                    handle302WithHttpUrlConnection(getApplicationContext(), mAdInfoBean, mJumpControl);
                    break;
            }
        } catch (Exception e) {
            // Any setup failure, such as a missing progress view, closes the page; a safeguard
            // already armed is removed in onDestroy.
            MLog.e(TAG, "init e : ", e);
            this.finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checking the runnable also covers an onCreate that returned before startSafeGuard, when
        // mSafeHandler is still null.
        if (mSafeGuardRunnable != null) {
            mSafeHandler.removeCallbacks(mSafeGuardRunnable);
            mSafeGuardRunnable = null;
        }
    }

    /**
     * Blocks on network, so it must run off the main thread. An empty result or a failed handoff
     * returns false, and onCreate ignores the return value.
     */
    private boolean handle302WithOkHttp(final Context context, final AdInfoBean adInfoBean, final JumpControlInfo jumpControlInfo) {
        MLog.i(TAG, "handle302WithOkHttp");
        String finalUrl = UrlOkHttpParser.getRedirectUrl(context, adInfoBean, jumpControlInfo);
        if (TextUtils.isEmpty(finalUrl)) {
            MLog.e(TAG, "Final url is empty ! Maybe get exception when redirect.");
            return false;
        }
        try {
            AdJumpHandlerUtils.handleWithCallee(context, finalUrl, jumpControlInfo.getCallee());
        } catch (Exception e) {
            MLog.e(TAG, "onGetGooglePlayUrlFinished e : ", e);
            return false;
        }
        return true;
    }


    private boolean handle302WithHttpUrlConnection(final Context context, final AdInfoBean adInfoBean, final JumpControlInfo jumpControlInfo) {
        MLog.i(TAG, "handle302WithHttpUrlConnection");
        TaskRunner.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable(TAG, "jump302 use httpUrlConnection") {
            @Override
            protected void execute() {
                // The parser reports the jump itself; this thread then hands the result to the
                // callee and closes the page.
                String finalUrl = UrlHttpUrlConnectionParser.getRedirectUrl(context, adInfoBean, jumpControlInfo);
                MLog.d(TAG, "finalUrl: " + finalUrl);
                AdJumpHandlerUtils.handleWithCallee(context, finalUrl, jumpControlInfo.getCallee());
                finish();
            }
        });
        return true;
    }

    private boolean handle302WithWebView(final Context context, final AdInfoBean adInfoBean, final JumpControlInfo jumpControlInfo) {
        MLog.e(TAG, "handle302WithWebView");
        // Apart from the safeguard, this listener is the only path that closes the page in WebView
        // mode.
        UrlWebViewParser urlWebviewParser = new UrlWebViewParser(context, adInfoBean, jumpControlInfo, new UrlWebViewParser.ParsedUrlFinishedListener() {
            @Override
            public void onGetGooglePlayUrlFinished(String finalUrl) {
                AdJumpHandlerUtils.handleWithCallee(context, finalUrl, jumpControlInfo.getCallee());
                FakeGooglePlayActivity.this.finish();
            }
        });
        // Starts from the landing page URL, not the click-tracking URL.
        urlWebviewParser.parse(adInfoBean.getLandingPageUrl());
        return true;
    }


    private void startSafeGuard() {
        // Posting on the main looper runs the timeout report and finish on the UI thread.
        mSafeHandler = new Handler(Looper.getMainLooper());
        mSafeGuardRunnable = new ThrowableCaughtRunnable(TAG, "startSafeGuard") {
            @Override
            protected void execute() {
                // The timeout report has zero jumps and the full SAFE_TIME as cost, because the
                // resolver's progress is not visible from here.
                AdJumpTracker.trackJumpTimeOut(getApplicationContext(), mAdInfoBean, mJumpControl,
                        AdJumpReportBean.build().setJumpCount(0).setJumpCost(SAFE_TIME).setErrorDescription(ERROR_JUMP_TIME_OUT));
                finish();
            }
        };
        mSafeHandler.postDelayed(mSafeGuardRunnable, SAFE_TIME);
    }


    private boolean checkInfo() {
        try {
            if (getIntent() == null || getIntent().getExtras() == null) {
                MLog.e(TAG, "checkInfo error: invalid IntentData .");
                return false;
            }
            mAdInfoBean = (AdInfoBean) getIntent().getExtras().getSerializable(KEY_INTENT_AD_INFO);
            // If the control extra is absent, getString yields null and building the JSONObject
            // throws, which the catch turns into false.
            JSONObject controlJsonObject = new JSONObject(getIntent().getExtras().getString(KEY_INTENT_JUMP));
            mJumpControl = JumpControlInfo.parse(controlJsonObject);
            // Both the ad bean and the parsed control must be present, so JumpControlInfo.parse
            // returning null also fails the check.
            return mAdInfoBean != null && mJumpControl != null;
        } catch (Exception e) {
            MLog.e(TAG, "checkInfo e : ", e);
            return false;
        }
    }

    private void initStatusBar() {
        // Translucent system bars are only requested from KitKat on; older versions keep the
        // default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            //将DecorView添加状态栏项
            int statusColor = Color.parseColor("#377b4a");
            // A coloured strip the height of the status bar is added to the decor view, so the
            // area behind the translucent bar shows this colour.
            View statusBarView = createStatusView(statusColor);
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.addView(statusBarView);
            //为了保证activity根布局占满屏幕
            ViewGroup androidContentView = (ViewGroup) findViewById(android.R.id.content);
            ViewGroup rootView = (ViewGroup) androidContentView
                    .getChildAt(0);
            // fitsSystemWindows pads the layout root so the content starts below the bars instead
            // of under the strip.
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }

    }

    private View createStatusView(int statusColor) {
        // 绘制一个和状态栏一样高的矩形

        mStatusBar = new View(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
        mStatusBar.setLayoutParams(layoutParams);
        mStatusBar.setBackgroundColor(statusColor);
        return mStatusBar;
    }

    /**
     * Looks up the platform's status_bar_height dimen. If it is absent, the identifier is 0, the
     * size lookup throws, and the strip gets height 0.
     */
    private int getStatusBarHeight() {
        try {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                    "android");
            return getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            MLog.e(TAG, "getStatusBarHeight : ", e);
            return 0;
        }
    }


    /**
     * Returns false for null inputs or when startActivity throws, and true only means the start
     * was requested. NEW_TASK allows starting from a non-activity context, and
     * EXCLUDE_FROM_RECENTS keeps the page out of recents. The control JSON travels as a string and
     * is parsed again in checkInfo.
     */
    public static boolean start(Context context, AdInfoBean adInfoBean, JSONObject jumpControlInfo) {
        if (context == null || adInfoBean == null || jumpControlInfo == null) {
            MLog.e(TAG, "Can not start Activity e : invalid data  ");
            return false;
        }
        try {
            Intent intent = new Intent(context, FakeGooglePlayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(KEY_INTENT_JUMP, jumpControlInfo.toString());
            bundle.putSerializable(KEY_INTENT_AD_INFO, adInfoBean);
            intent.putExtras(bundle);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            MLog.e(TAG, "RemoteWebView start e : ", e);
            return false;
        }
    }
}
