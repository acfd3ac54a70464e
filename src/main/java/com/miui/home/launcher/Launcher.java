package com.miui.home.launcher;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.app.WallpaperInfo;
import android.appwidget.AppWidgetManager;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.IFsGestureService;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.google.gson.Gson;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.anim.TranslatableView;
import com.miui.home.launcher.compat.FingerprintCompat;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.pref.PrefChangeListener;
import com.miui.home.launcher.defaultguide.DefaultLauncherPresenter;
import com.miui.home.launcher.defaultguide.SetDefaultContract;
import com.miui.home.launcher.dialog.CustomDialog;
import com.miui.home.launcher.dialog.DialogHelper;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.guide.NotificationGuide;
import com.miui.home.launcher.popup.PopupManager;
import com.miui.home.launcher.ExcludedActivity;
import com.miui.home.launcher.upsidescene.SceneScreen;
import com.miui.home.launcher.util.BadgeUtils;
import com.miui.home.launcher.util.Callback;
import com.miui.home.launcher.util.CallbackHolder;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.DefaultCallbackHolder;
import com.miui.home.launcher.util.FingerprintUtils;
import com.miui.home.launcher.util.ResumeRunnableQueue;
import com.miui.home.launcher.util.SelectionManager;
import com.miui.home.launcher.util.SystemUtils;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.home.settings.iconpack.IconPackManager;
import com.miui.launcher.utils.ActivityUtilsCompat;
import com.miui.launcher.utils.PortableUtilsInRom;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import io.reactivex.functions.Consumer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Launcher extends AppCompatActivity
        implements LifecycleOwner, View.OnClickListener, View.OnLongClickListener, DragController.DragStateListener,
        ItemIcon.IconListener, ExcludedActivity, FolderHelper.PendingLoad, ThemeUtils.ThemeAware,
        SetDefaultContract.ViewHost, ActivityUtilsCompat.AppTransAnimCallback {

    /**
     * Holds the launcher weakly so the stub, which the gesture service keeps, does not keep a
     * finished activity alive. A cleared reference turns every callback into a no-op, and
     * getTransitionSpec then returns null.
     */
    static final class FsGestureCallback extends IFsGestureCallback.Stub {
        private final WeakReference<Launcher> launcherRef;

        FsGestureCallback(Launcher launcher) {
            this.launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final void onFsGestureProgress(float progress, float velocity, int from, int to, int direction, int mode,
                boolean notifyAfter) {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                // Progress arrives on a binder thread and is posted to the launcher's handler
                // before touching views.
                launcher.handler.post(() -> launcher.handleFsGestureProgress(progress, velocity, direction, mode,
                        notifyAfter));
            }
        }

        @Override
        public final TransitionAnimationSpec getTransitionSpec(String action, int type) {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                // A return value is needed, so this runs on the calling binder thread rather than
                // being posted.
                return launcher.createTransitionSpec(action, type);
            }
            return null;
        }

        @Override
        public final void onGestureStart() {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                launcher.onFsGestureStarted();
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

    /**
     * Returns a view to its neutral state. The running animation is cancelled first so it cannot
     * overwrite the reset values. Translation is cleared only for TranslatableView.
     */
    final class ViewResetConsumer extends ViewConsumer {
        private ViewResetConsumer() {
            super();
        }

        @Override
        public final void accept(View view) {
            if (view != null) {
                view.animate().cancel();
                view.setAlpha(1.0f);
                if (view instanceof TranslatableView) {
                    view.setTranslationY(0.0f);
                    view.setTranslationX(0.0f);
                }
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                view.invalidate();
            }
        }
    }

    abstract class ViewConsumer implements Consumer<View> {
        private ViewConsumer() {
        }
    }

    /**
     * Views reporting transient state keep their alpha. All other non-null views are hidden like
     * in AlphaHideConsumer.
     */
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
            if (view != null && !view.hasTransientState()) {
                super.hideView(view);
            }
        }
    }

    class AlphaHideConsumer implements Consumer {
        private AlphaHideConsumer() {
        }

        @Override
        public void accept(Object obj) {
            hideView((View) obj);
        }

        public void hideView(View view) {
            if (view != null) {
                view.setAlpha(0.0f);
            }
        }
    }

    /**
     * The Handler is created while the activity is constructed, so change callbacks are delivered
     * on the main looper.
     */
    final class ContentChangeObserver extends ContentObserver {
        public ContentChangeObserver() {
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            Launcher.this.onSettingsContentChanged();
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
                // An intent that is no longer valid returns before reset, leaving the pending
                // fields in place.
                if (!isPendingIntentValid(pendingIntent)) {
                    return;
                }
                // Marks the back-home animation as cancelled before launching, so backHomeRunnable
                // reports a cancel rather than a finish.
                backHomeCancelled = true;
                startItemActivity(pendingIntent, tag, pendingView);
            }
            reset();
        }
    }

    /**
     * Holds the launcher weakly so a posted bind does not outlive the activity. The pending item
     * is put back on the launcher before configuration is finished for the saved screen index.
     */
    static final class DelayedBindRunnable implements Runnable {
        WeakReference<Launcher> launcherRef;
        PendingAppWidgetItem item;
        int screenIndex;

        DelayedBindRunnable(Launcher launcher, int screenIndex, PendingAppWidgetItem item) {
            this.item = item;
            this.launcherRef = new WeakReference<>(launcher);
            this.screenIndex = screenIndex;
        }

        @Override
        public final void run() {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                launcher.pendingAddInfo = this.item;
                launcher.finishWidgetConfigure(this.item.providerInfo, this.screenIndex);
            }
        }
    }

    /**
     * -1 in cellX and cellIndex means no position has been assigned yet.
     */
    static final class ItemPosition {
        public String name;
        public int cellX;
        public int cellIndex;

        private ItemPosition() {
            cellX = -1;
            cellIndex = -1;
        }
    }

    public interface ShortcutIndexProvider {
        public int getIconIndex(ShortcutIcon icon);
    }

    // Back ease-out curve: overshoots slightly before settling at 1
    static final class BackEaseOutInterpolator implements Interpolator {
        static final BackEaseOutInterpolator INSTANCE = new BackEaseOutInterpolator();
        private float tension = 1.70158f;

        public BackEaseOutInterpolator() {
        }

        @Override
        public final float getInterpolation(float input) {
            float tension = this.tension;
            float t = input - 1.0f;
            // Back ease-out: input 0 gives 0, input 1 gives 1. Input 0.8 gives t = -0.2 and 0.04 ×
            // 1.16126 + 1 ≈ 1.046. The tension 1.70158 gives the usual overshoot of about 10%
            // before settling.
            return t * t * ((tension + 1.0f) * t + tension) + 1.0f;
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

    /**
     * Static flags outlive a single Launcher instance and persist across activity recreation
     * within the same process.
     */
    private static boolean isIconShadowEnabled;
    private static boolean isDualClockShown;
    private static boolean sFirstStart;
    private static boolean isChangingConfig;
    private static boolean sSkipResume;
    private static boolean sRestartPending;
    ForceTouchLayer forceTouchLayer;
    MinusOneScreenView minusOneScreen;
    ShortcutInfo dragItem;
    boolean isStateSaved;
    public PopupManager popupManager;
    public AllAppsTransitionController allAppsTransition;
    public AllAppsContainerView allAppsContainer;
    public HideAppsViewPlaceHolder hideAppsPlaceHolder;
    public DefaultLauncherPresenter defaultLauncherHelper;
    ScreenLayoutHelper layoutHelper;
    public NotificationGuide guideHelper;
    LauncherStateHelper stateHelper;
    View overlayView;
    ResumeRunnableQueue resumeQueue;
    String currentAction;
    String lastIntentAction;
    private TransitionEffectThumbnailView transitionEffectThumbnail;
    private EditModeTopMenu editModeTopMenu;
    private AppWidgetManager appWidgetManager;
    private Bundle savedState;
    private LazyHolder<SceneScreen> sceneScreenHolder;
    int pendingScreenIndex;
    private boolean isStarted;
    private boolean isRestoring;
    private Bundle pendingBundle;
    private TogglesSelectView togglesSelectView;
    private FrameLayout assistContainer;
    int lastOrientation;
    private Animation animHide;
    private Animation animShow;
    private Animation animSlideIn;
    private Animation animSlideOut;
    private Animation fadeAnimation;
    private ValueAnimator alphaAnimator;
    float assistScaleX;
    float assistScaleY;
    float assistAlpha;
    private ValueAnimator folderOpenAnimator;
    private ValueAnimator defaultPreviewAnimator;
    private BroadcastReceiver themeReceiver;
    private BroadcastReceiver launcherReceiver;
    private ErrorBar errorBar;
    EditingEntryThumbnailView editingEntryThumbnail;
    public DragLayer dragLayer;
    private ContentObserver contentObserver;
    private View currentPreviewView;
    private DelayedBindRunnable delayedBindTask;
    boolean viewInitialized;
    LinearLayout bottomBar;
    LinearLayout topBar;
    private Runnable loadRunnable;
    ShortcutIcon backHomeIcon;
    boolean backHomePending;
    private View currentView;
    private int backHomeState;
    private FingerprintCompat fingerprintCompat;
    private DialogHelper dialogHelper;
    private CustomDialog confirmDialog;
    private CustomDialog tipDialog;
    private long lastHomeKeyTime;
    private ViewGroup assistHolderView;
    Background background;
    int iconOffsetX;
    int iconOffsetY;
    Rect iconBounds;
    private IFsGestureService fsGestureService;
    boolean skipBackHomeFinish;
    public DragController dragController;
    public Workspace workspace;
    WorkspaceThumbnailView workspaceThumbnail;
    DefaultScreenPreviewView defaultScreenPreview;
    ScreenContent screenContent;
    FrameLayout containerFrame;
    public FolderCling folderCling;
    public HotSeats hotSeats;
    DropTargetBar dropTargetBar;
    public WidgetThumbnailContainerView widgetThumbnailContainer;
    public IconLayoutHelper iconLayoutHelper;
    boolean isWorkspaceLoading;
    ViewGroup contentParent;
    FolderHelper dbHelper;
    public IconLoader iconLoader;
    public LauncherAppState appState;
    public DeviceProfile deviceProfile;
    public boolean isInitialized = false;
    boolean isPaused = false;
    private final ContentObserver contentChangeObserver = new ContentChangeObserver();
    private View lastTouchedView = null;
    View defaultPositionView = null;
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    boolean isLoading = false;
    private boolean waitingForResult = false;
    boolean isWorkspaceReady = false;
    /**
     * -1 means no pending item id.
     */
    private long pendingItemId = -1L;
    private boolean hasPendingRestart = false;
    private boolean isAttached = false;
    private View lastClickedView = null;
    private SpannableStringBuilder searchText = null;
    private boolean isUserPresent = false;
    boolean isFirstLoad = true;
    boolean workspaceLoading = false;
    private boolean isRestarting = false;
    int currentPageState = 7;
    ItemInfo pendingAddInfo = null;
    private WallpaperInfo lastWallpaperInfo = null;
    private ThemeUtils themeUtils = new ThemeUtils();
    public ArrayList<ItemInfo> pendingItems = new ArrayList<>();
    private HashSet<ShortcutInfo> allShortcuts = new HashSet<>();
    private ArrayList<ItemInfo> pendingItemList = new ArrayList<>();
    public ArrayList<AppInfo> allApps = new ArrayList<>();
    private HashMap<Long, FolderInfo> folderInfoMap = new HashMap<>();
    private ArrayList<CallbackHolder> callbackHolders = new ArrayList<>();
    SelectionManager selectionManager = new SelectionManager();
    private CallbackHolder defaultCallbackHolder = new DefaultCallbackHolder();
    private long lastPauseTime = 0L;
    private boolean hasStopped = false;
    private List<View> pendingViews = new ArrayList<>();
    private ArrayList<Runnable> pendingRunnables = new ArrayList<>();
    private ArrayList<Runnable> pendingResumeRunnables = new ArrayList<>();
    private ArrayList<Runnable> pendingBindRunnables = new ArrayList<>();
    private int[] tempIntArray = new int[2];
    private boolean isHomeKeyPressed = false;
    public boolean hasStarted = false;
    LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private String packageName = MainApplication.getInstance().getPackageName();
    private AtomicBoolean fsGestureRegistered = new AtomicBoolean(false);
    State currentState = State.WORKSPACE;
    private State lastState = State.NONE;
    public boolean userPresent = false;
    private final HashMap<ComponentKey, AppInfo> appsByComponent = new HashMap<>();
    private boolean hasPendingBind = false;
    Runnable emptyRunnable = new Runnable() {
        @Override
        public final void run() {
        }
    };
    Handler handler = new Handler();
    boolean backHomeCancelled = false;
    /**
     * Acts only while backHomePending is set. The icon is made visible again unless
     * skipBackHomeFinish is set. A cancel is reported even when finishing is skipped, while a
     * finish is reported only when neither flag is set.
     */
    Runnable backHomeRunnable = new Runnable() {
        @Override
        public final void run() {
            if (backHomePending) {
                if (backHomeIcon != null) {
                    if (!skipBackHomeFinish) {
                        backHomeIcon.setIconVisibility(0);
                    }
                    if (backHomeCancelled) {
                        backHomeIcon.onBackHomeEvent("back_home_cancel");
                    } else if (!skipBackHomeFinish) {
                        backHomeIcon.onBackHomeEvent("back_home_finish");
                    }
                    if (backHomeIcon instanceof ShortcutIcon) {
                        ShortcutIcon icon = backHomeIcon;
                        // Restoring the icon is deferred by one second. It is skipped if by then
                        // the same icon has become the back-home icon again.
                        handler.postDelayed(() -> restoreIconIfReplaced(icon), 1000L);
                    }
                    backHomeIcon.setTranslationX(0.0f);
                    backHomeIcon.setTranslationY(0.0f);
                    // Cleared before the delayed restore runs, so that check compares against
                    // whichever icon a later back-home set.
                    backHomeIcon = null;
                }
                // Runs even when there was no icon, so the animation state and the gesture service
                // are always updated while backHomePending is set.
                finishBackHomeAnimation();
                updateFsGestureHomeStatus();
            }
        }

        private void restoreIconIfReplaced(ShortcutIcon icon) {
            if (backHomeIcon != icon) {
                icon.restoreIconState();
            }
        }
    };
    private long lastStartTimeMillis = -1L;
    private DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public final void onDisplayChanged(int displayId) {
            // Screen size is reloaded only when the display reports a change, and the layout is
            // rebuilt only if that reload detects a new size.
            if (!DeviceConfig.isDisplayUnchanged(getApplicationContext())) {
                Context applicationContext = getApplicationContext();
                getResources();
                DeviceConfig.loadScreenSize(applicationContext);
                if (DeviceConfig.isScreenSizeChanged()) {
                    onDisplaySizeChanged();
                }
            }
        }

        @Override
        public final void onDisplayAdded(int displayId) {
        }

        @Override
        public final void onDisplayRemoved(int displayId) {
        }
    };
    private long lastResumeTime = -1L;
    /**
     * Layout refresh always runs, even when the screen size is unchanged. Only the size-change
     * callback depends on isScreenSizeChanged. The thumbnail, editing and all-apps views are used
     * without null checks, so they must exist before this observer can fire.
     */
    private ContentObserver fullScreenObserver = new ContentObserver(new Handler()) {
        @Override
        public final void onChange(boolean selfChange) {
            Context applicationContext = getApplicationContext();
            getResources();
            DeviceConfig.loadScreenSize(applicationContext);
            if (DeviceConfig.isScreenSizeChanged()) {
                onDisplaySizeChanged();
            }
            widgetThumbnailContainer.setOnFullScreenChanged();
            editingEntryThumbnail.onScreenSizeChanged();
            AllAppsContainerView view = allAppsContainer;
            view.updateLayout();
            view.appsList.refresh();
            // Gestures are disabled only when full screen is supported and the gesture setting is
            // off. Every other case, including no full-screen support, takes the enable path.
            if (SystemUtils.isFullScreenSupported() && !DeviceConfig.isFsGestureEnabled()) {
                onFsGestureDisabled();
                return;
            }
            onFsGestureEnabled();
        }
    };
    private ContentObserver wallpaperObserver = new ContentObserver(new Handler()) {
        @Override
        public final void onChange(boolean selfChange) {
            PortableUtilsInRom.updateCurrentWallpaperInfo(Launcher.this, "",
                    "content://com.ltv.android.oklauncher.launcher.settings/preference");
            String provider = ThemeUtils.getWallpaperProvider(Launcher.this);
            // No provider at all means removal. The none_provider value is ignored entirely, and
            // any other provider is refreshed when needed and then reported as changed.
            if (provider == null) {
                onWallpaperProviderRemoved();
                return;
            }
            if (!provider.equals("com.miui.home.none_provider")) {
                if (ThemeUtils.isProviderUpdateNeeded()) {
                    ThemeUtils.updateProvider((Context) Launcher.this);
                }
                onWallpaperProviderChanged();
            }
        }
    };
    private PrefChangeListener prefListener = new PrefChangeListener(null) {
        @Override
        public final void onPrefChanged(String key) {
            if (TextUtils.equals(key, "lock_screen_cells_switch")) {
                Launcher launcher = Launcher.this;
                boolean lockScreenCellsSwitchOn = DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn();
                // Only icons already on screen in editing mode are updated. The lock switch on
                // turns icon edit mode off. An open folder is refreshed through its info instead.
                if (launcher.isInEditing()) {
                    if (launcher.isFolderShowing()) {
                        launcher.folderCling.getFolder().getInfo().notifyDataChanged();
                    }
                    for (int screen = 0; screen < launcher.workspace.getScreenCount(); screen++) {
                        CellLayout layout = launcher.workspace.getCellLayout(screen);
                        if (layout != null) {
                            for (int child = 0; child < layout.getChildCount(); child++) {
                                if (layout.getChildAt(child) instanceof ShortcutIcon) {
                                    ((ShortcutIcon) layout.getChildAt(child)).setEditMode(!lockScreenCellsSwitchOn);
                                }
                            }
                        }
                    }
                }
                return;
            }
            if (TextUtils.equals(key, "miui_home_screen_cells_size")) {
                String cellsSize = DefaultPrefManager.sInstance.getString("miui_home_screen_cells_size", null);
                if (!TextUtils.isEmpty(cellsSize)) {
                    int[] cellCount = new int[2];
                    ScreenUtils.parseCellSize(cellsSize, cellCount);
                    // A stored size equal to the current grid, or one that applyCellCount rejects,
                    // changes nothing. A new count that differs from the current grid is applied.
                    // The folder is closed and the layout invalidated before the data reload and
                    // workspace refresh, so they rebuild against the new grid.
                    if ((cellCount[0] != DeviceConfig.getCellCountX() || cellCount[1] != DeviceConfig.getCellCountY())
                            && DeviceConfig.applyCellCount(Launcher.this, cellCount[0], cellCount[1])) {
                        Launcher launcher = Launcher.this;
                        launcher.closeFolder(true);
                        launcher.layoutHelper.invalidateLayout(true);
                        launcher.dbHelper.reload();
                        GadgetFactory.clearCache();
                        launcher.refreshWorkspace(false);
                    }
                }
                return;
            }
            if (TextUtils.equals(key, "apply_icon_pack")) {
                IconLoader loader = iconLoader;
                if (IconPackManager.isIconPackApplied()) {
                    applyIconPack();
                    return;
                }
                restoreDefaultIcons();
                return;
            }
            if (TextUtils.equals(key, "notification_badge_mode")) {
                // Disabling badges does nothing here. A reload happens only when badges are turned
                // on.
                if (BadgeUtils.isBadgeEnabled((Context) Launcher.this)) {
                    dbHelper.reload();
                    return;
                }
            } else if (TextUtils.equals(key, "personal_assistant_switch")) {
                if (SystemUtils.isAssistantEnabled()) {
                    enableAssistant();
                    return;
                }
                // The minus-one screen is moved off index 0 before the assistant is disabled.
                if (minusOneScreen != null && minusOneScreen.getCurrentScreenIndex() == 0) {
                    minusOneScreen.setCurrentScreen(1);
                }
                disableAssistant();
            }
        }
    };
    boolean isRecentsAnimating = false;
    Gson gson = new Gson();
    private boolean hasWindowFocus = false;
    boolean isAddingWidget = false;
    PendingLaunchRunnable pendingLaunch = new PendingLaunchRunnable();
    private ProgressDialog progressDialog = null;
    private Runnable windowStateRunnable = new Runnable() {
        @Override
        public final void run() {
            updateWindowState(getWindowState());
        }
    };
    long lastClickTime = -1L;
    int[] tempPosition = new int[2];
    private boolean isHomeShown = false;
    /**
     * LinkedHashMap keeps bindings in insertion order when iterated.
     */
    HashMap<ShortcutInfo, CellContainer> bindingMap = new LinkedHashMap<>();
    /**
     * Posted with a delay, so it rechecks that a folder is still showing before closing.
     */
    Runnable closeFolderRunnable = new Runnable() {
        @Override
        public final void run() {
            if (isFolderShowing()) {
                closeFolder(true);
            }
        }
    };
    /**
     * Forces every existing thumbnail to rebuild its cache on next draw. Screens without a
     * thumbnail are skipped.
     */
    private Runnable thumbnailRefreshRunnable = new Runnable() {
        @Override
        public final void run() {
            WorkspaceThumbnailView view = workspaceThumbnail;
            for (int i = 0; i < view.getScreenCount(); i++) {
                if (view.getThumbnail(i) != null) {
                    view.getThumbnail(i).setForceRebuildCache(true);
                    view.getThumbnail(i).invalidate();
                }
            }
        }
    };
    // Decides whether the group drop target is enabled for the current selection
    private Callback dropTargetChecker = new Callback() {
        @Override
        public final void onCallback() {
            if (dropTargetBar.dropTargetContainer.isShown()) {
                if (isFolderShowing()) {
                    dropTargetBar.getGroupDropTarget().updateState(false, 1);
                    return;
                }
                ShortcutInfo[] selected = getSelectedShortcuts();
                boolean allInOneFolder = true;
                FolderInfo folder = null;
                for (ShortcutInfo info : selected) {
                    FolderInfo itemFolder = null;
                    // Items whose container is -100 or -101 get no folder lookup. Any such item,
                    // or items from two different folders, end the single-folder check.
                    if (info.container != -100L && info.container != -101L) {
                        itemFolder = getFolderInfo(info.container);
                    }
                    if (itemFolder == null || (folder != null && folder != itemFolder)) {
                        allInOneFolder = false;
                        break;
                    }
                    folder = itemFolder;
                }
                // An empty selection leaves folder null and falls through to the page check.
                // Selecting 3 of a 4-item folder also falls through because the sizes differ.
                if (allInOneFolder && (folder == null || folder.contents.size() != selected.length)) {
                    allInOneFolder = false;
                }
                if (allInOneFolder) {
                    dropTargetBar.getGroupDropTarget().updateState(false, 2);
                    return;
                }
                GroupDropTarget groupDropTarget = dropTargetBar.getGroupDropTarget();
                CellLayout currentCellLayout = workspace.getCurrentCellLayout();
                // One empty cell anywhere on the page is enough to enable grouping. A full page
                // enables it only if some icon can group or some folder is groupable.
                boolean full = true;
                rows:
                for (int y = 0; y < currentCellLayout.cellCountY; y++) {
                    for (int x = 0; x < currentCellLayout.cellCountX; x++) {
                        if (currentCellLayout.occupiedCells[x][y] == null) {
                            full = false;
                            break rows;
                        }
                    }
                }
                boolean enabled = true;
                if (full) {
                    enabled = false;
                    for (int i = 0; i < currentCellLayout.getChildCount(); i++) {
                        View child = currentCellLayout.getChildAt(i);
                        if (child instanceof ShortcutIcon
                                ? ((ShortcutInfo) child.getTag()).groupState.canGroup
                                : child instanceof FolderIcon
                                && Workspace.isFolderGroupable(((FolderIcon) child).getFolderInfo())) {
                            enabled = true;
                            break;
                        }
                    }
                }
                groupDropTarget.updateState(enabled, 0);
            }
        }
    };
    Runnable scaleResetRunnable = new Runnable() {
        @Override
        public final void run() {
            View childAt = folderCling.getChildAt(0);
            setViewScale(childAt, 1.0f, 1.0f);
            setViewScale(forceTouchLayer, 1.0f, 1.0f);
        }
    };
    boolean animationCancelled = false;
    private AtomicBoolean lastHomeStatus = new AtomicBoolean(false);
    private AtomicBoolean fsGestureEnabled = new AtomicBoolean(false);
    int[] iconLocation = new int[2];
    private IFsGestureCallback fsGestureCallback = new FsGestureCallback(this);
    /**
     * The callback is registered under this package's name. A RemoteException is logged, and
     * onFsGestureCallbackRegistered is then not called.
     */
    private ServiceConnection fsServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            fsGestureService = IFsGestureService.Stub.asInterface(binder);
            if (fsGestureService != null) {
                Log.i("Launcher", "myInterface != null");
                try {
                    fsGestureService.registerCallback(getPackageName(), fsGestureCallback);
                    onFsGestureCallbackRegistered();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            Log.i("Launcher", "Success connect service");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            onFsGestureServiceDisconnected();
            Log.e("Launcher", "Failed connect service");
        }
    };
    // Tells the gesture service whether the home screen is uncovered
    private Runnable fsNotifyRunnable = new Runnable() {
        @Override
        public final void run() {
            if (fsGestureService != null && DeviceConfig.isFsGestureEnabled()) {
                try {
                    boolean gestureLineMode = DeviceConfig.isGestureLineMode();
                    boolean covered = false;
                    if (gestureLineMode) {
                        if (isHomeShown) {
                            fsGestureService.notifyHomeStatus(isAllAppsShowing() || isFolderShowing() || isInEditing());
                            return;
                        }
                    } else {
                        if (!isHomeShown || isAllAppsShowing() || isFolderShowing() || isInEditing()) {
                            covered = true;
                        }
                        if (lastHomeStatus.get() != covered) {
                            fsGestureService.notifyHomeStatus(!covered);
                            lastHomeStatus.set(covered);
                        }
                    }
                    // Any exception from the remote service is logged and swallowed so the
                    // runnable never throws on its caller.
                    return;
                } catch (Exception e) {
                    Log.e("Launcher", "notify home status=" + e.getMessage());
                    return;
                }
            }
        }
    };
    private DialogInterface.OnClickListener fingerprintClickListener = new DialogInterface.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public final void onClick(DialogInterface dialog, int which) {
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            // Each cancel increments a persisted counter. It is committed synchronously so the
            // count survives an immediate process exit, and then verification is switched off and
            // stopped.
            int cancelTimes = DefaultPrefManager.sInstance.getInt("cancel_fingerprint_verify_times", 0);
            DefaultPrefManager.sInstance.putIntWithCommit("cancel_fingerprint_verify_times", cancelTimes + 1);
            FingerprintUtils.setVerifyEnabled(false);
            fingerprintCompat.cancelVerify();
        }
    };
    private Runnable deferredTask;
    private boolean hasDeferredTask;
}
