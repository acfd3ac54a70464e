package com.miui.home.launcher;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.IFsGestureService;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.allapps.hideapps.FingerprintCallback;
import com.miui.home.launcher.common.ContextHost;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.graphics.LauncherIcons;
import com.miui.home.launcher.guide.NotificationGuide;
import com.miui.home.launcher.module.api.HostCallbacks;
import com.miui.home.launcher.upsidescene.SceneScreen;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.listener.Marker;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.launcher.utils.ActivityUtilsCompat;
import com.miui.launcher.utils.LauncherUtils;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import miui.widget.ArrowPopupWindow;

/**
 * Default launcher application.
 */
public final class Launcher extends AppCompatActivity implements LifecycleOwner,
        View.OnClickListener, View.OnLongClickListener,
        DragController.DragStateListener,
        ItemIcon.IconCallback,
        ContextHost, LauncherModel.Callbacks, WallpaperUtils.WallpaperListener,
        HostCallbacks, ActivityUtilsCompat.AppTransAnimCallback {
    private static boolean isDualClockShown;
    /**
     * These are static so they outlive the activity instance that recreate() replaces.
     */
    private static boolean isRestartRequested;
    private static boolean isRecreatedForRestart;
    ShortcutInfo pendingShortcutInfo;
    public AllAppsTransitionController allAppsTransition;
    public AllAppsContainerView allAppsContainer;
    public NotificationGuide guideHelper;
    View overlayView;
    int screenDiagonal;
    private Animation animSlideOut;
    public DragLayer dragLayer;
    private ContentObserver displayObserver;
    LinearLayout bottomBar;
    ShortcutIcon backHomeIcon;
    Rect iconBounds;
    private IFsGestureService fsGestureService;
    boolean fsGestureAnimDisabled;
    public DragController dragController;
    public Workspace workspace;
    WorkspaceThumbnailView workspaceThumbnail;
    DefaultScreenPreviewView defaultScreenPreview;
    DropTargetBar dropTargetBar;
    public WidgetThumbnailContainerView widgetThumbnailContainer;
    public LauncherAppWidgetHost appWidgetHost;
    LauncherModel dbHelper;
    public AppDataManager appDataManager;
    private final ContentObserver contentObserver = new ContentChangeObserver();
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    private boolean isExiting = false;
    private boolean isGestureBlocked = false;
    /**
     * Starts paused, so isActive() is false until the activity is resumed.
     */
    boolean isPaused = true;
    boolean isStopped = false;
    private HashMap<Long, FolderInfo> folderInfoMap = new HashMap<>();
    public boolean isLoaded = false;
    LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    State state = State.WORKSPACE;
    boolean isLoadTaskDisabled = false;
    boolean isLockWallpaperUpdating = false;
    boolean isBackHomeFinished = false;
    /**
     * Holds x and y; updateBackHomeIcon reads both entries.
     */
    int[] iconLocation = new int[2];
    private boolean isWidgetHostListening;

    public final void refreshAppCategories() {
        // While the all-apps transition runs, categories are not touched. The retry path re-enters
        // this method, which checks the transition again before updating.
        if (allAppsTransition != null && allAppsTransition.isInTransition()) {
            // Retry once the all-apps transition had time to finish.
            final Launcher launcher = this;
            io.reactivex.i.a(5000L, TimeUnit.MILLISECONDS)
                    .a(io.reactivex.a.b.a.a())
                    .b((io.reactivex.b.e<Long>) l -> launcher.refreshAppCategoriesOnEvent(l));
            return;
        }
        Log.i("Launcher", "updateAppCategoryAfterUpdate");
        if (allAppsContainer != null && allAppsContainer.getAlphabeticalAppsList() != null) {
            AllAppsContainerView view = allAppsContainer;
            List<AppInfo> apps = allAppsContainer.getAlphabeticalAppsList().apps;
            view.categoryView.updateAppCategories(apps, null, null);
        }
    }

    private void refreshAppCategoriesOnEvent(Long l) {
        refreshAppCategories();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        com.miui.home.launcher.util.Utilities.updateDisplayConfig();
    }

    public final void restartLauncher() {
        isRestartRequested = true;
        recreate();
    }

    @Override
    public final void recreate() {
        // Cleared before super.recreate() so nothing treats this instance as loaded while it is
        // being torn down.
        isLoaded = false;
        super.recreate();
        // Restart bookkeeping is skipped while a global restart is already running. Clearing the
        // request means a later plain recreate() is not treated as a restart.
        if (!com.miui.home.launcher.util.Utilities.sIsRestarting && isRestartRequested) {
            isRecreatedForRestart = true;
            isRestartRequested = false;
        }
    }

    public final HashSet<String> getShortcutTitles(Integer... types) {
        HashSet<String> titles = new HashSet<>();
        ArrayList<Integer> typeList = new ArrayList<>(Arrays.asList(types));
        // The copy is taken and iterated while holding the list's monitor. Every entry is cast to
        // ShortcutInfo.
        synchronized (getAppsList()) {
            ArrayList infos = new ArrayList<>(getAppsList());
            // An empty apps list returns null, not an empty set, so callers must check for null.
            // If no types are passed, the result is an empty set.
            if (infos.isEmpty()) {
                return null;
            }
            for (int i = infos.size() - 1; i >= 0; i--) {
                ShortcutInfo info = (ShortcutInfo) infos.get(i);
                String title = info.getTitle();
                // Empty titles are skipped. Because results go into a set, duplicate titles appear
                // once.
                if (!TextUtils.isEmpty(title) && typeList.contains(info.itemType)) {
                    titles.add(title);
                }
            }
            return titles;
        }
    }

    final FolderIcon addFolderIcon(long screenId, int cellX, int cellY) {
        FolderInfo folder = new FolderInfo();
        folder.style = LauncherConfig.getFolderStyle();
        if (TextUtils.isEmpty(null)) {
            folder.setTitle(Folder.DEFAULT_FOLDER_NAME, this);
        } else {
            folder.setTitle(null, this);
        }
        folder.container = -100L;
        folder.screenId = screenId;
        folder.cellX = cellX;
        folder.cellY = cellY;
        dbHelper.addItemToDatabase(this, folder);
        folderInfoMap.put(folder.id, folder);
        return (FolderIcon) createItemIcon(workspace.getCurrentCellLayout(), folder);
    }

    public final boolean isActive() {
        return !isPaused;
    }

    @Override
    public final Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    private static void logReloadClockError(Throwable th) {
        Log.e("Launcher.DualClock", "reloadClockIfNeed error.", th);
    }

    private void unregisterObservers() {
        getContentResolver().unregisterContentObserver(contentObserver);
        com.miui.home.launcher.util.Utilities.unregisterListeners();
        DefaultPrefManager.sInstance.unRegisterOnSharedPreferenceChangeListener(prefChangeListener);
        if (displayObserver != null) {
            getContentResolver().unregisterContentObserver(displayObserver);
            // Nulled after unregistering so a repeated call skips it.
            displayObserver = null;
        }
    }

    private void startWidgetHostListening(Boolean valueOf) {
        if (!isWidgetHostListening) {
            try {
                appWidgetHost.startListening();
                // The flag is set only after startListening returns. A swallowed exception leaves
                // it false, so a later call tries again.
                isWidgetHostListening = true;
                return;
            } catch (Exception ignored) {
                return;
            }
        }
    }

    static void loadCalendarIcon(Launcher launcher) {
        ComponentName name = new ComponentName("com.android.calendar", "com.android.calendar.homepage.AllInOneActivity");
        launcher.appDataManager.iconLoader.loadIcon(name).b(io.reactivex.e.a.b()).a(io.reactivex.a.b.a.a())
                .a(new Launcher$42(launcher, name), e -> logCalendarIconError(e));
    }

    static void syncLockWallpaper(Launcher launcher) {
        if (WallpaperUtils.shouldSyncLockWallpaper()) {
            WallpaperUtils.syncLockWallpaper(launcher);
            launcher.sendBroadcast(new Intent("com.miui.keyguard.setwallpaper"));
        }
    }

    static void updateLockWallpaperIfNeeded(Launcher launcher) {
        if (WallpaperUtils.shouldSyncLockWallpaper() && !launcher.isLockWallpaperUpdating) {
            // Set before the work is scheduled, so a second call while it is pending does nothing.
            launcher.isLockWallpaperUpdating = true;
            io.reactivex.i.a((Callable<Boolean>) () -> launcher.applyLockWallpaper(true)).b(io.reactivex.e.a.a())
                    .a(io.reactivex.a.b.a.a())
                    .a((io.reactivex.b.e<Boolean>) result -> launcher.onLockWallpaperApplied(result),
                            e -> onLockWallpaperError(e));
            return;
        }
    }

    static void reloadClockIfNeed(Launcher launcher) {
        Log.d("Launcher.DualClock", "reloadClockIfNeed");
        io.reactivex.i.a((Callable<Boolean>) () -> launcher.shouldReloadClock()).b(io.reactivex.e.a.b())
                .a(io.reactivex.a.b.a.a())
                .a((io.reactivex.b.e<Boolean>) result -> launcher.onReloadClockResult(result),
                        e -> logReloadClockError(e));
    }

    static void executeItemTask(Launcher launcher, long id) {
        // When load tasks are disabled, the request is dropped, not queued.
        if (!launcher.isLoadTaskDisabled) {
            new Launcher$16(launcher).execute(new Long[]{Long.valueOf(id)});
        }
    }

    static void updateShortcut(Launcher launcher, Intent intent) {
        if (intent == null) {
            Log.e("Launcher", "The intent is null. Failed to update shortcut.");
            return;
        }
        Intent shortcutIntent = (Intent) intent.getParcelableExtra("android.intent.extra.shortcut.INTENT");
        if (shortcutIntent == null) {
            Log.e("Launcher", "The extra shortcut intent is null. Failed to update shortcut.");
            return;
        }
        int userId = LauncherUtils.getUserId(android.os.Process.myUserHandle());
        boolean changed = false;
        // The shortcut is looked up by the URI form of the inner shortcut intent and by the
        // current process user. An intent for another user or with a different URI is rejected
        // here.
        ShortcutInfo info = launcher.findShortcutInfo(shortcutIntent.toUri(0), userId);
        if (info == null) {
            Log.e("Launcher", "Can't find shortcutInfo. Failed to update shortcut.");
            return;
        }
        // The assignment inside the condition sets isMessageHidden whenever the extra is present,
        // as the inverse of SHOW_MESSAGE (default true). The message is cleared only when it
        // becomes hidden. This branch does not set changed, so a message-only update writes
        // nothing to the database.
        if (intent.hasExtra("miui.intent.extra.SHOW_MESSAGE")
                && (info.isMessageHidden = !Boolean.valueOf(intent.getBooleanExtra("miui.intent.extra.SHOW_MESSAGE", true)))) {
            info.setMessage(null, true);
        }
        if (intent.hasExtra("android.intent.extra.shortcut.NAME")) {
            String title = intent.getStringExtra("android.intent.extra.shortcut.NAME");
            if (!TextUtils.isEmpty(title)) {
                info.setTitle(title, launcher);
                changed = true;
            }
        }
        if (intent.hasExtra("android.intent.extra.shortcut.ICON")) {
            Parcelable icon = intent.getParcelableExtra("android.intent.extra.shortcut.ICON");
            // Only Bitmap icons are applied; any other Parcelable in the extra is ignored.
            if (icon != null && icon instanceof Bitmap) {
                info.setIconBitmap(LauncherIcons.createIconBitmap(launcher.getApplicationContext(),
                        com.miui.home.launcher.util.Utilities.normalizeIconBitmap((Bitmap) icon), info.getTitle(),
                        info.getUser()));
                changed = true;
            }
        }
        // The database write and icon view refresh happen only when the title or icon changed.
        if (changed) {
            LauncherModel.updateItemInDatabase(launcher.getApplicationContext(), info);
            ShortcutIcon shortcutIcon = info.getIcon();
            if (shortcutIcon != null) {
                shortcutIcon.updateInfo(launcher, info);
            }
        }
    }

    static Bundle buildWallpaperDialogExtras(long showTime, String currentWallpaperInfo, String wallpaperInfos,
                                             String adWallpaperInfos, String dialogComponent) {
        Bundle bundle = new Bundle();
        bundle.putLong("showTime", showTime);
        bundle.putString("currentWallpaperInfo", currentWallpaperInfo);
        bundle.putString("wallpaperInfos", wallpaperInfos);
        bundle.putString("adWallpaperInfos", adWallpaperInfos);
        bundle.putString("dialogComponent", dialogComponent);
        return bundle;
    }

    static void sendLockWallpaperFailed(Launcher launcher) {
        Intent intent = new Intent("com.miui.keyguard.setwallpaper");
        intent.putExtra("set_lock_wallpaper_result", false);
        launcher.sendBroadcast(intent);
    }

    /**
     * Returns false and asks for the permission when a call intent can't be started yet.
     */
    static boolean checkCallPermission(Launcher launcher, Intent intent) {
        if ("android.intent.action.CALL".equals(intent.getAction())
                && !com.miui.home.launcher.util.PermissionUtils.hasCallPhonePermission(launcher)) {
            com.miui.home.launcher.util.PermissionUtils.requestCallPermission(launcher);
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the exit tip is shown by this call. It returns false when the config
     * file is absent, the tip was already shown, or tips are disabled.
     */
    static boolean showFreeStyleExitTipIfNeeded(Launcher launcher) {
        File file = new File(com.miui.home.launcher.upsidescene.data.FreeStyleFiles.CONFIG_PATH);
        if (!file.exists()) {
            return false;
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SystemUtil.getNormalBaseContext());
        long lastModified = file.lastModified();
        // A changed free style config shows the tips again.
        if (lastModified != defaultSharedPreferences.getLong("pref_freestyle_last_modified_time", 0L)) {
            defaultSharedPreferences.edit().remove("pref_is_shown_upside_enter_tip")
                    .remove("pref_is_shown_upside_exit_tip").putLong("pref_freestyle_last_modified_time", lastModified)
                    .apply();
        }
        if (!DefaultPrefManager.sInstance.getBoolean("pref_is_shown_upside_exit_tip", false) && !LauncherConfig.isTipsDisabled()) {
            FrameLayout layout = new FrameLayout(launcher);
            layout.setBackgroundColor(-1442840576);
            ImageView tipImage = new ImageView(launcher);
            tipImage.setImageResource(com.miui.home.R.drawable.free_style_exit_tip);
            launcher.dragLayer.addView(layout, -1, -1);
            // Wrap width and height, gravity top and centered horizontally.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 49);
            // The tip image sits at 70% of the space left below it. Example: heightPixels 2340
            // with a 340 px drawable gives (2340-340)*0.7 = 1400.
            params.topMargin = (int) ((launcher.getResources().getDisplayMetrics().heightPixels
                    - launcher.getResources().getDrawable(com.miui.home.R.drawable.free_style_exit_tip)
                    .getIntrinsicHeight()) * 0.7F);
            layout.addView(tipImage, params);
            ArrowPopupWindow window = new ArrowPopupWindow(launcher);
            window.setArrowMode(0);
            TextView tipText = new TextView(launcher);
            // 5 dp rounded to pixels. Example: density 2.75 gives 13.75+0.5, truncated to 14.
            int padding = (int) (launcher.getResources().getDisplayMetrics().density * 5.0F + 0.5F);
            tipText.setPadding(padding, padding, padding, padding);
            tipText.setTextSize(22.0F);
            tipText.setText(com.miui.home.R.string.free_style_exit_tip);
            window.setContentView(tipText);
            window.setOutsideTouchable(true);
            window.show(tipImage, 0, 0);
            window.setOnDismissListener(new Launcher$28(launcher, layout));
            // Marked as shown when displayed, not when dismissed.
            DefaultPrefManager.sInstance.putBoolean("pref_is_shown_upside_exit_tip", true);
            return true;
        }
        return false;
    }

    static void removeSceneScreen(Launcher launcher, SceneScreen screen) {
        // Exit runs while the screen is still attached. It is then detached before the editing
        // state changes and it stops being a drop target.
        screen.exit(16);
        ((ViewGroup) screen.getParent()).removeView(screen);
        launcher.changeEditingState(4);
        launcher.dragController.removeDropTarget(screen);
    }

    static void startAppWidgetHostListening(Launcher launcher) {
        launcher.appWidgetHost.startListening();
    }

    static int distance(float dx, float dy) {
        // The result is truncated toward zero. Example: (3,4) gives 5 and (1,1) gives 1.
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    static TransitionAnimationSpec getTransitionAnimationSpec(Launcher launcher, String packageName, int userId) {
        Rect rect = new Rect();
        Bitmap showingItem = launcher.getShowingItem(packageName, userId, rect);
        return new TransitionAnimationSpec(showingItem, rect);
    }

    static void onGestureAnimationStart(Launcher launcher) {
        launcher.fsGestureAnimDisabled = LauncherConfig.isFsGestureAnimDisabled();
        launcher.notifyMiuiAnimationStart();
    }

    static void updateBackHomeIcon(Launcher launcher, float scale, int x, int y, boolean finished) {
        if (launcher.backHomeIcon != null && launcher.iconBounds != null) {
            float offsetY = Math.abs(launcher.iconLocation[1] - launcher.iconBounds.top);
            float translationX = x - launcher.iconLocation[0] - launcher.backHomeIcon.getMeasuredWidth() / 2;
            // The two half-height terms cancel, leaving y - boundsHeight/2 - offsetY -
            // iconLocation[1]. Width and height halves use integer division.
            float translationY = y - (launcher.iconBounds.bottom - launcher.iconBounds.top) / 2 - offsetY
                    + launcher.backHomeIcon.getMeasuredHeight() / 2
                    - launcher.iconLocation[1] - launcher.backHomeIcon.getMeasuredHeight() / 2;
            // Translations are divided by scale before being applied. Example: x=540,
            // iconLocation[0]=500 and width 100 give -10, which becomes -20 at scale 0.5.
            launcher.backHomeIcon.setTranslationX(translationX / scale);
            launcher.backHomeIcon.setTranslationY(translationY / scale);
            // The finish notice is sent once; isBackHomeFinished stays set after that.
            if (finished && !launcher.isBackHomeFinished) {
                launcher.backHomeIcon.notifyAnimationState("back_home_finish");
                launcher.isBackHomeFinished = true;
            }
        }
    }

    static void updateHomeStatus(Launcher launcher) {
        // Nothing is reported when gesture animation is off, gestures are off, or no service is
        // bound.
        if (!LauncherConfig.isFsGestureAnimDisabled() && launcher.fsGestureService != null
                && LauncherConfig.isFsGestureEnabled()) {
            try {
                boolean gestureBlocked = launcher.isGestureBlocked;
                boolean busy = false;
                // A blocked gesture reports home as not ready and busy, regardless of editing,
                // folder or all-apps state.
                if (gestureBlocked) {
                    launcher.fsGestureService.notifyHomeStatus(false);
                    launcher.isHomeBusy.set(true);
                    return;
                }
                if (launcher.isInEditingMode() || launcher.isFolderShowing() || launcher.isAllAppsShowing()) {
                    busy = true;
                }
                // Home is reported ready only when not editing and neither a folder nor all apps
                // is showing.
                launcher.fsGestureService.notifyHomeStatus(!busy);
                launcher.isHomeBusy.set(busy);
                return;
            } catch (Exception e) {
                Log.e("Launcher", "init notify home status=" + e.getMessage());
                return;
            }
        }
    }

    static Bundle getDefaultExtras() {
        return null;
    }

    private static void ignoreResult(Boolean valueOf) {}

    private static void ignoreError(Throwable th) {}

    @Override
    public final Context getContext() {
        return this;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    static final class FingerprintVerifyCallback implements FingerprintCallback {
        /**
         * A weak reference keeps a pending fingerprint callback from holding the activity alive.
         * Each callback does nothing after the launcher is gone.
         */
        private WeakReference<Launcher> launcherRef;

        FingerprintVerifyCallback(Launcher launcher, byte b) {
            this(launcher);
        }

        private FingerprintVerifyCallback(Launcher launcher) {
            launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final void onVerifySuccess() {
            Launcher launcher = launcherRef.get();
            if (launcher == null) {
                return;
            }
            HideAppsUtils.setFingerprintLockEnabled(true);
            Toast.makeText(launcher,
                    launcher.getResources().getString(com.miui.home.R.string.fingerprint_verify_succeed),
                    Toast.LENGTH_SHORT).show();
            launcher.fingerprintDialogHolder.setMessage(null);
            launcher.fingerprintDialogHolder.dialog.dismiss();
            launcher.fingerprintAuthenticator.cancel();
            // Hidden apps open directly only when no lock password is set.
            if (!HideAppsUtils.hasLockPassword()) {
                launcher.hiddenAppsView.open(0, null);
            }
        }

        @Override
        public final void onWrongFingerprint() {
            Launcher launcher = launcherRef.get();
            if (launcher == null) {
                return;
            }
            launcher.fingerprintDialogHolder.setMessage(com.miui.home.R.string.fingerprint_verify_try_agin);
            launcher.fingerprintDialogHolder.dialog.show();
            HideAppsUtils.vibrate(launcher);
        }

        @Override
        public final void onNoMoreAttempts() {
            Launcher launcher = launcherRef.get();
            if (launcher == null) {
                return;
            }
            launcher.fingerprintDialogHolder.setMessage(com.miui.home.R.string.fingerprint_verify_no_more);
            launcher.fingerprintAuthenticator.cancel();
            // After too many attempts the fingerprint lock is turned off, and the authenticator is
            // cancelled first.
            HideAppsUtils.setFingerprintLockEnabled(false);
        }
    }

    static final class FsGestureCallback extends IFsGestureCallback.Stub {
        private final WeakReference<Launcher> launcherRef;

        FsGestureCallback(Launcher launcher) {
            launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final void onFsGestureProgress(float scale, float progress, int startX, int startY, int x, int y,
                                              boolean finished) {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                // Binder callbacks arrive on a binder thread, so progress is posted to the main
                // handler before touching views.
                launcher.mainHandler.post(new Launcher$38(launcher, scale, progress, x, y, finished));
            }
        }

        @Override
        public final TransitionAnimationSpec getTransitionSpec(String packageName, int userId) {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                return Launcher.getTransitionAnimationSpec(launcher, packageName, userId);
            }
            // Returns null once the launcher has been collected.
            return null;
        }

        @Override
        public final void onGestureStart() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                Launcher.onGestureAnimationStart(launcher);
            }
        }

        @Override
        public final void onGestureEnd() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.notifyMiuiAnimationEnd();
            }
        }
    }

    /**
     * Animates a view in from the screen center; views further from the center start later.
     */
    final class EnterAnimConsumer extends ViewConsumer {
        View lastView = null;

        private EnterAnimConsumer() {
            super((byte) 0);
        }

        /* synthetic */ EnterAnimConsumer(byte b) {
            this();
        }

        @Override
        public final void accept(View v) {
            if (v != null) {
                // The diagonal is computed once and cached on the launcher, then reused for every
                // view.
                if (Launcher.this.screenDiagonal == 0) {
                    Launcher.this.screenDiagonal = Launcher.distance(LauncherConfig.getScreenWidth(),
                            LauncherConfig.getScreenHeight());
                }
                int halfWidth = LauncherConfig.getScreenWidth() / 2;
                int halfHeight = LauncherConfig.getScreenHeight() / 2;
                v.getLocationInWindow(Launcher.this.tmpLocation);
                int centerX = Launcher.this.tmpLocation[0] + v.getWidth() / 2;
                int centerY = Launcher.this.tmpLocation[1] + v.getHeight() / 2;
                int deltaX = centerX - halfWidth;
                int deltaY = centerY - halfHeight;
                int distanceFromCenter = Launcher.distance(deltaX, deltaY);
                // Delay grows linearly with distance from the screen center, up to 500 ms at one
                // full diagonal. Example: on 1080x2340 the diagonal is 2577. A view centered at
                // the top-left corner is 1288 px away, so it gets 1288*500/2577 = 249 ms.
                int delay = distanceFromCenter * 500 / Launcher.this.screenDiagonal;
                // Start scale runs from 0.6 at the center to about 1.1 at a corner, since the
                // corner distance is about half the diagonal. The corner view above starts at
                // 1288/2577+0.6, about 1.1.
                float startScale = (float) distanceFromCenter / Launcher.this.screenDiagonal + 0.6F;
                // The zero-delay guard keeps the float division from producing an infinite or NaN
                // translation for a view exactly at the center. Otherwise the view is pushed
                // toward the center, less the later it starts. Example: -(-540)/(249*0.15) is
                // about 14.5 px.
                float toTranX = delay == 0 ? 0.0F : -deltaX / (delay * 0.15F);
                float toTranY = delay == 0 ? 0.0F : -deltaY / (delay * 0.15F);
                float tranX;
                // Marker views always settle at translation X 0. Other views return to the X
                // translation they had before this call.
                if (v instanceof Marker) {
                    tranX = 0.0F;
                } else {
                    tranX = v.getTranslationX();
                }
                v.setTranslationX(toTranX + tranX);
                v.setTranslationY(toTranY);
                v.setScaleX(startScale);
                v.setScaleY(startScale);
                // Shifting every delay down 50 ms and clamping at 0 makes all views within a tenth
                // of the diagonal start together. Example: within 257 px of center on a 2577
                // diagonal.
                delay -= 50;
                int startD = Math.max(0, delay);
                ViewPropertyAnimator animator = v.animate().setInterpolator(OvershootInterpolator2.INSTANCE);
                long startDelay = startD;
                animator.setStartDelay(startDelay).setDuration(250L).translationX(tranX).translationY(0.0F)
                        .scaleX(1.0F).scaleY(1.0F).alpha(1.0F).start();
                // Keeps the view with the largest start delay, the last to begin. On a tie the
                // earlier view stays.
                if (lastView == null || lastView.animate().getStartDelay() < startDelay) {
                    lastView = v;
                }
            }
        }
    }

    final class ViewResetConsumer extends ViewConsumer {
        private ViewResetConsumer() {
            super((byte) 0);
        }

        /* synthetic */ ViewResetConsumer(byte b) {
            this();
        }

        @Override
        public final void accept(View v) {
            if (v != null) {
                // The running animation is cancelled first so it cannot overwrite the reset
                // values.
                v.animate().cancel();
                v.setAlpha(1.0F);
                // Only Marker views get their translation reset; other views keep theirs.
                if (v instanceof Marker) {
                    v.setTranslationY(0.0F);
                    v.setTranslationX(0.0F);
                }
                v.setScaleX(1.0F);
                v.setScaleY(1.0F);
                v.invalidate();
            }
        }
    }

    abstract class ViewConsumer implements io.reactivex.b.e<View> {
        private ViewConsumer() {
        }

        /* synthetic */ ViewConsumer(byte b) {
            this();
        }
    }

    final class TransientSafeAlphaConsumer extends AlphaHideConsumer {
        private TransientSafeAlphaConsumer() {
            super((byte) 0);
        }

        /* synthetic */ TransientSafeAlphaConsumer(byte b) {
            this();
        }

        @Override
        public final void accept(Object obj) {
            hideView((View) obj);
        }

        @Override
        public final void hideView(View v) {
            // Views with transient state are left at their current alpha.
            if (v != null && !v.hasTransientState()) {
                super.hideView(v);
            }
        }
    }

    class AlphaHideConsumer implements io.reactivex.b.e {
        private AlphaHideConsumer() {
        }

        /* synthetic */ AlphaHideConsumer(byte b) {
            this();
        }

        @Override
        public void accept(Object obj) {
            hideView((View) obj);
        }

        public void hideView(View v) {
            if (v != null) {
                v.setAlpha(0.0F);
            }
        }
    }

    final class ContentChangeObserver extends ContentObserver {
        public ContentChangeObserver() {
            // new Handler() binds to the looper of the thread that constructs the launcher, so
            // onChange is delivered there.
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            // Every content change calls startListening again without consulting
            // isWidgetHostListening.
            Launcher.startAppWidgetHostListening(Launcher.this);
        }
    }

    final class PendingLaunchRunnable implements Runnable {
        Intent pendingIntent;
        Object tag;
        View pendingView;

        public PendingLaunchRunnable() {
            reset();
        }

        public final void reset() {
            pendingIntent = null;
            tag = null;
            pendingView = null;
        }

        @Override
        public final void run() {
            if (pendingIntent != null) {
                // When permission is missing, this returns before reset(), so the pending intent
                // is kept for a later run.
                if (!Launcher.checkCallPermission(Launcher.this, pendingIntent)) {
                    return;
                }
                Launcher.this.isLaunchingPendingIntent = true;
                Launcher.this.startItemActivity(pendingIntent, tag, pendingView);
            }
            // Reset after launching, so each setup of the pending intent launches at most once.
            reset();
        }
    }

    static final class DelayedBindRunnable implements Runnable {
        PendingAppWidgetItem item;
        WeakReference<Launcher> launcherRef;
        int screenIndex;

        DelayedBindRunnable(Launcher launcher, int screenIndex, PendingAppWidgetItem pendingAppWidgetItem) {
            item = pendingAppWidgetItem;
            launcherRef = new WeakReference<>(launcher);
            this.screenIndex = screenIndex;
        }

        @Override
        public final void run() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                // The item is made current before finishWidgetConfigure runs for it.
                launcher.currentItem = item;
                launcher.finishWidgetConfigure(item.providerInfo, screenIndex);
            }
        }
    }

    static final class ItemPosition {
        public String name;
        public int cellX = -1;
        public int cellIndex = -1;

        private ItemPosition() {
        }

        /* synthetic */ ItemPosition(byte b) {
            this();
        }
    }

    public interface ShortcutIndexProvider {
        int getIconIndex(ShortcutIcon shortcutIcon);
    }

    static final class OvershootInterpolator2 implements Interpolator {
        static final OvershootInterpolator2 INSTANCE = new OvershootInterpolator2();
        private float tension = 1.70158F;

        public OvershootInterpolator2() {
        }

        @Override
        public final float getInterpolation(float t) {
            // With s = t-1 this gives 0 at t=0 and 1 at t=1, rising above 1 in between before
            // settling. Example: t=0.8 gives 0.04*(2.70158*-0.2+1.70158)+1, about 1.046.
            float f = tension;
            float shifted = t - 1.0F;
            return shifted * shifted * ((f + 1.0F) * shifted + f) + 1.0F;
        }
    }

    public enum State {
        NONE,
        WORKSPACE,
        WORKSPACE_SPRING_LOADED,
        APPS,
        APPS_SPRING_LOADED,
        WIDGETS,
        WIDGETS_SPRING_LOADED
    }
}
