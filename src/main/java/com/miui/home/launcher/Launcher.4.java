package com.miui.home.launcher;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;

import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.util.DateUtils;
import com.mi.android.globallauncher.commonlib.util.DeviceInfoUtils;
import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.animation.Translatable;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.defaultguide.DefaultLauncherPresenter;
import com.miui.home.launcher.defaultguide.DefaultLauncherPresenter$1;
import com.miui.home.launcher.defaultguide.SetDefaultContract;
import com.miui.home.launcher.dialog.UnhideDialog;
import com.miui.home.launcher.gadget.CellSpan;
import com.miui.home.launcher.gadget.DualClockHelper;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.ExcludedActivity;
import com.miui.home.launcher.upsidescene.SceneScreen;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.ResumeRunnableQueue;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.launcher.utils.ActivityUtilsCompat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Launcher extends AppCompatActivity implements LifecycleOwner, View.OnClickListener,
        View.OnLongClickListener, DragController.DragStateListener, ItemIcon.Callback, ExcludedActivity,
        FolderHelper.PendingLoad, ThemeUtils.ThemeAware, SetDefaultContract.ViewHost,
        ActivityUtilsCompat.AppTransAnimCallback {
    private static boolean sForceRefresh;
    private static boolean isIconShadowEnabled;
    private static boolean showOnlyAppsMode;
    boolean isDragging;
    public AllAppsContainerView allAppsContainer;
    public DefaultLauncherPresenter defaultLauncherHelper;
    ResumeRunnableQueue resumeQueue;
    int lastOrientation;
    private boolean waitingForResult;
    private boolean resetOnResume;
    private ErrorBar errorBar;
    public DragLayer dragLayer;
    private DeferredItemAdder deferredItemAdder;
    private UnhideDialog unhideDialog;
    public DragController dragController;
    public Workspace workspace;
    WorkspaceThumbnailView workspaceThumbnail;
    DefaultScreenPreviewView defaultScreenPreview;
    public FolderCling folderCling;
    public WidgetThumbnailContainerView widgetThumbnailContainer;
    public LauncherWidgetHost appWidgetHost;
    FolderHelper folderHelper;
    public boolean isStarted = false;
    private final ContentObserver contentObserver = new ContentChangeObserver();
    //保存所有当前存在的gadget
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    private boolean isPaddingOverlaps = false;
    private long lastId = -1L;
    private boolean isPaused = false;
    private boolean deferNewItemAnimation = false;
    private View defaultPositionView = null;
    boolean itemPending = false;
    ItemInfo3 currentItem = null;
    public ArrayList<ItemInfo3> pendingItems = new ArrayList<>();
    private HashMap<Long, FolderInfo> folderInfoMap = new HashMap<>();
    private boolean isInitialized = false;
    private ArrayList<Runnable> pendingStartRunnables = new ArrayList<>();
    private ArrayList<Runnable> pendingResumeRunnables = new ArrayList<>();
    private boolean wasFolderOpen = false;
    LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private String packageName = MainApplication.getInstance().getPackageName();
    private AtomicBoolean isFsGestureEnabled = new AtomicBoolean(false);
    //Launcher的当前状态
    State state = State.WORKSPACE;
    private State pendingState = State.NONE;//resume时据此恢复，随后重置为NONE
    public boolean isShowingTogglesSelect = false;
    Runnable noOpRunnable = new Runnable() {
        @Override
        public final void run() {}
    };
    Handler handler = new Handler();
    private long lastPauseTime = -1L;
    PendingLaunchRunnable pendingLaunch = new PendingLaunchRunnable();
    Runnable closeFolderRunnable = new Runnable() {
        @Override
        public final void run() {
            if (Launcher.this.isFolderOpen()) {
                Launcher.this.closeFolder(true);
            }
        }
    };
    private Runnable deferredActionTask;

    /**
     * Reaches the launcher only through a weak reference, so the registered stub does not keep a
     * finished activity alive. Each callback does nothing, or returns null, once the launcher is
     * gone.
     */
    static final class FsGestureCallback extends IFsGestureCallback.a {
        private final WeakReference<Launcher> launcherRef;

        FsGestureCallback(Launcher context) {
            launcherRef = new WeakReference<>(context);
        }

        @Override
        public final void a(float distanceX, float distanceY, int startX, int startY, int currentX, int currentY, boolean isValid) {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                // Movement updates are posted to the launcher's handler so their view work runs on
                // the thread that created the activity, not on the caller's thread.
                launcher.handler.post(new Launcher$38(launcher, distanceX, distanceY, currentX, currentY, isValid));
            }
        }

        @Override
        public final TransitionAnimationSpec a(String gesture, int direction) {
            Launcher launcher = launcherRef.get();
            return launcher != null ? launcher.getTransitionSpec(gesture, direction) : null;
        }

        @Override
        public final void a() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.onFsGestureStart();
            }
        }

        @Override
        public final void b() {
            Launcher launcher = launcherRef.get();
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
        public final void accept(Object t) {
            // Undoes any running or finished animation: alpha and scale go back to 1. Translation
            // is cleared only for Translatable views, so other views keep their offsets.
            View view = (View) t;
            if (view != null) {
                view.animate().cancel();
                view.setAlpha(1.0F);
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

    final class TransientSafeAlphaConsumer extends ViewResetter {
        private TransientSafeAlphaConsumer() {
            super();
        }

        @Override
        public final void accept(Object t) {
            apply((View) t);
        }

        // 有瞬态的view不处理
        @Override
        public final void apply(View view) {
            if (view != null && !view.hasTransientState()) {
                super.apply(view);
            }
        }
    }

    /**
     * Its Handler is created on the thread that constructs the launcher, so onChange runs there.
     * Any change under LauncherProvider.CONTENT_URI, descendants included, triggers
     * onPackageChanged.
     */
    final class ContentChangeObserver extends ContentObserver {
        public ContentChangeObserver() {
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            Launcher.this.onPackageChanged();
        }
    }

    /**
     * Holds one launch that waits for request 1003. RESULT_OK runs it, and any other result
     * discards it through reset.
     */
    final class PendingLaunchRunnable implements Runnable {
        Intent launchIntent;
        Object item;
        View view;

        public PendingLaunchRunnable() {
            reset();
        }

        public final void reset() {
            launchIntent = null;
            item = null;
            view = null;
        }

        @Override
        public final void run() {
            if (launchIntent != null) {
                if (!Launcher.this.checkCanStart(launchIntent)) {
                    return;
                }
                Launcher.this.backHomeCancelled = true;
                Launcher.this.startItemActivity(launchIntent, item, view);
            }
            reset();
        }
    }

    static final class ItemPosition {
        public String name;
        public int cellX = -1;
        public int cellIndex = -1;

        private ItemPosition() {
        }
    }

    public interface ShortcutIndexProvider {
        int getIconIndex(ShortcutIcon shortcutIcon);
    }

    // 带回弹的减速插值
    static final class OvershootInterpolator2 implements Interpolator {
        static final OvershootInterpolator2 INSTANCE = new OvershootInterpolator2();
        private float tension = 1.70158F;

        public OvershootInterpolator2() {
        }

        @Override
        public final float getInterpolation(float input) {
            float f = this.tension;
            // Maps 0 to 0 and 1 to 1 but rises above 1 in between. For example, input 0.5 gives t
            // = -0.5, and 0.25 × (2.70158 × -0.5 + 1.70158) + 1 ≈ 1.088.
            float t = input - 1.0F;
            return t * t * ((f + 1.0F) * t + f) + 1.0F;
        }
    }

    /**
     * After the upgrade the process kills itself, so no code after this call runs in this process.
     */
    private static void killProcessIfNeeded(Boolean isFirstLaunch) {
        if (MainApplication.getInstance().needsUpgrade()) {
            MainApplication.getInstance().upgrade(true);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private static void logMigrateError(Throwable e) {
        Log.d("Launcher", "migrateData", e);
    }

    private static void logWidgetListenerError(Throwable e) {
        Log.d("Launcher", "tryToRegisterWidgetListener", e);
    }

    private void refreshItemMover(Boolean isFirstLaunch) {
        this.folderHelper.setEnabled(true);
    }

    private static void logLoaderError(Throwable throwable) {
        Log.d("Launcher", "startLoader", throwable);
    }

    private void registerObservers() {
        isFsGestureEnabled.set(DualClockHelper.isDualClockEnable());
        ContentResolver contentResolver = getContentResolver();
        contentResolver.registerContentObserver(LauncherProvider.CONTENT_URI, true, contentObserver);
        LauncherUtils3.isDebug();
        if (DeviceInfoUtils.isMiui()) {
            try {
                // Tries to watch the setting for all users. If that call throws, it falls back to
                // watching it for the current user only.
                LauncherUtils3.registerContentObserverOnUserAll(contentResolver, Settings.Global.getUriFor("force_fsg_nav_bar"), screenSizeObserver);
            } catch (Exception e) {
                Log.w("Launcher", "registerContentObserverOnUserAll failed.");
                contentResolver.registerContentObserver(Settings.Global.getUriFor("force_fsg_nav_bar"), false, screenSizeObserver);
            }
        }
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("lock_screen_cells_switch", prefListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("apply_icon_pack", prefListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("miui_home_screen_cells_size", prefListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("notification_badge_mode", prefListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("personal_assistant_switch", prefListener);
        DualClockHelper.initialize();
        LauncherUtils3.isDebug();
        LauncherEnv.prepare();
        LauncherEnv.refresh();
        // checkLocaleChanged() sits left of ||, so it runs on every call and rewrites the stored
        // locale record even when sForceRefresh is already true.
        if (checkLocaleChanged() || sForceRefresh) {
            LauncherUtils3.isDebug();
        }
        if (LauncherUtils3.isSystemLauncher()) {
            ThemeUtils.init(this);
            try {
                // Writing system settings can throw, for example a SecurityException when the
                // write is not permitted. The error is logged so setup continues.
                Settings.System.putString(getContentResolver(), getPackageName() + ".enable_share_progress_status", "true");
            } catch (Exception e3) {
                Log.e("Launcher", "putString error", e3);
            }
        }
    }

    public static final boolean isInLauncherMode() {
        return isIconShadowEnabled;
    }

    public static final boolean isShowOnlyAppsMode() {
        return showOnlyAppsMode;
    }

    /**
     * Looks only at folderInfoMap keys, so ids of other items return false.
     */
    public final boolean hasItemById(long itemId) {
        return this.folderInfoMap.containsKey(itemId);
    }

    // 比较并保存当前的locale/mcc/mnc，有变化时返回true
    private boolean checkLocaleChanged() {
        boolean changed = false;
        // The record reuses ItemPosition: name holds the locale string, cellX the mcc and
        // cellIndex the mnc. A missing or unreadable file leaves null and -1, which never match
        // the current values, so the first run always reports a change and writes the file.
        ItemPosition p = new ItemPosition();
        DataInputStream input = null;
        try {
            // Reads must follow the write order below: one UTF string, then two ints.
            input = new DataInputStream(openFileInput("launcher.preferences"));
            p.name = input.readUTF();
            p.cellX = input.readInt();
            p.cellIndex = input.readInt();
        } catch (FileNotFoundException ex) {
        } catch (IOException e) {
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        Configuration config = getResources().getConfiguration();
        String storedName = p.name;
        String curName = config.locale.toString();
        int storedMcc = p.cellX;
        int curMcc = config.mcc;
        int storedMnc = p.cellIndex;
        int curMnc = config.mnc;
        boolean localeChanged = !curName.equals(storedName) || curMcc != storedMcc || curMnc != storedMnc;
        if (localeChanged) {
            p.name = curName;
            p.cellX = curMcc;
            p.cellIndex = curMnc;
            DataOutputStream output = null;
            try {
                output = new DataOutputStream(openFileOutput("launcher.preferences", 0));
                output.writeUTF(p.name);
                output.writeInt(p.cellX);
                output.writeInt(p.cellIndex);
                output.flush();
            } catch (FileNotFoundException ex2) {
            } catch (IOException e2) {
                // A failed write removes the partial file, so the next read fails and the check
                // reports a change again.
                getFileStreamPath("launcher.preferences").delete();
            } catch (NullPointerException ex3) {
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e3) {
                    }
                }
            }
            changed = true;
        }
        return changed;
    }

    public final SharedPreferences getWorldReadablePreferences() {
        return SystemUtil.getNormalBaseContext().getSharedPreferences(getPackageName() + "_world_readable_preferences", LauncherEnv.sharedPreferencesMode);
    }

    @Override
    public final void sendWallpaperColorBroadcast() {
        Intent intent = new Intent("miui.intent.action.MINUS_SCREEN_WALLPAPER");
        intent.putExtra("WALLPAPER_COLOR_MODE", ThemeUtils.getWallpaperColorMode());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        new StringBuilder("onActivityResult requestCode: ").append(requestCode).append(",resultCode: ").append(resultCode);
        // Cleared first, so every result ends the wait, including forwarded and unknown codes.
        waitingForResult = false;
        // Request codes from 10000 up are not handled here. They are forwarded as a local
        // broadcast with the original data and codes, and no pending item is cleared.
        if (requestCode >= 10000) {
            Intent intent = new Intent("miui.intent.action.MINUS_SCREEN_ONRESUME_pocolauncher");
            intent.putExtra("reintentdata", data);
            intent.putExtra("requestCode", requestCode);
            intent.putExtra("resultCode", resultCode);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            return;
        }
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    addShortcutFromIntent(data);
                    return;
                }
                clearPendingAddItem();
                return;
            case 5:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Bundle widgetArgs = data.getExtras();
                        int appWidgetId = widgetArgs.getInt("appWidgetId", -1);
                        new StringBuilder("completeAddAppWidget with extras content=").append(widgetArgs.toString());
                        if (appWidgetId == -1 || !(currentItem instanceof PendingWidgetInfo)) {
                            return;
                        }
                        PendingWidgetInfo pendingItem = (PendingWidgetInfo) currentItem;
                        LauncherWidgetInfo widgetInfo = new LauncherWidgetInfo(appWidgetId, pendingItem);
                        // A pending screenId of -1 places the widget through addItemAtCell on the
                        // current screen. Otherwise the host view is built, sized from the span
                        // rectangle and added directly.
                        if (pendingItem.screenId == -1L) {
                            addItemAtCell(widgetInfo, workspace.getCurrentScreenId(), -100L, pendingItem.cellX, pendingItem.cellY, null);
                        } else {
                            folderHelper.addWidget(this, widgetInfo);
                            pendingItems.add(widgetInfo);
                            widgetInfo.hostView = createAppWidgetView(appWidgetId, pendingItem.providerInfo, widgetInfo);
                            applyPocoWidgetStyle(this, pendingItem.providerInfo, widgetInfo.hostView);
                            widgetInfo.hostView.setAppWidget(appWidgetId, pendingItem.providerInfo);
                            widgetInfo.hostView.setTag(widgetInfo);
                            Rect cellRect = workspace.getCurrentCellLayout().cellSpansToRect(pendingItem.spanX, pendingItem.spanY, null);
                            widgetInfo.hostView.updateAppWidgetSize(null, cellRect.left, cellRect.top, cellRect.right, cellRect.bottom);
                            workspace.addWidgetView(widgetInfo.hostView, isLocked());
                        }
                        currentItem.recycle();
                        currentItem = null;
                    }
                    return;
                }
                if (resultCode == RESULT_CANCELED && data != null) {
                    int appWidgetId = data.getIntExtra("appWidgetId", -1);
                    if (appWidgetId != -1) {
                        // Frees the widget id allocated for the cancelled configuration so the
                        // host does not keep it.
                        appWidgetHost.deleteAppWidgetId(appWidgetId);
                    }
                }
                clearPendingAddItem();
                return;
            case 7:
                if (resultCode == RESULT_OK) {
                    // A picked shortcut whose name matches the toggle title opens toggle selection
                    // instead of being added. data is dereferenced here, so a RESULT_OK must carry
                    // an intent.
                    if (getResources().getText(com.miui.home.R.string.toggle_title).equals(data.getStringExtra("android.intent.extra.shortcut.NAME"))) {
                        showTogglesSelect();
                        return;
                    }
                    handlePendingItemResult(null, data);
                }
                return;
            case 10:
                if (resultCode == RESULT_OK) {
                    ThemeUtils.onIconPackPicked(this, data);
                }
                return;
            case 11:
                if (resultCode == RESULT_OK) {
                    SceneScreen defaultSceneScreen = getSceneScreen();
                    if (defaultSceneScreen != null) {
                        defaultSceneScreen.handlePickResult(data);
                    }
                }
                return;
            case 1001:
                // Results are ignored unless the folder view itself requested recommendations.
                if (!folderCling.recommendRequested) {
                    return;
                }
                if (resultCode == RESULT_OK) {
                    for (FolderInfo item : folderInfoMap.values()) {
                        // Only the folder currently shown, and only if its recommend manager is
                        // enabled, has recommend state turned on.
                        if (item.recommendManager.isEnabled() && folderCling.getFolderId() == item.id) {
                            item.setRecommendState(true);
                        }
                    }
                    folderCling.refreshRecommendApps(true);
                    folderCling.showRecommendApps();
                    return;
                }
                folderCling.setRecommendButtonChecked(false);
                folderCling.getFolderInfo().setRecommendState(false);
                folderCling.refreshRecommendApps(true);
                return;
            case 1002:
                if (resultCode == RESULT_OK) {
                    folderCling.onAddAppsResult(data);
                }
                return;
            case 1003:
                if (resultCode == RESULT_OK) {
                    pendingLaunch.run();
                    return;
                }
                pendingLaunch.reset();
                return;
            case 1004:
                if (resultCode == RESULT_OK && deferredItemAdder != null) {
                    // The add runs 200 ms after the result arrives.
                    handler.postDelayed(deferredItemAdder, 200L);
                    return;
                }
                clearPendingAddItem();
                return;
            case 2000:
                if (resultCode == RESULT_OK) {
                    enableFingerprintLock();
                    return;
                }
                deferredActionTask.run();
                return;
            default:
                break;
        }
    }

    private void clearPendingAddItem() {
        if (currentItem != null) {
            currentItem.recycle();
            currentItem = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // When checkPackage holds, onResume returns before the state tracker and the ON_RESUME
        // lifecycle event, so lifecycle observers do not see this resume.
        if (LauncherUtils3.checkPackage(packageName)) {
            new Handler().post(() -> updatePackageBinding());
            return;
        }
        MainApplication.getDelegate().stateTracker.onResume();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        // pendingState is used once per resume and reset to NONE even when the launcher is not
        // initialized yet. The Page_View event is sent only when state is already WORKSPACE.
        if (pendingState == State.WORKSPACE) {
            if (state == State.WORKSPACE) {
                EventBuilder.create("Page_View").addParam("page_name", "desktop").send();
            }
            showWorkspace(false);
        } else if (pendingState == State.APPS) {
            showAllApps(false, false);
        } else if (pendingState == State.WIDGETS) {

        }
        pendingState = State.NONE;
        if (!isInitialized) {
            return;
        }
        isPaused = false;
        resetOnResume = false;
        dragLayer.reset();
        dispatchGadgetEvent(4);
        LauncherUtils3.isDebug();
        // Toggling focusable-in-touch-mode lets requestFocus take focus while in touch mode, then
        // drops the flag. Focus moves off whatever view held it.
        defaultPositionView.setFocusableInTouchMode(true);
        defaultPositionView.requestFocus();
        defaultPositionView.setFocusableInTouchMode(false);
        isPaddingOverlaps = false;
        isDragging = false;
        wasFolderOpen = isFolderOpen();
        resumeQueue.runPendingWhenResumed(this, workspace.getHandler());
        updateStatusBarClock();
        folderHelper.onResume();
        if (pendingResumeRunnables.size() > 0) {
            // The indexed loop re-reads the size, so runnables appended while the list runs are
            // also run before the clear.
            for (int i = 0; i < pendingResumeRunnables.size(); i++) {
                pendingResumeRunnables.get(i).run();
            }
            pendingResumeRunnables.clear();
        }
        if (pendingStartRunnables.size() > 0) {
            // Start runnables are posted rather than run inline, so they run after onResume has
            // returned.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    runPendingStartRunnables();
                }
            });
        }
        DefaultLauncherPresenter defaultLauncherPresenter = defaultLauncherHelper;
        if (!LauncherUtils3.isSystemLauncher() && !defaultLauncherPresenter.host.isActive()) {
            long value = DefaultPrefManager.sInstance.getDailySettingDefaultLastShowtime();
            // A stored time of 0 means none was recorded. The first resume only records the
            // current time, and the default-launcher check runs on later resumes once a day has
            // passed.
            if (value == 0L) {
                DefaultPrefManager.sInstance.setDailySettingDefaultTime(System.currentTimeMillis());
            } else if (DateUtils.isPastDay(value)) {
                defaultLauncherPresenter.checkDefaultLauncher().b(io.reactivex.e.a.b()).a(io.reactivex.a.b.a.a())
                        .b(new DefaultLauncherPresenter$1(defaultLauncherPresenter, defaultLauncherPresenter.disposables));
            }
        }
        if (isAllAppsVisible()) {
            // Returning false removes the idle handler, so the all-apps resume runs once, on the
            // first idle after this resume.
            Looper.myQueue().addIdleHandler(() -> flushAllAppsIdle());
        }
        if (unhideDialog != null && unhideDialog.dialog.isShowing()) {
            unhideDialog.dialog.dismiss();
        }
    }

    private void updatePackageBinding() {
        LauncherUtils3.handlePackage(this, packageName);
    }

    private void runPendingStartRunnables() {
        if (this.pendingStartRunnables.size() > 0) {
            // Iterates with a for-each loop, so a runnable must not add to pendingStartRunnables
            // while it runs, or the iteration throws ConcurrentModificationException.
            for (Runnable r : this.pendingStartRunnables) {
                r.run();
            }
            this.pendingStartRunnables.clear();
        }
    }

    private boolean flushAllAppsIdle() {
        allAppsContainer.onResume();
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // ON_PAUSE is sent before the init check, so lifecycle observers get it even before
        // initialization.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        if (!isInitialized) {
            return;
        }
        isPaused = true;
        dragController.cancelDrag();
        dispatchGadgetEvent(3);
        LauncherUtils3.isDebug();
        // uptimeMillis stops during deep sleep, so lastPauseTime compares only with other uptime
        // readings.
        lastPauseTime = SystemClock.uptimeMillis();
        hideTogglesSelect(true);
        workspace.post(new Runnable() {
            @Override
            public final void run() {
                updateStatusBarClock();
            }
        });
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Open floating views are closed whenever state is saved.
        AbstractFloatingView.closeAllOpenViews(this, false);
    }

    private void dispatchGadgetEvent(int event) {
        // Iterates from the end so a gadget removed from the list during its own callback does not
        // make the loop skip the next one. Every gadget's tag is cast to CellSpan for every event,
        // so a gadget with another tag type throws here.
        for (int i = gadgets.size() - 1; i >= 0; i--) {
            Gadget gadget = gadgets.get(i);
            CellSpan tag = (CellSpan) gadget.getTag();
            // Event codes: 1 create, 2 destroy, 3 pause, 4 resume (only gadgets on the current
            // screen), 5 new intent, 6 enable listening, 7 hide, 8 show. Any other code reaches no
            // gadget.
            switch (event) {
                case 1:
                    gadget.onCreate();
                    break;
                case 2:
                    gadget.onDestroy();
                    break;
                case 3:
                    gadget.onPause();
                    break;
                case 4:
                    if (tag.screenId == workspace.getCurrentScreenId()) {
                        gadget.onResume();
                    }
                    break;
                case 5:
                    gadget.onNewIntent();
                    break;
                case 6:
                    gadget.enableListening();
                    break;
                case 7:
                    gadget.onHide();
                    break;
                case 8:
                    gadget.onShow();
                    break;
            }
        }
        SceneScreen scene = getSceneScreen();
        if (scene != null) {
            // The scene screen gets events only while showing, except event 6, which it always
            // gets. Events 7 and 8 never reach it.
            if (scene.isShowing() || event == 6) {
                if (event != 8 && event != 7) {
                    scene.onGadgetEvent(event);
                }
            }
        }
    }
}
