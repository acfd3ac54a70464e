package com.miui.home.launcher;

import android.animation.ValueAnimator;
import android.app.SearchManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.mi.android.globallauncher.commonlib.receiver.BroadcastDispatcher;
import com.mi.android.globallauncher.commonlib.concurrent.AsyncThreadHelper;
import com.mi.android.pocolauncher.assistant.AssistantLifecycle;
import com.mi.android.pocolauncher.assistant.ui.PocoAssistHolderView;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.R;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.commercial.recommend.DesktopRecommendReceiver;
import com.miui.home.launcher.compat.ActivityEntry;
import com.miui.home.launcher.defaultguide.DefaultLauncherPresenter;
import com.miui.home.launcher.defaultguide.SetDefaultContract;
import com.miui.home.launcher.defaultguide.SetDefaultSource;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.notification.NotificationListener;
import com.miui.home.launcher.popup.PopupManager;
import com.miui.home.launcher.transition.TransitionView;
import com.miui.home.launcher.upsidescene.SceneScreen;
import com.miui.home.launcher.util.CallbackHolder;
import com.miui.home.launcher.util.ProcessStateUtils;
import com.miui.home.launcher.util.ResumeRunnableQueue;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.launcher.utils.ActivityUtilsCompat;
import com.miui.launcher.utils.LauncherUtils;
import io.reactivex.functions.Consumer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class Launcher extends AppCompatActivity implements LifecycleOwner,
        View.OnClickListener, View.OnLongClickListener, DragController.DragStateListener,
        ItemIcon.Host, ActivityTracker.ExcludedActivity, FolderHelper.PendingLoad, ThemeUtils.ThemeAware, SetDefaultContract.ViewHost, ActivityUtilsCompat.AppTransAnimCallback {

    private static boolean isDualClockShown;
    private static boolean isChangingConfig;

    public HideAppsViewPlaceHolder hideAppsPlaceHolder;
    ForceTouchLayer forceTouchLayer;
    public PopupManager popupManager;
    public DefaultLauncherPresenter defaultLauncherHelper;

    public AllAppsContainerView allAppsContainer;
    LauncherAppState deviceProfileHolder;
    public boolean isInitialized = false;
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    boolean isRestoring = false;
    private boolean newIntentReceived = false;
    boolean isLocatingApp = false;
    private SpannableStringBuilder searchText = null;
    boolean isPaused = true;
    boolean uninstallDialogDismissed = false;
    ItemInfo currentItem = null;
    private WallpaperInfo lastWallpaperInfo = null;
    private ThemeUtils editModeListeners = new ThemeUtils();
    private ArrayList<CallbackHolder> groupStateObservers = new ArrayList<>();
    private FrameLayout assistContainer;
    private ViewGroup assistHolderView;
    MinusOneScreenView minusOneScreen;
    private long lastHomeKeyTime = 0L;
    ResumeRunnableQueue appWidgetHost;
    private BroadcastReceiver launcherReceiver;
    private Runnable insetsRunnable;
    private boolean isLauncherCreated = false;
    LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public DragLayer dragLayer;
    public Workspace workspace;
    WorkspaceThumbnailView workspaceThumbnail;
    DefaultScreenPreviewView defaultScreenPreview;
    public FolderCling folderCling;
    public HotSeats hotSeats;
    DropTargetBar dropTargetBar;
    public WidgetThumbnailContainerView widgetThumbnailContainer;
    public LauncherAppWidgetHost sceneHelper;
    FolderHelper folderHelper;
    public LauncherCallbacks callbacks;
    public LauncherExtension extension;
    String pendingPackageName;
    String pendingClassName;
    private boolean isPanelOpen;
    private TogglesSelectView togglesSelectView;
    LinearLayout headerContainer;
    LinearLayout footerContainer;

    State state = State.WORKSPACE;
    private State pendingState = State.NONE;
    Runnable emptyRunnable = new Runnable() {
        @Override
        public final void run() {}
    };
    Handler handler = new Handler();

    @Override
    public final void onStop() {
        super.onStop();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        if (!isLauncherCreated) {
            return;
        }
        // Painting is paused while stopped; onStart unpauses it and refreshes any entries in
        // progress.
        ComponentRecordStore store = ComponentRecordStore.forContext(this);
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
        ComponentRecordStore store = ComponentRecordStore.forContext(this);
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
            groupStateObservers.get(i).onStateChanged(dropTargetChecker);
        }
    }

    private void notifyPaused() {
        int size = groupStateObservers.size();
        for (int i = 0; i < size; i++) {
            groupStateObservers.get(i).onReset();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The options menu is offered only after creation and while not locked.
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
            dragLayer.addView(togglesSelectView, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    /**
     * The boolean is only forwarded to the scene screen; the view is removed and the field cleared
     * either way.
     */
    public final void hideTogglesSelect(boolean z) {
        if (togglesSelectView != null) {
            if (hasSceneScreen())
                getSceneScreen().exitTogglesSelect(z);
            dragLayer.removeView(togglesSelectView);
            togglesSelectView = null;
        }
    }

    final View addShortcutFromIntent(Intent intent) {
        int cellX = 0;
        int cellY = 0;
        String str = null;
        // The current item's cell is only a starting hint for the vacant-cell search. Only an
        // ActivityEntry contributes a source package; other items leave it null.
        boolean isActivityEntry = currentItem instanceof ActivityEntry;
        if (isActivityEntry || currentItem instanceof SingleCellItem) {
            cellX = currentItem.cellX;
            cellY = currentItem.cellY;
            if (currentItem instanceof ActivityEntry) {
                str = ((ActivityEntry) currentItem).componentName.getPackageName();
            }
        }
        CellLayout.CellInfo cellInfo = findVacantCell(cellX, cellY);
        // With no free cell the pending add is cleared and nothing is created.
        if (cellInfo == null) {
            clearPendingAddItem();
            return null;
        }
        ShortcutInfo shortcutInfo = folderHelper.createShortcutInfo(intent, cellInfo);
        if (shortcutInfo != null) {
            shortcutInfo.sourcePackage = str;
            // The item is stored before its view is added.
            folderHelper.addToDatabase(this, shortcutInfo);
            View addItemView = addItemView((ItemInfo) shortcutInfo, true);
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

    @Override
    public final boolean isOverlayOpen() {
        return isFolderOpen() || isAllAppsVisible();
    }

    private ErrorBar errorBar;

    final void showErrorBarMessage(int resId) {
        errorBar.showMessage(resId);
    }

    private boolean hasWindowFocus = false;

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
                AnalyticsEvent.create("Set_Default_Result").put("source", SetDefaultSource.getSourceName(source))
                        .put("result", result).send();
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
                AbstractFloatingView.closeOpenViews(this);
                if (isFolderOpen())
                    closeFolder(false);
                if (hasSceneScreen()) hideSceneScreen();
                if (isInEditingMode())
                    switchEditingState(7, null);
                ComponentName component = parseComponentName(locate);
                List<ShortcutInfo> shortcutInfoList = findShortcutsByComponent(component, LauncherUtils.getUserId(android.os.Process.myUserHandle()));
                // Locating only proceeds for exactly one match; zero or several matches fall
                // through to the normal home handling.
                if (shortcutInfoList != null && shortcutInfoList.size() == 1) {
                    ShortcutInfo itemInfo = shortcutInfoList.get(0);
                    if (itemInfo != null) {
                        FolderIcon findFolderIcon = getFolderIconForItem(itemInfo);
                        ItemInfo info2;
                        if (findFolderIcon != null) {
                            info2 = (FolderInfo) findFolderIcon.getTag();
                        } else {
                            info2 = itemInfo;
                        }
                        int workspaceScreenIdx;
                        // For the container value -101 the item's own screenId is not used. The
                        // target is the next screen when the current screen type is 2, and the
                        // current screen otherwise.
                        if (info2.container != -101L) {
                            workspaceScreenIdx = workspace.getScreenIndexById(info2.screenId);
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
                                        folderHelper.openFolder(findFolderIcon);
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
                setBringToFront(true);
            } else {
                pendingState = State.WORKSPACE;
            }
            boolean fromP2 = intent.getBooleanExtra("filter_flag", false);
            // The reset below only runs when the intent arrives within 100 ms of the last pause,
            // or when "filter_flag" is set. While lastPauseTime is still -1 the gap is the whole
            // uptime, so the method returns here unless "filter_flag" is set.
            long thatTimeMillis = SystemClock.uptimeMillis() - lastPauseTime;
            if (thatTimeMillis > 100L && !fromP2)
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
                if (isInEditingMode()) {
                    if (!newIntentReceived || !isLocatingApp)
                        closeFolder(true);
                    // When an uninstall dialog was just dismissed, leaving edit mode waits one
                    // medium animation time so the dialog can finish closing.
                    if (uninstallDialogDismissed) {
                        workspace.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                Launcher.this.switchEditingState(7);
                            }
                        }, getResources().getInteger(android.R.integer.config_mediumAnimTime));
                        return;
                    }
                    switchEditingState(7, null);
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
        destroyAssistHolder();
        if (!isLauncherCreated) {
            return;
        }
        for (FolderInfo value : folderInfoMap.values()) {
            value.loader.cancel();
        }
        unbindAllCallbacks();
        ProcessStateUtils.onLauncherDestroy();
        // When the shared app state belongs to another Launcher instance, the process is killed.
        // The shared teardown below is skipped for this instance.
        if (deviceProfileHolder.launcher != this) {
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
        TextKeyListener.getInstance().release();
        ThemeUtils.release();
        LauncherAppState appState = deviceProfileHolder;
        appState.launcher = null;
        appState.receiver.unregister();
        final ComponentRecordStore forContext = ComponentRecordStore.forContext(appState.context);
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
        ComponentRecordStore.forContext(appState.context).setLauncher(null);
        DesktopRecommendReceiver.getInstance().launcher = null;
        BroadcastDispatcher dispatcher = appState.callback;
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
        this.appWidgetHost.pendingRunnables.clear();
        if (this.fsGestureServiceBound.get()) {
            this.unbindService(this.fsServiceConnection);
        }
        if (isChangingConfig) {
            ProcessStateUtils.onConfigurationChanging();
            if (isDualClockShown || DeviceTraits.isLargeScreen()) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        defaultLauncherHelper.disposables.a();
        FolderCling.clearCache();
        if (folderCling != null) {
            FolderCling cling = folderCling;
            if (cling.folder != null) {
                FolderInfo folderInfo = cling.getFolderInfo();
                if (folderInfo != null) {
                    folderInfo.icon.setOpened(false);
                }
            }
        }
        // Drops every pending post on this handler, including gesture progress posted by
        // FsGestureCallback.
        handler.removeCallbacksAndMessages(null);
    }

    static final class ItemPosition {
        public int cellX = -1;
        public int cellIndex = -1;
        public String name;

        private ItemPosition() {}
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

    public interface ShortcutIndexProvider {
        int getIconIndex(ShortcutIcon shortcutIcon);
    }

    abstract class ViewConsumer implements Consumer<View> {
        private ViewConsumer() {}
    }

    class AlphaHideConsumer implements Consumer<View> {
        private AlphaHideConsumer() {}

        @Override
        public void accept(View view) {
            hideView(view);
        }

        public void hideView(View view) {
            if (view != null) {
                view.setAlpha(0);
            }
        }
    }

    /**
     * Views with transient state are left alone, so an in-progress animation or similar state is
     * not overwritten by the alpha reset.
     */
    final class TransientSafeAlphaConsumer extends AlphaHideConsumer {
        private TransientSafeAlphaConsumer() {}

        @Override
        public void accept(View view) {
            hideView(view);
        }

        @Override
        public void hideView(View view) {
            if (view != null && !view.hasTransientState()) {
                super.hideView(view);
            }
        }
    }

    /**
     * Cancels any running animation before restoring alpha and scale. Translation is only reset
     * for TransitionView instances.
     */
    final class ViewResetConsumer extends ViewConsumer {
        private ViewResetConsumer() {}

        @Override
        public void accept(View view) {
            if (view != null) {
                view.animate().cancel();
                view.setAlpha(1f);
                if (view instanceof TransitionView) {
                    view.setTranslationY(0f);
                    view.setTranslationX(0f);
                }
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.invalidate();
            }
        }
    }

    /**
     * Holds the launcher weakly so a binder stub still referenced remotely does not keep a
     * destroyed activity alive. Each call is a no-op once the launcher is collected.
     */
    static final class FsGestureCallback extends IFsGestureCallback.Stub {
        private final WeakReference<Launcher> launcherRef;

        FsGestureCallback(Launcher launcher) {
            this.launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final void onFsGestureProgress(float progress, float velocity, int gestureType, int width, int height, int rotation, boolean homeOnly) {
            // Remote AIDL calls arrive on a binder thread, so progress is posted to the
            // main-thread handler before touching views.
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        launcher.handleFsGestureProgress(progress, velocity, height, rotation, homeOnly);
                    }
                });
            }
        }

        @Override
        public final TransitionAnimationSpec getTransitionSpec(String str, int i) {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                return Launcher.getTransitionAnimationSpec(launcher, str, i);
            }
            return null;
        }

        @Override
        public final void onGestureStart() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                Launcher.startFsGestureAnimation(launcher);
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

    final class ContentChangeObserver extends ContentObserver {
        public ContentChangeObserver() {
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            Launcher.handleObservedChange(Launcher.this);
        }
    }


    PendingLaunchRunnable pendingLaunch = new PendingLaunchRunnable();

    final class PendingLaunchRunnable implements Runnable {
        View pendingView;
        Intent pendingIntent;
        Object tag;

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
            // When canLaunch refuses, the method returns before reset, so the pending intent, tag
            // and view stay set. Any other run clears them.
            if (pendingIntent != null) {
                if (!Launcher.canLaunch(Launcher.this, pendingIntent)) {
                    return;
                }
                Launcher.this.backHomeCancelled = true;
                Launcher.this.startItemActivity(pendingIntent, tag, pendingView);
            }
            reset();
        }
    }

    private long lastPauseTime = -1L;

    private void onAssistStateChanged(Boolean isNow) {
        initAssistHolder();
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
            lifecycleRegistry.a(AssistHolderController.getInstance());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            assistContainer.addView(assistHolderView, params);
            // Reapplies the last known insets to the new holder.
            if (insetsRunnable != null) {
                insetsRunnable.run();
            }
            BroadcastDispatcher dispatcher = deviceProfileHolder.callback;
            PocoAssistHolderView assistView = (PocoAssistHolderView) assistHolderView;
            dispatcher.receivers.add(assistView);
        } catch (Exception e) {
            Log.e("Launcher", "Exception", e);
        }
    }

    /**
     * Sends ON_DESTROY to the launcher's lifecycle registry, then removes assistant observers and
     * the holder's receiver.
     */
    private void destroyAssistHolder() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        AssistantLifecycle.removeObservers(lifecycleRegistry);
        if (assistHolderView != null) {
            deviceProfileHolder.callback.removeReceiver((PocoAssistHolderView) assistHolderView);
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
            folderCling.setBackgroundColor((int) (getResources().getColor(R.color.folder_cling_bg) * progress));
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

    float assistScaleX;

    float assistScaleY;

    float assistAlpha;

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

    private ShortcutIcon createShortcutIcon(ViewGroup parent, ShortcutInfo info) {
        return ShortcutIcon.create(R.layout.application, this, parent, info);
    }

    private long lastResumeTime = -1L;
}
