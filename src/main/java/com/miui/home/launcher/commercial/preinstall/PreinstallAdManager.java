/*
 * Loads preinstall ads for one folder on a background thread, hands them to a
 * PreinstallFolderAdapter, and reports view, click and dislike events back to PreinstallAdHelper.
 * setFolderAdapter attaches the adapter and posts loadRunnable through scheduleLoad. loadRunnable
 * asks the helper for getRequestCount() ads tagged with the folder's statVersion, wraps them, and
 * stores them in ads under the manager's monitor. It then calls refreshAdapter, which gives the
 * list to the adapter. The adapter's constructor registers updateReceiver, which reposts the same
 * load; detach and destroy unregister it while an adapter is set. Helper calls run on
 * AsyncThreadHelper, and failures inside the posted tasks are caught and logged.
 */
package com.miui.home.launcher.commercial.preinstall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.concurrent.AsyncThreadHelper;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.LauncherApplication;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.commercial.folder.CommercialStrategy;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.msa.preinstall.v1.PreinstallAdHelper;
import com.miui.msa.preinstall.v1.PreinstallAdInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PreinstallAdManager extends CommercialStrategy {
    /**
     * Null means no folder is attached, and most methods then do nothing.
     */
    PreinstallFolderAdapter adapter;
    /**
     * Latest loaded list that the adapter has not yet accepted. loadRunnable writes it and
     * refreshAdapter clears it, both under the manager's monitor. It is null when nothing is
     * pending or the load returned nothing.
     */
    List<PreinstallAdWrapper> ads;
    Runnable loadRunnable = new Runnable() {
        @Override
        public final void run() {
            try {
                if (PreinstallAdManager.this.adapter != null) {
                    LauncherApplication app = PreinstallAdManager.this.launcher;
                    PreinstallFolderAdapter folderAdapter = PreinstallAdManager.this.adapter;
                    List<PreinstallAdWrapper> list = null;
                    // When there is no adapter, no application, or a request count of zero or
                    // less, list stays null. The pending ads are then cleared and the adapter is
                    // refreshed with null, which can empty the folder's ad shortcuts.
                    if (!(app == null || folderAdapter == null || folderAdapter.getRequestCount() <= 0)) {
                        list = PreinstallAdManager.wrapAds(PreinstallAdHelper.getInstance(app).getPreinstallAdInfosByTagId(folderAdapter.getRequestCount(), folderAdapter.getFolderInfo().statVersion));
                    }
                    synchronized (PreinstallAdManager.this) {
                        PreinstallAdManager.this.ads = list;
                    }
                    // Runs on the background thread here, whereas refreshAds goes through
                    // postRefresh and runs on the main thread.
                    PreinstallAdManager.this.refreshAdapter();
                }
            } catch (Exception e) {
                Log.e("GlobalFolderPreinstallManager", "Load preinstall ads fail", e);
            }
        }
    };
    /**
     * Application delegate, used as the Context for PreinstallAdHelper and for registering and
     * unregistering updateReceiver.
     */
    LauncherApplication launcher = MainApplication.getDelegate();
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only international builds reload, the same rule as scheduleLoad. Removing before
            // posting collapses a burst of broadcasts into one queued load.
            if (SystemUtil.isInternationalBuild() && PreinstallAdManager.this.adapter != null) {
                AsyncThreadHelper.removeCallbacks(PreinstallAdManager.this.loadRunnable);
                AsyncThreadHelper.post(PreinstallAdManager.this.loadRunnable);
            }
        }
    };

    @Override
    public final void detach() {
        // The receiver is registered only by the adapter's constructor, so unregistering is tied
        // to having an adapter. Android's unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        if (this.adapter != null) {
            unregisterUpdateReceiver();
            setFolderAdapter(null);
        }
    }

    private void unregisterUpdateReceiver() {
        this.launcher.unregisterReceiver(this.updateReceiver);
    }

    /**
     * Attaching starts a fresh load and meanwhile shows any list still pending from an earlier
     * load. Unlike refreshAdapter, this path leaves ads in place even when the adapter accepts
     * them. Passing null only drops the reference.
     */
    public final void setFolderAdapter(PreinstallFolderAdapter adapter) {
        this.adapter = adapter;
        if (this.adapter != null) {
            scheduleLoad();
            this.adapter.refreshShortcuts(this.ads);
        }
    }

    /**
     * Acts only when a list is pending and a folder is attached; the handover runs on the main
     * thread.
     */
    public final void refreshAds() {
        if (this.ads != null && this.adapter != null) {
            postRefresh();
        }
    }

    private void postRefresh() {
        LauncherUtils3.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                PreinstallAdManager.this.refreshAdapter();
            }
        });
    }

    private void refreshAdapter() {
        try {
            // Loaded ads are dropped once the adapter has taken them over
            List<PreinstallAdWrapper> current;
            synchronized (this) {
                current = this.ads;
            }
            // refreshShortcuts returns false when the folder cannot show recommendations or is
            // currently open, unless a refresh is pending. The list then stays stored for a later
            // refreshAds. The identity check keeps a newer list that loadRunnable stored in the
            // meantime.
            if (this.adapter != null && this.adapter.refreshShortcuts(current)) {
                synchronized (this) {
                    if (this.ads == current) {
                        this.ads = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("GlobalFolderPreinstallManager", "refresh fail", e);
        }
    }

    @Override
    public final void destroy() {
        if (this.adapter != null) {
            unregisterUpdateReceiver();
        }
        // The receiver is unregistered only if an adapter was attached; the adapter reference is
        // cleared in every case.
        setFolderAdapter(null);
    }

    @Override
    public final void onDislike(String packageName) {
        if (this.adapter == null) {
            return;
        }
        // The adapter drops the shortcut at once and returns its wrapper, or null if that package
        // is not displayed. The helper is notified off the main thread, and a null wrapper skips
        // it.
        PreinstallAdWrapper ad = this.adapter.removeAdByPackage(packageName);
        AsyncThreadHelper.post(() -> {
            if (PreinstallAdManager.this.launcher != null && ad != null) {
                try {
                    PreinstallAdHelper.getInstance(PreinstallAdManager.this.launcher).handleDislikeByTagId(PreinstallAdManager.getAdInfo(ad), PreinstallAdManager.this.adapter.getFolderInfo().statVersion);
                } catch (Exception e) {
                    Log.e("GlobalFolderPreinstallManager", "handle dislike fail", e);
                }
            }
        });
    }

    public final void scheduleLoad() {
        if (SystemUtil.isInternationalBuild()) {
            AsyncThreadHelper.removeCallbacks(this.loadRunnable);
            AsyncThreadHelper.post(this.loadRunnable);
        }
    }

    /**
     * Receives the ads just placed on screen when the folder opens. An empty list posts nothing.
     */
    public final void showAds(List<PreinstallAdWrapper> ads) {
        if (!ads.isEmpty()) {
            AsyncThreadHelper.post(() -> {
                try {
                    PreinstallAdHelper.getInstance(this.launcher).handleView(toInfoList(ads));
                } catch (Exception e) {
                    Log.e("GlobalFolderPreinstallManager", "handle view fail", e);
                }
            });
        }
    }

    @Override
    public final void onAdClick(ItemInfo itemInfo) {
        if (this.adapter != null) {
            // Only displayed ads are searched, so a click on a normal folder item or on a hidden
            // ad posts nothing.
            PreinstallAdWrapper adByPackage = this.adapter.findAdByPackage(itemInfo.getPackageName());
            if (adByPackage != null) {
                AsyncThreadHelper.post(() -> {handleClick(adByPackage, itemInfo);});
            }
        }
    }

    private void handleClick(PreinstallAdWrapper ads, ItemInfo itemInfo) {
        boolean result = false;
        try {
            if (this.launcher != null && ads != null) {
                result = PreinstallAdHelper.getInstance(this.launcher).handleClick(getAdInfo(ads));
            }
            // The shortcut is removed only when the helper reports the click as handled.
            if (result) {
                this.adapter.removeAdByPackage(ads.getPackageName());
            }

        } catch (Exception e) {
            Log.e("GlobalFolderPreinstallManager", "handle click fail", e);
        }
    }

    @Override
    public final void removeAd(String packageName) {
        if (this.adapter != null) {
            this.adapter.removeAdByPackage(packageName);
        }
    }

    /**
     * Returns null for null or empty input, but an empty list when every entry or its info is
     * null. On an exception it returns the entries collected so far.
     */
    private static List<PreinstallAdInfo> toInfoList(List<PreinstallAdWrapper> wrappers) {
        if (wrappers == null || wrappers.isEmpty()) {
            return null;
        }
        List<PreinstallAdInfo> infos = new ArrayList<>();
        try {
            for (PreinstallAdWrapper wrapper : wrappers) {
                if (!(wrapper == null)) {
                    PreinstallAdInfo info = getAdInfo(wrapper);
                    if (!(info == null)) {
                        infos.add(info);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("GlobalFolderPreinstallManager", "get original ads fail", e);
        }
        return infos;
    }

    /**
     * Builds a synchronized list and skips null infos. For example, [a, null, b] gives two
     * wrappers. It returns null for null or empty input or if wrapping throws.
     */
    static List<PreinstallAdWrapper> wrapAds(List<PreinstallAdInfo> infos) {
        if (infos != null && !infos.isEmpty()) {
            List<PreinstallAdWrapper> wrappers;
            try {
                wrappers = Collections.synchronizedList(new ArrayList<>());
                for (PreinstallAdInfo preinstallAdInfo : infos) {
                    PreinstallAdWrapper preinstallAdWrapper;
                    if (preinstallAdInfo == null) {
                        preinstallAdWrapper = null;
                    } else {
                        preinstallAdWrapper = new PreinstallAdWrapper(preinstallAdInfo);
                    }
                    if (!(preinstallAdWrapper == null)) {
                        wrappers.add(preinstallAdWrapper);
                    }
                }
                return wrappers;
            } catch (Exception e) {
                Log.e("GlobalFolderPreinstallManager", "transfer info fail", e);
            }
        }
        return null;
    }

    private static PreinstallAdInfo getAdInfo(PreinstallAdWrapper preinstallAdWrapper) {
        return preinstallAdWrapper == null ? null : preinstallAdWrapper.adInfo;
    }
}
