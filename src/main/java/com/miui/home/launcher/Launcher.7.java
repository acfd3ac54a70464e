package com.miui.home.launcher;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.google.gson.Gson;
import com.mi.launcher.analytics.Analytics;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsSearchController;
import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.allapps.hideapps.HideAppsContainerView;
import com.miui.home.launcher.allapps.hideapps.HideAppsContentContainerView;
import com.miui.home.launcher.anim.Translatable;
import com.miui.home.launcher.common.LauncherCallback;
import com.miui.home.launcher.config.FeatureFlags;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.defaultguide.DefaultLauncherPresenter;
import com.miui.home.launcher.defaultguide.contract.DefaultGuideContract;
import com.miui.home.launcher.defaultguide.contract.DefaultGuideView;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.lockwallpaper.mode.RequestInfo;
import com.miui.home.launcher.lockwallpaper.mode.ResultInfo;
import com.miui.home.launcher.pageindicators.PageIndicator;
import com.miui.home.launcher.upsidescene.SceneScreen;
import com.miui.home.launcher.util.PermissionUtils;
import com.miui.home.launcher.util.ShortcutStarter;
import com.miui.home.launcher.util.Utilities;
import com.miui.home.launcher.util.system.XSpaceUtils;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.launcher.utils.ActivityUtilsCompat;
import com.miui.launcher.utils.ContentProviderUtils;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.PortableUtilsInRom;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class Launcher extends android.support.v7.app.d implements android.arch.lifecycle.f, View.OnClickListener,
        View.OnLongClickListener, DragController.DragListener, ItemIcon.Listener, LauncherCallback,
        LauncherModel.Callbacks, WallpaperUtils.Listener, DefaultGuideView, ActivityUtilsCompat.AppTransAnimCallback {
    ForceTouchLayer forceTouchLayer;
    MinusOneScreenView minusOneScreen;
    ShortcutInfo dragItem;
    public AllAppsTransitionController allAppsTransition;
    public AllAppsContainerView allAppsContainer;
    public HideAppsViewPlaceHolder hideAppsPlaceHolder;
    public DefaultLauncherPresenter defaultLauncherPresenter;
    LocationHelper locationHelper;
    private Bundle savedState;
    private LazyViewHolder<SceneScreen> sceneScreenHolder;
    private boolean waitingForResult;
    private boolean specialRequestStarted;
    private Bundle savedInstanceState;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private ErrorBar errorBar;
    public DragLayer dragLayer;
    LinearLayout topBar;
    LinearLayout editingPanel;
    private View allAppsButton;
    Background background;
    public Workspace workspace;
    WorkspaceThumbnailView workspaceThumbnail;
    DefaultScreenPreviewView defaultScreenPreview;
    FrameLayout overlayLayout;
    public FolderCling folderCling;
    public HotSeats hotSeats;
    DropTargetBar dropTargetBar;
    public WidgetThumbnailContainerView widgetThumbnailContainer;
    LauncherModel model;
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    boolean workspaceLoading = true;
    boolean paused = false;
    int currentPageState = 7;
    public ArrayList<ItemInfo> desktopItems = new ArrayList<>();
    private HashMap<Long, FolderInfo> folderInfoMap = new HashMap<>();
    /**
     * Scratch buffer for getLocationOnScreen, reused across launches.
     */
    private int[] tempIntArray = new int[2];
    State state = State.WORKSPACE;
    private boolean returnToEditMode = false;
    Gson gson = new Gson();
    PendingLaunch pendingLaunch = new PendingLaunch();
    /**
     * LinkedHashMap keeps the selection in insertion order.
     */
    HashMap<ShortcutInfo, SelectionInfo> selectedItems = new LinkedHashMap<>();

    // Receives full-screen gesture events from System UI; holds the launcher weakly.
    static final class FsGestureCallback extends IFsGestureCallback.Stub {
        /**
         * The binder stub can outlive the activity, so it holds the launcher weakly. Every
         * callback becomes a no-op once the launcher has been collected.
         */
        private final WeakReference<Launcher> launcherRef;

        FsGestureCallback(Launcher launcher) {
            launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final void onGestureProgress(float f1, float f2, int i1, int i2, int i3, int i4, boolean z1) {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                // Progress arrives on a binder thread and is posted to the launcher's handler.
                // Arguments i1 and i2 are dropped.
                launcher.handler.post(() -> launcher.onFsGestureProgress(f1, f2, i3, i4, z1));
            }
        }

        @Override
        public final TransitionAnimationSpec getTransitionSpec(String s1, int i1) {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                // This runs on the calling thread because a value must be returned; it returns
                // null once the launcher is gone.
                return launcher.createTransitionSpec(s1, i1);
            }
            return null;
        }

        @Override
        public final void onGestureStart() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.onFsGestureStart();
            }
        }

        @Override
        public final void onAnimationEnd() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.notifyMiuiAnimationEnd();
            }
        }
    }

    // Restores a view's alpha, translation and scale after an animation.
    final class ViewStateResetter extends ViewConsumer {
        private ViewStateResetter() {
            super();
        }

        @Override
        public final void accept(View view) {
            if (view != null) {
                // The running animation is cancelled first so it cannot overwrite the reset
                // values.
                view.animate().cancel();
                view.setAlpha(1.0F);
                // Translation is reset only for Translatable views; alpha and scale are reset for
                // all views.
                if (view instanceof Translatable) {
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
        private ViewConsumer() {}
    }

    // Hides a view unless it is in a transient state.
    final class TransientSafeViewHider extends ViewHider {
        private TransientSafeViewHider() {
            super();
        }

        @Override
        public final void accept(Object o) {
            hide((View) o);
        }

        @Override
        public final void hide(View view) {
            // Views with transient state keep their alpha.
            if (view != null && !view.hasTransientState()) {
                super.hide(view);
            }
        }
    }

    class ViewHider implements Consumer {
        private ViewHider() {}

        @Override
        public void accept(Object o) {
            hide((View) o);
        }

        public void hide(View view) {
            if (view != null) {
                // Hiding only sets alpha to 0; visibility and layout stay unchanged.
                view.setAlpha(0.0F);
            }
        }
    }

    final class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            // new Handler() binds to the constructing thread's Looper, so this must be built on a
            // Looper thread.
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            Launcher.this.onSettingsChanged();
        }
    }

    // Holds a launch that waits for a permission result.
    final class PendingLaunch implements Runnable {
        Intent intent;
        Object tag;
        View view;

        public PendingLaunch() {
            reset();
        }

        public final void reset() {
            intent = null;
            tag = null;
            view = null;
        }

        @Override
        public final void run() {
            if (intent != null) {
                // When the permission check fails, this returns without reset(). The intent, tag
                // and view stay stored so the permission result can run this again; reset only
                // happens after a launch or when nothing is pending.
                if (!Launcher.this.checkLaunchPermission(intent)) {
                    return;
                }
                // The flag is raised before startItemActivity, so it is already set while that
                // call runs.
                Launcher.this.pendingLaunchStarted = true;
                Launcher.this.startItemActivity(intent, tag, view);
            }
            reset();
        }
    }

    static final class PendingAddRunnable implements Runnable {
        PendingAddInfo info;
        WeakReference<Launcher> launcherRef;
        int code;

        PendingAddRunnable(Launcher launcher, int code, PendingAddInfo info) {
            this.info = info;
            launcherRef = new WeakReference<>(launcher);
            this.code = code;
        }

        @Override
        public final void run() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                // currentItem is set before completeAdd runs. If the launcher was collected, the
                // add is dropped silently.
                launcher.currentItem = info;
                launcher.completeAdd(info.type, code);
            }
        }
    }

    static final class TargetPosition {
        public String name;
        /**
         * -1 marks a coordinate that has not been set.
         */
        public int x = -1;
        public int y = -1;

        private TargetPosition() {}
    }

    public interface IconPositionProvider {
        int getPosition(ShortcutIcon icon);
    }

    // Asks the given provider for the next lock-screen wallpaper and applies it.
    private boolean fetchNextLockWallpaper(String authority, boolean forceRefresh, String currentProvider, boolean needLast) {
        try {
            String currentWallpaperInfo = PortableUtilsInRom.getCurrentWallpaperInfo(this, "content://com.ltv.android.oklauncher.launcher.settings/preference");
            RequestInfo requestInfo = new RequestInfo();
            // The request carries mode 1, the stored current wallpaper info parsed from JSON, and
            // needLast.
            requestInfo.mode = 1;
            requestInfo.currentWallpaperInfo = this.gson.fromJson(currentWallpaperInfo, com.miui.home.launcher.lockwallpaper.mode.WallpaperInfo.class);
            requestInfo.needLast = needLast;
            String requestJson = this.gson.toJson(requestInfo);
            Bundle extras = new Bundle();
            extras.putBoolean("force_refresh", forceRefresh);
            extras.putString("extra_current_provider", currentProvider);
            extras.putString("request_json", requestJson);

            // Returns false if the provider authority is not installed; any exception also returns
            // false.
            if (ContentProviderUtils.isProviderExists(this, Uri.parse("content://" + authority))) {
                Bundle result = ContentProviderUtils.getResultFromProvider(this, "content://" + authority, "getNextLockWallpaperUri", null, extras);
                if (result == null) {
                    return false;
                } else {
                    Uri uri;
                    String wallpaperUri;
                    String resultJson = result.getString("result_json");
                    // result_json takes precedence over result_string. Only the first wallpaper in
                    // the returned list is used, and an empty list or empty URI returns false.
                    if (!TextUtils.isEmpty(resultJson)) {
                        ResultInfo resultInfo = this.gson.fromJson(resultJson, ResultInfo.class);
                        if (resultInfo == null) {
                            return false;
                        }

                        List<com.miui.home.launcher.lockwallpaper.mode.WallpaperInfo> wallpaperInfos = resultInfo.wallpaperInfos;
                        if (wallpaperInfos == null || wallpaperInfos.size() <= 0) {
                            return false;
                        }

                        com.miui.home.launcher.lockwallpaper.mode.WallpaperInfo wallpaperInfo = wallpaperInfos.get(0);
                        wallpaperUri = wallpaperInfo.wallpaperUri;
                        if (TextUtils.isEmpty(wallpaperUri)) {
                            return false;
                        }

                        uri = Uri.parse(wallpaperUri);
                        // The chosen wallpaper info is stored before the lock wallpaper is set, so
                        // it is written even if setLockWallpaper then returns false.
                        PortableUtilsInRom.updateCurrentWallpaperInfo(this, this.gson.toJson(wallpaperInfo), "content://com.ltv.android.oklauncher.launcher.settings/preference");
                    } else {
                        wallpaperUri = result.getString("result_string");
                        if (TextUtils.isEmpty(wallpaperUri)) {
                            return false;
                        }

                        uri = Uri.parse(wallpaperUri);
                        // On the plain-string path, the stored current-wallpaper info is
                        // overwritten with an empty string.
                        PortableUtilsInRom.updateCurrentWallpaperInfo(this, "", "content://com.ltv.android.oklauncher.launcher.settings/preference");
                    }
                    return WallpaperUtils.setLockWallpaper(uri);
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyevent) {
        // While busy, every key event is dropped without reaching super.
        if (isBusy()) {
            return false;
        }
        if (keyevent.getAction() == 0) {
            int i = keyevent.getKeyCode();
            // Key code 3 is KEYCODE_HOME. It is consumed on ACTION_DOWN (0) and on a non-canceled
            // ACTION_UP (1), so Home never reaches super.
            if (i != 3) {
                // Volume down dumps the launcher state on debug builds when the property is set.
                if (i == 25 && Utilities.isDebuggable() && MiuiSettingsUtils.getIntFromSystemProperties("debug.launcher2.dumpstate", 0) != 0) {
                    Log.d("Launcher", "BEGIN launcher2 dump state for launcher " + this);
                    Log.d("Launcher", "mSavedState=" + savedState);
                    Log.d("Launcher", "mWorkspaceLoading=" + workspaceLoading);
                    Log.d("Launcher", "mWaitingForResult=" + waitingForResult);
                    Log.d("Launcher", "mSavedInstanceState=" + savedInstanceState);
                    Log.d("Launcher", "mDesktopItems.size=" + desktopItems.size());
                    Log.d("Launcher", "mFolders.size=" + folderInfoMap.size());
                    LauncherModel launcherModel = model;

                    Log.d("Launcher.Model", "mCallbacks=" + launcherModel.callbacks);
                    if (launcherModel.loaderTask != null) {
                        LauncherModel.LoaderTask loaderTask = launcherModel.loaderTask;
                        Log.d("Launcher.Model", "mLoader.mLoaderThread.mContext=" + loaderTask.context);
                        Log.d("Launcher.Model", "mLoader.mLoaderThread.mIsLaunching=" + loaderTask.isLaunching);
                        Log.d("Launcher.Model", "mLoader.mLoaderThread.mStopped=" + loaderTask.stopped);
                        Log.d("Launcher.Model", "mLoader.mLoaderThread.mLoadAndBindStepFinished=" + loaderTask.loadAndBindStepFinished);
                    } else {
                        Log.d("Launcher.Model", "mLoaderTask=null");
                    }
                    Log.d("Launcher", "END launcher2 dump state");
                    return true;
                }
            } else {
                return true;
            }
        } else if (keyevent.getAction() == 1 && !keyevent.isCanceled()) {
            int j = keyevent.getKeyCode();
            if (j == 3) {
                return true;
            }
        }

        return super.dispatchKeyEvent(keyevent);
    }

    @Override
    public final boolean onMenuOpened(int i, Menu menu) {
        if (minusOneScreen != null && minusOneScreen.getCurrentScreenIndex() == 0) {
            return false;
        } else if (isAllAppsVisible()) {
            return false;
        } else if (isFolderOpen() || defaultScreenPreview.isPreviewing) {
            return false;
        } else if (hasSceneScreen()) {
            return true;
        } else {
            if (isInIdleState()) {
                // Every branch except the scene screen returns false. Idle changes to state 7; any
                // other non-editing state changes to 8.
                changeState(7, null);
            } else if (!isInEditingState()) {
                changeState(8, null);
            }
            return false;
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionevent) {
        if (!isBusy()) {
            // Touches are dropped while busy or while MainApplication has no launcher.
            if (MainApplication.getLauncher() == null) {
                return false;
            }
            return super.dispatchTouchEvent(motionevent);
        }
        return false;
    }

    @Override
    public final void onBackPressed() {
        if (forceTouchLayer.isShowing()) {
            forceTouchLayer.dismiss();
            return;
        }
        if (dropTargetBar.handleBackPressed()) {
            return;
        }
        // Visibility 8 is View.GONE and 0 is View.VISIBLE. Each check consumes Back, and the order
        // decides which layer closes first.
        if (widgetThumbnailContainer.getVisibility() != 8) {
            setWidgetThumbnailVisible(false);
            return;
        }
        if (hideAppsPlaceHolder.getVisibility() == 0) {
            hideAppsPlaceHolder.hide();
            return;
        }
        if (defaultScreenPreview.getVisibility() != 8) {
            setDefaultPreviewShowing(false);
            if (currentPageState == 7) {
                hotSeats.setVisibility(0);
                allAppsButton.setVisibility(0);
            }
            return;
        }
        if (AbstractFloatingView.closeOpenView(this)) {
            return;
        }
        if (folderCling.handleBackPressed()) {
            return;
        }
        if (!selectedItems.isEmpty()) {
            clearSelection();
            return;
        }
        // Page state 13 returns to state 8 when returnToEditMode is set, otherwise to 7. State 10
        // always returns to 8.
        if (currentPageState == 13) {
            if (returnToEditMode) {
                changeState(8, null);
                return;
            }
            changeState(7, null);
            return;
        }
        if (currentPageState == 10) {
            changeState(8, null);
            return;
        }
        if (editingPanel.getVisibility() == 0) {
            setEditingPanelVisible(false);
            return;
        }
        if (hasSceneScreen() && getSceneScreen().handleBackPressed(false)) {
            return;
        }
        if (isTogglesSelectShown()) {
            hideTogglesSelect(true);
        } else if (isAllAppsVisible()) {
            if (allAppsContainer.isSearchBarExpanded()) {
                allAppsContainer.searchBar.collapse();
            } else if (allAppsContainer.isHideView && allAppsContainer.isSearchResultVisible() && allAppsContainer.isHideView) {
                HideAppsContainerView hideappscontainerview = allAppsContainer.hideAppsContainer;

                if (hideappscontainerview.isContentPage()) {
                    hideappscontainerview.contentView.selectView.close();
                }
            } else if (allAppsContainer.isHideView && allAppsContainer.isHideAppsSelecting() && allAppsContainer.isHideView) {
                HideAppsContainerView hideappscontainerview1 = allAppsContainer.hideAppsContainer;

                if (hideappscontainerview1.isContentPage() && hideappscontainerview1.contentView.isSelectMode()) {
                    HideAppsContentContainerView hideappscontentcontainerview = hideappscontainerview1.contentView;

                    if (hideappscontentcontainerview.mode == 1) {
                        hideappscontentcontainerview.selectView.finishSelection();
                    }
                }
            } else if (allAppsContainer.isSearchResultVisible()) {
                if (allAppsContainer.searchController != null) {
                    allAppsContainer.searchController.exitSearch(true);
                }
            } else {
                closeAllApps(true);
            }
        } else {
            // This is the fallback when no overlay took Back: the resize frame and error bar are
            // cleared, then state 7.
            dragLayer.clearResizeFrame();
            errorBar.setShown(false);
            changeState(7, null);
        }
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        dragItem = null;
        // Clicks are ignored while the delete target is active; dragItem is still cleared first.
        if (dropTargetBar.deleteTarget.isActive()) {
            return;
        }
        // && binds tighter than ||, so this reads: (flag on and view is a PageIndicator) or (view
        // is the all-apps button). Either way the click ends here.
        if (FeatureFlags.enablePageIndicatorClick && view instanceof PageIndicator || view == allAppsButton && allAppsButton != null) {
            if (!isAllAppsVisible()) {
                showAllApps(true, false);
            }

            return;
        }
        if (dragLayer.viewClickCallback != null) {
            dragLayer.viewClickCallback.onViewClicked(view);
        }
        Object obj = view.getTag();
        if (obj instanceof ShortcutInfo) {
            allAppsContainer.searchController.hideKeyboard();
            if (((ShortcutInfo) obj).launch(this, view)) {
                return;
            }

        } else {
            if (obj instanceof FolderInfo) {
                openFolder((FolderInfo) obj);
            }

        }
    }

    @Override
    public final void onRequestPermissionsResult(int i, String as[], int ai[]) {

        switch (i) {
            case 2:
                // Only a single-permission request counts, and 0 is PERMISSION_GRANTED. Any other
                // result drops the pending launch.
                if (as.length == 1 && ai[0] == 0) {
                    pendingLaunch.run();
                } else {
                    pendingLaunch.reset();
                }
                break;

            case 4:
                if (as.length == 1 && ai[0] == 0) {
                    locationHelper.requestLocationUpdate();
                    PermissionUtils.hasLocationPermission(allAppsContainer.launcher);
                }
                break;
            default:
                if (i != 6) {
                    break;
                }
                boolean flag1 = PermissionUtils.hasLocationPermission(this);
                boolean flag2 = PermissionUtils.hasContactsPermission(this);
                if (flag1) {
                    locationHelper.requestLocationUpdate();
                }
                // The analytics report 1 for granted and -1 for denied.
                int j = flag1 ? 1 : -1;
                int k = flag2 ? 1 : -1;
                if (allAppsContainer.searchController != null) {
                    AllAppsSearchController searchController = allAppsContainer.searchController;
                    if (searchController.suggestController != null) {
                        // Clears the suggestion controller's loaded flag after the combined
                        // permission result.
                        searchController.suggestController.loaded = false;
                    }
                }
                Analytics.event("Permission_Result").put("result_Contact", k).put("result_Location", j).commit();
                break;
        }
    }

    // Checks whether this is the default launcher once the workspace exists.
    private void scheduleDefaultLauncherCheck() {
        if (workspace != null) {
            io.reactivex.i.a(400L, TimeUnit.MILLISECONDS).a(AndroidSchedulers.mainThread()).b(time -> checkDefaultLauncher(time));
            return;
        }
        // Without a workspace, the check is deferred and then re-enters this method. It keeps
        // deferring until a workspace exists.
        runWhenWorkspaceReady(() -> retryDefaultLauncherCheck());
    }

    private void checkDefaultLauncher(Long l) {
        DefaultLauncherPresenter presenter = defaultLauncherPresenter;
        DefaultGuideContract.Callback callback = flag -> onDefaultLauncherChecked(flag);

        // When the first guide shows no default-launcher setting, the callback gets false, so the
        // bounce is scheduled at once with no delay.
        if (DefaultPrefManager.sInstance.showSettingDefaultInFirstGuide()) {
            presenter.observeIsDefault().b(io.reactivex.e.a.b()).a(AndroidSchedulers.mainThread()).b(new DefaultLauncherPresenter.DefaultCheckObserver(presenter, presenter.disposable, callback));
        } else if (callback != null) {
            callback.onComplete(false);
        }
    }

    private void showDiscoveryBounceDelayed() {
        showDiscoveryBounce(600L);
    }

    private void onDefaultLauncherChecked(boolean flag) {
        if (flag) {
            // On true, the bounce waits for the workspace and then uses the 600 ms delay.
            runWhenWorkspaceReady(() -> showDiscoveryBounceDelayed());
        } else {
            showDiscoveryBounce(0L);
        }
    }

    private void retryDefaultLauncherCheck() {
        scheduleDefaultLauncherCheck();
    }

    // Shows the all-apps discovery bounce once, after the given delay.
    private void showDiscoveryBounce(long delay) {
        // A positive delay re-enters with 0 through onDiscoveryBounceTimer on the main thread.
        // Only the zero-delay call can show the bounce.
        if (delay > 0L) {
            io.reactivex.i.a(delay, TimeUnit.MILLISECONDS).a(AndroidSchedulers.mainThread()).b(time -> onDiscoveryBounceTimer(time));
        } else {
            if (allAppsTransition != null && allAppsContainer != null) {
                // The bounce shows only on the workspace and only if the preference says it has
                // never shown. The flag is set right after, so it appears at most once.
                if (state == State.WORKSPACE && !DefaultPrefManager.sInstance.hasShowDiscoveryBounceOnce()) {
                    allAppsTransition.showDiscoveryBounce();
                    DefaultPrefManager.sInstance.setShowDiscoveryBounceOnce();
                }
            }
        }
    }

    private void onDiscoveryBounceTimer(Long time) {
        showDiscoveryBounce(0L);
    }

    final void startItemActivity(Intent intent, Object tag, View view) {
        try {
            // Launch options are built only for ItemIcon views; other views launch with a null
            // bundle.
            Bundle bundle = (view instanceof ItemIcon) ?
                    Utilities.createLaunchOptions(view, ((ItemIcon) view).getIconLocation()) : null;

            if (tag instanceof ShortcutInfo) {
                ShortcutInfo itemInfo = (ShortcutInfo) tag;
                // Item type 14 is launched through ShortcutStarter, not as an activity intent.
                // Without model.hasShortcutPermission the click does nothing: no toast and no
                // launch record. These items are never marked launched.
                if (itemInfo.itemType == 14) {

                    if (!model.hasShortcutPermission) {
                        return;
                    } else {
                        String id = itemInfo.getShortcutId();
                        ShortcutStarter.startShortcut(this, intent.getPackage(), id, intent.getSourceBounds(),
                                Utilities.createLaunchOptions(view, (Rect) null), itemInfo.getUserHandle());
                        return;
                    }
                } else {
                    // The launch is recorded and written to the database before the start is
                    // tried, so it is counted even if the start below throws.
                    itemInfo.markLaunched();
                    LauncherModel.updateItemInDatabase(this, itemInfo);
                }
            }

            UserHandle profile = intent.getParcelableExtra("profile");
            Intent newIntent = new Intent(intent);
            // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK. It is set on a copy, so the intent
            // stored with the item keeps its original flags and source bounds.
            newIntent.addFlags(0x10000000);

            if (view != null) {
                if (view instanceof ItemIcon) {
                    // Source bounds come from the inner icon view's position on screen, not from
                    // the whole item view.
                    view = ((ItemIcon) view).getIcon();
                }

                view.getLocationOnScreen(tempIntArray);
                newIntent.setSourceBounds(new Rect(tempIntArray[0], tempIntArray[1], tempIntArray[0] + view.getWidth(), tempIntArray[1] + view.getHeight()));
            }

            // A null profile or the caller's own user starts directly. An XSpace user goes through
            // startActivityAsUser. Any other profile goes through LauncherApps.startMainActivity,
            // which only uses the component and bounds.
            if (profile == null || profile.equals(android.os.Process.myUserHandle())) {
                startActivity(newIntent, bundle);
                return;
            }

            if (XSpaceUtils.isXSpaceUser(profile)) {
                LauncherUtils.startActivityAsUser(this, newIntent, bundle, profile);
                return;
            }

            try {
                ComponentName componentName = newIntent.getComponent();
                Rect r = newIntent.getSourceBounds();
                LauncherApps launcherApps = (LauncherApps) getSystemService("launcherapps");
                launcherApps.startMainActivity(componentName, profile, r, bundle);
            } catch (ActivityNotFoundException exception) {
                // The package is taken from the original intent. The toast shows only when
                // launchOrPromptInstall does not handle it.
                if (launchOrPromptInstall(intent.getComponent() != null ? intent.getComponent().getPackageName() : null)) {
                    return;
                }
                Toast.makeText(this, com.miui.home.R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            } catch (SecurityException exception) {
                Toast.makeText(this, com.miui.home.R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                Log.e("Launcher", "Launcher does not have the permission to launch " + intent + ". Make sure to create a MAIN intent-filter for the corresponding activity or use the exported attribute for this activity.", exception);
            }

        } catch (Exception exception) {
            Toast.makeText(this, com.miui.home.R.string.start_activity_failed, Toast.LENGTH_SHORT).show();
            Log.e("Launcher", "Launcher cannot start this activity(app2sd?)tag=" + tag + " intent=" + intent, exception);
        }

    }

    @Override
    @SuppressLint({"RestrictedApi"})
    public final void startActivityForResult(Intent intent, int i, Bundle bundle) {
        try {
            if (i >= 0) {
                // waitingForResult is set before the launch and stays set even if the launch
                // throws. Negative request codes leave it untouched.
                waitingForResult = true;
            }
            super.startActivityForResult(intent, i, bundle);
        } catch (ActivityNotFoundException activitynotfoundexception) {
            String packagename = null;
            if (intent.getComponent() != null) {
                packagename = intent.getComponent().getPackageName();
            }
            if (!launchOrPromptInstall(packagename)) {
                Toast.makeText(this, com.miui.home.R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        } catch (SecurityException securityexception) {
            Toast.makeText(this, com.miui.home.R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e("Launcher", "Launcher does not have the permission to launch " + intent + ". Make sure to create a MAIN intent-filter for the corresponding activity or use the exported attribute for this activity.", securityexception);
        }
        // Code 1002 raises specialRequestStarted after the try block, so it is set even when the
        // launch failed.
        if (i == 1002) {
            specialRequestStarted = true;
        }
    }

    @Override
    public final void startActivityForResult(Intent intent, int i) {
        startActivityForResult(intent, i, null);
    }
}
