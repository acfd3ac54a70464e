/*
 * Keeps one process-wide cache of native ads and drives their loading. loadAds releases the
 * previous ads, asks the ad manager for up to five new ones, and posts message 3 to the given
 * handler ten seconds later. The manager's callbacks wrap each returned ad into the bundle and
 * report completion through onRequestDone, tagged with the time the request began. onRequestDone
 * acts only on the first report for the latest request: it copies the bundle's ads into nativeAds
 * and tells the listener. The bundle field must be assigned before loadAds, which dereferences it.
 */
package com.mi.android.pocolauncher.assistant.cards.apprecommend.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.mi.android.pocolauncher.assistant.cards.apprecommend.callback.AdLoadCallback;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeAdCache implements AdLoadCallback {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile NativeAdCache instance;
    public AdBundle bundle;
    /**
     * Copy-on-write: each change copies the backing array, and iteration works on a snapshot.
     */
    public List<AdItem> nativeAds = new CopyOnWriteArrayList<>();

    public Context appContext;
    public long cacheHours = 24L;
    public int style = 1;

    private NativeAdCache(Context context) {
        // Only the application context is kept, so the singleton holds no Activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Weak, so the cache does not keep its listener alive; once the listener is collected,
     * completion notifies no one.
     */
    private WeakReference<AdsListener> listenerRef = null;

    /**
     * Start time of the newest request, which also serves as its id; reports carrying any other
     * value are ignored.
     */
    private Long lastRequestTime = 0L;
    /**
     * Completion reports counted for the current request; only the first one has an effect.
     */
    private int loadedCount = 0;
    public long lastLoadTime = 0L;

    public final void setListener(AdsListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public static NativeAdCache getInstance(Context context) {
        if (instance == null) {
            synchronized (NativeAdCache.class) {
                if (instance == null) {
                    instance = new NativeAdCache(context);
                }
            }
        }
        return instance;
    }

    public final void clearAds() {
        for (AdItem item : nativeAds) {
        }
    }

    public final void loadAds(final Handler handler) {
        // Starting a new request first, so any report still arriving from an earlier one becomes
        // stale.
        resetRequest();
        if (nativeAds != null) {
            for (AdItem item : nativeAds) {
                if (item != null) {
                    item.release();
                }
            }
            nativeAds.clear();
        }
        final AdBundle adBundle = bundle;
        final Context context = appContext;
        // Captured for each call, so each listener instance reports the id of the request it
        // belongs to.
        final long requestTime = lastRequestTime;
        for (NativeAdItem item : adBundle.items) {
            if (item != null) {
                item.release();
            }
        }

        adBundle.items.clear();
        // The manager is created once and reused; only its listener is replaced on each call.
        if (adBundle.adManager == null) {
            adBundle.adManager = new NativeAdManager(context, "1.334.4.1");
        }
        // Asks for at most five ads, matching the adapter's maxItems.
        LoadConfigBean loadConfigBean = new LoadConfigBean.Builder().setNativeAdSize(5).build();
        adBundle.adManager.setLoadConfig(loadConfigBean);
        adBundle.adManager.setNativeAdManagerListener(
                new NativeAdManager.NativeAdManagerListener() {
                    @Override
                    public void adLoaded() {
                        // Null entries from the manager are skipped; each ad is wrapped in a
                        // NativeAdItem and added to the bundle.
                        final List<INativeAd> list = adBundle.adManager.getAdList();
                        if (list != null) {
                            for (INativeAd nativeAds : list) {
                                if (nativeAds != null) {
                                    new StringBuilder().append(nativeAds.getAdTitle()).append(
                                            "\t").append(nativeAds.getAdIconUrl());
                                    NativeAdItem item = new NativeAdItem();
                                    item.nativeAd = nativeAds;
                                    adBundle.items.add(item);
                                }
                            }
                        }
                        onRequestDone(requestTime);
                    }

                    @Override
                    public void adFailedToLoad(int i) {
                        onRequestDone(requestTime);
                    }

                    @Override public void adImpression(INativeAd nativeAd) {
                        AdReportHelper.reportPV("1.334.4.1");
                    }

                    @Override public void adClicked(INativeAd nativeAd) {

                    }

                    @Override public void adDisliked(INativeAd nativeAd, int i) {

                    }
                }
        );
        adBundle.adManager.loadAd();
        // Message 3 is sent 10 seconds later whether or not the load has finished by then.
        Message msg = handler.obtainMessage(3);
        handler.sendMessageDelayed(msg, 10000L);
    }

    public final List<AdItem> getNativeAds() {
        if (nativeAds != null) {
            new StringBuilder("getNativeAds isEmpty ").append(nativeAds.isEmpty());
        }
        return nativeAds;
    }

    public interface AdsListener {
        void onAdsLoaded();
    }

    @Override
    public final void onRequestDone(long requestId) {
        if (requestId != lastRequestTime) {
            return;
        }
        // A second report for the same request is counted but changes nothing.
        loadedCount++;
        if (loadedCount == 1) {
            if (bundle != null && bundle.items != null && !bundle.items.isEmpty()) {
                lastLoadTime = System.currentTimeMillis();
                // Filled only when ads arrived, so a failed load leaves the list empty while
                // lastLoadTime drops to 0.
                nativeAds.clear();
                nativeAds.addAll(bundle.items);
            } else {
                lastLoadTime = 0;
            }
            AdsListener listener = listenerRef != null ? listenerRef.get() : null;
            if (listener != null) {
                listener.onAdsLoaded();
            } else {
                new Throwable("call back is null");
            }
        }
    }

    public final void resetRequest() {
        loadedCount = 0;
        lastRequestTime = System.currentTimeMillis();
    }

    public final void cancelRetryAlarm() {
        // The PendingIntent is rebuilt with the same action, request code 0 and no flags, so it
        // matches an alarm set with an equal broadcast intent, and cancel removes that alarm.
        Intent intent = new Intent();
        intent.setAction("poco_assistant.refresh_app_recommend_invalid");
        PendingIntent pa = PendingIntent.getBroadcast(appContext, 0, intent, 0);
        AlarmManager alarmManager =
                (AlarmManager) appContext.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pa);
    }

    public final int getStyle() {
        // Any value other than 1 or 2 is treated as 1, so isGridStyle is true only for 2.
        if (style != 1 && style != 2) {
            return 1;
        }
        return style;
    }

    public final boolean isGridStyle() {
        return getStyle() == 2;
    }

    public static Object getEmptyToken() {
        return null;
    }
}
