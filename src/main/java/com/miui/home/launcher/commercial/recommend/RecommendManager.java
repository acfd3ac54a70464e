/*
 * Holds one folder's app recommendations. It decides when to ask for ad data, turns the returned
 * AdItem list into RecommendItem entries, and has the folder's RecommendAdapter redraw. A request
 * runs requestRecommendData, then the subclass's onFolderChanged, and the result comes back
 * through onDataLoaded. The conversion in loadTask runs at once, or, while the RefreshQueue is
 * busy, later in flush. The on/off switch comes from a per-folder preference when one is stored,
 * otherwise from RecommendSwitchManager. A static list of placeholder items is shared by every
 * instance.
 */
package com.miui.home.launcher.commercial.recommend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.miui.home.R;
import com.miui.home.launcher.FolderInfo;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.commercial.CommercialReporter;
import com.miui.home.launcher.commercial.CommercialUtils;
import com.miui.home.launcher.commercial.RecommendItem;
import com.miui.home.launcher.commercial.config.RecommendSwitchManager;
import com.miui.home.launcher.commercial.recommend.ad.AdDataSource;
import com.miui.home.launcher.commercial.recommend.model.AdItem;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils3;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class RecommendManager {
    private static ArrayList<RecommendItem> placeholders = new ArrayList<>();
    /**
     * True from requestRecommendData until onDataLoaded, which keeps shouldRequest from starting a
     * second request meanwhile.
     */
    private boolean requested;
    /**
     * Starts at zero, so the cache counts as expired until the first non-empty result sets it.
     */
    private long expireAt;
    protected long lastRequestTime;
    protected Context context = MainApplication.getInstance();
    public ArrayList<RecommendItem> recommendItems = new ArrayList<>();
    public boolean noData = false;
    protected FolderInfo folder;
    RefreshQueue controller = new RefreshQueue();

    private RecommendAdapter requestor = null;
    /**
     * Null until the first non-empty result reaches onDataLoaded. Afterwards it is the source for
     * lookups, sorting and removal.
     */
    private List<AdItem> recommendList;

    private Runnable loadTask = new Runnable() {
        @Override
        public final void run() {
            // Old items are recycled before the list is rebuilt. Entries that are null or have an
            // empty package name are skipped. Each intent gets a fixed class name, since only the
            // package identifies the app.
            refreshItems();
            recommendItems.clear();
            for (AdItem recommendItem : recommendList) {
                RecommendItem item = null;
                if (recommendItem != null && !TextUtils.isEmpty(recommendItem.packageName)) {
                    item = new RecommendItem();
                    item.setTitle(recommendItem.title, MainApplication.getInstance());
                    item.iconUrl = recommendItem.iconUrl;
                    item.setPackageName(recommendItem.packageName);
                    item.adItem = recommendItem;

                    Intent intent2 = new Intent();
                    intent2.setComponent(new ComponentName(recommendItem.packageName, "invalidClassName"));
                    item.intent = intent2;
                    item.container = folder.id;
                    item.iconStyle = LauncherConfig.getIconStyle();
                }
                if (item != null) {
                    addItem(item);
                }
            }
            // Binds the rebuilt items and then resets the adapter so the views redraw.
            onDataReady();
        }
    };


    protected RecommendManager(FolderInfo folderInfo) {
        this.folder = folderInfo;
    }

    public static RecommendManager create(FolderInfo paramFolderInfo) {
        return new AdDataSource(paramFolderInfo);
    }

    private boolean shouldRequest() {
        // A request is made only when recommendations are enabled, none is in flight, and either
        // the cache has expired or there are fewer than four items. For example, three items with
        // a fresh cache still trigger a request.
        if (isRecommendEnabled() && !requested && (isCacheExpired() ||
                recommendItems.size() < 4)) {
            new StringBuilder("request, because ").append(isCacheExpired() ? "cached data expired" : "recommend data too few");
            return true;
        }
        return false;
    }

    public final boolean isRecommendEnabled() {
        // Setting noData after an empty result turns this off, which in turn stops shouldRequest.
        return isSwitchOn() && !noData;
    }

    private boolean isCacheExpired() {
        return System.currentTimeMillis() > expireAt;
    }

    public final RecommendAdapter getRequestor() {
        if (requestor == null) {
            requestor = new RecommendAdapter(context, this);
        }
        return requestor;
    }

    public final void refreshView() {
        RecommendAdapter request = getRequestor();
        request.reset();
    }

    final void refreshItems() {
        for (RecommendItem recommendItem : this.recommendItems) {
            recommendItem.recycle();
        }
    }

    protected final void loadData() {
        if (shouldRequest()) {
            try {
                // A failing request is printed and swallowed here, unlike in update, where it
                // propagates.
                requestRecommendData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getRequestor().reset();
        }
    }

    public final void startLoad() {
        loadData();
    }

    public final void update() {
        if (shouldRequest()) {
            requestRecommendData();
        } else {
            // No request is due. If one is already in flight, only the notice is shown. Otherwise
            // the existing items are rebound.
            if (requested) {
                showNotice();
            } else {
                onDataReady();
            }
        }
    }

    private void onDataReady() {
        bindAll();
        RecommendAdapter recommendAdapter = getRequestor();
        recommendAdapter.reset();
    }

    private void bindAll() {
        // Only the selected folder binds its items.
        if (this.folder.isSelected) {
            for (final RecommendItem recommendItem : this.recommendItems) {
                bindItem(recommendItem);
            }
        }
    }

    public final void onDataLoaded(List<AdItem> list) {
        requested = false;
        // Empty result: if the subclass still reports no data, the adapter is reset through the
        // queue. Otherwise noData is set and a launcher refresh runs 1200 ms later.
        if (list == null || list.isEmpty()) {
            if (hasNoData()) {
                controller.runOrQueue(this::retryRequest);
            } else {
                noData = true;
                Launcher launcher = MainApplication.getLauncher();
                if (launcher != null) {
                    LauncherUtils3.postDelayed(new LauncherRefreshTask(launcher), 1200);
                }
            }
        } else {
            // Results stay fresh for three hours, 10,800,000 ms. They are loaded only while a
            // launcher exists.
            this.expireAt = System.currentTimeMillis() + 3 * 60 * 60 * 1000;
            if (MainApplication.getLauncher() != null && list != null && list.size() > 0) {
                this.recommendList = list;
                this.controller.runOrQueue(this.loadTask);
            }
        }
    }

    public final void setQueueEnabled(boolean enabled) {
        // Passing false drops queued tasks. Passing true changes nothing.
        this.controller.cancelPending(enabled);
    }

    public abstract void bindView(AdItem item, View view);

    public abstract boolean hasNoData();

    public abstract void onFolderChanged(FolderInfo folderInfo);

    public abstract void bindItem(RecommendItem recommendItem);

    public final AdItem findRecommendData(ItemInfo itemInfo) {
        // Matches by package name and returns the first AdItem found.
        for (AdItem adItem : this.recommendList) {
            if (TextUtils.equals(itemInfo.getPackageName(), adItem.packageName)) {
                return adItem;
            }
        }
        return null;
    }

    public final void requestRecommendData() {
        // The notice is shown and the adapter's items reset before the subclass is asked for data.
        showNotice();
        requested = true;
        onFolderChanged(this.folder);
    }

    public final void addItem(RecommendItem recommendItem) {
        // Duplicates are decided by RecommendItem.equals, so an equal item is not added twice.
        if (!this.recommendItems.contains(recommendItem)) {
            this.recommendItems.add(recommendItem);
        }
    }

    public static boolean containsPlaceholder(final RecommendItem recommendItem) {
        if (placeholders == null) {
            return false;
        }
        return placeholders.contains(recommendItem);
    }

    public abstract void clearItems();

    public final void removeItem(final RecommendItem recommendItem) {
        // Removes the item from this manager, from the adapter, and every AdItem with the same
        // package. Then the subclass clears its own items.
        recommendItems.remove(recommendItem);
        if (requestor != null) {
            requestor.removeItem(recommendItem);
        }
        if (recommendList != null) {
            Iterator<AdItem> iterator = recommendList.iterator();
            while (iterator.hasNext()) {
                AdItem next = iterator.next();
                if (TextUtils.equals(next.packageName, recommendItem.getPackageName())) {
                    iterator.remove();
                }
            }
        }
        clearItems();
    }

    public static void fillPlaceholders() {
        // The list is always emptied. Four fresh placeholders are added only when a launcher
        // exists, otherwise it stays empty.
        placeholders.clear();
        if (MainApplication.getLauncher() != null) {
            for (int i = 0; i < 4; ++i) {
                placeholders.add(new RecommendItem());
            }
        }
    }

    public static void clearPlaceholders() {
        placeholders.clear();
    }

    public static ArrayList<RecommendItem> getPlaceholders() {
        return placeholders;
    }

    private void showNotice() {
        Launcher launcher = MainApplication.getLauncher();
        if (launcher == null) {
            return;
        }
        // Needs a live launcher, whose recommend title shows the notice while the adapter's items
        // are reset.
        launcher.folderCling.getRecommendScreen().getRecommendTitle().setText(R.string.recommend_apps_notice);
        RecommendAdapter recommendAdapter = this.getRequestor();
        recommendAdapter.resetItems();
    }

    public final ArrayList<RecommendItem> getSortedItems() {
        // Returns the manager's own list, not a copy, after handing it to sortByKey keyed by
        // package name.
        CommercialUtils.sortByKey(this.recommendItems, new CommercialUtils.KeyProvider() {
            @Override
            public final String getKey(Object o) {
                return ((RecommendItem) o).getPackageName();
            }
        });
        return this.recommendItems;
    }

    public final List<AdItem> getSortedData() {
        CommercialUtils.sortByKey(this.recommendList, new CommercialUtils.KeyProvider() {
            @Override
            public final String getKey(Object o) {
                return ((AdItem) o).packageName;
            }
        });
        return this.recommendList;
    }

    public final boolean isEnabled() {
        // A stored preference wins. Its default of false is never used, because the key exists.
        // Without the key, RecommendSwitchManager's default for this folder decides.
        if (this.hasPrefKey()) {
            return DefaultPrefManager.sInstance.getBoolean(getPrefKey(), false);
        }
        return this.isAllowedByDefault();
    }

    private boolean isAllowedByDefault() {
        return RecommendSwitchManager.Holder.getInstance().isDefaultOn(this.folder);
    }

    private boolean isSwitchOn() {
        // Same stored preference as isEnabled, but without the key it falls back to isSwitchOn
        // instead of isDefaultOn.
        if (this.hasPrefKey()) {
            return DefaultPrefManager.sInstance.getBoolean(getPrefKey(), false);
        }
        return RecommendSwitchManager.Holder.getInstance().isSwitchOn(this.folder);
    }

    public final String getPrefKey() {
        // Folder id 12 gives "key_enable_recommend_apps_view_12".
        return "key_enable_recommend_apps_view_" + this.folder.id;
    }

    private boolean hasPrefKey() {
        return DefaultPrefManager.sInstance.containKey(getPrefKey());
    }

    public final void setEnabled(boolean enabled) {
        // On a real change, turning it on starts a request and the folder is told either way. The
        // value is always written, so later checks read the preference.
        if (enabled != this.isEnabled()) {
            if (enabled) {
                this.requestRecommendData();
            }
            this.folder.notifyAdapterRecommend(enabled);
        }
        DefaultPrefManager.sInstance.putBoolean(this.getPrefKey(), enabled);
    }

    private void retryRequest() {
        RecommendAdapter recommendAdapter = this.getRequestor();
        recommendAdapter.reset();
    }

    /**
     * Holds the launcher weakly, so the delayed refresh does not keep it alive. If it has been
     * collected, the task does nothing.
     */
    static final class LauncherRefreshTask implements Runnable {
        private WeakReference<Launcher> launcherRef;

        LauncherRefreshTask(Launcher launcher) {
            launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final void run() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.folderCling.refreshRecommendView(true);
            }
        }
    }

    /**
     * While busy is true, tasks wait in pending. flush clears busy, runs the queued tasks in order
     * and then reports the folder. Once busy is false, tasks run immediately.
     */
    public final class RefreshQueue {
        private List<Runnable> pending = new ArrayList<>();
        boolean busy = false;

        public final void runOrQueue(Runnable task) {
            if (busy) {
                pending.add(task);
                return;
            }
            task.run();
        }

        public final void cancelPending(boolean enabled) {
            if (!enabled) {
                pending.clear();
            }
        }

        public final void flush() {
            busy = false;
            while (!pending.isEmpty()) {
                pending.remove(0).run();
            }
            CommercialReporter.report(folder);
        }

        public final void showNoDataToast() {
            // Clears busy without running the pending tasks. The toast appears only when the last
            // result was empty.
            busy = false;
            if (noData) {
                Toast.makeText(context, R.string.recommend_apps_no_data_toast, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
