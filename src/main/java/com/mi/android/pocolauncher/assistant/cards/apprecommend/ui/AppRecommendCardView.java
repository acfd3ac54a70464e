/*
 * Card view that shows recommended app ads in a horizontal list and decides when to reload them.
 * fetchData reads remote config (refresh interval, deep link, strategy and cache hours) into this
 * view and the shared NativeAdCache; onDataLoaded then shows an offline empty state, or calls
 * refresh when the last load is older than refreshInterval, and refresh posts a delayed load
 * through RefreshHandler. NativeAdCache reports back via onAdsLoaded, which posts message 0 to
 * fill the list or 2 to show the empty state. Receivers registered in onShow turn network changes
 * and the invalid-alarm broadcast into refreshes, and onUpdate removes them and destroys the
 * cached ads.
 */
package com.mi.android.pocolauncher.assistant.cards.apprecommend.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.config.RemoteConfig;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.adapter.AppRecommendAdapter;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.receiver.RecommendRefreshManager;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.data.AdItem;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.data.NativeAdCache;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.globallauncher.commonlib.util.NetworkUtils2;
import com.mi.android.pocolauncher.assistant.util.Logger;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRecommendCardView extends BaseView implements NativeAdCache.AdsListener, RecommendRefreshManager.RefreshListener {
    private AppRecommendAdapter adapter;
    private RecommendHorizontalListView listView;
    private NativeAdCache recommendManager;
    private LinearLayout emptyView;
    private TextView emptyDetailView;
    private long refreshInterval; // refresh interval(ms)
    private boolean loading;
    /**
     * Null until bindHeaderViews runs, so refresh(true), onAdsLoaded and onClose rely on that
     * having happened first.
     */
    private RefreshHandler handler;

    public AppRecommendCardView(Context context) {
        this(context, null);
    }

    public AppRecommendCardView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AppRecommendCardView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        handler = null;
        loading = false;
        // Default of ten minutes in ms; fetchData replaces it with the remote value.
        refreshInterval = 600000L;
        recommendManager = NativeAdCache.getInstance(getContext());
    }

    @Override
    public final void bindHeaderViews() {
        super.bindHeaderViews();
        // The handler holds this view weakly, so queued delayed loads do not keep a detached card
        // alive.
        handler = new RefreshHandler(this);
        emptyView = findViewById(R.id.empty_show);
        emptyDetailView = findViewById(R.id.empty_detail_content);
        listView = findViewById(R.id.card_app_recommend_list);
        adapter = new AppRecommendAdapter(getContext());
    }

    @Override
    public final void onShow() {
        // Makes this view the target of NativeAdCache's onAdsLoaded callback.
        recommendManager.setListener(this);
        RecommendRefreshManager refreshManager = RecommendRefreshManager.getInstance(getContext());
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Receivers go on the application context, so they stay registered after the view is gone
        // until onUpdate unregisters them. Each onShow is meant to be paired with an onUpdate.
        refreshManager.appContext.registerReceiver(refreshManager.connectivityReceiver, networkFilter);
        IntentFilter invalidFilter = new IntentFilter();
        invalidFilter.addAction("poco_assistant.refresh_app_recommend_invalid");
        refreshManager.appContext.registerReceiver(refreshManager.refreshReceiver, invalidFilter);
        // Set after registering: until this call the receivers drop broadcasts (listener null) or
        // send them to whichever listener was set before.
        RecommendRefreshManager.getInstance(getContext()).setListener(this);
    }

    @Override
    public final void onHide() {
        super.onHide();
        loadInBackground();
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        // The listener is cleared before unregistering, so a broadcast arriving in between reaches
        // nobody.
        RecommendRefreshManager.getInstance(getContext()).setListener(null);
        RecommendRefreshManager refreshManager = RecommendRefreshManager.getInstance(getContext());
        if (refreshManager.connectivityReceiver != null) {
            refreshManager.appContext.unregisterReceiver(refreshManager.connectivityReceiver);
        }
        if (refreshManager.refreshReceiver != null) {
            refreshManager.appContext.unregisterReceiver(refreshManager.refreshReceiver);
        }
        if (this.recommendManager != null) {
            NativeAdCache recommendManager = this.recommendManager;
            // The alarm is cancelled and this view detached as ad listener before the ads are
            // destroyed, so a late load result does not call back into this card.
            recommendManager.cancelRetryAlarm();
            recommendManager.setListener(null);
            // Each cached ad is destroyed before the list is cleared; null entries are skipped.
            for (AdItem adItem : recommendManager.nativeAds) {
                if (adItem != null) {
                    adItem.destroy();
                }
            }
            recommendManager.nativeAds.clear();
            StringBuilder sb = new StringBuilder();
            sb.append("onAdsDestory: ").append(recommendManager.nativeAds.isEmpty());
            recommendManager.nativeAds.clear();
            // With lastLoadTime 0, the next onDataLoaded sees an age equal to the current time,
            // far above refreshInterval, so it reloads.
            recommendManager.lastLoadTime = 0L;
        }
    }

    @Override
    public final void onRecommendInvalid() {
        if (NetworkUtils2.isNetworkAvailable(getContext())) {
            refresh(true);
        }
    }

    @Override
    public final void onNetworkChanged() {
        if (NetworkUtils2.isNetworkAvailable(getContext())) {
            // Only style 1 reloads here; for other styles refresh just resets the list and empty
            // view without posting a load.
            refresh(recommendManager.getStyle() == 1);
        }
    }

    @Override
    public View getContentView() {
        // No separate content view; the card's views come from findViewById in bindHeaderViews.
        return null;
    }

    @Override
    public void onFinishInflate() {
        Log.d("AppRecommendCardView", "onFinishInflate: ");
        super.onFinishInflate();
    }

    @Override
    public final boolean isExpandable() {
        return false;
    }

    @Override
    public final Object fetchData() {
        // The interval is configured in minutes; the cast to int drops the high bits of the long.
        int intervalMinutes = (int) RemoteConfig.mInstance.getLong("app_recommend_refresh_interval");
        String moreDeepLink = RemoteConfig.mInstance.getString("app_recommend_more_deep_link");
        String strategyConfig = RemoteConfig.mInstance.getString("app_recommend_strategy_config");
        StringBuilder sb = new StringBuilder();
        sb.append("updateAppRecommendConfig: interval: ").append(intervalMinutes).append(";strategyConfig: ").append(strategyConfig);
        // The deep link is stored per region by appending the region to the key.
        String deepLinkKey = "app_recommend_more_deep_link" + SystemUtil.getRegion();
        getContext();
        SharedPrefs.putString(deepLinkKey, moreDeepLink);
        // Minutes to ms, e.g. 15 gives 15 * 60 * 1000 = 900000; the product is int arithmetic, so
        // it wraps above 35791 minutes, and 0 makes any elapsed time count as stale.
        refreshInterval = (long) (intervalMinutes * 60 * 1000);
        NativeAdCache recommendManager = this.recommendManager;
        if (!TextUtils.isEmpty(strategyConfig)) {
            try {
                // Strategy defaults to 1 when absent; style 1 gets no retry alarm, so any pending
                // one is cancelled.
                recommendManager.style = new JSONObject(strategyConfig).optInt("strategy", 1);
                if (recommendManager.style == 1) {
                    recommendManager.cancelRetryAlarm();
                }
            } catch (JSONException e) {
                Logger.error("AppRecommendItem", "updateStrategyConfig: ", e);
            }

            try {
                JSONObject json = new JSONObject(strategyConfig);
                // cache is in hours and defaults to 0 when the key is missing.
                recommendManager.cacheHours = json.optInt("cache");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }

        }
        // Stores the time of this config fetch under this key, not the interval.
        SharedPrefs.putLong("app_recommend_refresh_interval", System.currentTimeMillis());
        StringBuilder sb3 = new StringBuilder();
        sb3.append("updateConfig mRefreshInterval: ").append(refreshInterval);
        // onDataLoaded receives this token but does not read it.
        return NativeAdCache.getEmptyToken();
    }

    @Override
    public final void onDataLoaded(Object data) { // 刷新UI
        super.onDataLoaded(data);
        // Offline: the list stays bound but hidden, and the empty view shows the unavailable hint
        // with no click handler, so a tap does not retry.
        if (!NetworkUtils2.isNetworkAvailable(getContext())) {
            if (adapter != null) {
                listView.bindAdapter(adapter);
            }
            if (listView != null) {
                listView.setVisibility(View.INVISIBLE);
            }
            if (emptyView != null && emptyDetailView != null) {
                emptyView.setVisibility(View.VISIBLE);
                emptyDetailView.setHint(R.string.ms_today_apps_network_unavaliable);
                emptyDetailView.setOnClickListener(null);
            }
        } else {
            // abs keeps a clock set back from giving a negative age; after onUpdate lastLoadTime
            // is 0, so the age is the whole current time and a reload follows.
            long abs = Math.abs(System.currentTimeMillis() - getRefreshTimeStamp());
            StringBuilder sb = new StringBuilder();
            sb.append("refreshView: ").append(abs).append(" > ").append(refreshInterval).append(" = ").append(abs > refreshInterval);
            if (abs > refreshInterval) {
                refresh(true); // 刷新广告列表
                NativeAdCache recommendManager = this.recommendManager;
                StringBuilder sb2 = new StringBuilder();
                sb2.append("startInvalidRefreshTimer: Strategy: ").append(recommendManager.getStyle());
                // Grid style: the first alarm fires cacheHours after now and then repeats every
                // cacheHours. For example, cache 2 gives 2 * 3600 * 1000 = 7200000 ms.
                if (recommendManager.isGridStyle()) {
                    // repeating alarm that broadcasts the "recommendation invalid" action every cacheHours hours
                    Intent intent = new Intent();
                    intent.setAction("poco_assistant.refresh_app_recommend_invalid");
                    // The same action and request code 0 yield a PendingIntent equal to any
                    // earlier one, so cancel removes the previous schedule before the new one is
                    // set.
                    PendingIntent broadcast = PendingIntent.getBroadcast(recommendManager.appContext, 0, intent, 0);
                    AlarmManager alarmManager = (AlarmManager) recommendManager.appContext.getApplicationContext().getSystemService("alarm");
                    alarmManager.cancel(broadcast);
                    long currentTimeMillis = System.currentTimeMillis();
                    alarmManager.setRepeating(AlarmManager.RTC, recommendManager.cacheHours * 3600L * 1000L + currentTimeMillis,
                            recommendManager.cacheHours * 3600L * 1000L, broadcast);
                }
            }
        }
    }

    /**
     * Zero without a cache, which onDataLoaded treats as stale.
     */
    public long getRefreshTimeStamp() {
        if (recommendManager == null) {
            return 0;
        }
        return recommendManager.lastLoadTime;
    }

    /**
     * Resets the list and hides the empty view; with reload it replaces any queued load with one
     * 100 ms later, so calls inside that window collapse into a single loadAds.
     */
    final void refresh(boolean reload) {
        if (adapter != null) {
            adapter.releaseItems();
        }
        // With no cached ads the adapter is emptied, so the list does not show items just
        // released.
        if ((recommendManager == null || recommendManager.getNativeAds() == null || recommendManager.getNativeAds().isEmpty())
                && adapter != null) {
            adapter.updateItems(null);
        }
        if (adapter != null) {
            listView.bindAdapter(adapter);
        }
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (reload) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 100);
        }
    }

    @Override
    public final void onAdsLoaded() {
        // Drops a queued message 3, which would run this method again.
        handler.removeMessages(3);
        if (recommendManager != null) {
            recommendManager.resetRequest();
        }
        if (recommendManager != null
                && recommendManager.getNativeAds() != null && recommendManager.getNativeAds().size() > 0) {
            // RefreshHandler is built without a looper on the thread running bindHeaderViews, so
            // posting moves the view updates onto that thread whichever thread reports the load.
            handler.sendMessage(handler.obtainMessage(0));
        } else {
            handler.sendMessage(handler.obtainMessage(2));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Log.d("AppRecommendCardView", "onWindowFocusChanged() called with: visibility = [" + hasWindowFocus + "]");
        // Only while the mini screen is shown: losing focus drops cached ads, and regaining it
        // redraws the adapter.
        if (AssistHolderController.getInstance().miniScreenShown) {
            if (!hasWindowFocus) {
                if (recommendManager != null) {
                    recommendManager.clearAds();
                }
            } else if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onClose() {
        super.onClose();
        Rect rect = new Rect();
        boolean globalVisibleRect = getGlobalVisibleRect(rect);
        handler.removeMessages(3);
        StringBuilder sb = new StringBuilder();
        sb.append("onExit: ").append(globalVisibleRect);
        // A queued delayed load is dropped only when the card is no longer on screen.
        if (!globalVisibleRect) {
            handler.removeMessages(1);
        }
        if (recommendManager.isGridStyle()) {
            // Grid style re-runs onDataLoaded with null data, which reloads a stale list and
            // reschedules the invalid alarm.
            onDataLoaded(null); // 刷新 UI
        }
    }

    /**
     * Message codes: 0 shows loaded ads, 1 starts loadAds, 2 shows the empty or error state, 3
     * re-runs onAdsLoaded.
     */
    public static final class RefreshHandler extends Handler {
        private WeakReference<AppRecommendCardView> viewRef = null;

        public RefreshHandler(AppRecommendCardView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            StringBuilder sb = new StringBuilder();
            sb.append("handleMessage:").append(message.what);
            // Once the view is collected, messages are ignored.
            AppRecommendCardView view = viewRef.get();
            if (view == null) {
                return;
            }
            switch (message.what) {
                case 0:
                    if (view.emptyView != null) {
                        view.emptyView.setVisibility(View.GONE);
                    }
                    if (view.listView != null) {
                        view.listView.setVisibility(View.VISIBLE);
                    }
                    if (view.adapter != null && view.recommendManager != null) {
                        // updateItems runs before bindAdapter because bindAdapter reads the
                        // adapter's count and views.
                        view.adapter.updateItems(view.recommendManager.getNativeAds());
                        view.listView.bindAdapter(view.adapter);
                        return;
                    }
                    return;
                case 1:
                    view.recommendManager.loadAds(this);
                    return;
                case 2:
                    if (view.listView !=null) {
                        view.listView.setVisibility(View.INVISIBLE);
                    }
                    if (view.adapter != null) {
                        view.adapter.releaseItems();
                    }
                    if (view.emptyView != null) {
                        view.emptyView.setVisibility(View.VISIBLE);
                    }
                    if (view.emptyDetailView != null) {
                        // Online but empty means the load gave nothing, so a tap retries with
                        // refresh(true); offline shows the unavailable hint and removes any
                        // earlier retry listener.
                        if (NetworkUtils2.isNetworkAvailable(view.getContext())) {
                            view.emptyDetailView.setHint(R.string.ms_today_apps_network_err);
                            final AppRecommendCardView cardView = view;
                            view.emptyDetailView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public final void onClick(View view) {
                                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                    cardView.refresh(true);
                                }
                            });
                        } else {
                            view.emptyDetailView.setHint(R.string.ms_today_apps_network_unavaliable);
                            view.emptyDetailView.setOnClickListener(null);
                        }
                    }
                    return;
                case 3:
                    view.onAdsLoaded();
                    break;
                default:
                    break;
            }
        }
    }
}
