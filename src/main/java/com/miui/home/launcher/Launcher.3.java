package com.miui.home.launcher;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetManager;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.mi.android.globallauncher.commonlib.concurrent.AsyncThreadHelper;
import com.mi.android.globallauncher.commonlib.receiver.BroadcastDispatcher;
import com.mi.android.pocolauncher.assistant.cards.state.AssistantStateManager;
import com.miui.home.R;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.allapps.CaretController;
import com.miui.home.launcher.animate.interpolator.AnimateInterpolator;
import com.miui.home.launcher.commercial.recommend.DesktopRecommendReceiver;
import com.miui.home.launcher.compat.CompatHelper;
import com.miui.home.launcher.config.FeatureFlags;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.defaultguide.DefaultLauncherPresenter;
import com.miui.home.launcher.defaultguide.SetDefaultContract;
import com.miui.home.launcher.listener.Marker;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetHelper;
import com.miui.home.launcher.popup.PopupManager;
import com.miui.home.launcher.util.AndroidInterpolator;
import com.miui.home.launcher.util.CallbackHolder;
import com.miui.home.launcher.util.ConflictsListener;
import com.miui.home.launcher.util.DefaultCallbackHolder;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.ResumeRunnableQueue;
import com.miui.home.launcher.util.ThreadPoolHelper;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.home.settings.iconpack.IconPackHelper;
import com.miui.launcher.utils.ActivityUtilsCompat;
import com.miui.launcher.utils.MiuiWindowManagerUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class Launcher extends AppCompatActivity implements android.arch.lifecycle.f, View.OnClickListener, View.OnLongClickListener, DragController.DragStateListener, ItemIcon.Callback, ActivityTracker.ExcludedActivity, FolderHelper.PendingLoad, ThemeUtils.ThemeAware, SetDefaultContract.ViewHost, ActivityUtilsCompat.AppTransAnimCallback {
    /**
     * Static, so it is shared by every Launcher instance and overwritten on each onCreate.
     */
    private static boolean isIconShadowEnabled;
    ForceTouchLayer forceTouchLayer;
    MinusOneScreenView minusOneScreen;
    ItemInfo2 dragItem;
    boolean isDragging;
    public PopupManager popupManager;
    public AllAppsTransitionController allAppsTransition;
    public AllAppsContainerView allAppsContainer;
    public HideAppsViewPlaceHolder hideAppsPlaceHolder;
    public DefaultLauncherPresenter defaultLauncherHelper;
    LauncherAppState deviceProfileHolder1;
    public com.miui.home.launcher.guide.NotificationGuide guideHelper;
    WorkspaceTransitionController appsTransitionHelper2;
    View overlayView;
    ResumeRunnableQueue appWidgetHost;
    private TransitionEffectThumbnailView transitionEffectThumbnail;
    private EditModeTopMenu editModeTopMenu;
    private AppWidgetManager appWidgetManager;
    int pendingState;
    private Animation animHide;
    private Animation animShow;
    private Animation animSlideIn;
    private Animation animSlideOut;
    private Animation fadeAnimation;
    private ValueAnimator folderOpenAnimator;
    private ValueAnimator alphaAnimator;
    private ValueAnimator defaultPreviewAnimator;
    private BroadcastReceiver launcherReceiver;
    private ErrorBar errorBar;
    EditingEntryThumbnailView editingEntryThumbnail;
    public DragLayer dragLayer;
    LinearLayout bottomBar;
    LinearLayout hotSeatsContainer;
    private CompatHelper compatHelper;
    Background background;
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
    public IconLayoutHelper sceneHelper;
    ViewGroup contentParent;
    FolderHelper dbHelper;
    public IconLoader dragHelper;
    public DeviceProfile deviceProfileHolder2;
    public ProfileLayout deviceProfile;
    public boolean isInitialized = false;
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    boolean flagR = false;
    private View defaultPositionView = null;
    private SpannableStringBuilder searchText = null;
    /**
     * Starts true, and onCreate sets it again before anything else runs.
     */
    boolean isPaused = true;
    boolean isPaused2 = false;
    private ThemeUtils editModeListeners = new ThemeUtils();
    private ArrayList<CallbackHolder> groupStateObservers = new ArrayList<>();
    ConflictsListener conflictsListeners = new ConflictsListener();
    private CallbackHolder defaultShortcut = new DefaultCallbackHolder();
    private boolean flagBE = false;
    LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * Replaced in onCreate by the desired home package.
     */
    private String packageName = MainApplication.getInstance().getPackageName();
    State state = State.WORKSPACE;
    /**
     * Does nothing when no folder is open.
     */
    Runnable checkAllAppsRunnable = () -> {
        if (isFolderOpen()) {
            closeFolder(true);
        }
    };

    public interface ShortcutIndexProvider {
        int getIconIndex(ShortcutIcon shortcutIcon);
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
        ThreadPoolHelper.awaitIdle(500).a(AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) result -> killProcessIfNeeded(result), error -> logMigrateError(error));
        LauncherUtils3.traceStartup();
        // 1792 is 0x700: LAYOUT_STABLE, LAYOUT_HIDE_NAVIGATION and LAYOUT_FULLSCREEN, so content
        // is laid out behind the status and navigation bars.
        getWindow().getDecorView().setSystemUiVisibility(1792);
        Window window = getWindow();
        if (LauncherUtils3.hasDisplayCutout) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // 1 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, which lets the window extend into
            // the cutout area.
            attributes.layoutInDisplayCutoutMode = 1;
            window.setAttributes(attributes);
        }
        // 256 is FLAG_LAYOUT_IN_SCREEN.
        window.addFlags(256);
        if (Build.VERSION.SDK_INT >= 23) {
            // Integer.MIN_VALUE is 0x80000000, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
            window.addFlags(Integer.MIN_VALUE);
        }
        if (LauncherUtils3.isMiui()) {
            // 67108864 is 0x04000000, FLAG_TRANSLUCENT_STATUS.
            window.addFlags(67108864);
            MiuiWindowManagerUtils.setExtraFlag(window, 1, 1);
        } else {
            // Colour 0 is fully transparent ARGB.
            window.setStatusBarColor(0);
        }
        // 1 is PixelFormat.RGBA_8888, which gives the window an alpha channel.
        window.setFormat(1);
        this.deviceProfileHolder1 = LauncherAppState.getInstance(this);
        LauncherUtils3.traceStartup();
        ThreadPoolHelper.configure();
        isIconShadowEnabled = getResources().getBoolean(R.bool.config_enable_icon_shadow);
        this.popupManager = new PopupManager(this);
        LauncherAppState launcherAppState = this.deviceProfileHolder1;
        launcherAppState.launcher = this;
        ComponentRecordStore.getInstance(launcherAppState.context).register(this);
        DesktopRecommendReceiver.getInstance().launcher = this;
        FolderHelper folderHelper = launcherAppState.receiver;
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
        launcherAppState.callback = new BroadcastDispatcher(launcherAppState.launcher.getApplicationContext());
        BroadcastDispatcher dispatcher = launcherAppState.callback;
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        dispatcher.context.registerReceiver(dispatcher.innerReceiver, connectivityFilter);
        this.deviceProfileHolder1.reloadWorkspace(false);
        this.compatHelper = CompatHelper.getInstance(this);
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
            if (Build.VERSION.SDK_INT >= 21) {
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
        ThreadPoolHelper.awaitIdle(2_000).a(AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) (result -> startListeningIfNeeded(result)), (Consumer<Throwable>) (error -> logWidgetListenerError(error)));
        dbHelper = this.deviceProfileHolder1.receiver;
        LauncherUtils3.traceStartup();
        // Normally the loader starts at once. When an upgrade is pending, the start goes through
        // ThreadPoolHelper.awaitIdle(500) and refreshItemMover instead.
        if (!MainApplication.getInstance().needsUpgrade()) {
            // dbHelper is the same receiver object whose callbacks were pointed at this activity
            // above.
            this.dbHelper.startLoader(true);
        } else {
            ThreadPoolHelper.awaitIdle(500).a(AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) (result -> launcher.refreshItemMover(result)), (Consumer<Throwable>) (error -> this.logLoaderError(error)));
        }
        this.dragHelper = this.deviceProfileHolder1.widgetStore;
        IconLoader loader = this.dragHelper;
        loader.defaultIcon = loader.packageManager.getDefaultActivityIcon();
        // These fields are static, so clearing them drops the cached icons for every IconLoader,
        // not only this one.
        IconLoader.defaultFolderIcon = null;
        IconLoader.defaultBadgeIcon = null;
        this.deviceProfileHolder2 = this.deviceProfileHolder1.iconCache;
        DeviceProfile profile = this.deviceProfileHolder2;
        deviceProfile = getResources().getConfiguration().orientation == 2 ? profile.portraitProfile : profile.landscapeProfile;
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
        this.allAppsTransition = new AllAppsTransitionController(this);
        this.appsTransitionHelper2 = new WorkspaceTransitionController(this, this.allAppsTransition);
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
        this.fadeAnimation.setAnimationListener(new FadeAnimationListener(this));
        this.animSlideOut.setAnimationListener(new SlideOutAnimationListener(this));
        this.folderOpenAnimator = new ValueAnimator();
        this.folderOpenAnimator.addListener(new FolderOpenAnimatorListener(this));
        this.folderOpenAnimator.addUpdateListener(animator -> launcher.updateFolderClingAnimation(animator));
        this.alphaAnimator = new ValueAnimator();
        this.alphaAnimator.setDuration(200);
        this.alphaAnimator.setInterpolator(new AnimateInterpolator());
        this.alphaAnimator.addListener(new AlphaAnimatorListener(this));
        this.alphaAnimator.addUpdateListener(new AlphaUpdateListener(this));
        this.defaultPreviewAnimator = new ValueAnimator();
        this.defaultPreviewAnimator.setDuration(250);
        this.defaultPreviewAnimator.setFloatValues(0.0F, 1.0F);
        this.defaultPreviewAnimator.setInterpolator(new AnimateInterpolator());
        this.defaultPreviewAnimator.addListener(new DefaultPreviewListener(this));
        this.defaultPreviewAnimator.addUpdateListener(new DefaultPreviewUpdateListener(this));
        this.defaultPositionView = this.dragLayer.findViewById(R.id.default_position);
        this.forceTouchLayer = (ForceTouchLayer) findViewById(R.id.force_touch_layer);
        this.minusOneScreen = (MinusOneScreenView) findViewById(R.id.minus_one_layer);
        this.bottomBar = (LinearLayout) findViewById(R.id.menu);
        this.hotSeatsContainer = (LinearLayout) findViewById(R.id.launcher_menu_container);
        this.hotSeatsContainer.setOnClickListener(new MenuClickListener(this));
        // editModeTopMenu can still be null after this branch. That is why its conflicts listener
        // is registered and given a priority only behind null checks.
        if (!LauncherUtils3.isMiui() || LauncherConfig.isEditModeMenuEnabled()) {
            inflateEditModeMenu();
        } else {
            this.removeEditModeMenu();
        }
        if (LauncherConfig.isMinusScreenEnabled()) {
            AssistantStateManager.getInstance().observeAssistState(this).b(io.reactivex.e.a.a()).a(AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) (result -> launcher.onAssistStateChanged(result)), (Consumer<Throwable>) (error -> ignoreError(error)));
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
        if (IconPackHelper.isIconPackEnabled()) {
            registerThemeReceiver();
        }
        // Runs after every theme-aware view has been added above. A listener added after this line
        // is not covered by this call.
        this.editModeListeners.notifyListeners();
        this.searchText = new SpannableStringBuilder();
        // Places the cursor at offset 0 of the empty search buffer.
        Selection.setSelection(this.searchText, 0);
        this.appWidgetHost = new ResumeRunnableQueue();
        // findViewById returns null when the inflated layout has no minus_one_layer, and then this
        // is skipped.
        if (this.minusOneScreen != null) {
            this.minusOneScreen.setCurrentScreen(1);
            this.minusOneScreen.syncScreen(1);
        }
        this.flagBE = true;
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
     * Puts a view back to its resting state. Any running animation is cancelled, and alpha and
     * scale return to 1. Translation is reset only for Marker views; other views keep theirs. Null
     * views are ignored.
     */
    final class ViewResetConsumer extends Launcher.ViewConsumer {
        private ViewResetConsumer() {
            super();
        }

        @Override
        public final void accept(View view) {
            if (view != null) {
                // Cancelled first so a running animation cannot overwrite the values set below.
                view.animate().cancel();
                view.setAlpha(1.0F);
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

    /**
     * The private constructor allows subclassing only from inside Launcher.
     */
    abstract class ViewConsumer implements Consumer<View> {
        private ViewConsumer() {}
    }

    /**
     * Skips null views and views with transient state; every other view goes to the inherited
     * hideView.
     */
    final class TransientSafeAlphaConsumer extends ViewResetter {
        private TransientSafeAlphaConsumer() {
            super();
        }

        @Override
        public final void accept(View target) {
            hideView(target);
        }

        @Override
        public final void hideView(View view) {
            if (view != null && !view.hasTransientState()) {
                super.hideView(view);
            }
        }
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs the observer, so onChange is
     * delivered on that thread. Constructing it on a thread without a Looper throws.
     */
    final class ContentChangeObserver extends ContentObserver {
        public ContentChangeObserver() {
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            Launcher.this.handleContentChange();
        }
    }

    /**
     * -1 in cellX and cellIndex marks a position that has not been set yet.
     */
    final static class ItemPosition {
        public String name;
        public int cellX;
        public int cellIndex;

        private ItemPosition() {
            cellX = -1;
            this.cellIndex = -1;
        }
    }

    /**
     * Holds the launcher weakly, so this callback object does not keep a destroyed activity alive.
     * Once the launcher has been collected, each call does nothing or returns null.
     */
    static final class FsGestureCallback extends IFsGestureCallback.a {
        private final WeakReference<Launcher> launcherRef;

        FsGestureCallback(Launcher launcher) {
            launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final void a(float currentFinger0Pos, float currentFinger1Pos, int animId, int stopAnimId, int finalY, int animType, boolean started) {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                // The work is posted to launcher.handler rather than run on the calling thread.
                launcher.handler.post(new FsGestureRunnable(launcher, currentFinger0Pos, currentFinger1Pos, finalY, animType, started));
            }
        }

        @Override
        public final TransitionAnimationSpec a(String targetPackage, int layoutDirectionHint) {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                return launcher.getTransitionSpec(targetPackage, layoutDirectionHint);
            }
            // Null once the launcher is gone.
            return null;
        }

        @Override
        public final void a() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.handleFsGestureStart();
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

}
