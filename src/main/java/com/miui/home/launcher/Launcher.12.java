package com.miui.home.launcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.PowerManager;
import android.os.UserHandle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.IFsGestureService;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.miui.home.launcher.ExcludedActivity;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.PredictiveAppProvider;
import com.miui.home.launcher.allapps.SearchBarController;
import com.miui.home.launcher.allapps.hideapps.HideAppsContentContainerView;
import com.miui.home.launcher.listener.Marker;
import com.miui.home.launcher.commercial.RecommendItem;
import com.miui.home.launcher.commercial.recommend.RecommendManager;
import com.miui.home.launcher.commercial.recommend.model.AdItem;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.search.SearchAdView;
import com.miui.home.launcher.search.ads.SearchAdController;
import com.miui.home.launcher.defaultguide.ViewHost;
import com.miui.home.launcher.util.ActivityQueryUtils;
import com.miui.home.launcher.util.CallbackHolder;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.DefaultCallbackHolder;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.LauncherUtils;
import com.miui.home.launcher.util.ShortcutDbUtils;
import com.miui.home.launcher.util.system.AppWidgetBinder;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.launcher.utils.ActivityUtilsCompat;
import io.reactivex.functions.Consumer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class Launcher extends AppCompatActivity
        implements android.arch.lifecycle.f, View.OnClickListener, View.OnLongClickListener,
                   DragController.DragStateListener, ItemIcon.Callback, ExcludedActivity, FolderHelper.PendingLoad,
                   ThemeUtils.ThemeAware, ViewHost, ActivityUtilsCompat.AppTransAnimCallback {
    private static boolean pendingResumeOnFocus;
    ForceTouchLayer forceTouchLayer;
    ShortcutInfo dragItem;
    boolean isDragging;
    public AllAppsContainerView allAppsContainer;
    private TransitionEffectThumbnailView transitionEffectThumbnail;
    private AppWidgetManager appWidgetManager;
    private boolean keepFolderOpen;
    private Animation animation;
    private BroadcastReceiver receiver;
    private BroadcastReceiver extraReceiver;
    public DragLayer dragLayer;
    LinearLayout bottomBar;
    private IFsGestureService fsGestureService;
    public DragController dragController;
    public Workspace workspace;
    WorkspaceThumbnailView workspaceThumbnail;
    DefaultScreenPreviewView defaultScreenPreview;
    public FolderCling folderCling;
    public HotSeats hotSeats;
    DropTargetBar dropTargetBar;
    public WidgetThumbnailContainerView widgetThumbnailContainer;
    FolderHelper dbHelper;
    public IconLoader iconLoader;
    public ProfileLayout deviceProfile;
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    private boolean isStarted = false;
    boolean paused = false;
    public ArrayList<ItemInfo> boundItems = new ArrayList<>();
    private HashSet<ShortcutInfo> allItems = new HashSet<>();
    public ArrayList<AppInfo> allApps = new ArrayList<>();
    private HashMap<Long, FolderInfo> folderInfoMap = new HashMap<>();
    private CallbackHolder callbackHolder = new DefaultCallbackHolder();
    private boolean initialized = false;
    private final HashMap<ComponentKey, AppInfo> appsByComponent = new HashMap<>();
    Handler handler = new Handler();
    private boolean hasWindowFocus = false;
    HashMap<ShortcutInfo, CellContainer> bindingMap = new LinkedHashMap<>();
    Runnable closeFolderRunnable = new Runnable() {
        @Override
        public final void run() {
            // Checked at run time, since the folder may have closed after this was posted.
            if (Launcher.this.isFolderOpen()) {
                Launcher.this.closeFolder(true);
            }
        }
    };
    Runnable scaleResetRunnable = new Runnable() {
        @Override
        public final void run() {
            // Assumes the folder cling has at least one child.
            View childAt = Launcher.this.folderCling.getChildAt(0);
            Launcher.this.setViewScale(childAt, 1.0F, 1.0F);
            Launcher.this.setViewScale(Launcher.this.forceTouchLayer, 1.0F, 1.0F);
        }
    };

    static final class FsGestureCallback extends IFsGestureCallback.Stub {
        private final WeakReference<Launcher> launcherRef;

        /**
         * Holds the activity weakly so the binder stub, which the remote service may keep, does
         * not keep the activity alive. Every call is ignored once it is collected.
         */
        FsGestureCallback(Launcher launcher) {
            this.launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final void onFsGestureProgress(float gestureProgress, float deltaDistance, int startX, int startY, int endX, int endY, boolean isLeftEdgeFromFullscreen) {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                // Binder calls arrive on a binder thread, so progress is posted to the activity's
                // handler. The start coordinates are not passed on.
                launcher.handler.post(() -> launcher.onFsGestureProgress(gestureProgress, deltaDistance, endX, endY, isLeftEdgeFromFullscreen));
            }
        }

        @Override
        public final TransitionAnimationSpec getTransitionSpec(String pendingIntentId, int gestureType) {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                // Runs on the calling binder thread and blocks the caller until a spec is
                // returned. Null is returned once the activity is gone.
                return launcher.getTransitionAnimationSpec(pendingIntentId, gestureType);
            }
            return null;
        }

        @Override
        public final void onGestureStart() {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                launcher.onFsGestureStart();
            }
        }

        @Override
        public final void onAnimationEnd() {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                launcher.notifyMiuiAnimationEnd();
            }
        }
    }

    final class ViewResetConsumer extends ViewConsumer {
        private ViewResetConsumer() {
            super();
        }

        @Override
        public final void accept(View view) {
            if (view != null) {
                view.animate().cancel();
                view.setAlpha(1.0F);
                // Translation is reset only for Marker views. Others keep their offset.
                if (view instanceof Marker) {
                    view.setTranslationY(0.0F);
                    view.setTranslationX(0.0F);
                }
                view.setScaleX(1.0F);
                view.setScaleY(1.0F);
                view.invalidate();
            }
        }
    }

    abstract class ViewConsumer implements Consumer<View> {
        private ViewConsumer() {
        }
    }

    final class TransientSafeAlphaConsumer extends AlphaHideConsumer {
        private TransientSafeAlphaConsumer() {
            super();
        }

        @Override
        public final void accept(Object obj) {
            hideView((View) obj);
        }

        @Override
        public final void hideView(View view) {
            // Views with transient state, such as a running animation, are left visible.
            if (view != null && !view.hasTransientState()) {
                super.hideView(view);
            }
        }
    }

    class AlphaHideConsumer implements Consumer {
        private AlphaHideConsumer() {
        }

        @Override
        public void accept(Object o) {
            hideView((View) o);
        }

        public void hideView(View view) {
            if (view != null) {
                view.setAlpha(0.0F);
            }
        }
    }

    final class ContentChangeObserver extends ContentObserver {
        public ContentChangeObserver() {
            // Handler() binds to the looper of the constructing thread, so this must be built on a
            // thread with a looper.
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            Launcher.this.onContentChange();
        }
    }

    static final class ItemPosition {
        public String name;
        /**
         * -1 marks a cell that has not been set.
         */
        public int cellX = -1;
        public int cellIndex = -1;

        private ItemPosition() {
        }
    }

    public interface ShortcutIndexProvider {
        int getIconIndex(ShortcutIcon shortcutIcon);
    }

    static final class EaseOutBackInterpolator implements Interpolator {
        static final EaseOutBackInterpolator INSTANCE = new EaseOutBackInterpolator();
        private float tension = 1.70158F;

        public EaseOutBackInterpolator() {
        }

        @Override
        public final float getInterpolation(float t) {
            float tension = this.tension;
            float shifted = t - 1.0F;
            // The curve starts at 0, ends at 1 and overshoots 1 in between. With tension 1.70158
            // and t = 0.5, shifted is -0.5, so 0.25 × (2.70158 × -0.5 + 1.70158) + 1 ≈ 1.088.
            return shifted * shifted * ((tension + 1.0F) * shifted + tension) + 1.0F;
        }
    }

    private static boolean isSamePosition(ItemInfo itemInfo1, ItemInfo itemInfo2) {
        // Compares container, screen and cell only. Spans are not compared.
        return itemInfo1.container == itemInfo2.container && itemInfo1.screenId == itemInfo2.screenId
                && itemInfo1.cellX == itemInfo2.cellX && itemInfo1.cellY == itemInfo2.cellY;
    }

    private boolean hasLauncherItem(ComponentName componentName, UserHandle userHandle) {
        // Returns false for null or empty input and for any failure of the query. It returns true
        // only when this exact component is a launcher activity of its package for that user.
        if (componentName == null || TextUtils.isEmpty(componentName.getPackageName()) || userHandle == null) {
            return false;
        }
        try {
            List<ComponentAndUser> list;
            list = ActivityQueryUtils.queryLauncherActivities(this, componentName.getPackageName(), userHandle);
            if (list.size() == 0) {
                return false;
            }
            for (ComponentAndUser componentAndUser : list) {
                if (componentAndUser.componentName.equals(componentName)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Log.i("Launcher", "error in check launcher item");
            return false;
        }
    }

    @Override
    public final void bindAppsChanged(ArrayList<PackageChanges.RemovedPackage> removedPackages, ArrayList<AppInfo> appsAddedLater, ArrayList<ShortcutInfo> addedShortcuts, Intent intent) {
        Log.d("Launcher", "bindAppsChanged removedPackages:" + removedPackages.toString());
        Log.d("Launcher", "bindAppsChanged appsAddedLater:" + appsAddedLater.toString());
        Log.d("Launcher", "bindAppsChanged addedShortcuts:" + addedShortcuts.toString());
        // The whole update holds the database lock. The drag is cancelled first so no drag keeps a
        // view of an item removed below.
        synchronized (dbHelper.lock) {
            dragController.cancelDrag();
            clearSelection();
            CellLayout currentCellLayout = workspace.getCurrentCellLayout();
            if (currentCellLayout != null) {
                currentCellLayout.resetDragState();
            }
            // Removed apps are collected from a snapshot of the map before removeAppsFromMap runs,
            // because afterwards they could no longer be found.
            ArrayList<AppInfo> arrayList = new ArrayList<>();
            Iterator<PackageChanges.RemovedPackage> it = removedPackages.iterator();
            while (it.hasNext()) {
                PackageChanges.RemovedPackage next = it.next();
                List<AppInfo> appsList = getAppsList();
                for (int i = 0; i < appsList.size(); i++) {
                    AppInfo appInfo = appsList.get(i);
                    if (appInfo.getPackageName().equals(next.packageName) && appInfo.getUser().equals(next.user)) {
                        arrayList.add(appInfo);
                    }
                }
            }
            removeAppsFromMap(arrayList);
            putAppsToMap(appsAddedLater, false);
            // Added items are put in their default state while they are bound, then cleared once
            // binding is done. This order must hold around the two update calls.
            updateItemStates(appsAddedLater, true);
            updateItemStates(addedShortcuts, true);
            // intent must be non-null here, because updateAppsForPackageChange reads its action
            // without a check.
            updateAppsForPackageChange(arrayList, appsAddedLater, intent);
            bindShortcutsChanged(removedPackages, addedShortcuts, intent);
            updateItemStates(appsAddedLater, false);
            updateItemStates(addedShortcuts, false);
            AppDataStorage.INSTANCE.onAppsChanged(removedPackages);
        }
    }

    public final ArrayList<AppInfo> getAppsList() {
        ArrayList<AppInfo> arrayList;
        // Returns a copy, so callers can iterate it while the map changes.
        synchronized (this.appsByComponent) {
            arrayList = new ArrayList<>(this.appsByComponent.values());
        }
        return arrayList;
    }

    public final AppInfo getAppInfo(ComponentKey componentKey) {
        AppInfo appInfo;
        synchronized (this.appsByComponent) {
            appInfo = this.appsByComponent.get(componentKey);
        }
        return appInfo;
    }

    private void removeAppsFromMap(ArrayList<AppInfo> apps) {
        synchronized (this.appsByComponent) {
            for (int i = 0; i < apps.size(); i++) {
                AppInfo app = apps.get(i);
                this.appsByComponent.remove(app.getComponentKey());
            }
        }
    }

    private void putAppsToMap(ArrayList<AppInfo> apps, boolean forceAdd) {
        synchronized (this.appsByComponent) {
            // When true, the map is emptied first, so the given apps replace all entries.
            if (forceAdd) {
                this.appsByComponent.clear();
            }
            for (AppInfo app : apps) {
                // Only item types 0 and 11 are indexed by component.
                if (app.itemType == 0 || app.itemType == 11) {
                    this.appsByComponent.put(app.getComponentKey(), app);
                }
            }
        }
    }

    @Override
    public final void bindShortcutsChanged(ArrayList<PackageChanges.RemovedPackage> removedPackages, ArrayList<ShortcutInfo> addedShortcuts, Intent intent) {
        int i;
        boolean packageAdded;
        // A null intent is allowed here and counts as not being a package add.
        if (intent != null && "android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
            for (i = 0; i < addedShortcuts.size(); i++) {
                addedShortcuts.get(i).status = 4;
            }
            packageAdded = true;
        } else {
            packageAdded = false;
        }
        synchronized (this.allItems) {
            ArrayList<ShortcutInfo> newArrayList = new ArrayList<>(this.allItems);
            // With no items, this returns before widgets are pruned and before the added shortcuts
            // are bound.
            if (newArrayList.isEmpty()) {
                return;
            }
            // Iterates a snapshot taken under the lock, so removals done by removeShortcutIcon
            // cannot disturb this loop.
            for (i = newArrayList.size() - 1; i >= 0; i--) {
                ShortcutInfo shortcut = newArrayList.get(i);
                for (PackageChanges.RemovedPackage next : removedPackages) {
                    boolean remove;
                    if (next.packageName.equals(shortcut.getPackageName()) && next.user.equals(shortcut.getUser())) {
                        if (shortcut.itemType != 0 && !next.replacing) {
                            FolderHelper.unbindItem(this, shortcut);
                        }
                        // A removable shortcut whose package is being replaced is kept.
                        // Non-removable shortcuts, and anything whose package is really removed,
                        // lose their icon.
                        if (!shortcut.isRemovable() || !next.replacing) {
                            remove = true;
                        } else {
                            remove = false;
                        }
                    } else {
                        remove = false;
                    }
                    if (!remove) {
                        continue;
                    }
                    LauncherUtils.onPackageRemoved(next.packageName);
                    Log.i("Launcher", "remove icon when bind apps removed: " + next.packageName);
                    // The icon is removed, but its row stays in the database for STK packages,
                    // kept packages, and components that still resolve as launcher activities for
                    // that user.
                    boolean deleteFromDB = !shortcut.needsRestore && !next.keepShortcuts;
                    String packageName = shortcut.getPackageName();
                    if (ShortcutDbUtils.isStkPackage(packageName) || LauncherStateHelper.isKeptPackage(this, packageName)
                            || shortcut.intent != null && hasLauncherItem(shortcut.intent.getComponent(), shortcut.getUser())) {
                        deleteFromDB = false;
                    }
                    removeShortcutIcon(shortcut, addedShortcuts, deleteFromDB, packageAdded);
                    // Each shortcut is removed at most once, by the first removed package that
                    // matches it.
                    break;
                }
            }
            // Widgets are dropped only for packages that are really removed, not replaced.
            HashSet<String> hashSet = new HashSet<>();
            for (i = 0; i < removedPackages.size(); i++) {
                if (!removedPackages.get(i).replacing) {
                    hashSet.add(removedPackages.get(i).packageName);
                }
            }
            removeWidgetsForPackages(hashSet);
        }
        bindAddedShortcuts(addedShortcuts);
    }

    @Override
    public final void updateShortcutsDisabledState(boolean available) {
        synchronized (this.allItems) {
            ArrayList<ShortcutInfo> newArrayList = new ArrayList<>(this.allItems);
            LauncherAppsCompat instance = LauncherAppsCompat.getInstance(this);
            if (newArrayList.isEmpty()) {
                return;
            }
            for (ShortcutInfo shortcut : newArrayList) {
                if (shortcut.isAppItem()) {
                    ApplicationInfo applicationInfo = instance.getApplicationInfo(shortcut.getPackageName(), 1073741824, shortcut.getUser());
                    if (applicationInfo != null) {
                        // disabled while the app is suspended or shortcuts are unavailable
                        boolean disabled;
                        // 0x40000000 is ApplicationInfo.FLAG_SUSPENDED.
                        if ((applicationInfo.flags & 0x40000000) == 0 && available) {
                            disabled = false;
                        } else {
                            disabled = true;
                        }
                        // The flag is written and persisted only when it changes, so unchanged
                        // items cost no storage write.
                        if (shortcut.isDisabledFlagSet() != disabled) {
                            if (disabled) {
                                shortcut.flags |= 1;
                            } else {
                                shortcut.flags &= ~1;
                            }
                            shortcut.persistFlags();
                        }
                    }
                }
            }
        }
    }

    public final void removeWidgetsForPackages(HashSet<String> packageNames) {
        if (!packageNames.isEmpty()) {
            Iterator<ItemInfo> it = this.boundItems.iterator();
            while (it.hasNext()) {
                ItemInfo next = it.next();
                if (next instanceof AppWidgetItem) {
                    AppWidgetItem appWidgetItem = (AppWidgetItem) next;
                    // A widget without a host view is removed whatever its package. An empty
                    // package set removes nothing, not even those widgets.
                    if (appWidgetItem.hostView == null || packageNames.contains(appWidgetItem.hostView.getAppWidgetInfo().provider.getPackageName())) {
                        FolderHelper.unbindItem(this, appWidgetItem);
                        it.remove();
                        this.workspace.removeWidgetView(appWidgetItem);
                    }
                }
            }
        }
    }

    private void updateAppsForPackageChange(ArrayList<AppInfo> appsRemoved, ArrayList<AppInfo> appsAddedLater, Intent intent) {
        for (AppInfo next : appsRemoved) {
            // Iterates a copy so entries can be removed from allApps inside the loop.
            for (AppInfo next2 : new ArrayList<>(this.allApps)) {
                if (next.getPackageName().equals(next2.getPackageName()) && next.getUser().equals(next2.getUser())) {
                    this.allApps.remove(next2);
                }
            }
            PredictiveAppProvider.getInstance().removeClickedApp(next.getComponentKey());
        }
        if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
            for (int i = 0; i < appsAddedLater.size(); i++) {
                AppInfo appInfo = appsAddedLater.get(i);
                appInfo.status = 4;
                appInfo.loadIcon(getApplicationContext(), iconLoader, appInfo.forceReload);
                this.allApps.add(appInfo);
                ComponentKey componentKey = new ComponentKey(appInfo.componentName, appInfo.getUser());
                AppDataStorage.INSTANCE.updateValue(componentKey, "app_new_installation", Boolean.TRUE);
                // Commits to disk once per added app.
                AppDataStorage.INSTANCE.commitToDisk(true);
                removeRecommendsForPackage(appInfo.getPackageName());
                PredictiveAppProvider instance = PredictiveAppProvider.getInstance();
                // Keeps at most two recently clicked apps, newest first. For example, [A, B] plus
                // a new C becomes [C, A].
                if (instance.clickedApps.size() < 2) {
                    instance.clickedApps.addFirst(componentKey);
                } else {
                    instance.clickedApps.removeLast();
                    instance.clickedApps.addFirst(componentKey);
                }
                AppDataStorage.INSTANCE.updateValue(componentKey, "click_count_from_drawer", 0L);
            }
        }
        AllAppsContainerView view = this.allAppsContainer;
        if (HideAppsUtils.isHideAppsSupported()) {
            HideAppsContentContainerView contentView = view.hideAppsContainer.contentView;
            contentView.appsAdapter.removeApps(appsRemoved);
            contentView.searchAdapter.removeApps(appsRemoved);
        }
        view.onAppsRemoved(appsRemoved, intent);
        // Added apps are inserted after removed ones are taken out of the container.
        this.allAppsContainer.addApps((List) appsAddedLater);
    }

    @Override
    public final void updatePaiWidgets(String pkgName) {
        boolean reload = false;
        // Only runs while the preference flag is set and at least one restored widget is bound.
        // When none is restored, the flag is turned off so later calls stop early.
        if (DefaultPrefManager.sInstance.getPaiWidgetLoading()) {
            Iterator<ItemInfo> it = this.boundItems.iterator();
            while (it.hasNext()) {
                ItemInfo item = it.next();
                if (item instanceof AppWidgetItem && ((AppWidgetItem) item).isRestored()) {
                    reload = true;
                    break;
                }
            }
            if (!reload) {
                Log.i("Launcher", "no restore widget. Set it load pai false.");
                DefaultPrefManager.sInstance.setPaiWidgetLoading(false);
            }
        }
        if (!reload) {
            Log.i("Launcher", "no need to pai. return!");
            return;
        }
        ArrayList<AppWidgetItem> widgetInfoList = new ArrayList<>();
        for (ItemInfo itemInfo : this.boundItems) {
            if (itemInfo instanceof AppWidgetItem) {
                AppWidgetItem appWidgetInfo = (AppWidgetItem) itemInfo;
                // contains() keeps each widget at most once in the list.
                if (pkgName.equals(appWidgetInfo.provider.getPackageName()) && appWidgetInfo.isRestored() && !widgetInfoList.contains(appWidgetInfo)) {
                    widgetInfoList.add(appWidgetInfo);
                }
            }
        }
        if (widgetInfoList.isEmpty()) {
            Log.i("Launcher", "widgetInfoList is empty..  return !!");
            return;
        }
        List<AppWidgetProviderInfo> allWidgetInfo = this.appWidgetManager.getInstalledProviders();
        for (AppWidgetItem appWidgetInfo2 : widgetInfoList) {
            // Each widget is unbound and removed before its provider is looked up. If the provider
            // is not installed or the bind fails, the widget stays removed.
            FolderHelper.unbindItem(this, appWidgetInfo2);
            this.boundItems.remove(appWidgetInfo2);
            this.workspace.removeWidgetView(appWidgetInfo2);
            for (AppWidgetProviderInfo providerInfo : allWidgetInfo) {
                if (providerInfo.provider.equals(appWidgetInfo2.provider)) {
                    Log.i("Launcher", "update pai widget. Info" + appWidgetInfo2.provider);
                    if (AppWidgetBinder.bindWidgetLegacy(this, appWidgetInfo2.appWidgetId, appWidgetInfo2.provider)) {
                        // The 8 bit of status is cleared only after a successful bind.
                        appWidgetInfo2.status &= ~8;
                        if (this.dbHelper != null) {
                            bindAppWidget(appWidgetInfo2);
                            this.dbHelper.updateWidget(this, appWidgetInfo2);
                        }
                    }
                    break;
                }
            }
        }
    }

    private static void updateItemStates(ArrayList<? extends ItemInfo> items, boolean cancel) {
        int size = items.size();
        int i = 0;
        while (i < size) {
            ItemInfo item = items.get(i);
            // Null entries are skipped. cancel selects the default state, otherwise the state is
            // cleared.
            if (item != null) {
                if (cancel) {
                    item.setState(item.getDefaultState());
                } else {
                    item.clearState();
                }
            }
            i++;
        }
    }

    @Override
    public final void onShortcutsUpdated(ArrayList<String> packageNames) {
        if (packageNames != null && packageNames.size() != 0) {
            synchronized (this.allItems) {
                ArrayList<ShortcutInfo> allItems = new ArrayList<>(this.allItems);
                if (allItems.isEmpty()) {
                    return;
                }
                ShortcutInfo itemInfo;
                ShortcutIcon icon;
                for (int i = allItems.size() - 1; i >= 0; i--) {
                    itemInfo = allItems.get(i);
                    // Only item types 0 and 11 are reloaded, the same types putAppsToMap keeps.
                    if (packageNames.contains(itemInfo.getPackageName()) && (itemInfo.itemType == 0 || itemInfo.itemType == 11)) {
                        itemInfo.reloadIcon();
                        icon = itemInfo.getIcon();
                        if (icon != null) {
                            // Re-attaching lets the icon view pick up the reloaded image.
                            icon.attachTo(this, itemInfo);
                        }
                    }
                }
            }
        }
    }

    public final void removeShortcuts(ArrayList<ShortcutInfo> shortcuts) {
        // Order is drag cancel, folder contents, workspace cells, hotseat views, then the item
        // records, so no view is left pointing at a removed item.
        this.dragController.cancelDrag();
        for (ShortcutInfo itemInfo : shortcuts) {
            // A container above 0 means the item sits in a folder, matching isInFolder.
            if (itemInfo.container > 0L) {
                FolderInfo open = findFolderInfo(itemInfo);
                if (open != null) {
                    open.removeItemById(itemInfo.id);
                }
            }
        }
        Workspace workspace = this.workspace;
        for (ShortcutInfo itemInfo : shortcuts) {
            CellLayout cellLayout = workspace.getCellLayoutById(itemInfo.screenId);
            if (cellLayout != null) {
                cellLayout.removeChildById(itemInfo.id);
                workspace.itemRegistry.remove((ItemInfo) itemInfo);
            }
        }
        HotSeats hotSeats = this.hotSeats;
        for (ShortcutInfo itemInfo : shortcuts) {
            for (int j = hotSeats.getScreenCount() - 1; j >= 0; j--) {
                View view = hotSeats.getItemViewAt(j);
                ItemInfo tag = (ItemInfo) view.getTag();
                if (tag instanceof ShortcutInfo) {
                    if (tag.id == itemInfo.id) {
                        hotSeats.removeView(view);
                        break;
                    }
                } else if (tag instanceof FolderInfo && ((FolderInfo) tag).removeItemById(tag.id)) {
                    break;
                }
            }
        }
        for (ShortcutInfo itemInfo : shortcuts) {
            removeShortcutItem(itemInfo, false);
        }
    }

    public final void updateFolderBadge(FolderInfo folderInfo) {
        if (folderInfo != null) {
            FolderIcon folderIcon = getFolderIcon(folderInfo);
            if (folderIcon != null) {
                int unreadCount = 0;
                // Iterates a copy so the folder can change meanwhile. Disabled items are not
                // counted. A null or non-numeric count throws NumberFormatException and is
                // skipped. For example, "3", "x" and "2" give 5.
                for (ShortcutInfo itemInfo : new HashSet<>(folderInfo.items)) {
                    if (!itemInfo.isDisabled()) {
                        try {
                            unreadCount += Integer.parseInt(itemInfo.unreadCount);
                        } catch (NumberFormatException e) {
                        }
                    }
                }
                // A total of 0 clears the badge instead of showing "0".
                if (unreadCount == 0) {
                    folderIcon.setMessage(null, true);
                } else {
                    folderIcon.setMessage(String.valueOf(unreadCount), true);
                }
            }
        }
    }

    public static void performLayoutNow(View view) {
        if (view != null) {
            // 1073741824 is MeasureSpec.EXACTLY. The view is re-measured at its current size and
            // laid out at the origin at once, without waiting for the next layout pass.
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), 1073741824),
                    View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), 1073741824));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        this.hasWindowFocus = hasWindowFocus;
        // Nothing runs until the launcher is initialized.
        if (this.initialized) {
            // Runs only when focus is lost while the screen is not interactive.
            if (!(hasWindowFocus || ((PowerManager) MainApplication.getInstance().getSystemService("power")).isInteractive())) {
                if (!setBringToFront(false)) {
                    this.allAppsContainer.reset();
                }
                if (!this.isDragging && isFolderOpen() && !this.keepFolderOpen) {
                    closeFolder(false);
                }
                if (isInNormalState() && !isStateLocked()) {
                    setLauncherState(7, null);
                }
            }
            if (this.fsGestureService == null) {
                postBindFsGestureService();
            } else {
                postPendingStateUpdate();
                if (hasWindowFocus) {
                    // Removing first leaves only one pending scale reset, which runs 300 ms after
                    // the most recent focus gain.
                    this.handler.removeCallbacks(this.scaleResetRunnable);
                    this.handler.postDelayed(this.scaleResetRunnable, 300L);
                }
            }
            if (hasWindowFocus) {
                updateSceneOnResume();
            }
            if (forceTouchLayer.isActive() && !hasWindowFocus) {
                forceTouchLayer.hideMenu();
            }
            // pendingResumeOnFocus is static and cleared before use, so each pending resume runs
            // once.
            if (!LauncherUtils.isReady && this.isStarted && pendingResumeOnFocus) {
                pendingResumeOnFocus = false;
                runOnUiThread(() -> resumeOnFocus());
            }
        }
    }

    private void resumeOnFocus() {
        onResume();
    }

    public static boolean isInFolder(ShortcutInfo itemInfo) {
        return itemInfo.container > 0L;
    }

    public final FolderInfo getFolderById(long folderId) {
        return this.folderInfoMap.get(folderId);
    }

    private void removeRecommendsForPackage(String packageName) {
        for (FolderInfo folderInfo : this.folderInfoMap.values()) {
            RecommendManager recommendManager = folderInfo.recommendProvider;
            // Only the first matching recommendation in each folder is removed, and the break
            // avoids iterating a list that was just changed.
            for (RecommendItem recommendItem : recommendManager.recommendItems) {
                if (!TextUtils.isEmpty(recommendItem.getPackageName()) && recommendItem.getPackageName().equals(packageName)) {
                    recommendManager.removeItem(recommendItem);
                    break;
                }
            }
            folderInfo.commercialStrategy.removePackage(packageName);
        }
        if (this.allAppsContainer.getSearchBarController() != null) {
            SearchBarController searchBarController = this.allAppsContainer.getSearchBarController();
            if (searchBarController.adController != null) {
                SearchAdController adController = searchBarController.adController;
                for (AdItem adItem : adController.adItems) {
                    if (TextUtils.isEmpty(adItem.packageName) || !adItem.packageName.equals(packageName)) {
                        continue;
                    }
                    if (adController.adView != null) {
                        SearchAdView adView = adController.adView;
                        if (adView.items != null && adView.items.size() > 0 && adView.items.contains(adItem)) {
                            adView.items.remove(adItem);
                            adView.listener.onItemsChanged();
                        }
                    }
                    if (adController.adItems != null) {
                        // Drops every ad of this package, not only the first match, and releases
                        // each native ad's view registration before removing it.
                        Iterator<AdItem> it = adController.adItems.iterator();
                        while (it.hasNext()) {
                            AdItem item = it.next();
                            if (TextUtils.equals(item.packageName, adItem.packageName)) {
                                if (item.nativeAd != null) {
                                    item.nativeAd.unregisterView();
                                    item.nativeAd = null;
                                }
                                it.remove();
                            }
                        }
                    }
                    adController.refresh();
                    // The break is required because the loop below removes entries from adItems,
                    // and continuing the enclosing for-each after that would throw
                    // ConcurrentModificationException.
                    break;
                }
                // Listeners are notified whether or not an ad of the package was found.
                adController.listener.onAdsChanged();
            }
        }
    }

    public final void setIconPending(boolean pending, ShortcutInfo itemInfo) {
        if (itemInfo != null) {
            ViewGroup group = null;
            // Container -100 uses the workspace, -101 leaves group null and throws, and any other
            // container uses the open folder.
            if (itemInfo.container == -100L) {
                group = this.workspace;
            } else if (itemInfo.container != -101L) {
                group = this.folderCling.getFolder();
            }
            if (group == null) {
                throw new RuntimeException("can only check icon from workspace or folder");
            }
            if (pending) {
                ((HashMap) this.bindingMap).put(itemInfo, group);
            } else {
                this.bindingMap.remove(itemInfo);
            }
            this.dropTargetBar.updateItems(getSelectedItems());
            this.callbackHolder.notifyCallback();
        }
    }

    public final boolean isWidgetThumbnailVisible() {
        return this.widgetThumbnailContainer.getVisibility() == View.VISIBLE;
    }
}
