/*
 * Shows loaded preinstall ads as extra folder shortcuts, filling the room the folder's own items
 * leave below visibleCount. The constructor binds to the folder's PreinstallAdManager, attaches
 * itself, and registers the manager's update receiver behind a permission. refreshShortcuts
 * rebuilds shortcuts and adsByPackage from a new ad list. onFolderOpen copies the first free slots
 * into displayItems and reports them as viewed, and closing the folder asks the manager for more.
 * pendingRefresh lets a refresh caused by re-enabling recommendations go through even while the
 * folder is open.
 */
package com.miui.home.launcher.commercial.preinstall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.R;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.commercial.folder.FolderShortcutsAdapter;
import com.miui.home.launcher.commercial.CommercialUtils;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.FolderInfo;
import com.miui.home.launcher.pending.ProgressShortcutInfo;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class PreinstallFolderAdapter extends FolderShortcutsAdapter {
    private static final String TAG = "GlobalPreinstallFolderShortcutsAdapter";
    /**
     * Read once from resources when the class loads and shared by every instance.
     */
    private static int visibleCount = MainApplication.getInstance().getResources().getInteger(R.integer.folder_content_visible_count);
    /**
     * Holds one shortcut per unique package from the last accepted ad list, in ad order.
     * displayItems holds the part actually shown.
     */
    private List<ShortcutInfo> shortcuts = Collections.synchronizedList(new ArrayList<>());
    /**
     * Maps a package name to its ad; during a refresh it also detects duplicate packages.
     */
    private HashMap<String, PreinstallAdWrapper> adsByPackage = new HashMap<>();
    /**
     * Set by setRecommendEnabled(true) so the next refresh skips the recommend and open-folder
     * checks and redraws an open folder. It is cleared after a successful refresh, on disable, and
     * when the folder closes.
     */
    private boolean pendingRefresh = false;
    private PreinstallAdManager adManager;

    public PreinstallFolderAdapter(Context context, FolderInfo folderInfo) {
        super(context, folderInfo);
        // The folder's strategy must be a PreinstallAdManager, otherwise the cast throws
        // ClassCastException.
        this.adManager = (PreinstallAdManager) folderInfo.commercialStrategy;
        this.adManager.setFolderAdapter(this);
        PreinstallAdManager preinstallAdManager = this.adManager;
        IntentFilter intentFilter = new IntentFilter("miui.intent.action.ad.PREINSTALL_AD_UPDATING");
        // Only senders holding the named permission can deliver the update broadcast.
        preinstallAdManager.launcher.registerReceiver(preinstallAdManager.updateReceiver, intentFilter, "miui.permission.USE_INTERNAL_GENERAL_API", null);
    }

    @Override
    public final int getVisibleCount() {
        return visibleCount;
    }

    @Override
    public final void loadIcon(ShortcutInfo itemInfo2, ShortcutIcon shortcutIcon) {
        // The icon is loaded on the computation scheduler and applied to the view on the main
        // thread.
        Observable.fromCallable(() -> itemInfo2.loadIcon(MainApplication.getInstance(), MainApplication.getLauncher().iconLoader, false)).subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Consumer<Drawable>) drawable -> {
            applyIcon(itemInfo2, shortcutIcon, drawable);
        });
    }

    private static void applyIcon(ShortcutInfo itemInfo2, ShortcutIcon shortcutIcon, Drawable drawable) {
        itemInfo2.iconDrawable = drawable;
        shortcutIcon.setIcon(drawable, null);
    }

    /**
     * Returns true when the list is accepted, false when it is refused or an exception occurs.
     * Without pendingRefresh it is refused unless the folder is a recommend or game folder with
     * recommendations enabled and is not the folder open on screen. recommendEnabled false always
     * refuses.
     */
    public final boolean refreshShortcuts(List<PreinstallAdWrapper> list) {
        boolean canRecommend = true;
        if (!this.folderInfo.recommendEnabled) {
            return false;
        }
        if (!this.pendingRefresh) {
            FolderInfo info = this.folderInfo;
            boolean isRecommendOrGameFolder = info.isRecommendFolder() || info.isGameFolder();
            if (!(isRecommendOrGameFolder && info.recommendManager.isRecommendEnabled())) {
                canRecommend = false;
            }
            if (!canRecommend) {
                return false;
            }
            if (launcher.isFolderOpen() && launcher.folderCling.getFolderInfo() == this.folderInfo) {
                return false;
            }
        }
        // Existing shortcut objects are reused for the new ads
        List<ShortcutInfo> previous = new ArrayList<>(this.shortcuts);
        this.displayItems.clear();
        this.shortcuts.clear();
        this.adsByPackage.clear();
        // Everything is cleared before the null check, so a null or empty list empties the
        // folder's ads and still counts as accepted.
        notifyContentChanged();
        if (list == null || list.size() == 0) {
            return true;
        }
        try {
            CommercialUtils.filterByKey(list, new CommercialUtils.KeyProvider() {
                @Override
                public final String getKey(Object obj) {
                    return ((PreinstallAdWrapper) obj).getPackageName();
                }
            });
            int i = 0;
            // Iterates a copy so rejected entries can be removed from the caller's list. An entry
            // is rejected when its package is empty or already mapped; for example, packages [A,
            // B, A] give shortcuts for A and B only.
            for (PreinstallAdWrapper preinstallAdWrapper : new ArrayList<>(list)) {
                String packageName = preinstallAdWrapper.getPackageName();
                if (!(TextUtils.isEmpty(packageName) || this.adsByPackage.containsKey(packageName))) {
                    ShortcutInfo itemInfo;
                    // i counts accepted ads, so the i-th accepted ad reuses the i-th previous
                    // shortcut, and any beyond that get a new ProgressShortcutInfo.
                    if (i < previous.size()) {
                        itemInfo = previous.get(i);
                    } else {
                        itemInfo = new ProgressShortcutInfo();
                    }
                    // Cleared because a reused object may still hold the previous ad's icon.
                    itemInfo.iconDrawable = null;
                    itemInfo.setPackageName(preinstallAdWrapper.getPackageName());
                    itemInfo.iconUri = (preinstallAdWrapper.adInfo == null || TextUtils.isEmpty(preinstallAdWrapper.adInfo.getIconUri())) ? null : Uri.parse(preinstallAdWrapper.adInfo.getIconUri());
                    itemInfo.setTitle(preinstallAdWrapper.adInfo == null ? null : preinstallAdWrapper.adInfo.getTitle(), this.launcher);
                    // The app is not installed yet, so the component only carries the package
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(preinstallAdWrapper.getPackageName(), "invalidClassName"));
                    itemInfo.intent = intent;
                    itemInfo.container = getFolderInfo().id;
                    itemInfo.user = LauncherConfig.getUser();
                    this.shortcuts.add(itemInfo);
                    this.adsByPackage.put(preinstallAdWrapper.getPackageName(), preinstallAdWrapper);
                    i++;
                } else {
                    list.remove(preinstallAdWrapper);
                }
            }
            // A forced refresh while this folder is open rebuilds the displayed items immediately.
            if (this.pendingRefresh && launcher.isFolderOpen() && launcher.folderCling.getFolderInfo() == this.folderInfo) {
                onFolderOpen(true);
            }
            this.pendingRefresh = false;
            return true;
        } catch (Exception e) {
            Log.e(TAG, "refresh fail", e);
            return false;
        }
    }

    @Override
    public final void setRecommendEnabled(boolean enabled) {
        if (enabled) {
            this.pendingRefresh = true;
            requestAds();
            return;
        }
        this.pendingRefresh = false;
        reset();
    }

    @Override
    public final void reset() {
        super.reset();
        this.shortcuts.clear();
        this.adsByPackage.clear();
        notifyContentChanged();
    }

    @Override
    public final void onFolderOpen(boolean open) {
        int i = 0;
        if (open) {
            this.displayItems.clear();
            // Free slots are visibleCount minus the folder's own items, capped by the shortcut
            // count. For example, with visibleCount 9, 6 items and 5 shortcuts, 3 ads show with
            // ranks 6, 7 and 8. A full folder shows no ads and reports no view.
            if (this.folderInfo.items.size() < visibleCount) {
                i = Math.min(this.shortcuts.size(), visibleCount - this.folderInfo.items.size());
                List<PreinstallAdWrapper> shownAds = new ArrayList<>();
                for (int i2 = 0; i2 < i; i2++) {
                    ShortcutInfo itemInfo = this.shortcuts.get(i2);
                    PreinstallAdWrapper preinstallAdWrapper = this.adsByPackage.get(itemInfo.getPackageName());
                    itemInfo.rank = this.folderInfo.items.size() + this.displayItems.size();
                    this.displayItems.add(itemInfo);
                    shownAds.add(preinstallAdWrapper);
                }
                this.adManager.showAds(shownAds);
            }
            notifyContentChanged();
            return;
        }
        this.pendingRefresh = false;
        requestAds();
    }

    /**
     * Any pending list is handed over first. A new load is scheduled only while fewer ads are
     * shown than there are free slots; with 9 slots, 6 items and 3 shown, none is scheduled.
     */
    private void requestAds() {
        this.adManager.refreshAds();
        if (this.displayItems.size() < visibleCount - this.folderInfo.items.size()) {
            this.adManager.scheduleLoad();
        }
    }

    /**
     * Only displayed items are searched, so an ad that was loaded but not shown returns null.
     */
    public final PreinstallAdWrapper findAdByPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            for (int i = 0; i < this.displayItems.size(); i++) {
                ShortcutInfo itemInfo = this.displayItems.get(i);
                if (packageName.equals(itemInfo.getPackageName())) {
                    return this.adsByPackage.get(itemInfo.getPackageName());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Load preinstall ads fail", e);
        }
        return null;
    }

    /**
     * Returns the displayed ad for the package and drops its mapping. A shortcut with that package
     * is also removed from shortcuts. Screen removal is posted to the UI thread only when a
     * displayed ad was found, because click handling calls this from a background thread.
     */
    public final PreinstallAdWrapper removeAdByPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            ShortcutInfo itemInfo = null;
            PreinstallAdWrapper preinstallAdWrapper = null;
            for (int i = 0; i < this.displayItems.size(); i++) {
                itemInfo = this.displayItems.get(i);
                if (packageName.equals(itemInfo.getPackageName())) {
                    preinstallAdWrapper = this.adsByPackage.remove(itemInfo.getPackageName());
                    this.shortcuts.remove(preinstallAdWrapper);
                    break;
                }
            }
            // Stops right after the removal, since continuing to iterate a modified list would
            // throw ConcurrentModificationException.
            for (ShortcutInfo itemInfo2 : this.shortcuts) {
                if (packageName.equals(itemInfo2.getPackageName())) {
                    this.shortcuts.remove(itemInfo2);
                    break;
                }
            }
            final ShortcutInfo itemInfo3 = itemInfo;
            if (preinstallAdWrapper != null) {
                launcher.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        PreinstallFolderAdapter.this.removeShortcut(itemInfo3);
                    }
                });
            }
            return preinstallAdWrapper;
        } catch (Exception e) {
            Log.e(TAG, "remove preinstall ads fail", e);
            return null;
        }
    }

    private void removeShortcut(ShortcutInfo itemInfo) {
        this.displayItems.remove(itemInfo);
        notifyContentChanged();
    }
}
