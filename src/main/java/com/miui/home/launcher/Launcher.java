package com.miui.home.launcher;

import android.animation.ValueAnimator;
import android.app.Dialog;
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
import com.miui.home.launcher.compat.FingerprintCompat;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.pref.PrefChangeListener;
import com.miui.home.launcher.defaultguide.DailyDefaultObserver;
import com.miui.home.launcher.defaultguide.DefaultLauncherPresenter;
import com.miui.home.launcher.defaultguide.DefaultSetDialog;
import com.miui.home.launcher.defaultguide.FirstGuideObserver;
import com.miui.home.launcher.defaultguide.SetDefaultContract;
import com.miui.home.launcher.dialog.CustomDialog;
import com.miui.home.launcher.dialog.DialogHelper;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.guide.NotificationGuide;
import com.miui.home.launcher.popup.PopupManager;
import com.miui.home.launcher.upsidescene.SceneScreen;
import com.miui.home.launcher.util.BadgeUtils;
import com.miui.home.launcher.util.Callback;
import com.miui.home.launcher.util.CallbackHolder;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.DefaultCallbackHolder;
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
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.arch.lifecycle.Lifecycle;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Selection;
import android.text.method.TextKeyListener;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.KeyboardShortcutInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.concurrent.AsyncThreadHelper;
import com.mi.android.globallauncher.commonlib.receiver.BroadcastDispatcher;
import com.mi.android.globallauncher.commonlib.util.ContextUtils;
import com.mi.android.globallauncher.commonlib.util.DateUtils;
import com.mi.android.globallauncher.commonlib.util.DeviceInfoUtils;
import com.mi.android.pocolauncher.assistant.AssistantLifecycle;
import com.mi.android.pocolauncher.assistant.cards.state.AssistantStateManager;
import com.mi.android.pocolauncher.assistant.ui.PocoAssistHolderView;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.R;
import com.miui.home.launcher.allapps.BaseSearchBarController;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.allapps.CaretController;
import com.miui.home.launcher.allapps.PredictiveAppProvider;
import com.miui.home.launcher.allapps.hideapps.FingerprintCallback;
import com.miui.home.launcher.allapps.hideapps.HideAppsContainerView;
import com.miui.home.launcher.allapps.hideapps.HideAppsContentContainerView;
import com.miui.home.launcher.animate.interpolator.AnimateInterpolator;
import com.miui.home.launcher.badge.BadgeInfo;
import com.miui.home.launcher.commercial.CommercialReporter;
import com.miui.home.launcher.commercial.RecommendItem;
import com.miui.home.launcher.commercial.recommend.DesktopRecommendReceiver;
import com.miui.home.launcher.commercial.recommend.RecommendManager;
import com.miui.home.launcher.commercial.recommend.SmallIconsRecommendScreen;
import com.miui.home.launcher.commercial.recommend.model.AdItem;
import com.miui.home.launcher.compat.ActivityEntry;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.compat.SystemBarsManagerCompat;
import com.miui.home.launcher.config.FeatureFlags;
import com.miui.home.launcher.dialog.FingerprintDialogHolder;
import com.miui.home.launcher.dialog.UnhideDialog;
import com.miui.home.launcher.drag.DragOptions;
import com.miui.home.launcher.frequent.FrequentPack;
import com.miui.home.launcher.gadget.CellSpan;
import com.miui.home.launcher.gadget.DualClockHelper;
import com.miui.home.launcher.gadget.GadgetAutoChangeService;
import com.miui.home.launcher.gadget.GadgetHelper;
import com.miui.home.launcher.graphics.LauncherIcons;
import com.miui.home.launcher.listener.Marker;
import com.miui.home.launcher.lockwallpaper.mode.RequestInfo;
import com.miui.home.launcher.lockwallpaper.mode.ResultInfo;
import com.miui.home.launcher.notification.NotificationListener;
import com.miui.home.launcher.pageindicators.PageIndicator;
import com.miui.home.launcher.personalbridge.ShortcutParse;
import com.miui.home.launcher.popup.PopupContainerWithArrow;
import com.miui.home.launcher.shortcuts.DeepShortcutManager;
import com.miui.home.launcher.shortcuts.ShortcutEntry;
import com.miui.home.launcher.transition.TransitionEffects;
import com.miui.home.launcher.upsidescene.SceneResetClickListener;
import com.miui.home.launcher.upsidescene.data.FreeStyle;
import com.miui.home.launcher.util.ActivityQueryUtils;
import com.miui.home.launcher.util.AndroidInterpolator;
import com.miui.home.launcher.util.EaseInOutCubicInterpolator;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.MultiHashMap;
import com.miui.home.launcher.util.PackageUserKey;
import com.miui.home.launcher.util.PermissionUtils;
import com.miui.home.launcher.util.ProcessStateUtils;
import com.miui.home.launcher.util.SearchWidgetUtils;
import com.miui.home.launcher.util.ShortcutDbUtils;
import com.miui.home.launcher.util.ShortcutStarter;
import com.miui.home.launcher.util.ThreadPoolHelper;
import com.miui.home.launcher.util.UserManagerCompat;
import com.miui.home.launcher.util.ScreenUtils;
import com.miui.home.launcher.util.Utilities;
import com.miui.home.launcher.util.system.AppWidgetBinder;
import com.miui.home.launcher.util.system.SecurityIntents;
import com.miui.home.launcher.util.system.XSpaceUtils;
import com.miui.launcher.utils.ContentProviderUtils;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.MamlUtils;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.MiuiWindowManagerUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import miui.widget.ArrowPopupWindow;

public final class Launcher extends AppCompatActivity
        implements LifecycleOwner, View.OnClickListener, View.OnLongClickListener, DragController.DragStateListener,
        ItemIcon.Callback, ActivityTracker.ExcludedActivity, FolderHelper.PendingLoad, ThemeUtils.ThemeAware,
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
                launcher.handler.post(new LayoutRunnable(launcher, progress, velocity, direction, mode,
                        notifyAfter));
            }
        }

        @Override
        public final TransitionAnimationSpec getTransitionSpec(String action, int type) {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                // A return value is needed, so this runs on the calling binder thread rather than
                // being posted.
                return Launcher.getTransitionAnimationSpec(launcher, action, type);
            }
            return null;
        }

        @Override
        public final void onGestureStart() {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                Launcher.onGestureAnimationStart(launcher);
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
     * overwrite the reset values. Translation is cleared only for Marker views.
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
                if (view instanceof Marker) {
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
        public final void accept(Object view) {
            hideView((View) view);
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
        public void accept(Object view) {
            hideView((View) view);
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
                // An intent that is no longer valid returns before reset, leaving the pending
                // fields in place.
                if (!checkCallPermission(Launcher.this, pendingIntent)) {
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
                launcher.currentItem = this.item;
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
    private final ContentObserver contentObserver = new ContentChangeObserver();
    private View currentPreviewView;
    private DelayedBindRunnable delayedBindTask;
    boolean viewInitialized;
    LinearLayout bottomBar;
    LinearLayout topBar;
    private Runnable loadRunnable;
    ShortcutIcon backHomeIcon;
    boolean backHomePending;
    View currentView;
    private int backHomeState;
    private DialogHelper dialogHelper;
    private CustomDialog closeHideAppsDialog;
    private CustomDialog fingerprintGuideDialog;
    private FingerprintDialogHolder fingerprintDialogHolder;
    private long lastHomeKeyTime;
    private ViewGroup assistHolderView;
    Background background;
    int iconOffsetX;
    int iconOffsetY;
    Rect iconBounds;
    private IFsGestureService fsGestureService;
    boolean skipBackHomeFinish;
    public DragController dragController;
    TimerLockPermissionHelper timerLockHelper;
    public Workspace workspace;
    WorkspaceThumbnailView workspaceThumbnail;
    DefaultScreenPreviewView defaultScreenPreview;
    ScreenContent screenContent;
    FrameLayout containerFrame;
    public FolderCling folderCling;
    public HotSeats hotSeats;
    DropTargetBar dropTargetBar;
    public WidgetThumbnailContainerView widgetThumbnailContainer;
    boolean isWorkspaceLoading;
    ViewGroup contentParent;
    FolderHelper model;
    public ProfileLayout deviceProfile;
    public boolean isInitialized = false;
    boolean isPaused = false;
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
    private WallpaperInfo lastWallpaperInfo = null;
    public ArrayList<ItemInfo> pendingItems = new ArrayList<>();
    private HashSet<ShortcutInfo> allShortcuts = new HashSet<>();
    private ArrayList<ItemInfo> pendingItemList = new ArrayList<>();
    public ArrayList<AppInfo> allApps = new ArrayList<>();
    private HashMap<Long, FolderInfo> folderInfoMap = new HashMap<>();
    private long lastPauseTime = -1L;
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
                backHomePending = false;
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
                updateHomeStatus(Launcher.this);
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
            if (!LauncherConfig.isDisplayUnchanged(getApplicationContext())) {
                Context applicationContext = getApplicationContext();
                getResources();
                LauncherConfig.loadScreenSize(applicationContext);
                if (LauncherConfig.isScreenSizeChanged()) {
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
            LauncherConfig.loadScreenSize(applicationContext);
            if (LauncherConfig.isScreenSizeChanged()) {
                onDisplaySizeChanged();
            }
            widgetThumbnailContainer.setOnFullScreenChanged();
            editingEntryThumbnail.onScreenSizeChanged();
            AllAppsContainerView view = allAppsContainer;
            view.refreshAllApps();
            view.getAlphabeticalAppsList().refresh();
            // Gestures are disabled only when full screen is supported and the gesture setting is
            // off. Every other case, including no full-screen support, takes the enable path.
            if (SystemUtils.isFullScreenSupported() && !LauncherConfig.isFsGestureEnabled()) {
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
            String provider = ThemeUtils.getLockWallpaperProvider(Launcher.this);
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
                if (launcher.isEditingMode()) {
                    if (launcher.isFolderOpen()) {
                        launcher.folderCling.getFolder().getInfo().notifyDataSetChanged();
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
                    if ((cellCount[0] != LauncherConfig.getCellCountX() || cellCount[1] != LauncherConfig.getCellCountY())
                            && LauncherConfig.applyCellCount(Launcher.this, cellCount[0], cellCount[1])) {
                        Launcher launcher = Launcher.this;
                        launcher.closeFolder(true);
                        launcher.layoutHelper.invalidateLayout(true);
                        launcher.model.reload();
                        GadgetFactory.clearCache();
                        launcher.refreshLayout();
                    }
                }
                return;
            }
            if (TextUtils.equals(key, DefaultPrefManager.ICON_ZOOM_RATIO)) {
                // The icon size chosen in the icon layout settings: the icons are loaded again at it.
                model.reload();
                return;
            }
            if (TextUtils.equals(key, "apply_icon_pack")) {
                IconLoader loader = iconLoader;
                if (IconPackManager.isIconPackEnabled()) {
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
                    model.reload();
                    return;
                }
            } else if (TextUtils.equals(key, "personal_assistant_switch")) {
                if (LauncherConfig.isPocoAssistEnabled()) {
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
    int[] tmpLocation = new int[2];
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
            if (isFolderOpen()) {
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
        public final void call() {
            if (dropTargetBar.workzone.isShown()) {
                if (isFolderOpen()) {
                    dropTargetBar.getGroupDropTarget().updateState(false, 1);
                    return;
                }
                ShortcutInfo[] selected = getSelectedItems();
                boolean allInOneFolder = true;
                FolderInfo folder = null;
                for (ShortcutInfo info : selected) {
                    FolderInfo itemFolder = null;
                    // Items whose container is -100 or -101 get no folder lookup. Any such item,
                    // or items from two different folders, end the single-folder check.
                    if (info.container != -100L && info.container != -101L) {
                        itemFolder = getFolderById(info.container);
                    }
                    if (itemFolder == null || (folder != null && folder != itemFolder)) {
                        allInOneFolder = false;
                        break;
                    }
                    folder = itemFolder;
                }
                // An empty selection leaves folder null and falls through to the page check.
                // Selecting 3 of a 4-item folder also falls through because the sizes differ.
                if (allInOneFolder && (folder == null || folder.items.size() != selected.length)) {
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
            applyPivotAlphaScale(childAt, 1.0f, 1.0f);
            applyPivotAlphaScale(forceTouchLayer, 1.0f, 1.0f);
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
            if (fsGestureService != null && LauncherConfig.isFsGestureEnabled()) {
                try {
                    boolean gestureLineMode = LauncherConfig.isGestureLineMode();
                    boolean covered = false;
                    if (gestureLineMode) {
                        if (isHomeShown) {
                            fsGestureService.notifyHomeStatus(!(isAllAppsVisible() || isFolderOpen() || isEditingMode()));
                            return;
                        }
                    } else {
                        if (!isHomeShown || isAllAppsVisible() || isFolderOpen() || isEditingMode()) {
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
            HideAppsUtils.setFingerprintLockEnabled(false);
            compatHelper.cancelAuthentication();
        }
    };
    private Runnable deferredTask;
    private boolean hasDeferredTask;
    boolean pendingReset;
    private Runnable fingerprintLockTask;
    boolean pendingRefresh;
    boolean inTransition = false;
    boolean isDragging;
    LauncherAppState appState;
    private State pendingState = State.NONE;
    LinearLayout hotSeatsContainer;
    private FingerprintCompat compatHelper;
    public IconLayoutHelper sceneHelper;
    public IconLoader iconLoader;
    public DeviceProfile deviceProfileHolder;
    boolean flagR = false;
    private ThemeUtils editModeListeners = new ThemeUtils();
    private ArrayList<CallbackHolder> groupStateObservers = new ArrayList<>();
    SelectionManager conflictsListeners = new SelectionManager();
    private CallbackHolder defaultShortcut = new DefaultCallbackHolder();
    State state = State.WORKSPACE;
    /**
     * Does nothing when no folder is open.
     */
    Runnable checkAllAppsRunnable = () -> {
        if (isFolderOpen()) {
            closeFolder(true);
        }
    };
    private static boolean sForceRefresh;
    private static boolean showOnlyAppsMode;
    private boolean resetOnResume;
    private UnhideDialog unhideDialog;
    private boolean isPaddingOverlaps = false;
    private long lastId = -1L;
    private boolean deferNewItemAnimation = false;
    boolean itemPending = false;
    ItemInfo currentItem = null;
    private ArrayList<Runnable> pendingStartRunnables = new ArrayList<>();
    private boolean wasFolderOpen = false;
    private AtomicBoolean isFsGestureEnabled = new AtomicBoolean(false);
    public boolean isShowingTogglesSelect = false;
    Runnable noOpRunnable = new Runnable() {
        @Override
        public final void run() {}
    };
    private boolean newIntentReceived = false;
    boolean isLocatingApp = false;
    boolean uninstallDialogDismissed = false;
    private Runnable insetsRunnable;
    private boolean isLauncherCreated = false;
    String pendingPackageName;
    String pendingClassName;
    private boolean isPanelOpen;
    LinearLayout headerContainer;
    LinearLayout footerContainer;
    private boolean isAnimating;
    boolean isBinding = false;
    public boolean isReady = false;
    private boolean adWallpaperShown = false;
    LocationHelper locationHelper = new LocationHelper(this);
    private boolean specialRequestStarted;
    private Bundle savedInstanceState;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private View allAppsButton;
    FrameLayout overlayLayout;
    public ArrayList<ItemInfo> desktopItems = new ArrayList<>();
    private boolean returnToEditMode = false;

    boolean sceneScreenExiting = false;
    private boolean ignoreLongClick = false;
    private boolean folderTransitionPending = false;
    public boolean changingState = false;
    private boolean waitingForResume = false;
    private HashSet<ShortcutInfo> allItems = new HashSet<>();
    private boolean exitingEditMode = false;

    private View currentThumbnailView = null;
    public ArrayList<AppInfo> folderInfos = new ArrayList<>();
    private static boolean pendingResumeOnFocus;
    private boolean keepFolderOpen;
    private Animation animation;
    private BroadcastReceiver receiver;
    private BroadcastReceiver extraReceiver;
    public ArrayList<ItemInfo> boundItems = new ArrayList<>();
    WorkspaceTransitionController appsTransitionHelper;
    private View pageIndicator;
    private int defaultScreenIndexBeforePreview;
    int cellCountX;
    int cellCountY;
    boolean editMenuShowing = false;
    private AtomicBoolean fsGestureServiceBound = new AtomicBoolean(false);
    /**
     * These are static so they outlive the activity instance that recreate() replaces.
     */
    private static boolean isRestartRequested;
    private static boolean isRecreatedForRestart;
    ShortcutInfo pendingShortcutInfo;
    int screenDiagonal;
    private boolean isExiting = false;
    private boolean isGestureBlocked = false;
    boolean isStopped = false;
    public boolean isLoaded = false;
    boolean isLoadTaskDisabled = false;
    boolean isLockWallpaperUpdating = false;
    boolean isBackHomeFinished = false;
    private boolean isWidgetHostListening;
    boolean pendingEditingMode = false;
    /**
     * The screen whose views hidePresentViews hid, -1 while none is hidden. Cleared by
     * restorePresentViews, which also sets hasRestoredPresentViews; ScreenOnTask clears that again.
     */
    private long animatingScreenId = -1L;
    boolean hasRestoredPresentViews = false;
    private View presentExtraView;
    private Dialog addShortcutDialog;
    boolean isFillingEmptyCell = false;
    public final FrequentPack.Provider frequentPackProvider = new FrequentPack.Provider();

    /**
     * The screen came on under the keyguard with the launcher on top: the page's views are hidden
     * now (those in a transient state keep theirs), so they come back when the user unlocks.
     */
    final class ScreenOnTask implements Runnable {
        @Override
        public final void run() {
            hasRestoredPresentViews = false;
            hidePresentViews(new TransientSafeAlphaConsumer());
        }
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
            launcher.compatHelper.cancelAuthentication();
            // Hidden apps open directly only when no lock password is set.
            if (!HideAppsUtils.hasLockPassword()) {
                launcher.hideAppsPlaceHolder.show(0, null);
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
            launcher.compatHelper.cancelAuthentication();
            // After too many attempts the fingerprint lock is turned off, and the authenticator is
            // cancelled first.
            HideAppsUtils.setFingerprintLockEnabled(false);
        }
    }

    /**
     * Animates a view in from the screen center; views further from the center start later.
     */
    final class EnterAnimConsumer extends ViewConsumer {
        View lastView = null;

        private EnterAnimConsumer() {
            super();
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
                ViewPropertyAnimator animator = v.animate().setInterpolator(BackEaseOutInterpolator.INSTANCE);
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

    public Launcher() {
        super();
        fingerprintLockTask = () -> updateFingerprintLock();
    }

    // Starts the text content extension service after a delay on devices below Android O.
    final void startTextContentService() {
        // Nothing is scheduled without a workspace, because the delay is posted on that view. The
        // delay is 10000 ms, which is 10 seconds.
        if (workspace != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            workspace.postDelayed(new Runnable() {
                public final void run() {
                    Intent intent = new Intent("miui.intent.action.TEXT_CONTENT_EXTENSION");
                    intent.setPackage("com.miui.contentextension");
                    startService(intent);
                }
            }, 10000);
        }
    }

    protected final void attachBaseContext(Context context) {
        super.attachBaseContext(ContextUtils.wrapContext(context));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        Log.d("Launcher", "onCreate");
        // Set before anything else, including the early returns below, so an instance that stops
        // here still reads as paused.
        this.isPaused = true;
        super.onCreate(bundle);
        this.packageName = LauncherUtils3.getDesiredHomePackage();
        Log.d("Launcher", "getDesiredHomePackage:" + this.packageName);
        // An early return here skips everything below, including the lifecycle event and
        // setContentView.
        if (LauncherUtils3.shouldAbortLaunch(this.packageName)) {
            return;
        }

        // Until the first-launch guide has been shown, the splash screen is started instead. This
        // instance then finishes before any receiver or view is set up.
        if (!DefaultPrefManager.sInstance.isFirstLaunchGuideShown()) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }

        if (!LauncherUtils3.isMiui() && DefaultPrefManager.sInstance.isNeedToShowNotificationTips()) {
            this.guideHelper = new com.miui.home.launcher.guide.NotificationGuide();
        }
        // Reported only after both early exits have been passed.
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        LauncherUtils3.traceStartup();
        ThreadPoolHelper.awaitIdle(500).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) result -> killProcessIfNeeded(result), error -> logMigrateError(error));
        LauncherUtils3.traceStartup();
        // 1792 is 0x700: LAYOUT_STABLE, LAYOUT_HIDE_NAVIGATION and LAYOUT_FULLSCREEN, so content
        // is laid out behind the status and navigation bars.
        getWindow().getDecorView().setSystemUiVisibility(1792);
        Window window = getWindow();
        if (LauncherUtils3.hasDisplayCutout) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The window extends into the cutout area.
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (LauncherUtils3.isMiui()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            MiuiWindowManagerUtils.setExtraFlag(window, 1, 1);
        } else {
            // Colour 0 is fully transparent ARGB.
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // RGBA_8888 gives the window an alpha channel.
        window.setFormat(PixelFormat.RGBA_8888);
        this.appState = LauncherAppState.getInstance(this);
        LauncherUtils3.traceStartup();
        ThreadPoolHelper.configure();
        isIconShadowEnabled = getResources().getBoolean(R.bool.config_enable_icon_shadow);
        this.popupManager = new PopupManager(this);
        this.layoutHelper = new ScreenLayoutHelper(this);
        LauncherAppState launcherAppState = this.appState;
        launcherAppState.launcher = this;
        ComponentRecordStore.getInstance(launcherAppState.context).setLauncher(this);
        DesktopRecommendReceiver.getInstance().launcher = this;
        FolderHelper folderHelper = launcherAppState.folderHelper;
        // The loader is reset first and only then pointed at this activity. reloadWorkspace and
        // startLoader further down run after both steps.
        folderHelper.resetLoader();
        // The callback reference is swapped while holding the loader's lock, so code that reads it
        // under the same lock sees either the old or the new reference. The WeakReference stops
        // the loader from keeping this activity alive once it is destroyed.
        synchronized (folderHelper.lock) {
            folderHelper.callbacks = new WeakReference<>(this);
        }
        // Reads the context through launcherAppState.launcher, so the assignment to this activity
        // a few lines above must stay ahead of this line.
        launcherAppState.broadcastDispatcher = new BroadcastDispatcher(launcherAppState.launcher.getApplicationContext());
        BroadcastDispatcher dispatcher = launcherAppState.broadcastDispatcher;
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        dispatcher.context.registerReceiver(dispatcher.innerReceiver, connectivityFilter);
        this.appState.reloadWorkspace(false);
        this.compatHelper = FingerprintCompat.getInstance(this);
        // Guarded so the receiver is created and its filters are registered only once per
        // instance.
        if (this.launcherReceiver == null) {
            this.launcherReceiver = new LauncherReceiver(this);
            IntentFilter privacyFilter = new IntentFilter();
            privacyFilter.addAction("android.intent.action.PRIVACY_MODE_CHANGED");
            registerReceiver(this.launcherReceiver, privacyFilter);
            // Secret code broadcasts carry their code in the data URI, so the filter needs the
            // android_secret_code scheme to match them at all.
            IntentFilter secretCodeFilter = new IntentFilter("android.provider.Telephony.SECRET_CODE");
            secretCodeFilter.addDataScheme("android_secret_code");
            registerReceiver(this.launcherReceiver, secretCodeFilter);
            IntentFilter userPresentFilter = new IntentFilter("android.intent.action.USER_PRESENT");
            registerReceiver(this.launcherReceiver, userPresentFilter);
            IntentFilter screenOnFilter = new IntentFilter("android.intent.action.SCREEN_ON");
            registerReceiver(this.launcherReceiver, screenOnFilter);
            IntentFilter screenOffFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
            registerReceiver(this.launcherReceiver, screenOffFilter);
            IntentFilter regionFilter = new IntentFilter("miui.intent.action.MIUI_REGION_CHANGED");
            registerReceiver(this.launcherReceiver, regionFilter);
            IntentFilter localeFilter = new IntentFilter("android.intent.action.LOCALE_CHANGED");
            registerReceiver(this.launcherReceiver, localeFilter);
            IntentFilter userForegroundFilter = new IntentFilter("android.intent.action.USER_FOREGROUND");
            registerReceiver(this.launcherReceiver, userForegroundFilter);
            IntentFilter updateShortcutFilter = new IntentFilter("com.android.launcher.action.UPDATE_SHORTCUT");
            registerReceiver(this.launcherReceiver, updateShortcutFilter);
            IntentFilter networkFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(launcherReceiver, networkFilter);
            if (LauncherUtils3.isMiui()) {
                IntentFilter appCompatFilter = new IntentFilter("com.miui.action.appcompatibility.update");
                registerReceiver(this.launcherReceiver, appCompatFilter);
                IntentFilter clearHomeFilter = new IntentFilter("com.xiaomi.mihomemanager.clearMiuiHome");
                registerReceiver(this.launcherReceiver, clearHomeFilter);
                IntentFilter systemUiFilter = new IntentFilter("android.intent.action.SYSTEM_UI_VISIBILITY_CHANGED");
                registerReceiver(this.launcherReceiver, systemUiFilter);
                IntentFilter lockscreenWallpaperFilter = new IntentFilter("android.miui.REQUEST_LOCKSCREEN_WALLPAPER");
                registerReceiver(this.launcherReceiver, lockscreenWallpaperFilter);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                IntentFilter managedAddedFilter = new IntentFilter("android.intent.action.MANAGED_PROFILE_ADDED");
                registerReceiver(this.launcherReceiver, managedAddedFilter);
                IntentFilter managedRemovedFilter = new IntentFilter("android.intent.action.MANAGED_PROFILE_REMOVED");
                registerReceiver(this.launcherReceiver, managedRemovedFilter);
            }
            if (LauncherUtils3.supportsUserUnlock) {
                // One filter with two actions, so the receiver gets both.
                IntentFilter userUnlockFilter = new IntentFilter();
                userUnlockFilter.addAction("android.intent.action.USER_UNLOCKED");
                userUnlockFilter.addAction("android.intent.action.USER_STARTING");
                registerReceiver(this.launcherReceiver, userUnlockFilter);
            }
            GadgetHelper.isSupported();
        }
        appWidgetManager = AppWidgetManager.getInstance(this.getApplicationContext());
        sceneHelper = new IconLayoutHelper(getApplicationContext(), this);
        // Captured for the lambdas below.
        Launcher launcher = this;
        ThreadPoolHelper.awaitIdle(2_000).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) (result -> startWidgetHostListening(result)), (Consumer<Throwable>) (error -> logWidgetListenerError(error)));
        model = this.appState.folderHelper;
        LauncherUtils3.traceStartup();
        // Normally the loader starts at once. When an upgrade is pending, the start goes through
        // ThreadPoolHelper.awaitIdle(500) and refreshItemMover instead.
        if (!MainApplication.getInstance().needsUpgrade()) {
            // model is the same receiver object whose callbacks were pointed at this activity
            // above.
            this.model.startLoader(true);
        } else {
            ThreadPoolHelper.awaitIdle(500).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) (result -> launcher.refreshItemMover(result)), (Consumer<Throwable>) (error -> this.logLoaderError(error)));
        }
        this.iconLoader = this.appState.iconLoader;
        IconLoader loader = this.iconLoader;
        loader.defaultIcon = loader.packageManager.getDefaultActivityIcon();
        // These fields are static, so clearing them drops the cached icons for every IconLoader,
        // not only this one.
        IconLoader.defaultFolderIcon = null;
        IconLoader.defaultBadgeIcon = null;
        this.deviceProfileHolder = this.appState.deviceProfile;
        DeviceProfile profile = this.deviceProfileHolder;
        deviceProfile = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? profile.portraitProfile : profile.landscapeProfile;
        // In multi-window mode the layout is rebuilt for the size of the current window
        if ((LauncherUtils3.supportsMultiWindow && isInMultiWindowMode() ? 1 : 0) != 0) {
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            ProfileLayout currentLayout = deviceProfile;
            ProfileLayout layout = new ProfileLayout(this, currentLayout.gridConfig, point, point, point.x, point.y, currentLayout.isLandscape);
            layout.extraPaddingDp = 0;
            // With extraPaddingDp forced to 0, the total is just the base plus the inset padding,
            // because dpToPx(0) adds nothing.
            layout.totalPadding = layout.basePadding + layout.insetPadding + LauncherUtils3.dpToPx((float) layout.extraPaddingDp);
            layout.activeSpacing = layout.compactSpacing;
            // Scale is the window size over the full profile size. For example, a 1080x1200 window
            // against a 1080x2400 screen gives (1.0, 0.5).
            float scaleX = (float) layout.getScreenSize().x / currentLayout.getScreenSize().x;
            float scaleY = (float) layout.getScreenSize().y / currentLayout.getScreenSize().y;
            layout.scale.set(scaleX, scaleY);
            deviceProfile = layout;
        }

        this.dragController = new DragController(this);
        this.timerLockHelper = new TimerLockPermissionHelper(this);
        this.allAppsTransition = new AllAppsTransitionController(this);
        this.appsTransitionHelper = new WorkspaceTransitionController(this, this.allAppsTransition);
        ThemeUtils.init(this);
        if (this.editModeListeners != null) {
            IntentFilter wallpaperFilter = new IntentFilter();
            wallpaperFilter.addAction("android.intent.action.WALLPAPER_CHANGED");
            wallpaperFilter.addAction("com.miui.keyguard.setwallpaper");
            wallpaperFilter.addAction("miui.intent.action.SET_DESKTOP_WALLPAPER");
            registerReceiver(editModeListeners, wallpaperFilter);
        }
        if (LauncherConfig.isMinusScreenEnabled()) {
            // Must run before any findViewById below; those lookups return null until a layout is
            // set.
            setContentView(R.layout.launcher);
        } else {
            setContentView(R.layout.launcher_without_minus_screen);
        }
        this.editModeListeners.addListener((ThemeUtils.ThemeAware) this);
        this.dragLayer = (DragLayer) findViewById(R.id.drag_layer);
        this.background = (Background) findViewById(R.id.drag_layer_background);
        this.editModeListeners.addListener(this.background);
        this.dragLayer.setDragController(this.dragController);
        this.dragLayer.setLauncher(this);
        this.containerFrame = (FrameLayout) findViewById(R.id.screen);
        this.screenContent = (ScreenContent) findViewById(R.id.screen_content);
        this.widgetThumbnailContainer = (WidgetThumbnailContainerView) findViewById(R.id.widgets_container_view);
        this.widgetThumbnailContainer.setLauncher(this);
        this.widgetThumbnailContainer.setDragController(this.dragController);
        this.transitionEffectThumbnail = (TransitionEffectThumbnailView) findViewById(R.id.transition_thumbnail_view);
        this.transitionEffectThumbnail.setLauncher(this);
        this.editModeListeners.addListener((ThemeUtils.ThemeAware) this.transitionEffectThumbnail);
        this.editingEntryThumbnail = (EditingEntryThumbnailView) findViewById(R.id.editing_entry_view);
        this.editingEntryThumbnail.setLauncher(this);
        this.editModeListeners.addListener((ThemeUtils.ThemeAware) this.editingEntryThumbnail);
        this.errorBar = (ErrorBar) findViewById(R.id.error);
        this.errorBar.setLauncher(this);
        Drawable drawable = LauncherUtils3.getDrawable(getApplicationContext(), R.drawable.error_background);
        if (drawable != null) {
            this.errorBar.setBackground(drawable);
        }
        this.editModeListeners.addListener(this.errorBar);
        this.workspace = (Workspace) this.dragLayer.findViewById(R.id.workspace);
        this.overlayView = this.dragLayer.findViewById(R.id.workspace_blocked_row);
        this.editModeListeners.addListener((ThemeUtils.ThemeAware) this.workspace);
        Workspace workspaceView = this.workspace;
        workspaceView.setHapticFeedbackEnabled(false);
        this.workspaceThumbnail = (WorkspaceThumbnailView) this.dragLayer.findViewById(R.id.workspace_preview);
        this.workspaceThumbnail.setDragController(this.dragController);
        this.editModeListeners.addListener((ThemeUtils.ThemeAware) this.workspaceThumbnail);
        this.defaultScreenPreview = (DefaultScreenPreviewView) this.dragLayer.findViewById(R.id.default_screen_preview);
        this.editModeListeners.addListener((ThemeUtils.ThemeAware) this.defaultScreenPreview);
        workspaceView.setOnLongClickListener(this);
        workspaceView.setDragController(this.dragController);
        workspaceView.setLauncher(this);
        workspaceView.setThumbnailView(this.workspaceThumbnail);
        this.workspaceThumbnail.setResource(this.workspace);
        this.defaultScreenPreview.setResource(this.workspace);
        this.workspace.attachDragLayer(this.dragLayer);
        this.dropTargetBar = (DropTargetBar) this.dragLayer.findViewById(R.id.drop_target_bar);
        this.editModeListeners.addListener((ThemeUtils.ThemeAware) this.dropTargetBar);
        this.folderCling = (FolderCling) findViewById(R.id.folder_cling);
        this.folderCling.setLauncher(this);
        this.folderCling.setDragController(this.dragController);
        this.editModeListeners.addListener((ThemeUtils.ThemeAware) this.folderCling);
        this.dragLayer.setup(this.allAppsTransition);
        this.hotSeats = (HotSeats) this.dragLayer.findViewById(R.id.hotseat);
        this.hotSeats.setLaucher(this);
        this.hotSeats.setDragController(this.dragController);
        this.editModeListeners.addListener((ThemeUtils.ThemeAware) this.hotSeats);
        this.dragController.anchorView = this.dragLayer;
        this.dragController.dragSourceView = workspaceView;
        this.dragController.addDragStateListener((DragController.DragStateListener) this.workspace);
        this.dragController.addDragStateListener(this);
        DragController dragControl = this.dragController;
        Workspace workspaceTarget = this.workspace;
        dragControl.dragLocationListeners.add(workspaceTarget);
        this.dragController.addDropTarget((DragPreview) this.workspaceThumbnail);
        this.dragController.addDropTarget((DragPreview) workspaceView);
        this.dragController.addDropTarget(this.hotSeats);
        this.dropTargetBar.setup(this.dragController);
        this.animHide = AnimationUtils.loadAnimation(this, R.anim.hotseat_editing_enter);
        this.animHide.setInterpolator(new AndroidInterpolator());
        this.animShow = AnimationUtils.loadAnimation(this, R.anim.hotseat_editing_exit);
        this.animSlideIn = AnimationUtils.loadAnimation(this, R.anim.thumbnail_editing_enter);
        this.animSlideIn.setInterpolator(new AnimateInterpolator());
        this.animSlideOut = AnimationUtils.loadAnimation(this, R.anim.thumbnail_editing_exit);
        // Loads the same resource as animSlideOut, but as a separate Animation object, so the two
        // can carry different listeners.
        this.fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.thumbnail_editing_exit);
        this.fadeAnimation.setAnimationListener(new WidgetThumbnailAnimationListener(this));
        this.animSlideOut.setAnimationListener(new CurrentViewAnimationListener(this));
        this.folderOpenAnimator = new ValueAnimator();
        this.folderOpenAnimator.addListener(new AssistAnimationListener(this));
        this.folderOpenAnimator.addUpdateListener(animator -> launcher.updateFolderClingAnimation(animator));
        this.alphaAnimator = new ValueAnimator();
        this.alphaAnimator.setDuration(200);
        this.alphaAnimator.setInterpolator(new AnimateInterpolator());
        this.alphaAnimator.addListener(new WorkspaceAnimationListener(this));
        this.alphaAnimator.addUpdateListener(new BottomBarAnimatorUpdater(this));
        this.defaultPreviewAnimator = new ValueAnimator();
        this.defaultPreviewAnimator.setDuration(250);
        this.defaultPreviewAnimator.setFloatValues(0.0F, 1.0F);
        this.defaultPreviewAnimator.setInterpolator(new AnimateInterpolator());
        this.defaultPreviewAnimator.addListener(new PreviewHideListener(this));
        this.defaultPreviewAnimator.addUpdateListener(new LauncherFadeListener(this));
        this.defaultPositionView = this.dragLayer.findViewById(R.id.default_position);
        this.forceTouchLayer = (ForceTouchLayer) findViewById(R.id.force_touch_layer);
        this.minusOneScreen = (MinusOneScreenView) findViewById(R.id.minus_one_layer);
        this.bottomBar = (LinearLayout) findViewById(R.id.menu);
        this.hotSeatsContainer = (LinearLayout) findViewById(R.id.launcher_menu_container);
        this.hotSeatsContainer.setOnClickListener(new HideMenuClickListener(this));
        // editModeTopMenu can still be null after this branch. That is why its conflicts listener
        // is registered and given a priority only behind null checks.
        if (!LauncherUtils3.isMiui() || LauncherConfig.isEditModeMenuEnabled()) {
            inflateEditModeMenu();
        } else {
            this.removeEditModeMenu();
        }
        if (LauncherConfig.isMinusScreenEnabled()) {
            AssistantStateManager.getInstance().observeAssistState(this).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) (result -> launcher.onAssistStateChanged(result)), (Consumer<Throwable>) (error -> ignoreError(error)));
        }
        this.groupStateObservers.add(this.defaultShortcut);
        this.groupStateObservers.add(this.workspace.getGroupFuncionStateChangeObserverable());
        this.groupStateObservers.add(this.folderCling.getGroupFuncionStateChangeObserverable());
        this.hideAppsPlaceHolder = (HideAppsViewPlaceHolder) findViewById(R.id.hide_apps_view_place_holder);
        this.allAppsContainer = (AllAppsContainerView) findViewById(R.id.apps_view);
        this.editModeListeners.addListener((ThemeUtils.ThemeAware) this.allAppsContainer);
        // The all-apps transition controller gets its views only when FeatureFlags.enableBackup is
        // set.
        if (FeatureFlags.enableBackup) {
            AllAppsTransitionController controller = this.allAppsTransition;
            AllAppsContainerView view = this.allAppsContainer;
            HotSeats seats = this.hotSeats;
            Workspace workspaceRef = this.workspace;
            controller.appsView = view;
            controller.hotseat = seats;
            controller.workspace = workspaceRef;
            // The controller listens to hotseat layout changes, and the hotseat is raised above
            // its siblings in drawing order.
            controller.hotseat.addOnLayoutChangeListener(controller);
            controller.hotseat.bringToFront();
            controller.caretController = new CaretController(controller.workspace.getPageIndicator().getCaretDrawable(), controller.caretConfig);
        }
        this.conflictsListeners.register(this.errorBar.getConflictsListener());
        this.conflictsListeners.register(this.dropTargetBar.getWorkzoneConflictsListener());
        if (this.editModeTopMenu != null) {
            this.conflictsListeners.register(this.editModeTopMenu.getEditModeTopMenuConflictsListener());
        }
        // Priorities are assigned after registration. The error bar gets the highest value of the
        // three.
        this.errorBar.getConflictsListener().setPriority(5);
        this.dropTargetBar.getWorkzoneConflictsListener().setPriority(3);
        if (this.editModeTopMenu != null) {
            this.editModeTopMenu.getEditModeTopMenuConflictsListener().setPriority(2);
        }
        if (IconPackManager.isIconPackEnabled()) {
            registerThemeReceiver();
        }
        // Runs after every theme-aware view has been added above. A listener added after this line
        // is not covered by this call.
        this.editModeListeners.notifyListeners();
        this.searchText = new SpannableStringBuilder();
        // Places the cursor at offset 0 of the empty search buffer.
        Selection.setSelection(this.searchText, 0);
        this.resumeQueue = new ResumeRunnableQueue();
        // findViewById returns null when the inflated layout has no minus_one_layer, and then this
        // is skipped.
        if (this.minusOneScreen != null) {
            this.minusOneScreen.setCurrentScreen(1);
            this.minusOneScreen.syncScreen(1);
        }
        this.isLauncherCreated = true;
        // Observer registration is posted through AsyncThreadHelper instead of running inline in
        // onCreate.
        AsyncThreadHelper.post(() -> launcher.registerObservers());
        this.defaultLauncherHelper = new DefaultLauncherPresenter(this);
        // After an update, migrate preferences that changed between versions
        if (LauncherUtils3.getFirstInstallTime(this) != LauncherUtils3.getLastUpdateTime(this)) {
            int newVersionCode = LauncherUtils3.getVersionCode(this);
            int preVersionCode = DefaultPrefManager.sInstance.getPreVersionCode();
            if (preVersionCode < newVersionCode) {
                // Copies the all-apps colour filter switch into the colour group animation setting
                // only when an update crosses 206090. A stored 206000 going to 206100 copies it; a
                // stored 206090 going to 206100 does not.
                if (preVersionCode < 206090 && newVersionCode >= 206090) {
                    boolean allAppsColorFilterSwitchOn = DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn();
                    DefaultPrefManager.sInstance.setColorGroupAnimOpen(allAppsColorFilterSwitchOn);
                }

                // Storing the new code stops the migration above from running again on later
                // launches of the same version. An equal or lower stored code skips the whole
                // block.
                DefaultPrefManager.sInstance.setPreVersionCode(newVersionCode);
            }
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
        this.model.setEnabled(true);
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
                LauncherUtils3.registerContentObserverOnUserAll(contentResolver, Settings.Global.getUriFor("force_fsg_nav_bar"), fullScreenObserver);
            } catch (Exception e) {
                Log.w("Launcher", "registerContentObserverOnUserAll failed.");
                contentResolver.registerContentObserver(Settings.Global.getUriFor("force_fsg_nav_bar"), false, fullScreenObserver);
            }
        }
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("lock_screen_cells_switch", prefListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("apply_icon_pack", prefListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("miui_home_screen_cells_size", prefListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener(DefaultPrefManager.ICON_ZOOM_RATIO, prefListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("notification_badge_mode", prefListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("personal_assistant_switch", prefListener);
        DualClockHelper.initialize();
        LauncherUtils3.isDebug();
        LauncherUtils3.startPreparing();
        LauncherUtils3.refreshState();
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
    public final void onThemeChanged() {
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
                        if (appWidgetId == -1 || !(currentItem instanceof PendingAppWidgetItem)) {
                            return;
                        }
                        PendingAppWidgetItem pendingItem = (PendingAppWidgetItem) currentItem;
                        AppWidgetItem widgetInfo = new AppWidgetItem(appWidgetId, pendingItem);
                        // A pending screenId of -1 places the widget through addItemAtCell on the
                        // current screen. Otherwise the host view is built, sized from the span
                        // rectangle and added directly.
                        if (pendingItem.screenId == -1L) {
                            addItemAtCell(widgetInfo, workspace.getCurrentScreenId(), -100L, pendingItem.cellX, pendingItem.cellY, null);
                        } else {
                            // The widget goes on the desktop, as in the branch above.
                            widgetInfo.container = -100L;
                            model.addItemToDatabase(this, widgetInfo);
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
                        sceneHelper.deleteAppWidgetId(appWidgetId);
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
                if (resultCode == RESULT_OK && delayedBindTask != null) {
                    // The add runs 200 ms after the result arrives.
                    handler.postDelayed(delayedBindTask, 200L);
                    return;
                }
                clearPendingAddItem();
                return;
            case 2000:
                if (resultCode == RESULT_OK) {
                    enableFingerprintLock();
                    return;
                }
                fingerprintLockTask.run();
                return;
            default:
                break;
        }
    }

    /**
     * The display changed size (another resolution, a folded screen): the pages are laid out
     * again for it.
     */
    private void onDisplaySizeChanged() {
        refreshLayout();
    }

    /**
     * Full-screen gestures were switched on: the launcher binds to the gesture service unless it
     * already is.
     */
    private void onFsGestureEnabled() {
        if (fsGestureService == null) {
            postBindFsGestureService();
        }
    }

    /**
     * Full-screen gestures were switched off: the launcher leaves the gesture service.
     */
    private void onFsGestureDisabled() {
        unbindAllCallbacks();
        if (fsGestureServiceBound.getAndSet(false)) {
            unbindService(fsServiceConnection);
        }
    }

    /**
     * The callback is in place: the service learns at once whether home is showing.
     */
    private void onFsGestureCallbackRegistered() {
        updateHomeStatus(this);
    }

    /**
     * The service went away; the reference is dropped until the system reconnects it.
     */
    private void onFsGestureServiceDisconnected() {
        fsGestureService = null;
    }

    /**
     * The lock-wallpaper provider went away: the next provider starts a fresh interval, with no
     * ad shown before it.
     */
    private void onWallpaperProviderRemoved() {
        adWallpaperShown = false;
        ThemeUtils.setLastUpdateTime(this, 0L);
    }

    /**
     * A lock-wallpaper provider was chosen: it is asked for a picture now.
     */
    private void onWallpaperProviderChanged() {
        updateLockWallpaperIfNeeded(this);
    }

    /**
     * The icon pack switch went on: the icons are loaded again, now from the pack.
     */
    private void applyIconPack() {
        model.reload();
    }

    /**
     * The icon pack is off: the loader forgets the pack and the icons are loaded again.
     */
    private void restoreDefaultIcons() {
        iconLoader.iconPackCache.iconPack = null;
        iconLoader.iconPackCache.drawableCache.clear();
        model.reload();
    }

    /**
     * Home counts as shown while the launcher window has focus and is resumed.
     */
    private boolean getWindowState() {
        return hasWindowFocus && !isPaused;
    }

    private void updateWindowState(boolean homeShown) {
        isHomeShown = homeShown;
        postPendingStateUpdate();
    }

    /**
     * 1 started, 2 stopped, 6 destroyed: animated (MAML) icons render only while the launcher is
     * started.
     */
    private void updateActivityState(int state) {
        MamlUtils.setRenderThreadPause(state != 1);
    }

    /**
     * Runs r now when the workspace is bound, otherwise once binding has finished.
     */
    private void runWhenWorkspaceReady(Runnable r) {
        if (isWorkspaceReady) {
            r.run();
        } else {
            pendingRunnables.add(r);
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
        MainApplication.getDelegate().stateTracker.scheduleFinishAll();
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
        if (!isLauncherCreated) {
            return;
        }
        isPaused = false;
        registerNotificationListener();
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
        model.onResume();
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
        if (!LauncherUtils3.isSystemLauncher() && defaultLauncherPresenter.host.isActive()) {
            long value = DefaultPrefManager.sInstance.getDailySettingDefaultLastShowtime();
            // A stored time of 0 means none was recorded. The first resume only records the
            // current time, and the default-launcher check runs on later resumes once a day has
            // passed.
            if (value == 0L) {
                DefaultPrefManager.sInstance.setDailySettingDefaultTime(System.currentTimeMillis());
            } else if (DateUtils.isPastDay(value)) {
                defaultLauncherPresenter.observeIsDefault().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DailyDefaultObserver(defaultLauncherPresenter, defaultLauncherPresenter.disposables));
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
        if (!isLauncherCreated) {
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

    @Override
    public final void onStop() {
        super.onStop();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        if (!isLauncherCreated) {
            return;
        }
        // Painting is paused while stopped; onStart unpauses it and refreshes any entries in
        // progress.
        ComponentRecordStore store = ComponentRecordStore.getInstance(this);
        if (store.painter != null) {
            store.painter.paused = true;
        }
        workspace.onLauncherStop();
        // Stored on stop despite its name; onStart keeps this value because ensureLastResumeTime
        // only replaces -1.
        lastResumeTime = System.currentTimeMillis();
        if (hasSceneScreen()) {
            getSceneScreen().onStop();
        }
        lastWallpaperInfo = ((WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE)).getWallpaperInfo();
        dragLayer.reset();
        updateActivityState(2);
        ((DisplayManager) getApplicationContext().getSystemService("display")).unregisterDisplayListener(displayListener);
        NotificationListener.removeListener();
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (!isLauncherCreated) {
            return;
        }
        workspace.onLauncherStart();
        ComponentRecordStore store = ComponentRecordStore.getInstance(this);
        if (store.painter != null) {
            ProgressIconPainter painter = store.painter;
            painter.paused = false;
            // The keys are copied so the background refresh works on a snapshot, not on the live
            // map.
            ArrayList list = new ArrayList<>(painter.progressMap.keySet());
            if (!list.isEmpty()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        painter.refresh(list);
                        return null;
                    }
                }.execute(new Void[0]);
            }
        }
        if (hasSceneScreen()) {
            getSceneScreen().onStart();
        }
        // Wallpaper listeners are notified only when the wallpaper info object differs from the
        // one captured in onStop.
        if (((WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE)).getWallpaperInfo() != lastWallpaperInfo) {
            editModeListeners.onWallpaperChanged();
        }
        updateActivityState(1);
        ensureLastResumeTime();
        ((DisplayManager) getApplicationContext().getSystemService("display")).registerDisplayListener(displayListener, null);
        // Only attaches the notification listener while not paused; onStop removes it
        // unconditionally.
        registerNotificationListener();
    }

    private void registerNotificationListener() {
        if (!isPaused) {
            NotificationListener.setListener(popupManager);
        }
    }

    /**
     * -1 means never set. It is replaced with the same time one day earlier (field 6 is
     * DAY_OF_YEAR), e.g. noon today becomes noon yesterday.
     */
    private void ensureLastResumeTime() {
        if (lastResumeTime == -1L) {
            Calendar instance = Calendar.getInstance();
            instance.add(6, -1);
            lastResumeTime = instance.getTimeInMillis();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown = super.onKeyDown(keyCode, event);
        // Typed keys feed searchText only when no one else handled them, no fullscreen input
        // method is shown and the key is not Enter. Search opens once the buffer holds text.
        if (!onKeyDown && !((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).isFullscreenMode() && keyCode != KeyEvent.KEYCODE_ENTER) {
            boolean keyDown = TextKeyListener.getInstance().onKeyDown(workspace, searchText, keyCode, event);
            if (keyDown && searchText != null && searchText.length() > 0) {
                return onSearchRequested();
            }
        }
        return onKeyDown;
    }

    @Override
    public final void startSearch(String initialQuery, boolean selectInitialQuery,
                                  Bundle appSearchData, boolean globalSearch) {

        // With no search buffer nothing is started, even when a query is passed in.
        if (searchText == null)
            return;
        // The typed text is consumed as the query and the buffer is emptied so the next typing
        // starts fresh.
        if (initialQuery == null) {
            // Use any text typed in the launcher as the initial query
            initialQuery = searchText.toString();
            searchText.clear();
            searchText.clearSpans();
            Selection.setSelection(searchText, 0);
        }

        SearchManager searchService = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchService.startSearch(initialQuery, selectInitialQuery, getComponentName(),
                appSearchData, globalSearch);
    }

    private void notifyWallpaperChanged() {
        int size = groupStateObservers.size();
        for (int i = 0; i < size; i++) {
            groupStateObservers.get(i).setCallback(dropTargetChecker);
        }
    }

    private void notifyPaused() {
        int size = groupStateObservers.size();
        for (int i = 0; i < size; i++) {
            groupStateObservers.get(i).clearCallback();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The options menu is offered only after creation and while not locked. Its items are
        // the scene screen's (onPrepareOptionsMenu shows them only while a scene is shown).
        menu.add(2, 2, 0, R.string.menu_edit);
        menu.add(2, 3, 0, R.string.menu_reset_scene);
        menu.add(1, 4, 0, R.string.menu_leave_scene);
        return isLauncherCreated && !isLocked();
    }

    private boolean isTogglesSelectShown() {
        return togglesSelectView != null;
    }

    /**
     * At most one selector exists; a non-null togglesSelectView is what isTogglesSelectShown
     * reports. -1 by -1 means MATCH_PARENT in both directions.
     */
    public final void showTogglesSelect() {
        if (togglesSelectView == null) {
            togglesSelectView = new TogglesSelectView(getApplicationContext(), this);
            dragLayer.addView(togglesSelectView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The boolean is only forwarded to the scene screen; the view is removed and the field cleared
     * either way.
     */
    public final void hideTogglesSelect(boolean cancelled) {
        if (togglesSelectView != null) {
            if (hasSceneScreen())
                getSceneScreen().exitTogglesSelect(cancelled);
            dragLayer.removeView(togglesSelectView);
            togglesSelectView = null;
        }
    }

    final View addShortcutFromIntent(Intent intent) {
        int cellX = 0;
        int cellY = 0;
        String sourcePackage = null;
        // The current item's cell is only a starting hint for the vacant-cell search. Only an
        // ActivityEntry contributes a source package; other items leave it null.
        boolean isActivityEntry = currentItem instanceof ActivityEntry;
        if (isActivityEntry || currentItem instanceof SingleCellItem) {
            cellX = currentItem.cellX;
            cellY = currentItem.cellY;
            if (currentItem instanceof ActivityEntry) {
                sourcePackage = ((ActivityEntry) currentItem).componentName.getPackageName();
            }
        }
        CellLayout.CellInfo cellInfo = findEmptyCell(cellX, cellY);
        // With no free cell the pending add is cleared and nothing is created.
        if (cellInfo == null) {
            clearPendingAddItem();
            return null;
        }
        ShortcutInfo shortcutInfo = model.createShortcutInfo(intent, cellInfo);
        if (shortcutInfo != null) {
            shortcutInfo.sourcePackage = sourcePackage;
            // The item is stored before its view is added.
            model.addItemToDatabase(this, shortcutInfo);
            View addItemView = addItem((ItemInfo) shortcutInfo, true);
            clearPendingAddItem();
            return addItemView;
        }
        return null;
    }

    /**
     * The toggle intent is wrapped in EXTRA_SHORTCUT_INTENT so it goes through the same path as an
     * installed shortcut.
     */
    final View addToggleShortcut(int toggleId) {
        Intent intent = new Intent("com.miui.action.TOGGLE_SHURTCUT");
        intent.putExtra("ToggleId", toggleId);

        Intent data = new Intent();
        data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        return addShortcutFromIntent(data);
    }

    public final boolean isOverlayOpen() {
        return isFolderOpen() || isAllAppsVisible();
    }

    final void showErrorBarMessage(int resId) {
        errorBar.showMessage(resId);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Listen for the mipay's home button double click
        if (intent.getExtras() != null && intent.getExtras().getBoolean("android.intent.extra.FROM_HOME_KEY")) {
            // A lastHomeKeyTime of 0 means no first press is pending. A second press inside the
            // double-tap timeout resets it to 0 and fires once; a later press starts a new window
            // instead.
            if (lastHomeKeyTime == 0L) {
                lastHomeKeyTime = System.currentTimeMillis();
            } else {
                if (System.currentTimeMillis() - lastHomeKeyTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    lastHomeKeyTime = 0;
                    try {
                        // Settings.Secure.getInt throws when the key is absent, and the catch
                        // below turns that into a log line, so a missing setting never starts the
                        // activity.
                        if (Settings.Secure.getInt(getContentResolver(), "key_double_home_availability") == 1) {
                            Intent doubleClick = new Intent("com.miui.intent.action.DOUBLE_CLICK");
                            doubleClick.setPackage("com.miui.tsmclient");
                            doubleClick.putExtra("event_source", "com_miui_home");
                            startActivity(doubleClick);
                        }
                    } catch (Exception e) {
                        Log.d("Launcher", "startMiPay", e);
                    }
                } else
                    lastHomeKeyTime = System.currentTimeMillis();
            }
        }

        if (defaultLauncherHelper != null) {
            DefaultLauncherPresenter presenter = defaultLauncherHelper;
            if (intent.hasExtra("source_from")) {
                int source = intent.getIntExtra("source_from", -1);
                int result = presenter.isDefaultLauncher() ? 1 : -1;
                EventBuilder.create("Set_Default_Result").addParam("source", DefaultSetDialog.getSourceName(source))
                        .addParam("result", result).send();
            }
        }

        // The flag is set before the busy check, so a busy launcher still records the intent; the
        // analytics above are also sent either way.
        newIntentReceived = true;
        if (isBusy())
            return;
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            Window window = getWindow();
            window.closeAllPanels();
            isPanelOpen = false;
            String locate = intent.getStringExtra("locate_app");
            boolean locateSuccess = false;
            if (!TextUtils.isEmpty(locate)) {
                AbstractFloatingView.closeAllOpenViews(this);
                if (isFolderOpen())
                    closeFolder(false);
                if (hasSceneScreen()) dismissSceneScreen();
                if (isEditingMode())
                    setLauncherState(7, null);
                ComponentName component = parseComponentName(locate);
                List<ShortcutInfo> shortcutInfoList = findShortcutsByComponent(component, LauncherUtils.getUserId(android.os.Process.myUserHandle()));
                // Locating only proceeds for exactly one match; zero or several matches fall
                // through to the normal home handling.
                if (shortcutInfoList != null && shortcutInfoList.size() == 1) {
                    ShortcutInfo itemInfo = shortcutInfoList.get(0);
                    if (itemInfo != null) {
                        FolderIcon findFolderIcon = getParentFolderIcon(itemInfo);
                        ItemInfo topLevelItem;
                        if (findFolderIcon != null) {
                            topLevelItem = (FolderInfo) findFolderIcon.getTag();
                        } else {
                            topLevelItem = itemInfo;
                        }
                        int workspaceScreenIdx;
                        // For the container value -101 the item's own screenId is not used. The
                        // target is the next screen when the current screen type is 2, and the
                        // current screen otherwise.
                        if (topLevelItem.container != -101L) {
                            workspaceScreenIdx = workspace.getScreenIndexById(topLevelItem.screenId);
                        } else if (workspace.getCurrentScreenType() == 2) {
                            workspaceScreenIdx = workspace.getNextTypeScreenIndex();
                        } else {
                            workspaceScreenIdx = workspace.getCurrentScreenIndex();
                        }
                        boolean shouldWorkspaceScrollAnim = (workspaceScreenIdx != workspace.getCurrentScreenIndex());
                        Resources resources = getResources();
                        int locateNotificationDuration = resources.getInteger(R.integer.config_app_locate_interval);
                        // The pulse waits for the scroll, which starts 300 ms in, plus the locate
                        // interval. For example, with an interval of 500 and a snap maximum of 400
                        // the delay is 500 + 300 + 400 = 1200 ms; with no scroll it is 800 ms.
                        int locateDelay = locateNotificationDuration + 300 + (shouldWorkspaceScrollAnim ? workspace.getScreenSnapMaxDuration() : 0);
                        if (this.minusOneScreen != null && this.minusOneScreen.getCurrentScreenIndex() == 0) {
                            this.minusOneScreen.snapToScreen(1);
                        }
                        // Items outside the two top-level container values can only be located
                        // through their folder icon. Without one, locating fails and normal
                        // handling continues.
                        boolean inFolder = itemInfo.container != -100L && itemInfo.container != -101L;
                        // An item inside a folder can only be located through its folder icon
                        if (!inFolder || findFolderIcon != null) {
                            if (inFolder) {
                                // The folder opens after the same delay as a direct pulse, so it
                                // opens once the scroll has settled.
                                findFolderIcon.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        openFolder((FolderInfo) findFolderIcon.getTag());
                                        folderCling.resetPulseAnimation(findFolderIcon.findViewWithTagForChildren(itemInfo));
                                    }
                                }, locateDelay);
                            } else {
                                dragLayer.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        dragLayer.findViewAndPulse(itemInfo);
                                    }
                                }, locateDelay);
                            }
                            if (shouldWorkspaceScrollAnim) {
                                workspace.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        workspace.startWorkspaceScrollAnim(workspaceScreenIdx);
                                    }
                                }, 300L);
                            }
                            locateSuccess = true;
                        }
                    }
                    if (locateSuccess) {
                        isLocatingApp = true;
                    }
                }
            }
            if (locateSuccess)
                return;

            // Brought to front only when the window already has focus and the intent lacks
            // FLAG_ACTIVITY_BROUGHT_TO_FRONT (4194304), or when "ignore_bring_to_front" forces it.
            // Otherwise the workspace state is queued in pendingState.
            boolean bringToFront = (hasWindowFocus && (intent.getFlags() & 4194304) != 4194304) || intent.getBooleanExtra("ignore_bring_to_front", false);
            if (bringToFront) {
                showWorkspace(true);
            } else {
                pendingState = State.WORKSPACE;
            }
            boolean fromP2 = intent.getBooleanExtra("filter_flag", false);
            // The reset below is skipped when the intent arrives within 100 ms of the last pause,
            // unless "filter_flag" is set. While lastPauseTime is still -1 the gap is the whole
            // uptime, so the reset runs.
            long thatTimeMillis = SystemClock.uptimeMillis() - lastPauseTime;
            if (thatTimeMillis < 100L && !fromP2)
                return;
            if (hasSceneScreen()) {
                SceneScreen screen = getSceneScreen();
                if (!screen.returnHome(true)) {
                    screen.pager.scrollTo(screen.sceneData.getCurrentScene().homeIndex, 0);
                }
            }
            if (isTogglesSelectShown()) {
                hideTogglesSelect(true);
                return;
            }
            if (bringToFront) {
                if (widgetThumbnailContainer.getVisibility() != View.GONE) {
                    setThumbnailVisible(false);
                }
                if (hideAppsPlaceHolder.getVisibility() != View.GONE) {
                    hideAppsPlaceHolder.hide();
                }
                if (defaultScreenPreview.getVisibility() != View.GONE) {
                    setDefaultPreviewShowing(false);
                }
                // An active force-touch menu is closed on its own and consumes this home press.
                if (forceTouchLayer.isActive()) {
                    forceTouchLayer.hideMenu();
                    return;
                }
                uninstallDialogDismissed = dropTargetBar.dismissUninstallDialog();
                boolean folderOpen = isFolderOpen();
                if (!newIntentReceived || !isLocatingApp) {
                    AbstractFloatingView.closeAllOpenViews(this, true);
                    if (folderOpen)
                        closeFolder(true);
                }
                if (isEditingMode()) {
                    if (!newIntentReceived || !isLocatingApp)
                        closeFolder(true);
                    // When an uninstall dialog was just dismissed, leaving edit mode waits one
                    // medium animation time so the dialog can finish closing.
                    if (uninstallDialogDismissed) {
                        workspace.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                Launcher.this.setState(7);
                            }
                        }, getResources().getInteger(android.R.integer.config_mediumAnimTime));
                        return;
                    }
                    setLauncherState(7, null);
                    return;
                }
                // The default screen is restored only when this press did not already close a
                // dialog or a folder.
                if (!uninstallDialogDismissed && !folderOpen) {
                    if (this.minusOneScreen != null && this.minusOneScreen.getCurrentScreenIndex() == 0) {
                        this.minusOneScreen.snapToScreen(1);
                    }
                    if (!workspace.isDefaultScreenShowing())
                        workspace.moveToDefaultScreen();
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Runs before the isLauncherCreated check, so the assist holder is torn down even when
        // creation did not finish.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        destroyAssistHolder();
        if (!isLauncherCreated) {
            return;
        }
        for (FolderInfo value : folderInfoMap.values()) {
            value.recommendManager.setQueueEnabled(false);
        }
        unbindAllCallbacks();
        ProcessStateUtils.onLauncherDestroy();
        // When the shared app state belongs to another Launcher instance, the process is killed.
        // The shared teardown below is skipped for this instance.
        if (appState.launcher != this) {
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
        TextKeyListener.getInstance().release();
        ThemeUtils.release();
        appState.launcher = null;
        appState.folderHelper.unregister();
        final ComponentRecordStore forContext = ComponentRecordStore.getInstance(appState.context);
        // Painter release and listener callbacks run under the listeners lock, so the list is not
        // changed while it is walked. Listeners already collected are skipped.
        synchronized (forContext.listeners) {
            if (forContext.painter != null) {
                forContext.painter.release();
            }
            for (final WeakReference<ComponentRecordStore.Listener> weakReference : forContext.listeners) {
                final ComponentRecordStore.Listener listener = weakReference.get();
                if (listener != null) {
                    listener.onDestroy();
                }
            }
        }
        ComponentRecordStore.getInstance(appState.context).setLauncher(null);
        DesktopRecommendReceiver.getInstance().launcher = null;
        BroadcastDispatcher dispatcher = appState.broadcastDispatcher;
        dispatcher.receivers.clear();
        dispatcher.context.unregisterReceiver(dispatcher.innerReceiver);
        if (isWidgetHostListening) {
            try {
                sceneHelper.stopListening();
            } catch (NullPointerException e) {
                Log.w("Launcher", "problem while stopping AppWidgetHost during Launcher destruction", e);
            }
        }
        for (ItemInfo item : pendingItems) {
            item.unbind();
        }
        Launcher launcher = this;
        // Observer unregistration is moved to a background thread.
        AsyncThreadHelper.post(() -> launcher.unregisterObservers());
        if (this.launcherReceiver != null) {
            this.unregisterReceiver(this.launcherReceiver);
        }
        if (this.editModeListeners != null) {
            this.unregisterReceiver(this.editModeListeners);
        }
        unregisterAllReceivers();
        updateActivityState(6);
        // Kept in a static field so it survives this instance. On a configuration change with the
        // dual clock shown or a large screen, the process is killed after the remaining teardown
        // above.
        isChangingConfig = this.isChangingConfigurations();
        AnimatorHelper.cancelRunningAnimators();
        GadgetFactory.release();
        this.resumeQueue.pendingRunnables.clear();
        if (this.fsGestureServiceBound.get()) {
            this.unbindService(this.fsServiceConnection);
        }
        if (isChangingConfig) {
            ProcessStateUtils.onConfigurationChanging();
            if (isDualClockShown || DeviceTraits.isLargeScreen()) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        defaultLauncherHelper.disposables.dispose();
        FolderCling.clearCache();
        if (folderCling != null) {
            FolderCling cling = folderCling;
            if (cling.content != null) {
                FolderInfo folderInfo = cling.getFolderInfo();
                if (folderInfo != null) {
                    folderInfo.folderIcon.setOpened(false);
                }
            }
        }
        // Drops every pending post on this handler, including gesture progress posted by
        // FsGestureCallback.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Falls back to a package-only name with an empty class when unflattening fails but a slash
     * follows a non-empty package. "com.a/" yields ("com.a", ""); "com.a" or "/x" yields null.
     */
    private static ComponentName parseComponentName(String original) {
        ComponentName componentName = ComponentName.unflattenFromString(original);
        if (componentName == null && original != null) {
            int nameStart = original.indexOf('/');
            if (nameStart > 0) {
                componentName = new ComponentName(original.substring(0, nameStart), "");
            }
        }
        return componentName;
    }

    private void onAssistStateChanged(Boolean isNow) {
        initAssistHolder();
    }

    /**
     * The personal assistant was switched on: the minus screen gets its assistant.
     */
    private void enableAssistant() {
        initAssistHolder();
    }

    /**
     * The personal assistant was switched off: its view leaves the minus screen.
     */
    private void disableAssistant() {
        if (assistContainer != null) {
            assistContainer.removeAllViews();
        }
        destroyAssistHolder();
    }

    /**
     * Any previous holder is destroyed and the container emptied before a new one is added, so
     * only one holder stays registered with the dispatcher.
     */
    private void initAssistHolder() {
        assistContainer = (FrameLayout) findViewById(R.id.minus_container);
        if (assistContainer != null) {
            assistContainer.removeAllViews();
            if (assistHolderView != null) {
                destroyAssistHolder();
            }
        }
        try {
            assistHolderView = new PocoAssistHolderView(this, null);
            lifecycleRegistry.addObserver(AssistHolderController.getInstance());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            assistContainer.addView(assistHolderView, params);
            // Reapplies the last known insets to the new holder.
            if (insetsRunnable != null) {
                insetsRunnable.run();
            }
            BroadcastDispatcher dispatcher = appState.broadcastDispatcher;
            PocoAssistHolderView assistView = (PocoAssistHolderView) assistHolderView;
            dispatcher.receivers.add(assistView);
        } catch (Exception e) {
            Log.e("Launcher", "Exception", e);
        }
    }

    /**
     * Removes the assistant's lifecycle observers and the holder's receiver. ON_DESTROY reaches
     * the launcher's lifecycle registry only from onDestroy, not each time the holder is rebuilt.
     */
    private void destroyAssistHolder() {

        AssistantLifecycle.removeObservers(lifecycleRegistry);
        if (assistHolderView != null) {
            appState.broadcastDispatcher.removeReceiver((PocoAssistHolderView) assistHolderView);
        }
        assistHolderView = null;
    }

    /**
     * Progress scales the fade. At 0.5 the background alpha is 127, the overlay alpha 0.5, and
     * child alpha is 1 - assistAlpha * 0.5.
     */
    private void updateFolderClingAnimation(ValueAnimator animation) {
        float progress = (float) animation.getAnimatedValue();
        applyPivotAlphaScale(folderCling.getChildAt(0), 1f, 1f);
        folderCling.getChildAt(0).setAlpha(1f - (assistAlpha * progress));
        folderCling.getChildAt(0).setScaleX(1f - (assistScaleX * progress));
        folderCling.getChildAt(0).setScaleY(1f - (assistScaleY * progress));
        Drawable mBackground = folderCling.getBackground();
        int mOverlayColor = (int) (progress * 255);
        setOverlayAlpha(1f - progress);
        if (mBackground != null) {
            mBackground.mutate().setAlpha(mOverlayColor);
        } else {
            int background = getResources().getColor(R.color.folder_cling_bg);
            folderCling.setBackgroundColor((background & 0x00FFFFFF) | ((int) ((background >>> 24) * progress) << 24));
        }
    }

    /**
     * Workspace, hotseat and page indicator share one alpha so they fade together under an
     * overlay.
     */
    private void setOverlayAlpha(float ratio) {
        hotSeats.setAlpha(ratio);
        workspace.setAlpha(ratio);
        workspace.onAlphaChanged();
        workspace.getPageIndicator().setAlpha(ratio);
    }

    /**
     * Only shortcuts and folders get an icon; null or any other type returns null. Long click is
     * cleared on the icon itself.
     */
    public final ItemIcon createItemIcon(ViewGroup parent, ItemInfo info) {
        ItemIcon icon = null;
        if (info != null) {
            if (info instanceof ShortcutInfo) {
                icon = createShortcutIcon(parent, (ShortcutInfo) info);
            } else if (info instanceof FolderInfo) {
                icon = FolderIcon.create(this, parent, (FolderInfo) info);
            }
        }
        if (icon != null) {
            icon.setOnClickListener(this);
            icon.setOnLongClickListener(null);
        }
        return icon;
    }

    ShortcutIcon createShortcutIcon(ViewGroup parent, ShortcutInfo info) {
        return ShortcutIcon.create(R.layout.application, this, parent, info);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (hasSceneScreen()) {
            if (getSceneScreen().isAnimating()) {
                return false;
            }
            if (getSceneScreen().isInEditMode()) {
                menu.findItem(2).setTitle(R.string.menu_back_desktop).setAlphabeticShortcut('B');
            } else {
                menu.findItem(2).setTitle(R.string.menu_edit).setAlphabeticShortcut('E');
            }
            menu.setGroupVisible(2, true);
            menu.setGroupVisible(1, true);
            return true;
        }
        onMenuOpened(0, null);
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        SensorsDataAutoTrackHelper.trackMenuItem(this, menuItem);
        if (hasSceneScreen()) {
            SceneScreen sceneScreen = getSceneScreen();
            int currentScreenId;
            // Despite its name, currentScreenId acts as a handled flag. Items 2 to 4 are consumed
            // here, and item 3 is consumed even when there is no scene data to reset.
            switch (menuItem.getItemId()) {
                case 2:
                    if (sceneScreen.isInEditMode()) {
                        sceneScreen.exitEditMode(true);
                        currentScreenId = 1;
                    } else {
                        sceneScreen.enterEditMode();
                        currentScreenId = 1;
                    }
                    break;
                case 3:
                    if (sceneScreen.sceneData != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(sceneScreen.context);
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        builder.setTitle(android.R.string.dialog_alert_title);
                        builder.setMessage(sceneScreen.context.getString(R.string.reset_scene_prompt));
                        builder.setCancelable(true);
                        builder.setNegativeButton(sceneScreen.context.getString(R.string.cancel_action), null);
                        builder.setPositiveButton(sceneScreen.context.getString(R.string.confirm_btn_label), new SceneResetClickListener(sceneScreen));
                        builder.create().show();
                    }
                    currentScreenId = 1;
                    break;
                case 4:
                    dismissSceneScreen();
                    currentScreenId = 1;
                    break;
                default:
                    currentScreenId = 0;
                    break;
            }
            if (currentScreenId != 0) {
                return true;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public final void refreshLayout() {
        this.workspace.refreshCellLayouts();
        this.hotSeats.requestLayout();
        this.workspaceThumbnail.refresh();
        if (this.forceTouchLayer.isActive()) {
            this.forceTouchLayer.hideMenu();
        }
    }

    @Override
    public final boolean onSearchRequested() {
        // Search starts only outside the normal state, but the request is always reported as
        // handled.
        if (!isInNormalState()) {
            startSearch(null, false, null, true);
        }
        return true;
    }

    private boolean isStateLocked() {
        return this.dropTargetBar.uninstallDialogProxy.isActive();
    }

    public final boolean isLocked() {
        // A hiding drop target bar is counted both here and through isBusy.
        return this.dropTargetBar.uninstallDialogProxy.isActive() || this.dropTargetBar.uninstallDialogProxy.isAnimating() || isFolderOpen() || isBusy();
    }

    private boolean isBusy() {
        // isPaused starts true, so the launcher counts as busy until it is first resumed.
        return this.isRestoring || this.isPaused || this.isAnimating || this.isBinding || this.workspace.isInTransition() || this.dropTargetBar.uninstallDialogProxy.isAnimating();
    }

    /**
     * Returns -1 only when binding throws IllegalArgumentException. Otherwise it returns the
     * allocated id, even while the user is still asked to allow the bind.
     */
    public final int addPendingWidget(PendingAppWidgetItem pendingAppWidgetItem) {
        AppWidgetProviderInfo info = pendingAppWidgetItem.providerInfo;
        this.currentItem = pendingAppWidgetItem;
        CellLayout cellLayout = this.workspace.getCellLayoutById(this.currentItem.screenId);
        if (cellLayout != null) {
            this.currentItem.setCellLayout(cellLayout);
        }
        int allocateAppWidgetId = this.sceneHelper.allocateAppWidgetId();
        boolean bindWidget;
        try {
            bindWidget = com.miui.home.launcher.util.system.AppWidgetBinder.bindWidget(this, allocateAppWidgetId, info.getProfile(), info.provider);
        } catch (IllegalArgumentException e) {
            this.errorBar.showMessage(R.string.failed_to_drop_widget_invalid);
            return -1;
        }
        if (bindWidget) {
            finishWidgetConfigure(info, allocateAppWidgetId);
        } else {
            // The allocated widget id goes into the runnable's screenIndex field, and
            // finishWidgetConfigure later receives it from there.
            this.delayedBindTask = new DelayedBindRunnable(this, allocateAppWidgetId, pendingAppWidgetItem);
            ComponentName componentName = info.provider;
            Intent intent = new Intent("android.appwidget.action.APPWIDGET_BIND");
            intent.putExtra("appWidgetId", allocateAppWidgetId);
            intent.putExtra("appWidgetProvider", componentName);
            intent.putExtra("appWidgetOptions", new Bundle());
            // Request code 1004 identifies the bind-permission result.
            startActivityForResult(intent, 1004);
        }
        return allocateAppWidgetId;
    }

    /**
     * The second argument is the app widget id.
     */
    protected final void finishWidgetConfigure(AppWidgetProviderInfo info, int appWidgetId) {
        if (info.configure != null) {
            // A provider with a configure activity is handled by that activity's result under
            // request code 5.
            this.sceneHelper.startAppWidgetConfigureActivityForResult(this, appWidgetId, 0, 5, null);
            return;
        }
        String packageName = info.provider.getPackageName();
        String className = info.provider.getClassName();
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("appWidgetId", appWidgetId);
        if (packageName != null && className != null) {
            intent.setClassName(packageName, className);
        } else {
            // When the provider name is incomplete, the intent falls back to a CREATE_SHORTCUT
            // action carrying the provider label.
            intent.setAction("android.intent.action.CREATE_SHORTCUT");
            intent.putExtra("android.intent.extra.shortcut.NAME", info.label);
        }
        // Without a configure activity, a result is built locally and fed through the same
        // request-code-5 path, with -1 being Activity.RESULT_OK.
        onActivityResult(5, -1, intent);
    }

    public final void removeGadgetsOfType(int gadgetType) {
        // Iterates a copy because the loop removes from gadgets and addGadget appends to it.
        // Gadgets whose screen has no CellLayout are left in place.
        for (Gadget gadget : new ArrayList<>(this.gadgets)) {
            com.miui.home.launcher.gadget.CellSpan cellSpan = (com.miui.home.launcher.gadget.CellSpan) gadget.getTag();
            if (cellSpan.gadgetId == gadgetType) {
                CellLayout cellLayout = this.workspace.getCellLayoutById(cellSpan.screenId);
                if (cellLayout != null) {
                    cellLayout.removeView(gadget);
                    this.gadgets.remove(gadget);
                    gadget.onDestroy();
                    // Recreated from the same CellSpan without a new database write, since the
                    // item is already stored.
                    addGadget(cellSpan, false);
                }
            }
        }
    }

    /**
     * Returns null, with nothing saved or shown, when the factory cannot build a gadget. With
     * saveToDb the record is written before the view is added.
     */
    final View addGadget(com.miui.home.launcher.gadget.CellSpan cellSpan, boolean saveToDb) {
        Gadget gadget = com.miui.home.launcher.gadget.GadgetFactory.createGadget(this, cellSpan);
        if (gadget == null) {
            return null;
        }
        if (saveToDb) {
            this.model.addItemToDatabase(this, cellSpan);
        }
        gadget.onCreate();
        this.workspace.addInScreen(gadget, cellSpan.screenId, false);
        this.workspace.requestLayout();
        this.gadgets.add(gadget);
        // Only a gadget on the visible screen is started now.
        if (cellSpan.screenId == this.workspace.getCurrentScreenId()) {
            gadget.onStart();
            this.workspace.notifyGadgetAdded(cellSpan);
        }
        if (isInNormalState()) {
            gadget.onEditModeChanged();
        }
        ComponentName componentName = cellSpan.provider;
        if (componentName != null) {
            try {
                int appWidgetId = cellSpan.appWidgetId;
                // An id of -1, or one the AppWidgetManager no longer knows, is replaced by a fresh
                // id, and that id is written back into the CellSpan.
                if (appWidgetId == -1 || this.appWidgetManager.getAppWidgetInfo(appWidgetId) == null) {
                    appWidgetId = this.sceneHelper.allocateAppWidgetId();
                    cellSpan.appWidgetId = appWidgetId;
                }
                // A bind rejected with IllegalArgumentException is ignored, and the gadget is
                // still returned.
                com.miui.home.launcher.util.system.AppWidgetBinder.bindWidget(this, appWidgetId, cellSpan.getUser(), componentName);
            } catch (IllegalArgumentException e) {
            }
        }
        return gadget;
    }

    public final boolean hasGadgetOfType(int gadgetType) {
        for (Gadget gadget : this.gadgets) {
            // Assumes every gadget's tag is a CellSpan. Any other tag throws ClassCastException.
            if (((com.miui.home.launcher.gadget.CellSpan) gadget.getTag()).gadgetId == gadgetType) {
                return true;
            }
        }
        return false;
    }

    final void handlePendingItemResult(DragObject dragObject, Intent intent) {
        ItemInfo dragInfo;
        if (dragObject == null) {
            dragInfo = null;
        } else {
            dragInfo = dragObject.getDragInfo();
        }
        this.currentItem = dragInfo;
        // A missing drag item, or one that is not an ActivityEntry, falls back to a plain launch
        // under request code 1.
        if (this.currentItem == null || !(this.currentItem instanceof com.miui.home.launcher.compat.ActivityEntry)) {
            startActivityForResult(intent, 1);
            return;
        }
        CellLayout cellLayout = this.workspace.getCellLayoutById(this.currentItem.screenId);
        if (cellLayout != null) {
            this.currentItem.setCellLayout(cellLayout);
        }
        ((com.miui.home.launcher.compat.ActivityEntry) this.currentItem).launchForResult(this, 1);
    }

    /**
     * Only views inside a CellLayout are removed. A view with no parent or another parent is left
     * alone.
     */
    static void removeFromLayout(View view) {
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup instanceof CellLayout) {
            CellLayout cellLayout = (CellLayout) viewGroup;
            // The dragging reference is cleared first so the layout does not keep pointing at a
            // detached view.
            if (cellLayout.draggingView == view) {
                cellLayout.draggingView = null;
            }
            cellLayout.removeChildView(view, true);
            // Occupancy is recomputed after removal so the freed cells can be found again.
            cellLayout.updateOccupiedCells();
        }
    }

    final void removeFolder(FolderIcon folderIcon) {
        boolean removed;
        ViewGroup viewGroup = (ViewGroup) folderIcon.getParent();
        FolderInfo folderInfo = (FolderInfo) folderIcon.getTag();
        // A detached icon or one without FolderInfo is not removed. It is only logged, with a
        // Throwable to capture the calling stack.
        if (viewGroup == null || folderInfo == null) {
            removed = false;
        } else {
            viewGroup.removeView(folderIcon);
            FolderHelper.deleteFolderFromDatabase(this, folderInfo);
            removeFolderInfo(folderInfo);
            fillEmptyCell((ItemInfo) folderInfo);
            folderInfo.commercialStrategy.destroy();
            removed = true;
        }
        if (!removed) {
            Log.d("Launcher", "removeFolder failed, parent:" + viewGroup + ",info:" + folderInfo, new Throwable());
        }
    }

    final void removeFolderInfo(FolderInfo folderInfo) {
        // Callers must drop the folder here as well as from the view tree, or the map keeps it
        // alive.
        this.folderInfoMap.remove(Long.valueOf(folderInfo.id));
        folderInfo.clearRecommendKey();
    }

    private CellLayout.CellInfo findEmptyCell(int hintX, int hintY) {
        // Looks for a 1x1 cell and shows the out-of-space message on failure.
        return findCellForSize(hintX, hintY, 1, 1, true);
    }

    final CellLayout.CellInfo findCellForSize(int hintX, int hintY, int spanX, int spanY, boolean showOutOfSpace) {
        return findCellInCurrentLayout(hintX, hintY, spanX, spanY, showOutOfSpace);
    }

    /**
     * Searches only the screen being shown. The first two arguments are passed to findVacantCell
     * unchanged, and the last one decides whether an out-of-space message is shown.
     */
    private CellLayout.CellInfo findCellInCurrentLayout(int hintX, int hintY, int spanX, int spanY, boolean showOutOfSpace) {
        CellLayout currentCellLayout = this.workspace.getCurrentCellLayout();
        if (currentCellLayout == null) {
            return null;
        }
        int[] vacantCell = currentCellLayout.findVacantCell(hintX, hintY, spanX, spanY);
        if (vacantCell == null) {
            if (showOutOfSpace) {
                showErrorBarMessage(R.string.out_of_space);
            }
            return null;
        }
        CellLayout.CellInfo cellInfo = new CellLayout.CellInfo();
        cellInfo.cellX = vacantCell[0];
        cellInfo.cellY = vacantCell[1];
        cellInfo.spanX = spanX;
        cellInfo.spanY = spanY;
        cellInfo.container = -100;
        // The cell is always placed on the current screen, not the one the caller may be thinking
        // of.
        cellInfo.screenId = this.workspace.getCurrentScreenId();
        return cellInfo;
    }

    /**
     * The date or the time was changed: the calendar's icon shows the new day.
     */
    private void onDateOrTimeChanged() {
        loadCalendarIcon(this);
    }

    private void registerThemeReceiver() {
        // Registers at most once. unregisterAllReceivers clears the field so a later call
        // registers again.
        if (this.themeReceiver == null) {
            this.themeReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    // A null intent is ignored.
                    if (intent != null) {
                        String action = intent.getAction();
                        if ("miui.intent.action.ACTION_THEME_CHANGED".equals(action)) {
                            IconLoader iconLoader = Launcher.this.iconLoader;
                            com.miui.home.settings.iconpack.IconPackManager.getInstance();
                            com.miui.home.settings.iconpack.IconPackManager.resetIconPackPref();
                        } else if ("android.intent.action.DATE_CHANGED".equals(action) || "android.intent.action.TIME_SET".equals(action)) {
                            Launcher.this.onDateOrTimeChanged();
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("miui.intent.action.ACTION_THEME_CHANGED");
            intentFilter.addAction("android.intent.action.DATE_CHANGED");
            intentFilter.addAction("android.intent.action.TIME_SET");
            registerReceiver(this.themeReceiver, intentFilter);
        }
    }

    private void unregisterAllReceivers() {
        if (this.themeReceiver != null) {
            unregisterReceiver(this.themeReceiver);
            this.themeReceiver = null;
        }
    }

    public final void showHideAppsVerify(boolean fromPasswordGuide) {
        setLauncherState(7, null);
        if (fromPasswordGuide) {
            checkFingerprintDialog();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_close_hide_apps_verify", true);
        this.hideAppsPlaceHolder.show(1, bundle);
    }

    private void inflateEditModeMenu() {
        // Inflated at most once. The height increase below is therefore applied only once per menu
        // instance.
        if (this.editModeTopMenu == null) {
            LayoutInflater.from(this).inflate(R.layout.edit_mode_menu_on_top, this.dragLayer);
            this.editModeTopMenu = (EditModeTopMenu) this.dragLayer.findViewById(R.id.edit_mode_top_menu);
            // Adds the notch height on notch devices, otherwise a fixed 36dp, on top of the
            // inflated height.
            this.editModeTopMenu.getLayoutParams().height += com.miui.home.launcher.util.LauncherUtils3.hasNotch() ? com.miui.home.launcher.util.LauncherUtils3.getNotchHeight(this) : getResources().getDimensionPixelSize(R.dimen.dp36);
            this.editModeListeners.addListener((ThemeUtils.ThemeAware) this.editModeTopMenu);
            this.conflictsListeners.register(this.editModeTopMenu.getEditModeTopMenuConflictsListener());
            this.editModeTopMenu.getEditModeTopMenuConflictsListener().setPriority(2);
        }
    }

    /**
     * Listeners are unregistered along with the view, and the field is cleared so the next inflate
     * builds a new menu.
     */
    private void removeEditModeMenu() {
        if (this.editModeTopMenu != null) {
            this.dragLayer.removeView(this.editModeTopMenu);
            this.editModeListeners.unregister(this.editModeTopMenu);
            this.conflictsListeners.unregister(this.editModeTopMenu.getEditModeTopMenuConflictsListener());
            this.editModeTopMenu = null;
        }
    }

    private Boolean checkAndUpdateGadgets() {
        // A mismatch between the dual clock setting and the stored flag sets the flag to the setting,
        // records the change time and returns whatever the stale-file removal reports. Otherwise
        // nothing is touched and FALSE is returned.
        if (com.miui.home.launcher.gadget.DualClockHelper.isDualClockEnable() != this.isFsGestureEnabled.get()) {
            this.isFsGestureEnabled.set(com.miui.home.launcher.gadget.DualClockHelper.isDualClockEnable());
            com.miui.home.launcher.gadget.DualClockHelper.setLastChangeTime(System.currentTimeMillis());
            return com.miui.home.launcher.gadget.DualClockHelper.removeStaleDualClockFiles(this);
        }
        return Boolean.FALSE;
    }

    /**
     * A null argument throws on unboxing.
     */
    private void resetGadgetsOnStart(Boolean bool) {
        if (bool.booleanValue()) {
            removeGadgetsOfType(6);
            removeGadgetsOfType(8);
        }
    }

    final void updateSceneOnResume() {
        ViewConsumer consumer;
        boolean resetViews = true;
        // Views are fully reset on FOD devices or when LauncherUtils3 asks for it.
        if (!SystemUtil.isFodDevice() && !com.miui.home.launcher.util.LauncherUtils3.shouldResetViews(this)) {
            resetViews = false;
        }
        if (resetViews) {
            consumer = new ViewResetConsumer();
        } else {
            consumer = new EnterAnimConsumer((byte) 0);
        }
        this.restorePresentViews(consumer);
    }

    private static void handleError(Throwable th) {
        th.getMessage();
    }

    String getLockWallpaperUri(String providerUri, String requestJson) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("request_json", requestJson);
            Bundle resultFromProvider = ContentProviderUtils.getResultFromProvider(this, providerUri, "getNextLockWallpaperUri", null, bundle);
            // Null when the provider gives no bundle or throws anything.
            return resultFromProvider == null ? null : resultFromProvider.getString("result_json");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    String fetchLockWallpaperUri(final String providerUri, final String requestJson) {
        AsyncTask<Void, Void, String> execute = new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] params) {
                return Launcher.this.getLockWallpaperUri(providerUri, requestJson);
            }
        }.execute(new Void[0]);
        try {
            // Blocks the calling thread for at most one second. On timeout, interruption or
            // failure the task is cancelled and null is returned.
            return execute.get(1000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            execute.cancel(true);
            e.printStackTrace();
            return null;
        }
    }

    private Boolean updateLockWallpaper(boolean forceRefresh) {
        String provider = ThemeUtils.getLockWallpaperProvider(this);
        if (TextUtils.isEmpty(provider) || "com.miui.home.none_provider".equals(provider)) {
            return Boolean.FALSE;
        }
        if (!forceRefresh && ThemeUtils.DEFAULT_LOCK_WALLPAPER_PROVIDER.equals(provider)) {
            // Skip the update while still inside the configured interval.
            long currentTimeMillis = System.currentTimeMillis();
            long lastUpdateTime = ThemeUtils.getLastUpdateTime(this);
            int intervalMinutes = ThemeUtils.getUpdateIntervalMinutes(this);
            // A last update time later than now, for example after the clock was set back, never
            // throttles. With a 30 minute interval the window is 1,800,000 ms.
            if (currentTimeMillis >= lastUpdateTime && currentTimeMillis - lastUpdateTime < intervalMinutes * 60000) {
                return Boolean.FALSE;
            }
        }
        // Stamped before the provider check, so an attempt against a missing provider still starts
        // a new interval.
        ThemeUtils.setLastUpdateTime(this, System.currentTimeMillis());
        if (!ContentProviderUtils.isProviderExists(this, Uri.parse("content://" + provider))) {
            return Boolean.FALSE;
        }
        // The ad provider is tried first. Only when it yields nothing is the configured provider
        // asked, told whether an ad was shown last time, and the ad flag is then cleared.
        if (!fetchNextLockWallpaper("com.xiaomi.ad.LockScreenAdProvider", forceRefresh, provider, false)) {
            Boolean valueOf = Boolean.valueOf(fetchNextLockWallpaper(provider, forceRefresh, provider, this.adWallpaperShown));
            this.adWallpaperShown = false;
            return valueOf;
        }
        this.adWallpaperShown = true;
        // Zeroing the last update time puts the next non-forced call outside the interval, so an
        // ad wallpaper is replaced at the next chance.
        ThemeUtils.setLastUpdateTime(this, 0L);
        return Boolean.TRUE;
    }

    private void setKeyguardWallpaper(Boolean bool) {
        // The flag is cleared before either branch, so a failed update also ends the updating
        // state.
        this.isLockWallpaperUpdating = false;
        if (!bool.booleanValue()) {
            Intent intent = new Intent("com.miui.keyguard.setwallpaper");
            intent.putExtra("set_lock_wallpaper_result", bool);
            sendBroadcast(intent);
            return;
        }
        com.miui.home.launcher.util.LockWallpaperUtils.onWallpaperUpdated(this, "");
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
        if (keyevent.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = keyevent.getKeyCode();
            // Home is consumed on ACTION_DOWN and on a non-canceled
            // ACTION_UP, so it never reaches super.
            if (keyCode != KeyEvent.KEYCODE_HOME) {
                // Volume down dumps the launcher state on debug builds when the property is set.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && LauncherUtils3.isDebug() && MiuiSettingsUtils.getIntFromSystemProperties("debug.launcher2.dumpstate", 0) != 0) {
                    Log.d("Launcher", "BEGIN launcher2 dump state for launcher " + this);
                    Log.d("Launcher", "mSavedState=" + savedState);
                    Log.d("Launcher", "mWorkspaceLoading=" + workspaceLoading);
                    Log.d("Launcher", "mWaitingForResult=" + waitingForResult);
                    Log.d("Launcher", "mSavedInstanceState=" + savedInstanceState);
                    Log.d("Launcher", "mDesktopItems.size=" + desktopItems.size());
                    Log.d("Launcher", "mFolders.size=" + folderInfoMap.size());
                    FolderHelper launcherModel = model;

                    Log.d("Launcher.Model", "mCallbacks=" + launcherModel.callbacks);
                    if (launcherModel.loaderTask != null) {
                        FolderHelper.LoaderTask loaderTask = launcherModel.loaderTask;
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
        } else if (keyevent.getAction() == KeyEvent.ACTION_UP && !keyevent.isCanceled()) {
            int keyCode = keyevent.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_HOME) {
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
        } else if (isFolderOpen() || defaultScreenPreview.isShowing) {
            return false;
        } else if (hasSceneScreen()) {
            return true;
        } else {
            if (isInIdleState()) {
                // Every branch except the scene screen returns false. Idle changes to state 7; any
                // other non-editing state changes to 8.
                setLauncherState(7, null);
            } else if (!isEditingMode()) {
                setLauncherState(8, null);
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
        if (forceTouchLayer.isActive()) {
            forceTouchLayer.hideMenu();
            return;
        }
        if (dropTargetBar.dismissUninstallDialog()) {
            return;
        }
        // Each check consumes Back, and the order decides which layer closes first.
        if (widgetThumbnailContainer.getVisibility() != View.GONE) {
            setThumbnailVisible(false);
            return;
        }
        if (hideAppsPlaceHolder.getVisibility() == View.VISIBLE) {
            hideAppsPlaceHolder.hide();
            return;
        }
        if (defaultScreenPreview.getVisibility() != View.GONE) {
            setDefaultPreviewShowing(false);
            if (currentPageState == 7) {
                hotSeats.setVisibility(View.VISIBLE);
                allAppsButton.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (AbstractFloatingView.closeOpenView(this)) {
            return;
        }
        if (folderCling.handleBackPressed()) {
            return;
        }
        if (!bindingMap.isEmpty()) {
            clearSelection();
            return;
        }
        // Page state 13 returns to state 8 when returnToEditMode is set, otherwise to 7. State 10
        // always returns to 8.
        if (currentPageState == 13) {
            if (returnToEditMode) {
                setLauncherState(8, null);
                return;
            }
            setLauncherState(7, null);
            return;
        }
        if (currentPageState == 10) {
            setLauncherState(8, null);
            return;
        }
        if (editMenuShowing) {
            setEditMenuShowing(false);
            return;
        }
        if (hasSceneScreen() && getSceneScreen().handleBackPressed(false)) {
            return;
        }
        if (isTogglesSelectShown()) {
            hideTogglesSelect(true);
        } else if (isAllAppsVisible()) {
            if (allAppsContainer.allAppsContainer.isCategoryEditShowing()) {
                allAppsContainer.onBackPressed();
            } else if (allAppsContainer.isHideView && allAppsContainer.isSearchResultVisible() && allAppsContainer.isHideView) {
                HideAppsContainerView hideAppsContainer = allAppsContainer.hideAppsContainer;

                if (hideAppsContainer.isContentPage()) {
                    hideAppsContainer.contentView.selectView.close();
                }
            } else if (allAppsContainer.isHideView && allAppsContainer.hideAppsContainer.contentView.isSelectMode() && allAppsContainer.isHideView) {
                HideAppsContainerView hideAppsContainer = allAppsContainer.hideAppsContainer;

                if (hideAppsContainer.isContentPage() && hideAppsContainer.contentView.isSelectMode()) {
                    HideAppsContentContainerView contentView = hideAppsContainer.contentView;

                    if (contentView.mode == 1) {
                        contentView.selectView.finishSelection();
                    }
                }
            } else if (allAppsContainer.isSearchResultVisible()) {
                if (allAppsContainer.searchBarController != null) {
                    allAppsContainer.searchBarController.openSearch(true);
                }
            } else {
                showWorkspace(true);
            }
        } else {
            // This is the fallback when no overlay took Back: the resize frame and error bar are
            // cleared, then state 7.
            dragLayer.clearResizeFrame();
            errorBar.setShown(false);
            setLauncherState(7, null);
        }
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        dragItem = null;
        // Clicks are ignored while the delete target is active; dragItem is still cleared first.
        if (dropTargetBar.uninstallDialogProxy.isActive()) {
            return;
        }
        // && binds tighter than ||, so this reads: (flag on and view is a PageIndicator) or (view
        // is the all-apps button). Either way the click ends here.
        if (FeatureFlags.enableBackup && view instanceof PageIndicator || view == allAppsButton && allAppsButton != null) {
            if (!isAllAppsVisible()) {
                showAllApps(true, false);
            }

            return;
        }
        if (dragLayer.viewClickCallback != null) {
            dragLayer.viewClickCallback.onViewClicked(view);
        }
        Object tag = view.getTag();
        if (tag instanceof ShortcutInfo) {
            allAppsContainer.searchBarController.hideKeyboard();
            if (((ShortcutInfo) tag).showingNotificationTip && guideHelper != null) {
                guideHelper.showPermissionDialog(this);
                guideHelper.dismiss();
                return;
            }
            if (((ShortcutInfo) tag).launch(this, view)) {
                return;
            }

        } else {
            if (tag instanceof FolderInfo) {
                openFolder((FolderInfo) tag);
            }

        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[]) {

        switch (requestCode) {
            case 2:
                // Only a single-permission request counts. Any other
                // result drops the pending launch.
                if (permissions.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pendingLaunch.run();
                } else {
                    pendingLaunch.reset();
                }
                break;

            case 4:
                if (permissions.length == 1 && grantResults[0] == 0) {
                    locationHelper.requestLocationUpdate();
                    PermissionUtils.hasLocationPermission(this);
                }
                break;
            default:
                if (requestCode != 6) {
                    break;
                }
                boolean locationGranted = PermissionUtils.hasLocationPermission(this);
                boolean contactsGranted = PermissionUtils.hasContactsPermission(this);
                if (locationGranted) {
                    locationHelper.requestLocationUpdate();
                }
                // The analytics report 1 for granted and -1 for denied.
                int locationResult = locationGranted ? 1 : -1;
                int contactsResult = contactsGranted ? 1 : -1;
                if (allAppsContainer.searchBarController != null) {
                    BaseSearchBarController searchController = allAppsContainer.searchBarController;
                    if (searchController.suggestController != null) {
                        // Contact rows are searched only once the contacts permission is granted.
                        searchController.suggestController.localSearchEnabled = contactsGranted;
                    }
                }
                EventBuilder.create("Permission_Result").addParam("result_Contact", contactsResult).addParam("result_Location", locationResult).send();
                break;
        }
    }

    // Checks whether this is the default launcher once the workspace exists.
    private void scheduleDefaultLauncherCheck() {
        if (workspace != null) {
            Observable.timer(400L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(time -> checkDefaultLauncher(time));
            return;
        }
        // Without a workspace, the check is deferred and then re-enters this method. It keeps
        // deferring until a workspace exists.
        runWhenWorkspaceReady(() -> retryDefaultLauncherCheck());
    }

    private void checkDefaultLauncher(Long l) {
        DefaultLauncherPresenter presenter = defaultLauncherHelper;
        SetDefaultContract.Presenter.CompletionCallback callback = success -> onDefaultLauncherChecked(success);

        // When the first guide shows no default-launcher setting, the callback gets false, so the
        // bounce is scheduled at once with no delay.
        if (DefaultPrefManager.sInstance.showSettingDefaultInFirstGuide()) {
            presenter.observeIsDefault().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new FirstGuideObserver(presenter, presenter.disposables, callback));
        } else if (callback != null) {
            callback.onComplete(false);
        }
    }

    private void showDiscoveryBounceDelayed() {
        showDiscoveryBounce(600L);
    }

    private void onDefaultLauncherChecked(boolean success) {
        if (success) {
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
            Observable.timer(delay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(time -> onDiscoveryBounceTimer(time));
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
                    FolderHelper.updateItemInDatabase(this, itemInfo);
                }
            }

            UserHandle profile = intent.getParcelableExtra("profile");
            Intent newIntent = new Intent(intent);
            // The flag is set on a copy, so the intent
            // stored with the item keeps its original flags and source bounds.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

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
    public final void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        try {
            if (requestCode >= 0) {
                // waitingForResult is set before the launch and stays set even if the launch
                // throws. Negative request codes leave it untouched.
                waitingForResult = true;
            }
            super.startActivityForResult(intent, requestCode, options);
        } catch (ActivityNotFoundException activitynotfoundexception) {
            String targetPackage = null;
            if (intent.getComponent() != null) {
                targetPackage = intent.getComponent().getPackageName();
            }
            if (!launchOrPromptInstall(targetPackage)) {
                Toast.makeText(this, com.miui.home.R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        } catch (SecurityException securityexception) {
            Toast.makeText(this, com.miui.home.R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e("Launcher", "Launcher does not have the permission to launch " + intent + ". Make sure to create a MAIN intent-filter for the corresponding activity or use the exported attribute for this activity.", securityexception);
        }
        // Code 1002 raises specialRequestStarted after the try block, so it is set even when the
        // launch failed.
        if (requestCode == 1002) {
            specialRequestStarted = true;
        }
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode, null);
    }

    /**
     * Posted to the workspace queue, so the folder opens after the current event has been handled
     * rather than inside it.
     */
    public void postOpenFolder(final FolderInfo info) {
        workspace.post(() -> openFolder(info));
    }

    /**
     * Returns false for an empty name. It also returns false when the package has zero or several
     * launcher activities, because only a single match is started. It returns true once a launch
     * or an install prompt has been started.
     */
    private boolean launchOrPromptInstall(final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An install prompt is shown only when a shortcut for the market package exists.
            // Otherwise the method falls through, and for a package that is not installed the
            // launcher query finds nothing, so the result is false.
            if (findAppShortcutByPackage("com.xiaomi.market") != null) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.guide_install_app_title)
                        .setMessage(R.string.guide_install_app_msg)
                        .setNegativeButton(R.string.cancel_btn_label, null)
                        .setPositiveButton(R.string.confirm_btn_label, new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                intent.setClassName("com.xiaomi.market", "com.xiaomi.market.ui.AppDetailActivity");
                                // A failed market launch is only printed. The dialog has already
                                // returned true to the caller.
                                try {
                                    LauncherApplication.startActivityWithView(getApplicationContext(), intent, null);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        }).create().show();
                return true;
            }
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, 0);
        if (list.size() == 1) {
            intent.setComponent(new ComponentName(list.get(0).activityInfo.packageName,
                    list.get(0).activityInfo.name));
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * A second open while a folder is already showing is ignored.
     */
    private void openFolder(FolderInfo folderInfo) {
        if (folderCling.opened) {
            return;
        }
        CellLayout cellLayout = workspace.getCurrentCellLayout();
        // A pending long press on the page behind is cancelled, so it cannot start a drag while
        // the folder opens.
        if (cellLayout != null) {
            cellLayout.getOnLongClickAgent().cancelLongPress();
        }
        folderTransitionPending = false;
        ShortcutIcon.setEnableLoadingAnim(true);
        final FolderCling fold = folderCling;
        fold.content.bind(folderInfo);
        // The recommend adapter is rebound only for folders whose id is not -1. A null recommend
        // manager clears the adapter.
        if (folderInfo.id != -1L) {
            SmallIconsRecommendScreen recommendScreen = fold.getRecommendScreen();
            recommendScreen.recommendManager = folderInfo.recommendManager;
            if (recommendScreen.recommendManager == null) {
                recommendScreen.setContentAdapter(null);
            } else {
                recommendScreen.setContentAdapter(recommendScreen.recommendManager.getRequestor());
            }
        }
        fold.getFolder().getInfo().refresh();
        fold.opened = true;
        fold.prepareOpen(fold.launcher.isInIdleState());
        fold.getFolderInfo().setRecommendVisible(false);
        fold.setVisibility(View.VISIBLE);
        // Folder goes right behind the drop target bar when that bar is registered
        int folderIndex = fold.dragController.dropTargets.indexOf(fold.launcher.dropTargetBar);
        if (folderIndex == -1) {
            fold.dragController.addDropTarget((DropTarget) fold);
        } else {
            // Inserting at the bar's index pushes the bar one slot later, so in dropTargets order
            // the folder comes before it.
            fold.dragController.insertDropTarget(folderIndex, fold);
        }

        fold.setRecommendButtonChecked(fold.getFolderInfo().recommendManager.isRecommendEnabled());

        fold.content.onOpen();
        fold.folderSize = fold.content.getFolderSize();
        fold.requestFitSystemWindows();
        fold.openTime = System.currentTimeMillis();
        FolderCling.setFolderScrollByDraggingIconDuringFolderShowing(false);

        FolderInfo shownInfo = fold.getFolderInfo();
        EventBuilder aEvent = EventBuilder.create("Enter_Folder");
        aEvent.addParam("source", CommercialReporter.getFolderSource(shownInfo)).send();
        LauncherUtils3.announceForAccessibility(() -> getFolderAnnouncement(folderInfo));

        // The shared animator may still be running a close. It is cancelled before duration,
        // values and interpolator are reset, so the old run cannot finish over the new one.
        folderOpenAnimator.cancel();
        if (!isInIdleState() && !hasSceneScreen()) {
            folderOpenAnimator.setDuration(Folder.OPEN_ANIM_DURATION);
        } else {
            folderOpenAnimator.setDuration(Folder.OPEN_ANIM_DURATION_IDLE);
        }

        folderOpenAnimator.setFloatValues(0F, 1F);
        folderOpenAnimator.setInterpolator(new AnimateInterpolator());
        folderOpenAnimator.start();

        // onOpened and the open report run only while currentPageState is 7.
        if (!isInNormalState()) {
            folderInfo.onOpened();
            FolderHelper.reportItemOpened((Context) this, (ItemInfo) folderInfo);
        }
        postPendingStateUpdate();
        defaultShortcut.notifyCallback();
    }

    private String getFolderAnnouncement(FolderInfo folderInfo) {
        return getString(R.string.announce_for_open_folder,
                folderInfo.getDisplayTitle(this));
    }

    /**
     * Ignored while the state is locked. The result is false on every path, so callers cannot use
     * it to learn whether a folder was closed.
     */
    final boolean closeFolder(boolean hasAnim) {
        if (isStateLocked()) {
            return false;
        }
        if (folderCling.opened) {
            // backHomeCancelled is set before anything else, and a running back-home animation is
            // stopped, so it does not continue under the closing folder.
            backHomeCancelled = true;
            if (backHomePending) {
                stopBackHomeAnimation();
            }

            ShortcutIcon.setEnableLoadingAnim(false);
            // dismissFolder checks isFolderOpen, so it runs here while opened is still true.
            dismissFolder(true);
            folderCling.close(hasAnim);
            folderOpenAnimator.cancel();

            if (hasAnim) {
                folderOpenAnimator.setDuration(Folder.CLOSE_ANIM_DURATION);
                folderOpenAnimator.setFloatValues(1.0f, 0.0f);
                folderOpenAnimator.setInterpolator(new EaseInOutCubicInterpolator());
                folderOpenAnimator.start();
            } else {
                screenContent.setScaleX(1.0f);
                screenContent.setScaleY(1.0f);
                screenContent.setAlpha(1.0f);
                setOverlayAlpha(1.0f);
                updateStatusBarClock();
            }

            postPendingStateUpdate();
            defaultShortcut.notifyCallback();
        }
        return false;
    }

    public void dismissFolder(boolean launched) {
        if (isFolderOpen()) {
            folderCling.dismiss(launched);
        }
    }

    public boolean isFolderOpen() {
        return folderCling != null && folderCling.opened;
    }


    final View getOpenFolderView() {
        if (isFolderOpen()) {
            return folderCling;
        }
        return null;
    }

    private void clearSelection() {
        // Keys are copied to an array first, so the setSelected loop does not iterate the map
        // itself. The map is emptied afterwards.
        ShortcutInfo[] selectedItems = new ShortcutInfo[bindingMap.size()];
        int index = 0;
        for (Map.Entry<ShortcutInfo, CellContainer> entry : bindingMap.entrySet()) {
            selectedItems[index] = entry.getKey();
            index++;
        }
        for (int i = 0; i < selectedItems.length; i++) {
            selectedItems[i].setSelected(false);
        }
        bindingMap.clear();
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns true, consuming the press, except when all apps is visible. In that case false
        // lets the press go to other handlers.
        if (ignoreLongClick) {
            return true;
        }
        if (isAllAppsVisible()) {
            return false;
        }
        // A long press on the page indicator (only with enableBackup) or on the all-apps button
        // opens all apps instead of starting a drag.
        if ((FeatureFlags.enableBackup && view instanceof PageIndicator)
                || (view == allAppsButton && allAppsButton != null)) {
            if (!isAllAppsVisible()) {
                showAllApps(true, true);
            }
            return true;
        }
        CellLayout.CellInfo cellInfo;
        // Folder items are dragged as the pressed view itself. Anything else is resolved through
        // its CellLayout tag to the cell that was hit, which may be null on an empty spot.
        if (isFolderItem(view)) {
            cellInfo = null;
        } else {
            CellLayout cellLayout;
            if (view instanceof CellLayout) {
                cellLayout = (CellLayout) view;
            } else if (view.getParent() instanceof CellLayout) {
                cellLayout = (CellLayout) view.getParent();
            } else {
                cellLayout = null;
            }
            if (cellLayout != null) {
                cellInfo = (CellLayout.CellInfo) cellLayout.getTag();
                view = cellInfo.cell;
            } else {
                view = null;
                cellInfo = null;
            }
        }
        if (view != null) {
            workspace.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
            // While the cell lock switch is on, no drag starts. longClickConsumed is set so the
            // workspace treats the press as handled.
            if (DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn()) {
                com.miui.home.launcher.util.LauncherUtils.showCellsLockedToast(this);
                workspace.longClickConsumed = true;
                return true;
            }
            // The group drag runs only when the pressed item is part of a selection of more than
            // one item. A single selected item takes the normal drag path below.
            if (bindingMap != null && !bindingMap.isEmpty() && bindingMap.containsKey(view.getTag())
                    && bindingMap.size() != 1) {
                dragSelectedItems(view, false, null);
            } else {
                if (isFolderItem(view)) {
                    folderCling.getFolder().startDrag(view);
                } else {
                    Workspace workspace = this.workspace;
                    View cellView = cellInfo.cell;
                    // No workspace drag starts while a folder is open. dragInfo and screenId are
                    // only recorded after startDrag succeeds.
                    if (!workspace.launcher.isFolderOpen()) {
                        workspace.dragInfo = cellInfo;
                        cellView.clearFocus();
                        cellView.setPressed(false);
                        DragOptions dragOptions = PopupContainerWithArrow.getDragOptions(cellView);
                        if (workspace.dragController.startDrag(cellView, workspace, 0, dragOptions)) {
                            CellLayout currentCellLayout = workspace.getCurrentCellLayout();
                            workspace.dragInfo.screenId = currentCellLayout.getScreenId();
                            currentCellLayout.onDragChild(cellView);
                        }
                        workspace.invalidate();
                    }
                }
                if (view.getTag() instanceof ShortcutInfo) {
                    ((ShortcutInfo) view.getTag()).onDragStarted();
                }
                // After a single-item drag, any selection that included the item is dropped.
                if (bindingMap != null && bindingMap.containsKey(view.getTag())) {
                    clearSelection();
                }
            }
        } else {
            Workspace workspace = this.workspace;
            int edgeMargin = LauncherConfig.getEdgeMargin();
            // Presses within edgeMargin of the top or bottom edge are ignored. For example, with
            // margin 100 and height 2000, only 100 < y < 1900 triggers the ripple.
            if (workspace.lastDownY > edgeMargin && workspace.lastDownY < LauncherConfig.getScreenHeight() - edgeMargin
                    && !isInNormalState()) {
                workspace.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                        HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);

                setLauncherState(8, null);
                Background background = this.background;
                int[] location = new int[2];
                background.getLocationOnScreen(location);
                background.rippleView.setCircleColor(ThemeUtils.isDarkMode() ? background.darkColor : background.lightColor);
                // The background centre is in screen coordinates. Subtracting the view's screen
                // location turns it into ripple-local coordinates.
                background.rippleView.startAnimation(background.centerX - location[0], background.centerY - location[1]);
                background.animator.start();
            }
        }
        return true;
    }

    private static boolean isFolderItem(View view) {
        return view != null && view.getTag() instanceof ShortcutInfo
                && ((ShortcutInfo) view.getTag()).isInFolder();
    }

    public final ShortcutInfo[] getSelectedItems() {
        ShortcutInfo[] itemInfo2s = new ShortcutInfo[bindingMap.size()];
        bindingMap.keySet().toArray(itemInfo2s);
        return itemInfo2s;
    }

    final CellContainer[] getSelectedHolders() {
        CellContainer[] cellContainers = new CellContainer[bindingMap.size()];
        bindingMap.values().toArray(cellContainers);
        return cellContainers;
    }


    /**
     * selectedItems and selectedHolders must be parallel arrays of equal length. initialScale
     * stays -1 when no selected item is held by the Workspace.
     */
    private void performDragSelected(final View dblClickedView, final boolean addToPreWorkspace,
                                     final DropTarget dropTarget,
                                     ShortcutInfo[] selectedItems, CellContainer[] selectedHolders) {
        float initialScale = -1.0f;
        int[] contentPos = new int[2];
        for (int i = 0; i < selectedItems.length; i++) {
            if (selectedHolders[i] instanceof Workspace) {
                initialScale = dragLayer.getLocationInDragLayer(selectedItems[i].getIconView(), contentPos, true);
                break;
            }
        }
        boolean draggingFromFolder = false;
        // startDragAt and finishDrag bracket the whole drag when the double-clicked item belongs
        // to the open folder.
        if (isFolderOpen() && dblClickedView != null && dblClickedView.getTag() instanceof ShortcutInfo) {
            draggingFromFolder = true;
            int dragViewPosInFolder = ((ShortcutInfo) dblClickedView.getTag()).rank;
            folderCling.content.startDragAt(dragViewPosInFolder);
        }
        // Source views are removed only after startDrag reports success on this path. With a
        // dropTarget they are removed before startDragTo, and without one after startDrag. The
        // selection is cleared on every path.
        if (!addToPreWorkspace) {
            if (selectedItems != null && dragController.startDrag(DragController.createDragObjects(selectedItems),
                    false, 0f, selectedHolders, 0, 1, false, initialScale, new DragOptions())) {
                updateSelectedAfterDrop(selectedItems, selectedHolders);
            }
        } else {
            if (dropTarget != null) {
                updateSelectedAfterDrop(selectedItems, selectedHolders);
                if (selectedItems != null) {
                    dragController.startDragTo(DragController.createDragObjects(selectedItems), selectedHolders,
                            dropTarget, 0, 1);
                }
            } else {
                dragController.startDrag(DragController.createDragObjects(selectedItems), selectedHolders, 0, 1);
                updateSelectedAfterDrop(selectedItems, selectedHolders);
            }
        }
        if (draggingFromFolder) {
            folderCling.content.finishDrag();
        }
        clearSelection();
    }

    final void dragSelectedItems(final View dblClickedView, final boolean addToPreWorkspace,
                                 final DropTarget dropTarget) {
        ShortcutInfo[] selectedItems = getSelectedItems();
        CellContainer[] selectedHolders = getSelectedHolders();
        performDragSelected(dblClickedView, addToPreWorkspace, dropTarget, selectedItems, selectedHolders);
    }

    private void updateSelectedAfterDrop(final ShortcutInfo[] selectedItems, CellContainer[] selectedHolders) {
        for (int i = 0; i < selectedItems.length; i++) {
            if (selectedHolders[i] instanceof Workspace) {
                workspace.removeItemView(selectedItems[i].getIconView());
            }
            if (selectedHolders[i] instanceof Folder) {
                // Folder items are removed from the folder found by their container id, and its
                // preview is redrawn. If no folder has that id, the item is left in place.
                FolderInfo folderInfo = getFolderById(selectedItems[i].container);
                if (folderInfo != null) {
                    folderInfo.removeItem(selectedItems[i]);
                    folderInfo.notifyContentChanged();
                    if (folderInfo.folderIcon != null) {
                        folderInfo.folderIcon.updatePreview();
                    }
                }
            }
            if (selectedItems[i] != null) {
                selectedItems[i].onDragStarted();
            }
        }
    }

    public boolean hasSceneScreen() {
        return getActiveScene() != null;
    }

    public SceneScreen getSceneScreen() {
        return sceneScreenHolder != null ? sceneScreenHolder.get() : null;
    }

    /**
     * Unlike getSceneScreen, this returns null for a scene that exists but is not enabled.
     * hasSceneScreen relies on that.
     */
    private SceneScreen getActiveScene() {
        SceneScreen sceneScreen = sceneScreenHolder != null ? sceneScreenHolder.get() : null;
        sceneScreen = sceneScreen != null && sceneScreen.isEnabled() ? sceneScreen : null;
        return sceneScreen;
    }

    final void showSceneScreen(final SceneScreen sceneScreen) {
        isDualClockShown = true;
        // Index 0 puts the scene beneath the other children of containerFrame. Inserting at drop
        // target 0 makes it the first target in the list.
        containerFrame.addView(sceneScreen, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        dragController.insertDropTarget(0, sceneScreen);
        sceneScreen.prepareShow();
        // The scene starts one content height above its place and is animated down to 0 in a
        // posted runnable. screenContent is hidden only when that animation ends.
        sceneScreen.setTranslationY(-screenContent.getHeight());
        sceneScreen.post(new Runnable() {
            @Override
            public void run() {
                Animator animator = ObjectAnimator.ofFloat(getSceneScreen(), "translationY", 0f);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        SceneScreen sceneScreen = getSceneScreen();
                        screenContent.setVisibility(View.INVISIBLE);
                        sceneScreen.animating = false;
                        workspace.updateWallpaperOffsetImmediately();
                        sceneScreen.setScreenState(4);
                        showFreeStyleExitTipIfNeeded(Launcher.this);
                    }
                });
                animator.start();
                hideOverlay();
            }

        });
    }


    /**
     * The content, slid away under the scene screen, is back in its place.
     */
    private void restoreScreenContent() {
        screenContent.setTranslationY(0.0f);
    }

    final void hideOverlay() {
        ViewGroup viewGroup = screenContent;
        boolean isContentParent = false;
        // contentParent is slid away only when it sits at translationY 0; otherwise screenContent
        // moves. Only in the contentParent case is it detached and screenContent restored at the
        // end. With a content height of 2000, the view ends at translationY 2000.
        if (contentParent != null && contentParent.getTranslationY() == 0f) {
            viewGroup = contentParent;
        }
        if (viewGroup == contentParent) {
            isContentParent = true;
        }
        Animator animator = ObjectAnimator.ofFloat(viewGroup, "translationY", screenContent.getHeight());
        final boolean detachContentParent = isContentParent;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (detachContentParent) {
                    ((ViewGroup) contentParent.getParent()).removeView(contentParent);
                    restoreScreenContent();
                }
            }
        });
        animator.start();
    }

    /**
     * No-op without a scene. screenContent is made visible before the scene slides up by its own
     * height, so the content is already shown as it slides back to 0.
     */
    public void dismissSceneScreen() {
        final SceneScreen sceneScreenV = getSceneScreen();
        if (sceneScreenV == null) {
            return;
        }
        sceneScreenExiting = true;
        screenContent.setVisibility(View.VISIBLE);
        sceneScreenV.prepareHide();
        Animator exitAnimator = ObjectAnimator.ofFloat(sceneScreenV, "translationY",
                -sceneScreenV.getHeight());
        exitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                sceneScreenV.onHidden();
                sceneScreenV.animating = false;
                workspace.updateWallpaperOffsetImmediately();
                removeSceneScreen(Launcher.this, sceneScreenV);
            }
        });
        exitAnimator.start();
        ObjectAnimator.ofFloat(screenContent, "translationY", 0f).start();
    }

    /**
     * The state is normal for any value except 7.
     */
    public boolean isInNormalState() {
        return currentPageState != 7;
    }

    /**
     * True only for states 8 and 10.
     */
    public boolean isInSpecialState() {
        return currentPageState == 8 || currentPageState == 10;
    }

    /**
     * Idle excludes both 7 and 9.
     */
    public boolean isInIdleState() {
        return currentPageState != 7 && currentPageState != 9;
    }

    /**
     * Reports editing as soon as pendingEditingMode is set, before currentPageState reaches 9.
     */
    public boolean isEditingMode() {
        return pendingEditingMode || currentPageState == 9;
    }

    /**
     * True when the change must not happen now: from state 9 only 7 may follow, and from any
     * other state the workspace has to be idle (not scrolling, not in a transition).
     */
    private boolean isStateChangeRefused(int targetState) {
        if (currentPageState == 9) {
            return targetState != 7;
        }
        return !workspace.isIdle();
    }

    private void setEditingFinishCallback(Runnable callback) {
        workspace.setEditingStateChangeFinishRunnable(callback);
    }

    public final void setState(int targetState) {
        setLauncherState(targetState, null);
    }

    public final void setLauncherState(int state, Runnable callback) {
        // A request for the current state, or any request while the all-apps transition is
        // running, is dropped rather than queued.
        if (state == currentPageState || allAppsTransition.stateTransition.isRunning()) {
            return;
        }

        if (isStateChangeRefused(state)) {

            return;
        }
        // changingState is true only while the per-state work below runs. It is cleared before
        // folderCling is notified, so that callback already sees the final currentPageState.
        changingState = true;
        switch (state) {
            default:
                if (state == 13) {
                    onFolderViewAnimated(transitionEffectThumbnail);
                }
                break;
            case 7:
                folderCling.setEditing(false);
                // exitingEditMode stays true only across the exit steps up to
                // workspace.setEditMode, and is cleared right after.
                exitingEditMode = true;
                onFolderViewAnimated(null);
                if (9 != currentPageState) {
                    setHotSeatEditMode(false);
                }
                if (isInIdleState()) {
                    errorBar.setShown(false);
                    setStatusBarVisible(true);
                } else if (!errorBar.isShowing() && !dropTargetBar.uninstallDialogProxy.isActive() && !dropTargetBar.workzone.isShown()) {
                    setStatusBarVisible(true);
                }
                if (!hasSceneScreen())
                    hideTogglesSelect(true);
                dispatchGadgetEvent(7);
                setEditingFinishCallback(callback);
                dropTargetBar.setEditMode(false);
                if (editModeTopMenu != null) {
                    editModeTopMenu.setVisibleAnimated(false);
                }
                // The second argument tells the workspace whether edit mode is being left from
                // state 9.
                workspace.setEditMode(state, currentPageState == 9);
                exitingEditMode = false;
                clearSelection();
                setEditMenuShowing(false);
                workspace.updateEditingState();
                notifyPaused();
                setDefaultPreviewShowing(false);

                workspace.setState(Workspace.State.NORMAL);
                createWorkspaceStateAnimator(Workspace.State.NORMAL);
                if (currentPageState == 8) {
                    LauncherUtils3.announceForAccessibility(R.string.announce_for_edit_mode_disable);
                }
                break;
            case 8:
                folderCling.setEditing(true);
                onFolderViewAnimated(editingEntryThumbnail);
                if (!isInIdleState()) {
                    setHotSeatEditMode(true);
                    errorBar.setShown(false);
                    setStatusBarVisible(false);
                    dispatchGadgetEvent(8);
                    workspace.setEditMode(8, false);
                    dragLayer.prepareForEditing();
                }
                clearSelection();
                if (editModeTopMenu != null) {
                    editModeTopMenu.setVisibleAnimated(true);
                }
                dropTargetBar.setEditMode(true);
                workspace.updateEditingState();
                notifyWallpaperChanged();
                LauncherUtils3.announceForAccessibility(R.string.announce_for_edit_mode);
                break;
            case 9:
                workspace.setEditMode(state, true);
                break;
            case 10:
                onFolderViewAnimated(workspaceThumbnail);
                break;
        }
        // Capture the old state before overwriting it, so folderCling gets both the new and the
        // previous value.
        int currentState = currentPageState;
        currentPageState = state;
        changingState = false;
        folderCling.onStateChanged(currentPageState, currentState);
        // postPendingStateUpdate is skipped when entering state 9 and on the 9 to 7 transition.
        // Every other change posts it.
        if (currentPageState != 9 && (currentState != 9 || currentPageState != 7)) {
            postPendingStateUpdate();
        }
    }

    public final void setThumbnailVisible(boolean isVisible) {
        // While the container holds an animation that has started, the call does nothing, so a
        // show or hide request made during the slide is dropped.
        boolean canChangeAnyway = widgetThumbnailContainer.getAnimation() != null
                && widgetThumbnailContainer.getAnimation().hasStarted();
        if (canChangeAnyway) {
            return;
        }
        if (isVisible) {
            widgetThumbnailContainer.setScreenType(workspace.getCurrentScreenType());
            widgetThumbnailContainer.widgetListView.refresh();
            widgetThumbnailContainer.setVisibility(View.VISIBLE);
            widgetThumbnailContainer.startAnimation(animSlideIn);
            editingEntryThumbnail.setVisibility(View.GONE);
            workspace.setVisibility(View.GONE);
            if (editModeTopMenu != null) {
                editModeTopMenu.setVisibility(View.GONE);
            }
            workspace.prepareWidgetThumbnails();
            hotSeats.setVisibility(View.GONE);
            closeFolder(true);
            return;
        }
        // The hide path only starts the fade and restores the workspace. It never sets the
        // container's visibility here.
        widgetThumbnailContainer.startAnimation(fadeAnimation);
        workspace.setVisibility(View.VISIBLE);
        if (editModeTopMenu != null && !dropTargetBar.workzone.isShown() && isInIdleState()) {
            editModeTopMenu.setVisibility(View.VISIBLE);
        }
        showEditingEntryIfNeeded();
        hotSeats.setVisibility(isInIdleState() ? View.INVISIBLE : View.VISIBLE);
    }

    void showEditingEntryIfNeeded() {
        if (isInIdleState() || currentThumbnailView == editingEntryThumbnail) {
            editingEntryThumbnail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the visible thumbnail panel. It hides the current one with animSlideOut, shows
     * entryView with animSlideIn, and keeps the previous panel in currentView. A null entryView
     * only hides the current panel.
     */
    private void onFolderViewAnimated(View entryView) {
        if (currentThumbnailView != null) {
            if (currentThumbnailView instanceof TransitionEffectThumbnailView) {
                int previousScreenTransitionType = workspace.getPreviousScreenTransitionType();
                int screenTransitionType = workspace.getScreenTransitionType();
                // The transition type is persisted and reported only when it differs from the
                // previous one, so closing the panel without a change writes nothing.
                if (previousScreenTransitionType != screenTransitionType) {
                    EventBuilder.create("Set_Transition_Effect")
                            .addParam("transition_type", TransitionEffects.getName(screenTransitionType)
).send();
                    DefaultPrefManager.sInstance.setTransformationType(String.valueOf(screenTransitionType));
                }
                workspace.setTransitionEffectEditingMode();
            } else if (currentThumbnailView instanceof ThumbnailView) {
                ThumbnailAdapter adapter = ((ThumbnailView) currentThumbnailView).adapter;
                if (adapter != null) {
                    adapter.scroller.stop();
                }
            }
            if (currentThumbnailView instanceof ScreenView) {
                ScreenView currentScreenView = (ScreenView) currentThumbnailView;
                // Layout mode 5 is exited before onHide is called.
                if (currentScreenView.getScreenLayoutMode() == 5)
                    ((ScreenView) currentThumbnailView).exitScreenLayoutMode();
                currentScreenView.onHide();
            }
            if (currentThumbnailView instanceof WorkspaceThumbnailView) {
                workspaceThumbnail.setShown(false, animSlideOut);
                if (pendingViews.size() == workspace.getChildCount()) {
                    int i = 0;
                    while (i < pendingViews.size() && pendingViews.get(i) == workspace.getChildAt(i)) {
                        i++;
                    }
                }
            } else {
                currentThumbnailView.startAnimation(animSlideOut);
                currentThumbnailView.setVisibility(View.INVISIBLE);
            }
        }
        if (entryView != null) {
            if (entryView instanceof WorkspaceThumbnailView) {
                workspaceThumbnail.setShown(true, animSlideIn);
                // Snapshot of the workspace children taken when the workspace thumbnail opens. The
                // panel is shown before the snapshot is taken.
                pendingViews.clear();
                for (int i = 0; i < workspace.getChildCount(); i++) {
                    pendingViews.add(workspace.getChildAt(i));
                }
            } else {
                if (entryView instanceof ThumbnailView) {
                    ((ThumbnailView) entryView).onShow();
                }
                entryView.setVisibility(View.VISIBLE);
                entryView.startAnimation(animSlideIn);
            }
        }
        currentView = currentThumbnailView;
        currentThumbnailView = entryView;
    }

    public final void snapWorkspaceTo(int screenIndex) {
        workspace.snapToScreen(screenIndex);
    }

    public final void setStatusBarVisible(boolean realVisible) {
        SystemBarsManagerCompat.showStatusBar(getWindow(), realVisible);
    }

    public final void updateStatusBarClock() {
        SystemBarsManagerCompat.updateStatusBarClock(this, shouldShowStatusBarClock());
    }

    private boolean shouldShowStatusBarClock() {
        if (isAllAppsVisible()) {
            return false;
        }
        boolean isWorkspaceScreen =
                !waitingForResume && !isFolderOpen() && workspace.isWorkspaceScreen(workspace.getCurrentScreenId());
        // The clock is hidden while the minus-one screen is at index 0, whatever the workspace
        // state.
        return minusOneScreen != null && minusOneScreen.getCurrentScreenIndex() == 0 ? false : isWorkspaceScreen;
    }

    private void setHotSeatEditMode(boolean isHotSeatInEditMode) {
        if (isHotSeatInEditMode) {
            background.setEnterEditingMode();
        } else {
            background.setExitEditingMode();
        }

        hotSeats.startAnimation(isHotSeatInEditMode ? animShow : animHide);
        hotSeats.setVisibility(isHotSeatInEditMode ? View.INVISIBLE : View.VISIBLE);
    }

    public final boolean dispatchFling(float x, float y) {
        return dragLayer.animateOffset(x, 0.0f, y, 0.0f);
    }

    public final boolean animateDragLayerMove(float x, float y) {
        DragLayer dragLayer = this.dragLayer;
        float deltaX = x - dragLayer.currentX;
        float deltaXOffset = 0.0f - dragLayer.currentXOffset;
        float deltaY = y - dragLayer.currentY;
        float deltaYOffset = 0.0f - dragLayer.currentYOffset;
        // It animates only when all four deltas are nonzero. If any is zero it returns false and
        // the drag layer is not moved.
        if (deltaX != 0.0f && deltaXOffset != 0.0f && deltaY != 0.0f && deltaYOffset != 0.0f) {
            // The animator runs from 1 to 0, so the listener gets a factor that shrinks the stored
            // deltas to zero.
            ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
            animator.addUpdateListener(new DragLayerOffsetUpdateListener(dragLayer, x, deltaX, deltaXOffset, y, deltaY, deltaYOffset));
            animator.start();
            return true;
        }
        return false;
    }

    @Override
    public final void onGadgetsLoaded() {
        GadgetFactory.notifyLoaded(this);
    }

    @Override
    public final void onClearBindings() {
        // Resets everything bound by the loader. Each gadget gets onStop and then onDestroy before
        // the list is cleared, and the hotseat is flagged to rebind.
        isPaused = true;
        pendingItems.clear();
        allItems.clear();
        folderInfos.clear();
        folderInfoMap.clear();
        for (Gadget gadget : gadgets) {
            gadget.onStop();
            gadget.onDestroy();
        }
        gadgets.clear();
        hotSeats.reset();
        workspace.screenIds.clear();
        workspace.screenTypes.clear();
        workspace.resetScreens();
        pendingItemList.clear();
        workspace.defaultScreenId = -1L;
        workspace.lastScreenId = -1L;
        workspace.resetScreens();
        hotSeats.removeAllViews();
        hotSeats.needsRebind = true;
    }

    @Override
    public final void bindWorkspaceItems(ArrayList<LabelHelper.ScreenEntry> screens) {
        if (screens != null) {
            ArrayList<Integer> sceneIds = new ArrayList<>();
            for (int i = 0; i < screens.size(); i++) {
                LabelHelper.ScreenEntry entry = screens.get(i);
                workspace.screenIds.add(entry.screenId);
                workspace.screenTypes.put(entry.screenId, entry.screenType);
                sceneIds.add(entry.screenOrder);
            }
            workspace.setScreenOrders(sceneIds);
            // The default screen comes from the world-readable preferences first. If that holds
            // -1, it falls back to the default shared preferences and writes that value back.
            workspace.defaultScreenId = workspace.launcher.getWorldReadablePreferences().getLong("pref_default_screen", -1);
            if (workspace.defaultScreenId == -1) {
                workspace.defaultScreenId = PreferenceManager.getDefaultSharedPreferences(workspace.mContext)
                        .getLong("pref_default_screen", -1);
                workspace.setDefaultScreenId(workspace.defaultScreenId);
            }
            // A stored id that is not among the bound screens is replaced by the first screen. For
            // example, stored -1 with screenIds [5, 7] gives default 5. With no screens the stored
            // value is kept, even if it is -1.
            if (!workspace.screenIds.contains(workspace.defaultScreenId) && workspace.screenIds.size() > 0) {
                workspace.defaultScreenId = workspace.screenIds.get(0);
                workspace.setDefaultScreenId(workspace.defaultScreenId);
            }
            workspace.setCurrentScreenById(workspace.defaultScreenId);
        }
        // This runs even when screens is null, so screens that are not visible are hidden on every
        // call.
        for (int i = 0; i < workspace.getScreenCount(); i++) {
            long screenId = workspace.getScreenIdAt(i);
            if (!workspace.isScreenVisible(screenId)) {
                View screenView = workspace.getScreenAt(i);
                screenView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void bindAllApps(ArrayList<AppInfo> apps) {
        putAppsToMap(apps, true);
        folderInfos.clear();
        for (AppInfo app : apps) {
            if (app.itemType == 4) {
                folderInfos.add(app);
            }
        }
        // While waiting for resume, loadRunnable is queued and this list is not pushed to the
        // container here. folderInfos has already been rebuilt above either way.
        if (deferUntilBound(loadRunnable)) {
            return;
        }
        updateAllApps(apps);
    }

    private void updateAllApps(ArrayList<AppInfo> apps) {
        if (allAppsContainer != null) {
            allAppsContainer.setApps(apps);
            if (DefaultPrefManager.sInstance.isPredictAppSwitchOn()) {
                Launcher launcher = this;
                // Predictions are subscribed only while the switch is on. Errors are logged
                // instead of being thrown to the caller.
                PredictiveAppProvider.getInstance().getPredictionObservable().subscribe((Consumer<Boolean>) arg -> launcher.onPredictAppsChanged(arg), Launcher::logPredictionError);
            }
            NotificationListener.setListener(popupManager);
        }
    }

    private void onPredictAppsChanged(Boolean bool) {
        updatePredictedApps();
    }

    private static void logPredictionError(Throwable throwable) {
        Log.e("Launcher", "update prediction error :" + throwable.getMessage(), throwable);
    }

    boolean deferUntilBound(Runnable runnable) {
        if (waitingForResume) {
            while (pendingResumeRunnables.remove(runnable)) ;
            pendingResumeRunnables.add(runnable);
            return true;
        }
        return false;
    }

    @Override
    public final void onBindingStarted() {
        // The start time is recorded and gadget event 3 is dispatched before the gadget list is
        // emptied.
        lastStartTimeMillis = System.currentTimeMillis();
        dispatchGadgetEvent(3);
        gadgets.clear();
        int screenCount = workspace.getScreenCount();
        for (int i = 0; i < screenCount; i++) {
            // removeAllViewsInLayout skips the usual relayout request for each removal.
            workspace.getCellLayoutAt(i).removeAllViewsInLayout();
        }
    }

    @Override
    public final void bindItems(ArrayList<ItemInfo> items) {
        if (workspace == null) {
            return;
        }
        for (int i = 0, size = items.size(); i < size; i++) {
            bindItem(items.get(i));
        }
    }

    @Override
    public final void bindItem(ItemInfo item) {
        // A -100 item is both queued in pendingItems and placed through placeItem below.
        if (item.container == -100L) {
            pendingItems.add(item);
        }
        if (item instanceof FolderInfo) {
            folderInfoMap.put(item.id, (FolderInfo) item);
        }
        if (item.container == -101L) {
            placeItemInHotseat(item, item.cellX, true, null);
        } else if (item instanceof ShortcutInfo && hasItemById(item.container)) {
            ShortcutInfo info = (ShortcutInfo) item;

            // A child whose folder cannot be found is dropped without being placed anywhere.
            FolderInfo folder = getParentFolderInfo(info);
            if (folder == null) {
                return;
            }
            folder.addItemAt(info, false);
            FolderHelper.onItemBound(this, item);
            addShortcutItem(info);

        } else {
            placeItem(item, item.screenId, item.container, item.cellX, item.cellY, true, null);
        }
    }

    private void bindAppWidget(AppWidgetItem item) {
        // Restored widgets get a placeholder host view with no provider info. They are added and
        // queued without any provider lookup.
        if (item.isRestored()) {
            item.hostView = new PendingAppWidgetHostView(this, this, item);
            item.hostView.setAppWidget(item.appWidgetId, null);
            item.hostView.setTag(item);
            workspace.addInScreen(item.hostView, item.screenId, false);
            workspace.requestLayout();
            pendingItems.add(item);
            return;
        }

        long startTime = SystemClock.uptimeMillis();
        Log.d("Launcher", "bindAppWidget: " + item);
        int appWidgetId = item.appWidgetId;
        AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        // An id with no provider is skipped entirely, so the item is neither added to the screen
        // nor queued in pendingItems.
        if (appWidgetInfo == null) {
            Log.d("Launcher", "bindAppWidget: appWidgetId has not been bound to a provider yet,ignore it." + appWidgetId);
            return;
        }
        Log.d("Launcher", "bindAppWidget: id=" + item.appWidgetId + " belongs to component " + appWidgetInfo.provider);
        // Out-of-memory and runtime failures while creating the host view skip only this widget,
        // so binding continues with the rest.
        try {
            item.hostView = createAppWidgetView(appWidgetId, appWidgetInfo, item);
        } catch (OutOfMemoryError e) {
            Log.d("Launcher", "bindAppWidget: out of memory,ignore it." + appWidgetId);
            return;
        } catch (RuntimeException e2) {
            Log.d("Launcher", "bindAppWidget: server side exception,ignore it." + appWidgetId);
            return;
        }
        if ("com.miui.notes".equals(appWidgetInfo.provider.getPackageName())) {
            Intent refreshIntent = new Intent("com.miui.notes.action.REFRESH_WIDGET");
            sendBroadcast(refreshIntent);
        }
        // The style is applied before setAppWidget attaches the provider info. The tag lets the
        // item be found from its view.
        applyPocoWidgetStyle(this, appWidgetInfo, item.hostView);
        item.hostView.setAppWidget(appWidgetId, appWidgetInfo);
        item.hostView.setTag(item);
        workspace.addInScreen(item.hostView, item.screenId, false);
        workspace.requestLayout();
        pendingItems.add(item);
        Log.d("Launcher", "bound widget id=" + item.appWidgetId + " in " + (SystemClock.uptimeMillis() - startTime) + "ms");
    }

    private AppWidgetHostView createAppWidgetView(int appWidgetId, AppWidgetProviderInfo info, ItemInfo item) {
        AppWidgetHostView view = sceneHelper.createView(this.getApplicationContext(), appWidgetId, info);
        SearchWidgetUtils.bindSearchClick(view, info, item);
        return view;
    }

    @Override
    public final void onWorkspaceReady() {
        isWorkspaceReady = true;
        // The layer takes part in layout from here on, and onResumeFinished makes it visible.
        if (forceTouchLayer.getVisibility() == View.GONE) {
            forceTouchLayer.setVisibility(View.INVISIBLE);
        }
        if (pendingBundle != null) {
            if (!workspace.hasFocus()) {
                workspace.getCurrentScreen().requestFocus();
            }
            pendingBundle = null;
        }
        // The saved state is restored only once the workspace is ready, then dropped so it is not
        // applied twice.
        if (savedInstanceState != null) {
            super.onRestoreInstanceState(savedInstanceState);
            savedInstanceState = null;
        }
        if (pendingItemList.size() > 0) {
            for (ItemInfo item : pendingItemList) {
                // Deferred items are placed in container -100. The list is cleared afterwards even
                // when it was empty.
                addItemAtCell(item, item.screenId, -100L, item.cellX, item.cellY, null);
            }
        }
        pendingItemList.clear();

        System.currentTimeMillis();
        for (FolderInfo info : folderInfoMap.values()) {
            // Each folder is bound in its own posted runnable rather than inline.
            workspace.post(new FolderBindRunnable(this, info));
        }
    }

    @Override
    public final void onBindingFinished() {
        ensureLastResumeTime();
    }

    @Override
    public final void onResumeFinished() {
        // This runs only while isPaused is true and returns immediately otherwise.
        if (!isPaused) {
            return;
        }
        LauncherConfig.onLoadFinished();
        lastId = DefaultPrefManager.sInstance.getLong("home_data_create_time_key", -1L);
        sendBroadcast(new Intent("com.miui.home.intent.action.UPDATE_WALLPAPER_SURFACE"));
        if (!model.skipListening) {
            startWidgetHostListening(false);
        }
        workspace.finishBinding();
        hotSeats.finishBinding();
        if (LauncherConfig.hasMisplacedIcons()) {
            Toast.makeText(this, this.getResources().getString(R.string.toast_screen_icons_misplaced), Toast.LENGTH_SHORT).show();
        }
        ComponentRecordStore store = ComponentRecordStore.getInstance(this);
        if (store.context != null) {
            Intent intent = new Intent("launcher_progress_manager_ready");
            intent.addFlags(16777216);
            store.context.sendBroadcast(intent, "miui.permission.USE_INTERNAL_GENERAL_API");
            store.lastUpdateTime = 0L;
            if (store.listener != null) {
                store.listener.onReady();
            }
        }

        workspaceLoading = false;
        GadgetAutoChangeService.startIfNeeded(this);
        updateStatusBarClock();
        removeEmptyFolders();

        workspace.updateEditingState();

        EnterAnimConsumer viewConsumer = new EnterAnimConsumer();
        // The first call that reveals the layer sets the animated views' alpha
        // to 0 before the consumer pass may pick a target view.
        if (forceTouchLayer.getVisibility() != View.VISIBLE) {
            forceTouchLayer.setVisibility(View.VISIBLE);
            hidePresentViews(new AlphaHideConsumer());
            // With the window focused the hidden views come back at once; otherwise the focus
            // change brings them back (updateSceneOnResume).
            if (hasWindowFocus) {
                restorePresentViews(viewConsumer);
            }
        }
        View view = viewConsumer.lastView;
        if (view != null) {
            // finishWorkspaceBinding waits for the target view's animation to end. The listener is
            // then removed so a later animation on that view does not call it again.
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    Launcher.this.finishWorkspaceBinding();
                    view.animate().setListener(null);
                }
            });
        } else {
            finishWorkspaceBinding();
        }
        LauncherUtils3.traceTimestamp();
        LauncherUtils3.onHomeLoaded(this);
        LauncherUtils3.traceTimestamp();
    }

    private void finishWorkspaceBinding() {
        for (int j = 0; j < workspace.getScreenCount(); j++) {
            long screenId = workspace.getScreenIdAt(j);
            // Disabled screens are the ones forced visible here.
            if (!workspace.isScreenEnabled(screenId)) {
                workspace.getScreenView(j).setVisibility(View.VISIBLE);
            }
        }
        folderCling.title = folderCling.getContext().getString(com.miui.home.R.string.recommend_apps_switch_title);
        RecommendManager.fillPlaceholders();
        for (FolderInfo folderInfo : folderInfoMap.values()) {
            workspace.post(new FolderBindRunnable(this, folderInfo));
        }
        synchronized (allItems) {
            // refresh the labels of the loaded items in the background
            PackageManager pm = getPackageManager();
            Iterator<ShortcutInfo> iterator = allItems.iterator();
            while (iterator.hasNext()) {
                final ShortcutInfo item = iterator.next();
                Intent intent = item.intent;
                // The new intent carries only the component, so resolveActivity matches on the
                // component alone, not on the stored intent's other fields.
                final Intent newIntent = new Intent();
                newIntent.setComponent(intent.getComponent());
                // isLast marks the final item in iteration order; only that task stores the label
                // locale.
                final boolean isLast = !iterator.hasNext();
                AsyncThreadHelper.post(() -> updateItemLabel(item, item, pm, newIntent, isLast));
            }
        }
        LauncherUtils3.refreshState();
        if (LauncherUtils3.deepShortcutsEnabled) {
            Observable.fromCallable((Callable<Boolean>) this::loadDeepShortcuts)
                    .subscribeOn(Schedulers.computation())
                    .subscribe();
        }
        // Cleared before the queued runnables run, so they see the launcher as resumed.
        isPaused = false;
        if (pendingRunnables.size() > 0) {
            // size() is re-read on every pass, so a runnable queued by another runnable in this
            // loop also runs before the list is cleared.
            for (int i = 0; i < pendingRunnables.size(); i++) {
                pendingRunnables.get(i).run();
            }
            pendingRunnables.clear();
        }
        if (DefaultPrefManager.sInstance.needShowFirstGuide()) {
            scheduleDefaultLauncherCheck();
            // Marked shown right after scheduling, so the first guide is scheduled only once.
            DefaultPrefManager.sInstance.setFirstGuideShown();
        }
        startTextContentService();
        postBindFsGestureService();
        if (popupManager != null) {
            popupManager.loadPopupData();
            registerNotificationListener();
        }
        if (!LauncherUtils3.isGuideSuppressed() && guideHelper != null) {
            guideHelper.attachToLauncher(this);
        }
    }

    private Boolean loadDeepShortcuts() {
        reconcileDeepShortcuts();
        return Boolean.TRUE;
    }

    /**
     * Compares the loaded deep shortcuts with the ones the system reports and queues
     * the needed updates, removals and additions.
     */
    public final void reconcileDeepShortcuts() {
        // Returns without changes when the database helper is not ready or deep shortcuts are
        // unsupported.
        if (!model.isReady()) {
            return;
        }
        boolean isSupported = DeepShortcutManager.getInstance(appState.context).isSupported();
        if (!isSupported) {
            return;
        }
        HashMap<String, ShortcutInfo> existingShortcuts = new HashMap<>();
        // itemType 14 marks deep-shortcut items. They are copied out under the lock so the set is
        // not iterated while another thread changes it.
        synchronized (allItems) {
            ArrayList<ShortcutInfo> allItemList = new ArrayList<>(allItems);
            for (int i = allItemList.size() - 1; i >= 0; i--) {
                ShortcutInfo item = allItemList.get(i);
                if (14 == item.itemType) {
                    // Key is the shortcut id followed by the user id, e.g. id "a1" for user 0
                    // gives "a10".
                    existingShortcuts.put(item.getShortcutId() + item.getUserId(), item);
                }
            }
        }
        UserManagerCompat manager = UserManagerCompat.getInstance(this);
        List<UserHandle> profiles = manager.getUserProfiles();
        HashSet<Integer> profileUsers = new HashSet<>();
        for (UserHandle user : profiles) {
            profileUsers.add(LauncherUtils.getUserId(user));
            // Shortcuts of locked users are not queried, so their items are neither updated nor
            // removed in this loop.
            if (manager.isUserUnlocked(user)) {
                for (ShortcutEntry shortcutEntry : DeepShortcutManager.getInstance(this).getShortcutsForUser(user)) {
                    String key = shortcutEntry.info.getId()
                            + LauncherUtils.getUserId(shortcutEntry.info.getUserHandle());
                    boolean canAdd;
                    if (existingShortcuts.containsKey(key)) {
                        ShortcutInfo item = existingShortcuts.get(key);
                        canAdd = false;
                        // A matched entry leaves the map, so whatever remains afterwards has no
                        // system shortcut behind it.
                        existingShortcuts.remove(key);
                        model.enqueue(new ShortcutUpdateTask(item, null, shortcutEntry, this, isSupported));
                    } else {
                        canAdd = true;
                    }
                    // Only pinned shortcuts that are not already loaded are added.
                    if (canAdd && shortcutEntry.info.isPinned()) {
                        final Intent intent = LauncherUtils3.createShortcutIntent(shortcutEntry.info);
                        model.enqueue(() -> addMissingDeepShortcut(intent, shortcutEntry));
                    }
                }
                // Leftover items of this user are queued for removal.
                for (ShortcutInfo item : existingShortcuts.values()) {
                    if (item.getUserId() == LauncherUtils.getUserId(user)) {
                        model.enqueue(new ShortcutUpdateTask(null, item, null, this, isSupported));
                    }
                }
            }
        }
        // Items whose user is no longer among the profiles are removed too. Items of a locked but
        // existing user are kept.
        for (ShortcutInfo item : existingShortcuts.values()) {
            if (!profileUsers.contains(item.getUserId())) {
                model.enqueue(new ShortcutUpdateTask(null, item, null, this, isSupported));
            }
        }
    }

    private void addMissingDeepShortcut(Intent intent, ShortcutEntry shortcutEntry) {
        // Looks the item up again inside the queued task, since the database may have changed
        // since the task was queued.
        ShortcutInfo item = model.findItemByIntent(intent, 14);
        if (item != null) {
            Log.i("Launcher", "add missing deep shortcut " + item.getTitle() + " " + item.getKey());
            item.targetPackage = shortcutEntry.info.getPackage();
            // Container -100 is the one getFolderIcon searches in the workspace; screen -1 with
            // cell (0, 0) is passed as is to placeItem.
            addItemAtCell(item, -1L, -100L, 0, 0, null);
        }
    }

    @Override
    public final void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        // Any failure while collecting the shortcut state is logged rather than thrown, so the
        // rest of the dump is not lost.
        try {
            writer.println("poco --- Launcher loaded itemtype 14 deepshortcut: ");
            synchronized (allItems) {
                ArrayList<ShortcutInfo> allItemList = new ArrayList<>(allItems);
                for (int i = allItemList.size() - 1; i >= 0; i--) {
                    ShortcutInfo item = allItemList.get(i);
                    if (14 == item.itemType) {
                        writer.println(" " + item.getTitle() + " " + item.getKey() + " " + item.getUserId());
                    }
                }
            }
            writer.println("poco --- Launcher totalShortcuts: ");
            UserManagerCompat manager = UserManagerCompat.getInstance(this);
            for (UserHandle user : manager.getUserProfiles()) {
                if (manager.isUserUnlocked(user)) {
                    for (ShortcutEntry shortcutEntry : DeepShortcutManager.getInstance(this).getShortcutsForUser(user)) {
                        String key = shortcutEntry.info.getId() + " "
                                + LauncherUtils.getUserId(shortcutEntry.info.getUserHandle());
                        writer.println(" " + shortcutEntry.info.getPackage() + " " + key + " "
                                + shortcutEntry.info.isPinned());
                    }
                }
            }
            model.dumpState("poco", writer);
        } catch (Throwable e) {
            Log.e("Launcher", "dump: error", e);
        }
    }

    private void updateItemLabel(ShortcutInfo itemInfo, ShortcutInfo labelItem, PackageManager pm, Intent newIntent,
            boolean isLast) {
        FolderHelper.refreshItem(this, itemInfo);
        CharSequence newTitle;
        // Type 0 items take the activity label; others use their own display title. An unresolved
        // activity returns here, before any label or locale is written.
        if (labelItem.itemType == 0) {
            ResolveInfo resolveInfo = pm.resolveActivity(newIntent, 0);
            if (resolveInfo == null) {
                return;
            }
            newTitle = resolveInfo.activityInfo.loadLabel(pm);
        } else {
            newTitle = labelItem.getDisplayTitle(this);
        }
        // Empty or unchanged titles are skipped; changes are applied on the main thread through
        // the handler.
        if (!TextUtils.isEmpty(newTitle) && !newTitle.equals(labelItem.label)) {
            handler.post(() -> applyItemLabel(newTitle, labelItem));
        }
        if (isLast) {
            // remember the locale the labels were loaded with
            DefaultPrefManager.sInstance.putString("pref_key_last_label_locale", LauncherUtils3.getLocaleString(this));
        }
    }

    private void applyItemLabel(CharSequence newTitle, ShortcutInfo item) {
        if (newTitle != null) {
            item.setTitle(newTitle);
            ShortcutIcon icon = item.getBuddyIcon();
            if (icon != null) {
                icon.updateInfo(this, item);
            }
        }
    }

    private void bindAppsAdded(ArrayList<ShortcutInfo> addedItems) {
        List<ComponentAndUser> matchList = ActivityQueryUtils.queryLauncherActivities(getApplicationContext(), null, null);
        for (ShortcutInfo info : addedItems) {
            // Only items whose component and user appear among the launcher activities are placed;
            // the rest are just logged.
            if (info.intent != null && matchList.contains(new ComponentAndUser(info.intent.getComponent(), info.getUser()))) {
                info.setActivityInfo((LauncherActivityInfo) null);
                Log.d("Launcher", "add item to launcher when bind apps added " + info.intent.getComponent());
                // Container -101 means the hotseat, where only cellX is used.
                if (info.container == -101L) {
                    placeItemInHotseat(info, info.cellX, false, null);
                } else {
                    addItemAtCell(info, info.screenId, info.container, info.cellX, info.cellY, null);
                }
            } else {
                Log.d("Launcher", "bindAppsAdded : info.intent" + (info.intent == null) + "," + matchList.toString());
            }
        }
        if (!LauncherUtils3.isGuideSuppressed() && guideHelper != null) {
            guideHelper.attachToLauncher(this);
        }
        workspace.post(() -> onPackagesChanged(addedItems));
        synchronized (allItems) {
            ArrayList<ShortcutInfo> items = new ArrayList<>(allItems);
            boolean isDeepShortcutSupported = DeepShortcutManager.getInstance(this).isSupported();
            LauncherAppsCompat launcherMgrCompat = LauncherAppsCompat.getInstance(this);
            if (items.isEmpty()) {
                return;
            }
            for (int i = items.size() - 1; i >= 0; i--) {
                ShortcutInfo item = items.get(i);
                for (ShortcutInfo itemAdded : addedItems) {
                    // The title is used as the package name when querying the application.
                    if (item.isPackageItem() && TextUtils.equals(itemAdded.getTitle(), item.getTitle())) {
                        ApplicationInfo info = launcherMgrCompat.getApplicationInfo(item.getTitle(), 1073741824, item.getUser());
                        if (info != null) {
                            // Bit 1 of the item flags is set when the application flag 0x40000000
                            // is present or deep shortcuts are unsupported, and cleared otherwise.
                            // The flags are saved only when the bit actually changes.
                            boolean shouldBeFlagInstalled = (info.flags & 0x40000000) != 0 || !isDeepShortcutSupported;
                            if (item.isInstalled() != shouldBeFlagInstalled) {
                                if (shouldBeFlagInstalled) {
                                    item.flags |= 1;
                                } else {
                                    item.flags &= ~1;
                                }
                                item.saveFlags();
                            }
                        }
                    }
                }
            }
        }
    }

    private void onPackagesChanged(ArrayList<ShortcutInfo> changedItems) {
        for (ShortcutInfo info : changedItems) {
            removeRecommendsForPackage(info.getTitle());
        }
    }

    @Override
    public final void onFreeStyleLoaded(FreeStyle freeStyle) {
        // With no free style, the scene screen is hidden and the screen content is shown at its
        // rest position.
        if (freeStyle == null) {
            dismissSceneScreen();
            screenContent.setVisibility(View.VISIBLE);
            screenContent.setTranslationY(0.0F);
            return;
        }
        SceneScreen screen = (SceneScreen) LayoutInflater.from(this)
                .inflate(com.miui.home.R.layout.free_style_scene_screen, null);
        screen.setLauncher(this);
        screen.setFreeStyle(freeStyle);
        screen.setDragController(dragController);
        sceneScreenHolder = new LazyHolder<>(screen, LauncherConfig.isCompactScreen() ? 2 : 3);
        showSceneScreen(screen);
    }

    private void hidePresentViews(AlphaHideConsumer consumer) {
        // Only one screen is hidden at a time: nothing happens while another screen is recorded or
        // in edit mode. An empty screen is skipped and no screen id is recorded.
        if (animatingScreenId == -1L && !isEditingMode()) {
            CellLayout currentCellLayout = workspace.getCurrentCellLayout();
            if (currentCellLayout == null || currentCellLayout.isEmptyScreen()) {
                return;
            }
            operateAllPresentAnimationRelatedViews(consumer, currentCellLayout);
            // The screen id is recorded so the restore step acts on the same screen even if the
            // current one changes.
            animatingScreenId = currentCellLayout.getScreenId();
        }
    }

    private void restorePresentViews(ViewConsumer consumer) {
        // The flag is set even when no screen is recorded.
        hasRestoredPresentViews = true;
        if (-1L != animatingScreenId) {
            operateAllPresentAnimationRelatedViews(consumer, workspace.getCellLayoutById(animatingScreenId));
            animatingScreenId = -1L;
        }
    }

    private void operateAllPresentAnimationRelatedViews(Consumer<View> consumer, CellLayout layout) {
        if (consumer != null && layout != null) {
            try {
                for (int i = 0; i < layout.getChildCount(); i++) {
                    consumer.accept(layout.getChildAt(i));
                }
                // Screen type 2 leaves the hotseat, screen indicator and extra view untouched.
                if (layout.getScreenType() != 2) {
                    consumer.accept(hotSeats);
                    consumer.accept(workspace.getScreenIndicator());
                    consumer.accept(presentExtraView);
                }
            } catch (Exception e) {
                // An exception stops the remaining views from being processed; it is only logged.
                Log.e("Launcher", "operateAllPresentAnimationRelatedViews: ", e);
            }
        }
    }

    public final FolderInfo getParentFolderInfo(ShortcutInfo info) {
        // Containers -101 and -100 hold items directly; any other container value is the id of a
        // folder.
        if (info.container != -101L && info.container != -100L) {
            return folderInfoMap.get(info.container);
        }
        return null;
    }

    public final FolderIcon getFolderIcon(FolderInfo folderInfo) {
        if (folderInfo == null) {
            return null;
        }
        // Only folders on the workspace (-100) or hotseat (-101) have an icon found here; any
        // other container yields null.
        if (folderInfo.container == -100L) {
            return (FolderIcon) workspace.findViewWithTag(folderInfo);
        }
        if (folderInfo.container == -101L) {
            return (FolderIcon) hotSeats.findViewByInfo(folderInfo);
        }
        return null;
    }

    /**
     * The folder icon in that cell of that screen, or null.
     */
    final FolderIcon getFolderIcon(long screenId, int cellX, int cellY) {
        CellLayout layout = workspace.getCellLayoutById(screenId);
        if (layout == null) {
            return null;
        }
        View view = layout.cellViews[cellX][cellY];
        return view instanceof FolderIcon ? (FolderIcon) view : null;
    }

    public final FolderIcon getParentFolderIcon(ShortcutInfo info) {
        return getFolderIcon(getParentFolderInfo(info));
    }

    final void fillEmptyCell(ItemInfo item) {
        Log.d("Launcher", "Start filling empty cell");
        if (!DefaultPrefManager.sInstance.isAutoFillEmptyCellsSwitchOn()) {
            Log.d("Launcher", "The switch of auto filling empty doesn't turn on");
            return;
        }
        workspace.post(new Runnable() {
            @Override
            public final void run() {
                // Skipped while a drag is in progress, since the drag owns the cell layout.
                if (Launcher.this.dragController.isDragging()) {
                    Log.d("Launcher", "Fail to fill empty cell, because it is dragging now.");
                    return;
                }
                Launcher.this.isFillingEmptyCell = true;
                Workspace workspace = Launcher.this.workspace;
                ItemInfo removedItem = item;
                Log.d("Launcher.Workspace", "Start filling empty cell auto.");
                CellLayout layout = workspace.getCellLayoutAt(workspace.getScreenIndexById(removedItem.screenId));
                if (layout != null) {
                    int cellX = removedItem.cellX;
                    int cellY = removedItem.cellY;
                    Log.d("Launcher.CellLayout",
                            String.format("Start filling empty cell auto on cellX=%d,cellY=%d with mHCells=%d,mVCells=%d",
                            Integer.valueOf(cellX), Integer.valueOf(cellY), Integer.valueOf(layout.cellCountX),
                            Integer.valueOf(layout.cellCountY)));
                    // Runs only when the removed item's cell lies inside the grid and is still
                    // empty.
                    if (cellX < layout.cellCountX && cellY < layout.cellCountY && layout.cellViews[cellX][cellY] == null) {
                        layout.prepareFillEmptyCell();
                        // move each following single-cell item one step back into the gap
                        int emptyIndex = layout.cellToIndex(cellX, cellY);
                        // The gap walks forward. E.g. a gap at index 2 with single-cell items at 3
                        // and 4 moves them to 2 and 3, leaving the gap at 4. Items spanning more
                        // than one cell stay put and are skipped over.
                        for (int i = emptyIndex + 1; i < layout.totalCells; i++) {
                            layout.indexToCell(i, layout.tmpCellXY);
                            View view = layout.cellViews[layout.tmpCellXY[0]][layout.tmpCellXY[1]];
                            if (view != null && view.getTag() instanceof ItemInfo) {
                                ItemInfo tag = (ItemInfo) view.getTag();
                                if (tag.spanX <= 1 && tag.spanY <= 1) {
                                    layout.cellViews[layout.tmpCellXY[0]][layout.tmpCellXY[1]] = null;
                                    layout.indexToCell(emptyIndex, layout.tmpCellXY);
                                    Log.d("Launcher.CellLayout",
                                            String.format("Move item from (%d,%d) to (%d,%d)", Integer.valueOf(tag.cellX),
                                            Integer.valueOf(tag.cellY), Integer.valueOf(layout.tmpCellXY[0]),
                                            Integer.valueOf(layout.tmpCellXY[1])));
                                    tag.cellX = layout.tmpCellXY[0];
                                    tag.cellY = layout.tmpCellXY[1];
                                    layout.cellViews[layout.tmpCellXY[0]][layout.tmpCellXY[1]] = view;
                                    emptyIndex = i;
                                }
                            }
                        }
                        layout.commitFillEmptyCell();
                        layout.post(new CellLayout.FillAnimation(layout));
                    } else {
                        Log.d("Launcher.CellLayout", "Fail to fill empty cell auto");
                    }
                }
                // Reset after every run, including when no layout is found or the cell check
                // fails.
                Launcher.this.isFillingEmptyCell = false;
            }
        });
    }

    /**
     * Returns null for items that are neither shortcuts nor folders, and for shortcuts placed
     * inside a folder.
     */
    final View addItem(ItemInfo info, boolean animate) {
        Log.i("Launcher", "addItem:".concat(String.valueOf(info)));
        boolean isShortcut = info instanceof ShortcutInfo;
        if (isShortcut) {
            addShortcutItem((ShortcutInfo) info);
        }
        ItemIcon icon;
        // The hotseat check comes first, so any item type in container -101 goes to the hotseat.
        if (info.container == -101L) {
            icon = hotSeats.addItemAt(info, info.cellX, true);
        } else if (isShortcut) {
            icon = addShortcut((ShortcutInfo) info, animate);
        } else if (info instanceof FolderInfo) {
            icon = createItemIcon(workspace.getCurrentCellLayout(), info);
            workspace.addInCurrentScreen(icon, info.screenId, false);
        } else {
            icon = null;
        }
        // A pending add-shortcut dialog is closed and the new shortcut is launched right away.
        if (addShortcutDialog != null && isShortcut) {
            addShortcutDialog.dismiss();
            addShortcutDialog = null;
            startItemActivity(((ShortcutInfo) info).intent, info, null);
        }
        return icon;
    }

    private ItemIcon addShortcut(ShortcutInfo info, boolean animate) {
        // A shortcut whose parent folder has an icon joins that folder instead of getting its own
        // view.
        if (getParentFolderIcon(info) != null) {
            FolderInfo folderInfo = getParentFolderInfo(info);
            if (folderInfo != null) {
                folderInfo.addItemAt(info, false);
                folderInfo.notifyContentChanged();
            } else {
                Log.e("Launcher", "Can't find user folder of id " + info.container);
            }
            return null;
        }
        ItemIcon icon = createItemIcon((ViewGroup) workspace.getCurrentCellLayout(), (ItemInfo) info);
        workspace.addInCurrentScreen(icon, info.screenId, animate);
        return icon;
    }

    public final void addItemAtCell(ItemInfo info, long screenId, long container, int cellX, int cellY, Runnable onCompleted) {
        placeItem(info, screenId, container, cellX, cellY, false, onCompleted);
    }

    public final void placeItem(ItemInfo item, long screenId, long container, int cellX, int cellY, boolean deferIfNoRoom, Runnable onPlaced) {
        Workspace.CellPosition target;
        // The retry repeats the call with the originally requested position and flags.
        Runnable retry = () -> placeItem(item, screenId, container, cellX, cellY, deferIfNoRoom, onPlaced);
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        // The copy is taken after the requested cell is applied, so the span check below compares
        // the requested placement with any relocated one.
        ItemInfo original = item.copy();
        if (!workspace.canPlaceItem(item)) {
            if (deferIfNoRoom) {
                // Deferred items are queued with the requested position and are not written to the
                // database.
                pendingItemList.add(item);
                return;
            }
            target = workspace.findEmptyCell(item, retry);
            // When no empty cell exists, the item is deleted from the database and no view is
            // added.
            if (target == null) {
                FolderHelper.deleteItemFromDatabase(this, item);
                return;
            } else if (target.screenId == Long.MAX_VALUE) {
                return;
            } else {
                item.cellX = target.cellX;
                item.cellY = target.cellY;
                item.screenId = target.screenId;
                // A relocated item always lands on the workspace container (-100).
                item.container = -100;
                item.screenType = LauncherConfig.getScreenType();
            }
        }

        // An id of -1 marks an item not yet in the database, so it is inserted. Otherwise it is
        // updated when the span matches, or moved when it does not.
        if (item.id == -1L) {
            model.addItemToDatabase(this, item);
        } else if (this.isSamePosition(item, original)) {
            FolderHelper.updateItemInDatabase(this, item);
        } else {
            FolderHelper.moveItemInDatabase(this, item, item.container, item.screenId, item.cellX, item.cellY);
        }

        if (item instanceof com.miui.home.launcher.gadget.CellSpan) {
            addGadget((com.miui.home.launcher.gadget.CellSpan) item, false);
        } else if (item instanceof AppWidgetItem) {
            bindAppWidget((AppWidgetItem) item);
        } else {
            addItem(item, false);
        }

        if (onPlaced != null) {
            onPlaced.run();
        }
    }

    public final void placeItemInHotseat(ItemInfo item, int position, boolean deferIfNoRoom, Runnable onPlaced) {
        // A hotseat position is stored in cellX. screenId and cellY are set to -1.
        item.container = -101;
        item.screenId = -1;
        item.cellX = position;
        item.cellY = -1;
        if (hotSeats.getScreenCount() <= LauncherConfig.getHotseatMaxCount() && HotSeats.canAccept(item)) {
            // Only new items are written here. An existing item's changed hotseat position is not
            // saved by this method.
            if (item.id == -1L) {
                model.addItemToDatabase(this, item);
            }
            addItem(item, true);
            if (onPlaced != null)
                onPlaced.run();
        } else {
            if (deferIfNoRoom) {
                pendingItemList.add(item);
            } else {
                // If the hotseat cannot accept the item and deferring is off, it falls back to the
                // workspace container (-100) at cell 0,0.
                addItemAtCell(item, -1, -100, 0, 0, onPlaced);
            }
        }
    }

    private ShortcutInfo findShortcutByIntentUri(String intentUri, int userId) {
        if (intentUri == null) {
            return null;
        } else {
            synchronized (this.allItems) {
                // Every lookup iterates a snapshot copied under the allItems lock, so callers get
                // a stable list.
                for (ShortcutInfo shortcut : new ArrayList<>(this.allItems)) {
                    // Matches only itemType 1, by exact equality of intent.toUri(0) and the same
                    // user id.
                    if (userId == shortcut.getUserId() && shortcut.itemType == 1 && shortcut.intent != null && TextUtils.equals(intentUri, shortcut.intent.toUri(0))) {
                        return shortcut;
                    }
                }

                return null;
            }
        }
    }

    public final void collectShortcutsByPackage(String packageName, int userId, HashMap<String, ShortcutInfo> shortcutsById) {
        synchronized (allItems) {
            List<ShortcutInfo> list = new ArrayList<>(allItems);

            int size = list.size() - 1;
            while (size >= 0) {
                ShortcutInfo shortcut = list.get(size);
                if (shortcut.itemType == 14 && shortcut.getUserId() == userId && packageName.equals(shortcut.getPackageName())) {
                    // If two deep shortcuts share an id, the last one put in the map wins.
                    shortcutsById.put(shortcut.getShortcutId(), shortcut);
                }
                size--;
            }
        }
    }

    @Override
    public final void onDeepShortcutRemoved(ShortcutInfo item) {
        if (item.itemType == 14) {
            unbindItem(item, null, true, false);
        }
    }

    @Override
    public final void onDeepShortcutUpdated(ShortcutEntry shortcutEntry, boolean enabled) {
        String id = shortcutEntry.info.getId();

        if (TextUtils.isEmpty(id)) {
            return;
        }

        // Only itemType 14 entries with the same package, shortcut id and user are updated.
        List<ShortcutInfo> shortcuts = findShortcutsByIdAndPackage(shortcutEntry.info.getPackage(), id, LauncherUtils.getUserId(shortcutEntry.info.getUserHandle()));
        if (shortcuts.isEmpty()) {
            return;
        }

        List<Long> folderIds = new ArrayList<>();

        for (Object shortcutObj : shortcuts) {
            boolean suspendChecked = false;
            boolean changed = false;
            ShortcutInfo shortcut = (ShortcutInfo) shortcutObj;

            Bitmap bitmap = LauncherIcons.createShortcutIcon(shortcutEntry, this, true);
            if (bitmap != null) {
                shortcut.setIconBitmap(bitmap);
                changed = true;
            }

            CharSequence charSequence;
            // The short label is preferred. The long label is used only when the short one is
            // empty.
            if (TextUtils.isEmpty(shortcutEntry.info.getShortLabel())) {
                charSequence = shortcutEntry.info.getLongLabel();
            } else {
                charSequence = shortcutEntry.info.getShortLabel();
            }

            if (!TextUtils.isEmpty(charSequence)) {
                shortcut.setTitle(charSequence);
                changed = true;
            }

            ApplicationInfo applicationInfo = null;
            if (com.miui.home.launcher.util.LauncherUtils2.AT_LEAST_N) {
                // When enabled is false, a deep shortcut gets runtime flag bit 1 set without
                // resolving its app.
                if (!enabled && shortcut.itemType == 14) {
                    shortcut.runtimeFlags = 1 | shortcut.runtimeFlags;
                } else {
                    LauncherActivityInfo launcherActivityInfo;
                    if (shortcut.intent != null) {
                        launcherActivityInfo = LauncherAppsCompat.getInstance(MainApplication.getInstance())
                                .resolveActivity(shortcut.intent, shortcut.getUser());
                        if (launcherActivityInfo != null) {
                            applicationInfo = launcherActivityInfo.getApplicationInfo();
                        }
                    }

                    if (applicationInfo != null) {
                        // Mirror the app's suspended state onto the shortcut.
                        if ((applicationInfo.flags & ApplicationInfo.FLAG_SUSPENDED) != 0) {
                            shortcut.runtimeFlags = 1 | shortcut.runtimeFlags;
                        } else {
                            shortcut.runtimeFlags = ~1 & shortcut.runtimeFlags;
                        }
                    }
                }

                // On Nougat and later this is always true, so every matched shortcut is rewritten
                // in the database.
                suspendChecked = true;
            }

            if (suspendChecked || changed) {
                FolderHelper.updateShortcutInDatabase(this.getApplicationContext(), shortcut);
                ShortcutIcon icon = shortcut.getBuddyIcon();
                if (icon != null) {
                    icon.updateInfo(this, shortcut);
                }
            }

            // Each folder is notified once, however many of its shortcuts changed.
            if (shortcut.isInFolder() && !folderIds.contains(shortcut.container)) {
                folderIds.add(shortcut.container);
            }
        }

        if (folderIds.size() > 0) {
            Iterator<Long> it = folderIds.iterator();

            while (it.hasNext()) {
                FolderInfo folderInfo = getFolderById(it.next());
                if (folderInfo != null) {
                    folderInfo.notifyContentChanged();
                }
            }
        }
    }

    @Override
    public final void onDeepShortcutMapUpdated(MultiHashMap<ComponentKey, String> map, String packageName) {
        // The map is replaced at once. Only the mode update goes through the reactive chain, with
        // results ignored and errors sent to logShortcutsError.
        this.popupManager.deepShortcutMap = map;
        Observable.fromCallable((Callable<Boolean>) () -> updateShortcutsMode(map, packageName)).subscribeOn(Schedulers.computation())
                .subscribe((Consumer<Boolean>) mode -> ignoreResult(mode), error -> logShortcutsError(error));
    }

    private static Boolean updateShortcutsMode(MultiHashMap map, String packageName) {
        ShortcutParse.sInstance.updateAllShortcutsMode(map, packageName);
        return Boolean.TRUE;
    }

    private static void logShortcutsError(Throwable th) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("getAllShortcutsMode err=");
        stringBuilder.append(th.getMessage());
    }

    @Override
    public final void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> list, Menu menu, int i) {
        List arrayList = new ArrayList();
        if (!isInNormalState()) {
            // Keycodes 29 and 47 with META_CTRL_ON (4096) are Ctrl+A and Ctrl+S.
            arrayList.add(new KeyboardShortcutInfo(getString(R.string.current_preview), 29, 4096));
        }
        View focus = getCurrentFocus();
        if (focus != null && focus.getTag() instanceof ItemInfo) {
            arrayList.add(new KeyboardShortcutInfo(getString(R.string.action_add_to_workspace), 47, 4096));
        }
        // The group is added only when at least one shortcut applies.
        if (!arrayList.isEmpty()) {
            list.add(new KeyboardShortcutGroup(getString(R.string.home_screen), arrayList));
        }
        super.onProvideKeyboardShortcuts(list, menu, i);
    }

    @Override
    public final boolean onKeyShortcut(int i, KeyEvent keyEvent) {
        keyEvent.hasModifiers(4096);
        return super.onKeyShortcut(i, keyEvent);
    }

    private List<ShortcutInfo> findShortcutsByIdAndPackage(String packageName, String shortcutId, int userId) {
        synchronized (allItems) {
            ArrayList list = new ArrayList<>(allItems);
            List<ShortcutInfo> matches = new ArrayList<>();

            for (int i = list.size() - 1; i >= 0; i--) {
                ShortcutInfo shortcut = (ShortcutInfo) list.get(i);
                if (14 == shortcut.itemType && shortcut.getUserId() == userId && shortcutId.equals(shortcut.getShortcutId()) && TextUtils.equals(packageName, shortcut.getPackageName())) {
                    matches.add(shortcut);
                }
            }

            return matches;
        }
    }

    public final void finishBackHomeAnimation() {
        // The flag is set even when nothing is pending, so a later notifyMiuiAnimationStart stops
        // immediately.
        backHomeCancelled = true;
        if (backHomePending) {
            stopBackHomeAnimation();
        }
    }

    private void stopBackHomeAnimation() {
        // The queued copy is removed first, so backHomeRunnable runs exactly once here and runs
        // synchronously.
        handler.removeCallbacks(backHomeRunnable);
        backHomeRunnable.run();
        ActivityUtilsCompat.cancelMiuiThumbnailAnimation();
    }

    @Override
    public final void notifyMiuiAnimationStart() {
        // If the back-home animation was already cancelled, it is stopped at once instead of being
        // started.
        if (backHomeCancelled) {
            stopBackHomeAnimation();
        } else {
            handler.post(this::beginBackHomeIcon);
            animationCancelled = false;
            // The pending runnable is removed before rescheduling, so only one 1500 ms fallback is
            // queued at a time.
            handler.removeCallbacks(backHomeRunnable);
            handler.postDelayed(backHomeRunnable, 1500L);
        }
    }

    private void beginBackHomeIcon() {
        if (backHomeIcon != null) {
            MamlUtils.changeToFancyDrawable(backHomeIcon.iconImageView, backHomeIcon.iconImageView.getDrawable());
            if (!skipBackHomeFinish) {
                backHomeIcon.setIconVisibility(4);
            }
            backHomeIcon.onBackHomeEvent("back_home_start");

            // The pending and cancelled flags change only when an icon was found.
            backHomePending = true;
            backHomeCancelled = false;
        }

    }

    @Override
    public final void notifyMiuiAnimationEnd() {
        backHomeCancelled = false;
        handler.post(backHomeRunnable);
    }

    @Override
    public final Bitmap getShowingItem(String componentString, int userId, Rect rect) {
        // Runs the lookup on the shared AsyncTask pool and waits at most 500 ms. On a timeout or
        // any exception the task is cancelled and null is returned, so callers must handle a null
        // bitmap.
        FutureTask futureTask = new FutureTask(() -> fetchShowingItemBitmap(componentString, userId, rect));
        AsyncTask.THREAD_POOL_EXECUTOR.execute(futureTask);
        Bitmap bitmap = null;

        try {
            bitmap = (Bitmap) futureTask.get(500L, TimeUnit.MILLISECONDS);
            Log.d("Launcher", "get showing item success".concat(String.valueOf(bitmap)));
        } catch (Exception e) {
            Log.d("Launcher", "get showing item error", e);
            futureTask.cancel(true);
        }

        return bitmap;
    }

    private Bitmap fetchShowingItemBitmap(String componentString, int userId, Rect rect) {
        Bitmap bmp = null;
        ShortcutIcon icon = null;

        // The lookup runs only when the activity is not paused, the state is not locked and
        // isInNormalState() is false. Otherwise no icon is chosen, but backHomeIcon is still
        // cleared below.
        if (!(isPaused || isStateLocked() || isInNormalState())) {
            if (minusOneScreen == null || minusOneScreen.getCurrentScreenIndex() != 0) {
                ComponentName parseComponentName = parseComponentName(componentString);

                if (!isAllAppsVisible() || allAppsContainer == null) {
                    ShortcutInfo previewItem = null;

                    List<ShortcutInfo> shortcuts = parseComponentName == null ? new ArrayList<>() : findShortcutsByComponent(parseComponentName, userId);

                    int size = shortcuts.size();
                    for (int index = 0; index < size; index++) {
                        // This compares by identity, so a shortcut is chosen only if it is the
                        // same object as dragItem, not merely an equal one.
                        if (dragItem == shortcuts.get(index)) {
                            previewItem = shortcuts.get(index);
                        }
                    }

                    // Fallback search by package only. With an empty class name,
                    // findShortcutsByComponent also accepts itemType 0 entries from that package
                    // whose class differs.
                    if (previewItem == null && parseComponentName != null) {
                        shortcuts = findShortcutsByComponent(new ComponentName(parseComponentName.getPackageName(), ""), userId);
                    }

                    size = shortcuts.size();
                    for (int index = 0; index < size; index++) {
                        if (dragItem == shortcuts.get(index)) {
                            previewItem = shortcuts.get(index);
                        }
                    }

                    if (previewItem != null) {
                        if (!folderCling.opened) {
                            // Container -101 counts only while currentPageState is 7. Container
                            // -100 counts only on the workspace's current screen. While a folder
                            // is open, only items in that folder count.
                            if (previewItem.container == -101 && currentPageState == 7) {
                                icon = previewItem.getBuddyIcon();
                            } else if (previewItem.container == -100 && previewItem.screenId == workspace.getCurrentScreenId()) {
                                icon = previewItem.getBuddyIcon();
                            }
                        } else {
                            if (folderCling.getFolderId() == previewItem.container) {
                                icon = previewItem.getBuddyIcon();
                            }
                        }
                    }

                }
            }

        }

        // fetchShowingItemBitmap runs on a pool thread, so backHomeIcon is assigned through the
        // handler rather than here.
        backHomeCancelled = false;
        final ShortcutIcon shownIcon = icon;
        handler.post(new Runnable() {
            @Override
            public void run() {
                backHomeIcon = shownIcon;
            }
        });

        handler.removeCallbacks(backHomeRunnable);

        if (icon != null) {
            Rect bounds;
            bounds = icon.getIconLocation();
            icon.getLocationOnScreen(iconLocation);

            // iconBounds keeps a reference to the caller's rect, not a copy, so later changes to
            // that rect show through.
            if (rect != null && bounds != null) {
                rect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
                iconBounds = rect;
            }

            Drawable drawable = icon.getIcon().getDrawable();
            if (drawable != null) {
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                // A drawable with zero or negative intrinsic size yields no bitmap, and null is
                // returned.
                if (width > 0 && height > 0) {
                    if (drawable instanceof BitmapDrawable) {
                        bmp = ((BitmapDrawable) drawable).getBitmap();
                    } else if (MamlUtils.isMamlDrawable(drawable) && !LauncherConfig.isMamlAnimationDisabled()) {
                        Drawable firstFancyStrategy = MamlUtils.getStartDrawable(drawable);
                        if (firstFancyStrategy != null) {
                            bmp = ((BitmapDrawable) firstFancyStrategy).getBitmap();
                        }
                    }
                    // When no backing bitmap is available, the drawable is rendered into a new
                    // ARGB_8888 bitmap at its intrinsic size.
                    if (bmp == null) {
                        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        drawable.draw(new Canvas(bmp));
                    }
                }
            }
        }

        return bmp;
    }

    public final AppInfo findAppInfoByPackage(String targetPackage) {
        if (allAppsContainer != null) {
            AlphabeticalAppsList alphabeticalAppsList = allAppsContainer.getAlphabeticalAppsList();
            List visibleApps = new ArrayList(alphabeticalAppsList.visibleApps);
            // Scans from the end and returns the last match in the list order. Returns null when
            // allAppsContainer is null.
            int size = visibleApps.size() - 1;
            while (size >= 0) {
                AppInfo appInfo = (AppInfo) visibleApps.get(size);
                String packageName = appInfo.getPackageName();
                if (packageName == null || !packageName.equals(targetPackage)) {
                    size--;
                } else {
                    return appInfo;
                }
            }
        }

        return null;
    }

    private ShortcutInfo findAppShortcutByPackage(String targetPackage) {
        synchronized (allItems) {
            List items = new ArrayList(allItems);

            if (items.isEmpty()) {
                return null;
            }

            ShortcutInfo shortcut;
            for (int i = items.size() - 1; i >= 0; i--) {
                shortcut = (ShortcutInfo) items.get(i);
                String packageName = shortcut.getPackageName();

                // Only itemType 0 entries match.
                if (packageName != null && shortcut.itemType == 0 && packageName.equals(targetPackage)) {
                    return shortcut;
                }
            }

            return null;
        }
    }

    private List<ShortcutInfo> findShortcutsByComponent(ComponentName componentName, int targetUserId) {
        if (componentName == null) {
            // A null component gives null, not an empty list.
            return null;
        }

        List<ShortcutInfo> matches = new ArrayList<>();

        synchronized (allItems) {
            List items = new ArrayList<>(allItems);

            for (int i = items.size() - 1; i >= 0; i--) {
                ShortcutInfo shortcut = (ShortcutInfo) items.get(i);
                int userId = shortcut.getUserId();

                if (shortcut.intent != null
                        && shortcut.intent.getComponent() != null && userId == targetUserId
                        && (shortcut.itemType == 0 || shortcut.itemType == 1)
                        && componentName.getPackageName().equals(shortcut.intent.getComponent().getPackageName())) {
                    // An exact component match accepts itemType 0 or 1. An empty class name
                    // accepts itemType 0 entries from the same package.
                    if (componentName.equals(shortcut.intent.getComponent())) {
                        matches.add(shortcut);
                    } else if (TextUtils.isEmpty(componentName.getClassName())
                            && shortcut.itemType == 0) {
                        matches.add(shortcut);
                    }
                }
            }

            return matches;
        }
    }

    public final ArrayList<ShortcutInfo> getAllItems() {
        synchronized (allItems) {
            return new ArrayList<>(allItems);
        }
    }

    public final void addShortcutItem(ShortcutInfo item) {
        synchronized (allItems) {
            // Items without an intent are never tracked, so none of the lookups above can find
            // them.
            if (item.intent != null) {
                allItems.add(item);
            }
        }
    }

    public final void removeShortcutItem(ShortcutInfo item, boolean pending) {
        synchronized (allItems) {
            allItems.remove(item);
            // Status 4 items are also dropped from folderInfos and from the predictive clicked-app
            // list.
            if (item.status == 4) {
                removeShortcutItemFromCache(item);
            }
            if (!TextUtils.isEmpty(item.installerPackage)) {
                // The progress listener is told only when pending is true and the item is a
                // ProgressShortcutInfo. Progress is cleared for any item with an installer
                // package.
                if (pending && item instanceof com.miui.home.launcher.pending.ProgressShortcutInfo) {
                    ProgressManager progressManager = ProgressManager.getInstance(this);
                    com.miui.home.launcher.pending.ProgressShortcutInfo progressInfo = (com.miui.home.launcher.pending.ProgressShortcutInfo) item;
                    if (progressManager.progressListener != null) {
                        progressManager.progressListener.onShortcutRemoved(progressInfo);
                    }
                }
                ProgressManager.getInstance(this).removeProgress(item.getPackageName());
            }
        }
    }

    public final void removeShortcutItemFromCache(ShortcutInfo item) {
        folderInfos.remove(item);
        PredictiveAppProvider.getInstance().removeClickedApp(item.toComponentKey());
    }

    private void unbindItem(ShortcutInfo item, ArrayList<ShortcutInfo> addedShortcuts, boolean deleteFromDB, boolean packageAdded) {
        int pending;
        FolderInfo findFolderInfo = getParentFolderInfo(item);
        if (findFolderInfo != null) {
            findFolderInfo.removeItemById(item.id);
        }

        ShortcutIcon icon = item.getBuddyIcon();
        if (icon != null) {
            ViewParent viewParent = icon.getParent();
            if (viewParent instanceof IconContainer) {
                ((IconContainer) viewParent).removeIconView(icon);
            }
        }

        // pending is true when an installer package is recorded and the package manager reports a
        // different installer or the lookup fails.
        pending = !TextUtils.isEmpty(item.installerPackage) && !isInstalledBy(item, item.installerPackage) ? 1 : 0;
        removeShortcutItem(item, pending != 0);

        boolean found = false;
        if (addedShortcuts != null) {
            for (int i2 = addedShortcuts.size() - 1; i2 >= 0; i2--) {
                ShortcutInfo other = addedShortcuts.get(i2);
                if (other.id == item.id) {
                    // A matching progress item is marked status 4 and saved, unless its installer
                    // is com.miui.cloudbackup, and only when packageAdded is true.
                    if (ProgressManager.isProgressItem(item) && !"com.miui.cloudbackup".equals(item.installerPackage) && packageAdded) {
                        other.status = 4;
                        FolderHelper.updateShortcutInDatabase((Context) this, other);
                    }
                    found = true;
                    break;
                }
            }
        }

        // The item is deleted from the database and its cell refilled only when it is not in addedShortcuts
        // and deleteFromDB is true.
        if (!found && deleteFromDB) {
            FolderHelper.deleteItemFromDatabase((Context) this, item);
            fillEmptyCell(item);
        }
    }

    private boolean isInstalledBy(ShortcutInfo shortcut, String pName) {
        try {
            return pName.equals(getPackageManager().getInstallerPackageName(shortcut.getPackageName()));
        } catch (Exception e) {
            return false;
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
    public final void bindAppsChanged(ArrayList<ShortcutHandler.ItemChange> removedPackages, ArrayList<AppInfo> appsAddedLater, ArrayList<ShortcutInfo> addedShortcuts, Intent intent) {
        Log.d("Launcher", "bindAppsChanged removedPackages:" + removedPackages.toString());
        Log.d("Launcher", "bindAppsChanged appsAddedLater:" + appsAddedLater.toString());
        Log.d("Launcher", "bindAppsChanged addedShortcuts:" + addedShortcuts.toString());
        // The whole update holds the database lock. The drag is cancelled first so no drag keeps a
        // view of an item removed below.
        synchronized (model.lock) {
            dragController.cancelDrag();
            clearSelection();
            CellLayout currentCellLayout = workspace.getCurrentCellLayout();
            if (currentCellLayout != null) {
                currentCellLayout.resetDragState();
            }
            // Removed apps are collected from a snapshot of the map before removeAppsFromMap runs,
            // because afterwards they could no longer be found.
            ArrayList<AppInfo> removedApps = new ArrayList<>();
            Iterator<ShortcutHandler.ItemChange> it = removedPackages.iterator();
            while (it.hasNext()) {
                ShortcutHandler.ItemChange next = it.next();
                List<AppInfo> appsList = getAppsList();
                for (int i = 0; i < appsList.size(); i++) {
                    AppInfo appInfo = appsList.get(i);
                    if (appInfo.getPackageName().equals(next.packageName) && appInfo.getUser().equals(next.user)) {
                        removedApps.add(appInfo);
                    }
                }
            }
            removeAppsFromMap(removedApps);
            putAppsToMap(appsAddedLater, false);
            // Added items are put in their default state while they are bound, then cleared once
            // binding is done. This order must hold around the two update calls.
            updateItemStates(appsAddedLater, true);
            updateItemStates(addedShortcuts, true);
            // intent must be non-null here, because updateAppsForPackageChange reads its action
            // without a check.
            updateAppsForPackageChange(removedApps, appsAddedLater, intent);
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
    public final void bindShortcutsChanged(ArrayList<ShortcutHandler.ItemChange> removedPackages, ArrayList<ShortcutInfo> addedShortcuts, Intent intent) {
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
                for (ShortcutHandler.ItemChange next : removedPackages) {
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
                    com.miui.home.launcher.util.LauncherUtils.onPackageRemoved(next.packageName);
                    Log.i("Launcher", "remove icon when bind apps removed: " + next.packageName);
                    // The icon is removed, but its row stays in the database for STK packages,
                    // kept packages, and components that still resolve as launcher activities for
                    // that user.
                    boolean deleteFromDB = !shortcut.needsRestore && !next.keepShortcuts;
                    String packageName = shortcut.getPackageName();
                    if (ShortcutDbUtils.isStkPackage(packageName) || LauncherUtils3.isPackageInstalled(this, packageName)
                            || shortcut.intent != null && hasLauncherItem(shortcut.intent.getComponent(), shortcut.getUser())) {
                        deleteFromDB = false;
                    }
                    unbindItem(shortcut, addedShortcuts, deleteFromDB, packageAdded);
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
        bindAppsAdded(addedShortcuts);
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
                        if ((applicationInfo.flags & ApplicationInfo.FLAG_SUSPENDED) == 0 && available) {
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
                            shortcut.saveFlags();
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
                appInfo.loadIcon(getApplicationContext(), iconLoader, false);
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
        if (HideAppsUtils.isHideAppsEnabled()) {
            HideAppsContentContainerView contentView = view.hideAppsContainer.contentView;
            contentView.contentView.removeApps(appsRemoved);
            contentView.selectView.removeApps(appsRemoved);
        }
        view.removeAppsWithIntent(appsRemoved, intent);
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
                        if (this.model != null) {
                            bindAppWidget(appWidgetInfo2);
                            FolderHelper.updateItemInDatabase(this, appWidgetInfo2);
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
                        icon = itemInfo.getBuddyIcon();
                        if (icon != null) {
                            // Re-attaching lets the icon view pick up the reloaded image.
                            icon.updateInfo(this, itemInfo);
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
                FolderInfo open = getParentFolderInfo(itemInfo);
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
                } else if (tag instanceof FolderInfo && ((FolderInfo) tag).removeItemById(itemInfo.id)) {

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
            // The view is re-measured at its current size and
            // laid out at the origin at once, without waiting for the next layout pass.
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        this.hasWindowFocus = hasWindowFocus;
        // Nothing runs until the launcher is initialized.
        if (this.isLauncherCreated) {
            // Runs only when focus is lost while the screen is not interactive.
            if (!(hasWindowFocus || ((PowerManager) MainApplication.getInstance().getSystemService("power")).isInteractive())) {
                if (!showWorkspace(false)) {
                    this.allAppsContainer.onContainerShown();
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
            if (!com.miui.home.launcher.util.LauncherUtils.isReady && this.isStarted && pendingResumeOnFocus) {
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
            RecommendManager recommendManager = folderInfo.recommendManager;
            // Only the first matching recommendation in each folder is removed, and the break
            // avoids iterating a list that was just changed.
            for (RecommendItem recommendItem : recommendManager.recommendItems) {
                if (!TextUtils.isEmpty(recommendItem.getPackageName()) && recommendItem.getPackageName().equals(packageName)) {
                    recommendManager.removeItem(recommendItem);
                    break;
                }
            }
            folderInfo.commercialStrategy.removeAd(packageName);
        }
        if (this.allAppsContainer.getSearchBarController() != null) {
            BaseSearchBarController searchBarController = this.allAppsContainer.getSearchBarController();
            if (searchBarController.maskController != null) {
                com.miui.home.launcher.search.recommend.RecommendManager adController = searchBarController.maskController;
                for (AdItem adItem : adController.recommendList) {
                    if (TextUtils.isEmpty(adItem.packageName) || !adItem.packageName.equals(packageName)) {
                        continue;
                    }
                    if (adController.adapter != null) {
                        com.miui.home.launcher.search.RecommendAdapter adView = adController.adapter;
                        if (adView.items != null && adView.items.size() > 0 && adView.items.contains(adItem)) {
                            adView.items.remove(adItem);
                            adView.notifyDataSetChanged();
                        }
                    }
                    if (adController.recommendList != null) {
                        // Drops every ad of this package, not only the first match, and releases
                        // each native ad's view registration before removing it.
                        Iterator<AdItem> it = adController.recommendList.iterator();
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
                    // The break is required because the loop below removes entries from recommendList,
                    // and continuing the enclosing for-each after that would throw
                    // ConcurrentModificationException.
                    break;
                }
                // Listeners are notified whether or not an ad of the package was found.
                adController.searchResultMaskView.showRecommendation();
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
            this.defaultShortcut.notifyCallback();
        }
    }

    public final boolean isWidgetThumbnailVisible() {
        return this.widgetThumbnailContainer.getVisibility() == View.VISIBLE;
    }

    public final void setEditMenuShowing(boolean showing) {
        // Repeating the current value is a no-op, so the alpha animator is not restarted mid-fade.
        if (this.editMenuShowing == showing) {
            return;
        }
        this.editMenuShowing = showing;
        if (showing) {
            setMenuMode(true);
            hotSeatsContainer.setVisibility(View.VISIBLE);
            ((LauncherMenu) bottomBar).refreshSwitches();
            alphaAnimator.setFloatValues(0.0F, 1.0F);
            alphaAnimator.start();
            return;
        }
        // Hiding only fades out; hotSeatsContainer visibility is not reset here.
        alphaAnimator.setFloatValues(1.0F, 0.0F);
        alphaAnimator.start();
        LauncherConfig.onMenuClosed(this);
    }

    /**
     * Menu mode shows the edit-mode menu in its container.
     */
    private void setMenuMode(boolean menuMode) {
        bottomBar.setVisibility(menuMode ? View.VISIBLE : View.GONE);
    }

    public final boolean hasPendingBinds() {
        // True only when shortcuts are queued in bindingMap and the workspace has finished
        // loading. LinkedHashMap keeps the queued shortcuts in insertion order.
        return !bindingMap.isEmpty() && !workspace.isLoading();
    }

    @Override
    public final void onDragStart(DragObject dragObject) {
        // Only single-item drags change the editing state; multi-item drags are ignored.
        if (dragObject != null && dragObject.dragInfos.length == 1) {
            if (dragObject.getDragInfo() == null) {
                return;
            }
            if (isInIdleState()) {
                // From idle, editing state 10 is entered only for items whose container is not
                // -101, when the current screen type is not 2, and when the workspace is ready and
                // not scrolling.
                if (dragObject.getDragInfo().container != -101L && workspace.getCurrentScreenType() != 2
                        && isWorkspaceReady && !workspace.isScrolling()) {
                    // With the cells lock switched on, the user gets a toast and the editing state
                    // stays unchanged.
                    if (DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn()) {
                        com.miui.home.launcher.util.LauncherUtils.showCellsLockedToast(this);
                        return;
                    }
                    setLauncherState(10, null);
                }
                return;
            }
            // Outside idle, page state 7 moves to 9. onDragEnd moves 9 back to 7.
            if (currentPageState == 7) {
                setLauncherState(9, null);
            }
        }
    }

    @Override
    public final void onDragEnd(DragObject dragObject) {
        // Unlike onDragStart, dragObject itself is not null-checked here.
        if (dragObject.getDragInfo() == null) {
            return;
        }
        if (9 == currentPageState) {
            setLauncherState(7, null);
        }
    }

    // Folders without any items are removed.
    private void removeEmptyFolders() {
        // Empty folders are collected first and removed afterwards, so folderInfoMap is never
        // modified while its iterator is live.
        Iterator<Map.Entry<Long, FolderInfo>> iterator = folderInfoMap.entrySet().iterator();
        ArrayList list = new ArrayList<>();
        while (iterator.hasNext()) {
            FolderInfo value = iterator.next().getValue();
            if (value.items.size() == 0) {
                list.add(value);
            }
        }
        for (FolderInfo folder : (ArrayList<FolderInfo>) list) {
            // A folder with an icon goes through removeFolderIcon only. A folder without one is
            // dropped from memory and deleted from the database directly.
            if (folder.folderIcon != null) {
                removeFolder(folder.folderIcon);
                continue;
            }
            removeFolderInfo(folder);
            FolderHelper.deleteItemFromDatabase(this, folder);
        }
    }

    public final void refreshWorkspaceThumbnail(boolean immediately) {
        // Any queued refresh is dropped first, so repeated calls collapse into a single run.
        // Nothing happens while the thumbnail is closed.
        workspaceThumbnail.removeCallbacks(thumbnailRefreshRunnable);
        if (workspaceThumbnail.isOpen) {
            if (immediately) {
                thumbnailRefreshRunnable.run();
                return;
            }
            workspaceThumbnail.post(thumbnailRefreshRunnable);
        }
    }

    public final void setDefaultPreviewShowing(boolean showing) {
        if (defaultScreenPreview.isShowing == showing) {
            return;
        }
        defaultScreenPreview.setIsShowing(showing);
        if (showing) {
            // Remembers the default screen index as it was when the preview opened.
            defaultScreenIndexBeforePreview = workspace.getDefaultScreenIndex();
            workspace.setVisibility(View.GONE);
            editingEntryThumbnail.setVisibility(View.GONE);
            defaultScreenPreview.setVisibility(View.VISIBLE);
            defaultScreenPreview.startAnimation(fadeAnimation);
            defaultScreenPreview.updateState(showing);
            com.miui.home.launcher.util.LauncherUtils.announceForAccessibility(com.miui.home.R.string.announce_for_open_default_preview);
            return;
        }
        workspace.setVisibility(View.VISIBLE);
        resetDefaultPreview();
        defaultPreviewAnimator.start();
        com.miui.home.launcher.util.LauncherUtils.announceForAccessibility(com.miui.home.R.string.announce_for_close_default_preview);
    }

    /**
     * The preview closes: the editing entries are back for the fade-in, and if the preview made
     * another screen the default one, the workspace goes there.
     */
    private void resetDefaultPreview() {
        defaultScreenPreview.updateState(false);
        showEditingEntryIfNeeded();
        if (workspace.getDefaultScreenIndex() != defaultScreenIndexBeforePreview) {
            snapWorkspaceTo(workspace.getDefaultScreenIndex());
        }
    }

    /**
     * Moves items out of the containers they were taken from into folder; a null folder is a new
     * one on a free cell of the current page (nothing happens when the page is full).
     */
    final void groupIntoFolder(FolderInfo folder, boolean animate, View targetView, ShortcutInfo[] items,
            CellContainer[] holders) {
        if (folder == null) {
            CellLayout.CellInfo cell = findEmptyCell(0, 0);
            if (cell == null) {
                return;
            }
            FolderIcon icon = addFolderIcon(cell.screenId, cell.cellX, cell.cellY);
            workspace.addInCurrentScreen(icon, cell.screenId, animate);
            folder = (FolderInfo) icon.getTag();
        }
        for (int i = 0; i < items.length; i++) {
            ShortcutInfo item = items[i];
            if (holders[i] instanceof Folder) {
                FolderInfo from = getFolderById(item.container);
                if (from != null) {
                    from.removeItem(item);
                }
            } else if (holders[i] instanceof Workspace) {
                workspace.removeItemView(item.getIconView());
            } else if (item.getIconView() != null && item.getIconView().getParent() == hotSeats) {
                hotSeats.removeView(item.getIconView());
            }
            folder.addItemAt(item, true);
            item.screenId = folder.screenId;
            // An app from the drawer is a new item: it gets its row first.
            if (item.id == -1L) {
                model.addItemToDatabase(this, item);
            }
        }
        // The rows of the folder's items are stored once, with the container and the ranks that put the new items
        // last, so they stay last after a new start.
        FolderHelper.saveFolder(this, folder);
        folder.notifyContentChanged();
    }

    public final void createFolderFromShortcuts(ShortcutInfo[] shortcuts, CellContainer[] containers) {
        if (shortcuts != null && shortcuts.length != 0) {
            groupIntoFolder(null, true, null, shortcuts, containers);
            workspace.updateFolderCells();
            int[] cell = workspace.getNewFolderCell();
            if (cell != null) {
                FolderIcon icon = getFolderIcon(workspace.getCurrentScreenId(), cell[0], cell[1]);
                performLayoutNow(icon);
                workspace.focusFolder(icon);
                dragController.addDropTarget((DropTarget) icon);
            }
            // The grouped icons are no longer selected, and the drop bar's targets go with them.
            clearSelection();
            dropTargetBar.updateItems(getSelectedItems());
            EventBuilder.create("New_Folder").addParam("type", "group_up").send();
        }
    }

    public static Launcher getLauncher(Context context) {
        if (context instanceof Launcher) {
            return (Launcher) context;
        }
        // Non-activity contexts resolve to the launcher held by LauncherAppState.
        return LauncherAppState.getInstance(context).launcher;
    }

    public final boolean isAllAppsVisible() {
        // A pending switch to APPS already counts as visible.
        return state == State.APPS || pendingState == State.APPS;
    }

    public final boolean isHideAppsShowing() {
        return hideAppsPlaceHolder.getVisibility() == View.VISIBLE;
    }

    public final void showAllApps(boolean animated, boolean focusSearchBar) {
        switchState(State.APPS, animated, focusSearchBar);
    }

    public final boolean showWorkspace(boolean animated) {
        boolean changed;
        // changed is false only when both the launcher and the workspace are already in their
        // normal workspace states.
        if (state == State.WORKSPACE && workspace.getState() == Workspace.State.NORMAL) {
            changed = false;
        } else {
            changed = true;
        }
        // The animation still runs when nothing changed but the all-apps panel reports closed.
        if (changed || allAppsTransition.panelState.isClosed()) {
            AbstractFloatingView.closeAllOpenViews(this);
            workspace.setVisibility(View.VISIBLE);
            appsTransitionHelper.startAnimationToWorkspace(state, workspace.getState(), Workspace.State.NORMAL, animated);
        }
        // The page-view event is logged only when arriving from a state other than WORKSPACE.
        if (state != State.WORKSPACE) {
            EventBuilder.create("Page_View").addParam("page_name", "desktop").send();
        }
        applyState(State.WORKSPACE);
        if (changed) {
            // TYPE_WINDOW_STATE_CHANGED tells accessibility services the screen content changed.
            getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        }
        return changed;
    }

    public final void updatePredictedApps() {
        PredictiveAppProvider predictor = PredictiveAppProvider.getInstance();
        List<ComponentKey> predictedApps = allAppsContainer.getPredictedApps();
        if (predictor.provider.needsUpdate(predictedApps)) {
            allAppsContainer.setPredictedApps(PredictiveAppProvider.getInstance().getPredictedApps());
        }
    }

    private boolean switchState(State targetState, boolean animated, boolean focusSearchBar) {
        // Switching is allowed only from WORKSPACE, from either spring-loaded state, or from APPS
        // with the panel closed; every other case returns false.
        if (state == State.WORKSPACE || state == State.APPS_SPRING_LOADED || state == State
                .WIDGETS_SPRING_LOADED || (state == State.APPS && allAppsTransition.panelState.isClosed())) {
            if (targetState == State.APPS || targetState == State.WIDGETS) {

                // A WIDGETS target applies the state without starting any animation.
                if (targetState == State.APPS) {
                    appsTransitionHelper.startAnimationToAllApps(animated, focusSearchBar);
                }
                // This check must come before applyState(): once the state is set,
                // isAllAppsVisible() is always true and the drawer event would never be sent.
                if (!isAllAppsVisible()) {
                    EventBuilder.create("Page_View").addParam("page_name", "drawer").send();
                    if (DefaultPrefManager.sInstance.isAllAppsModeCategory()) {
                        EventBuilder.create("App_Category_View")
                                .addParam("category_id", 0)
                                .send();
                    }
                }
                applyState(targetState);
                AbstractFloatingView.closeAllOpenViews(this);
                getWindow().getDecorView().sendAccessibilityEvent(32);
                return true;
            }
            return false;
        }
        return false;
    }

    final void applyState(State state) {
        // The state must be assigned first, because updateSoftInputMode() reads it through
        // isAllAppsVisible().
        this.state = state;
        updateSoftInputMode();
        postPendingStateUpdate();
    }

    private void updateSoftInputMode() {
        if (FeatureFlags.enableDrawer) {
            // In the drawer the window resizes around the keyboard; elsewhere it pans instead.
            int softInputMode = isAllAppsVisible() ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
            getWindow().setSoftInputMode(softInputMode);
        }
    }

    /**
     * Stores toState as the workspace state but always returns null, so callers must cope with a
     * null animator.
     */
    public final Animator createWorkspaceStateAnimator(Workspace.State toState) {
        workspace.getState();
        workspace.workspaceState = toState;
        Workspace.State normalState = Workspace.State.NORMAL;
        Workspace.State defaultState = Workspace.State.NORMAL;
        return null;
    }

    public final void onInsetsChanged(Rect insets) {
        new StringBuilder("onInsetsChanged: ").append(insets);
        // The bottom inset becomes bottom padding on each content container, so content is laid
        // out above the bottom inset.
        folderCling.content.setPadding(0, 0, 0, insets.bottom);
        screenContent.setPadding(0, 0, 0, insets.bottom);
        allAppsContainer.setContentPadding(
                0,
                getResources().getDimensionPixelSize(com.miui.home.R.dimen.all_apps_header_padding_top),
                0,
                insets.bottom);
        hideAppsPlaceHolder.setPadding(
                0,
                getResources().getDimensionPixelSize(com.miui.home.R.dimen.all_apps_header_padding_top),
                0,
                insets.bottom);
        pageIndicator = findViewById(com.miui.home.R.id.page_indicator);
        if (pageIndicator != null) {
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) pageIndicator.getLayoutParams();
            // A customized page indicator keeps its own layout parameters.
            if (!LauncherConfig.isPageIndicatorCustomized()) {
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                layoutParams.height =
                        getResources().getDimensionPixelSize(com.miui.home.R.dimen.slide_bar_height);
                layoutParams.bottomMargin = LauncherConfig.getSlideBarBottomMargin();
                pageIndicator.setLayoutParams(layoutParams);
            }
        }
        if (LauncherConfig.isPocoAssistEnabled()) {
            try {
                // The lambda is stored in insetsRunnable even when the assist view is absent. It
                // runs now only if the container holds exactly one child.
                Runnable runnable = insetsRunnable = () -> applyInsetsToAssistView(insets);
                if (assistContainer != null && assistContainer.getChildCount() == 1) {
                    runnable.run();
                }
            } catch (Exception e) {
                Log.e("Launcher", "onInsetsChanged", e);
            }
        }
    }

    private void applyInsetsToAssistView(Rect rect) {
        ((PocoAssistHolderView) assistContainer.getChildAt(0)).setPadding(0, 0, 0, rect.bottom);
    }

    public final void onAppsUpdated(Set<PackageUserKey> set, Map<PackageUserKey, BadgeInfo> map) {
        Runnable runnable = () -> applyAppUpdates(set, map);
        // deferUntilBound() returning false means nothing was queued, so the update is applied
        // right away.
        if (!deferUntilBound(runnable)) {
            runnable.run();
        }
    }

    private void applyAppUpdates(Set set, Map map) {
        workspace.updateIconBadges(set, map);
        AllAppsContainerView.updateAppsMatchingKeys(set);
        PopupContainerWithArrow arrow = PopupContainerWithArrow.getOpen(this);
        if (arrow != null) {
            arrow.updateNotificationHeader(set);
        }
    }

    public final void setAllAppsButton(View button) {
        this.allAppsButton = button;
    }

    void applyPivotAlphaScale(View view, float alpha, float scale) {
        view.setPivotX((float) this.cellCountX);
        view.setPivotY((float) this.cellCountY);
        view.setAlpha(alpha);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    private void unbindAllCallbacks() {
        if (fsGestureService != null) {
            try {
                // A RemoteException is only printed; the service reference is cleared either way.
                fsGestureService.unregisterCallback(getPackageName(), fsGestureCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        fsGestureService = null;
    }

    private void postPendingStateUpdate() {
        if (LauncherConfig.isFsGestureEnabled()) {
            // Removing before re-posting debounces the notification: several state changes within
            // 100 ms produce a single notify.
            AsyncThreadHelper.removeCallbacks(fsNotifyRunnable);
            AsyncThreadHelper.postDelayed(fsNotifyRunnable,
                                       100L);
        }
    }

    private void postBindFsGestureService() {
        if (LauncherConfig.isFsGestureEnabled()) {
            AsyncThreadHelper.post(() -> bindFsGestureService());
        }
    }

    private void bindFsGestureService() {
        Intent intent = new Intent("com.android.systemui.fsgesture.FsGestureService");
        // The explicit package is required because bindService() rejects implicit service intents.
        intent.setPackage("com.android.systemui");
        boolean bindService = bindService(intent, fsServiceConnection, Context.BIND_AUTO_CREATE);
        // Records whether bindService() accepted the request, not whether the service has
        // connected.
        fsGestureServiceBound.set(bindService);
        new StringBuilder("is service connected: ").append(fsGestureServiceBound);
    }

    private static void logCalendarIconError(Throwable e) {
        new StringBuilder("updateCanlendarDynamicIcon").append(e.getMessage());
    }

    public final boolean isEditModeTopMenuShown() {
        return editModeTopMenu != null && editModeTopMenu.getVisibility() == View.VISIBLE;
    }

    public final void showCloseHideAppsDialog() {
        closeHideAppsDialog = CustomDialog.create(new CustomDialog
                .DialogBuilder(this)
                .setDimAmount(0.6F)
                .setGravity(Gravity.BOTTOM)
                .setTitle(com.miui.home.R.string.close_hide_apps_dialog_title)
                .setMessage(com.miui.home.R.string.close_hide_apps_dialog_msg)
                .setPositiveButton(android.R.string.ok, view -> onConfirmCloseHideApps(view))
                .setNegativeButton(android.R.string.cancel, view -> onCancelCloseHideApps(view)).params);
        closeHideAppsDialog.show();
    }

    @SensorsDataInstrumented
    private void onConfirmCloseHideApps(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        hideAppsPlaceHolder.close();
        // Each value is written with a commit, so the hidden-app list, password, counters and lock
        // mode are all reset before the feature itself is turned off.
        DefaultPrefManager.sInstance.putStringSetWithCommit("hide_apps", null);
        HideAppsUtils.setLockPassword((String) null);
        DefaultPrefManager.sInstance.putIntWithCommit("privacy_password_finger_authentication_num", 0);
        DefaultPrefManager.sInstance.putLongWithCommit("hideappslock_countDownTimer_deadline", 0L);
        DefaultPrefManager.sInstance.putIntWithCommit("hideappslock_unlock_mode", 0);
        HideAppsUtils.setFingerprintLockEnabled(false);
        HideAppsUtils.clearLockState();
        HideAppsUtils.setHideAppsEnabled(false);
    }

    @SensorsDataInstrumented
    private void onCancelCloseHideApps(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        hideAppsPlaceHolder.close();
    }

    @SuppressLint("CheckResult")
    public final void checkFingerprintDialog() {
        Observable.fromCallable((Callable<Integer>) () -> getFingerprintDialogType())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Integer>) type -> showFingerprintDialog(type), e -> onFingerprintDialogError(e));
    }

    private Integer getFingerprintDialogType() {
        // Returns 0 for no dialog, 1 for the verify dialog and 2 for the setup guide. It never
        // returns non-zero when fingerprint hardware is missing or the fingerprint lock is already
        // on.
        boolean hardwareDetected = compatHelper.isHardwareDetected();
        int type = 0;
        if (hardwareDetected && !HideAppsUtils.isFingerprintLockEnabled()) {
            if (com.miui.home.launcher.util.LauncherUtils.isKeyguardSecure(this) && compatHelper.hasEnrolledFingerprints()) {
                // Each dialog stops appearing after the user has cancelled it 10 times: a count of
                // 9 still shows it, 10 does not.
                if (DefaultPrefManager.sInstance.getInt("cancel_fingerprint_verify_times", 0) < 10) {
                    type = 1;
                }
            } else if (DefaultPrefManager.sInstance.getInt("cancel_fingerprint_guide_times", 0) < 10) {
                type = 2;
            }
        }
        return type;
    }

    private void showFingerprintDialog(Integer type) {
        if (type.intValue() == 1) {
            // Devices where SystemUtil.isFodDevice() is true get the small layout, unless the
            // screen is large.
            int layoutId = SystemUtil.isFodDevice() && !LauncherConfig.isLargeScreen() ?
                    com.miui.home.R.layout.confirm_fingerprint_dialog_small
                    : com.miui.home.R.layout.confirm_fingerprint_dialog;
            CustomDialog dialog = CustomDialog.create(
                    new CustomDialog.DialogBuilder(this)
                            .setGravity(Gravity.BOTTOM)
                            .setDimAmount(0.6F)
                            .setLayoutRes(layoutId)
                            .params);
            fingerprintDialogHolder = new FingerprintDialogHolder(dialog);
            fingerprintDialogHolder.cancelButton.setOnClickListener((view) -> onFingerprintCancel(view));
            fingerprintDialogHolder.dialog.show();
            fingerprintDialogHolder.setOnDismissListener((di -> onFingerprintDialogDismiss(di)));
            compatHelper.authenticate(new FingerprintVerifyCallback(this, (byte) 0));
            return;
        }
        if (type.intValue() == 2) {
            fingerprintGuideDialog = CustomDialog.create(new CustomDialog
                    .DialogBuilder(this)
                    .setDimAmount(0.6f)
                    .setGravity(Gravity.BOTTOM)
                    .setTitle(com.miui.home.R.string.fingerprint_remind_dialog_title)
                    .setMessage(com.miui.home.R.string.finger_remind_message)
                    .setPositiveButton(com.miui.home.R.string.go_to_setting_fingerprint, (view) -> onGoToFingerprintSetting(view))
                    .setNegativeButton(com.miui.home.R.string.cancel_to_setting_fingerprint, Launcher::onCancelFingerprintGuide).params);
            fingerprintGuideDialog.show();
            EventBuilder.create("fingerprint_show").send();
            return;
        }
        // Type 0 falls through to the hidden-apps placeholder, but only when no lock password
        // exists yet.
        if (!HideAppsUtils.hasLockPassword()) {
            hideAppsPlaceHolder.show(0, null);
        }
    }

    private static void onFingerprintDialogError(Throwable e) {
        new StringBuilder("handleFingerprintDialog falied msg:").append(e.getMessage());
    }

    @SensorsDataInstrumented
    private void onFingerprintCancel(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        int cancelTimes = DefaultPrefManager.sInstance.getInt("cancel_fingerprint_verify_times", 0);
        // Each cancel adds one to the counter that getFingerprintDialogType() compares against 10.
        DefaultPrefManager.sInstance.putIntWithCommit("cancel_fingerprint_verify_times", cancelTimes + 1);
        HideAppsUtils.setFingerprintLockEnabled(false);
        compatHelper.cancelAuthentication();
        fingerprintDialogHolder.dialog.dismiss();
    }

    private void onFingerprintDialogDismiss(DialogInterface dialog) {
        HideAppsUtils.setFingerprintLockEnabled(false);
        compatHelper.cancelAuthentication();
    }

    @SensorsDataInstrumented
    private void onGoToFingerprintSetting(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        Intent intent = SecurityIntents.getSecurityIntent(this);
        // When the intent asks not to be started directly, the result returns through request code
        // 2000 and no check runnable is queued.
        if (!intent.getBooleanExtra(SecurityIntents.KEY_USE_DEFAULT_SETTING, true)) {
            startActivityForResult(intent, 2000);
            return;
        }
        startActivity(intent);
        // The check runnable is added to pendingResumeRunnables rather than run now.
        addPendingRunnable(fingerprintLockTask);
    }

    @SensorsDataInstrumented
    private static void onCancelFingerprintGuide(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        int cancelTimes = DefaultPrefManager.sInstance.getInt("cancel_fingerprint_guide_times", 0);
        DefaultPrefManager.sInstance.putIntWithCommit("cancel_fingerprint_guide_times", cancelTimes + 1);
    }

    private void updateFingerprintLock() {
        // The lock is enabled only with a secure keyguard and at least one enrolled fingerprint;
        // otherwise it is switched off.
        if (com.miui.home.launcher.util.LauncherUtils.isKeyguardSecure(this) && compatHelper.hasEnrolledFingerprints()) {
            enableFingerprintLock();
            return;
        }
        HideAppsUtils.setFingerprintLockEnabled(false);
    }

    private void enableFingerprintLock() {
        HideAppsUtils.setFingerprintLockEnabled(true);
        if (!HideAppsUtils.hasLockPassword()) {
            hideAppsPlaceHolder.show(0, null);
        }
        // Opens all apps without animation when it is not already visible.
        if (!isAllAppsVisible()) {
            showAllApps(false, false);
        }
        EventBuilder.create("fingerprint_set").send();
    }

    private static void applyPocoWidgetStyle(Context context, AppWidgetProviderInfo info, AppWidgetHostView view) {
        ComponentName provider = info.provider;
        // Only the search widget provider gets these options; every other widget is left
        // untouched.
        if (SearchWidgetUtils.getSearchComponent().equals(provider)) {
            Bundle bundle = new Bundle();
            bundle.putString("attached-launcher-identifier", "poco_launcher");
            bundle.putString("requested-widget-style", "cqsb");
            view.updateAppWidgetOptions(bundle);
            try {
                ActivityInfo activityInfo = context.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA);
                // A -1 from getInt() means the metadata key is absent, so the provider's own
                // initialLayout is kept.
                int initialLayout = activityInfo.metaData.getInt("com.google.android.gsa.searchwidget.alt_initial_layout_cqsb", -1);
                if (-1 != initialLayout) {
                    info.initialLayout = initialLayout;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }

    public final void addPendingRunnable(Runnable runnable) {
        pendingResumeRunnables.add(runnable);
    }

    public final void refreshAppCategories() {
        // While the all-apps transition runs, categories are not touched. The retry path re-enters
        // this method, which checks the transition again before updating.
        if (allAppsTransition != null && allAppsTransition.isInTransition()) {
            // Retry once the all-apps transition had time to finish.
            final Launcher launcher = this;
            Observable.timer(5000L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<Long>) l -> launcher.refreshAppCategoriesOnEvent(l));
            return;
        }
        Log.i("Launcher", "updateAppCategoryAfterUpdate");
        if (allAppsContainer != null && allAppsContainer.getAlphabeticalAppsList() != null) {
            AllAppsContainerView view = allAppsContainer;
            List<AppInfo> apps = allAppsContainer.getAlphabeticalAppsList().visibleApps;
            view.allAppsContainer.onAppsChanged(apps, null, null);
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

    /**
     * Set when the drawer's light or dark mode changes; onUiModeChanged then restarts the
     * launcher so it takes the new theme.
     */
    public boolean uiModeChangePending;

    public final void onUiModeChanged() {
        if (uiModeChangePending) {
            uiModeChangePending = false;
            restartLauncher();
        }
    }

    /**
     * The home screen layout is locked (the lock-screen-cells switch): nothing on it moves.
     */
    final boolean isWorkspaceLocked() {
        return DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn();
    }

    /**
     * While the launcher is busy (restoring, binding, paused, in a transition) nothing takes drops.
     */
    final boolean isDropTargetsDisabled() {
        return isBusy();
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
        model.addItemToDatabase(this, folder);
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
        DefaultPrefManager.sInstance.unRegisterOnSharedPreferenceChangeListener(prefListener);
        if (fullScreenObserver != null) {
            getContentResolver().unregisterContentObserver(fullScreenObserver);
            // Nulled after unregistering so a repeated call skips it.
            fullScreenObserver = null;
        }
    }

    private void startWidgetHostListening(Boolean valueOf) {
        if (!isWidgetHostListening) {
            try {
                sceneHelper.startListening();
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
        launcher.iconLoader.iconPackCache.loadIconAsync(name).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DrawableUpdateConsumer(launcher, name), e -> logCalendarIconError(e));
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
            Observable.fromCallable((Callable<Boolean>) () -> launcher.updateLockWallpaper(true)).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<Boolean>) result -> launcher.setKeyguardWallpaper(result),
                            e -> handleError(e));
            return;
        }
    }

    static void reloadClockIfNeed(Launcher launcher) {
        Log.d("Launcher.DualClock", "reloadClockIfNeed");
        Observable.fromCallable((Callable<Boolean>) () -> launcher.checkAndUpdateGadgets()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Boolean>) result -> launcher.resetGadgetsOnStart(result),
                        e -> logReloadClockError(e));
    }

    static void executeItemTask(Launcher launcher, long id) {
        // When load tasks are disabled, the request is dropped, not queued.
        if (!launcher.isLoadTaskDisabled) {
            new LockWallpaperTask(launcher).execute(new Long[]{Long.valueOf(id)});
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
        ShortcutInfo info = launcher.findShortcutByIntentUri(shortcutIntent.toUri(0), userId);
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
                info.setTitle(title);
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
            FolderHelper.updateItemInDatabase(launcher.getApplicationContext(), info);
            ShortcutIcon shortcutIcon = info.getBuddyIcon();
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
        File file = com.miui.home.launcher.upsidescene.data.FreeStyleFiles.getConfigFile();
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
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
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
            window.setOnDismissListener(() -> launcher.dragLayer.removeView(layout));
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
        launcher.setState(4);
        launcher.dragController.removeDropTarget(screen);
    }

    static void startAppWidgetHostListening(Launcher launcher) {
        launcher.sceneHelper.startListening();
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
        launcher.skipBackHomeFinish = LauncherConfig.isFsGestureAnimDisabled();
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
                launcher.backHomeIcon.onBackHomeEvent("back_home_finish");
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
                    launcher.lastHomeStatus.set(true);
                    return;
                }
                if (launcher.isEditingMode() || launcher.isFolderOpen() || launcher.isAllAppsVisible()) {
                    busy = true;
                }
                // Home is reported ready only when not editing and neither a folder nor all apps
                // is showing.
                launcher.fsGestureService.notifyHomeStatus(!busy);
                launcher.lastHomeStatus.set(busy);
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
}
