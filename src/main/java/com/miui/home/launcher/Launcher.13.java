package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.IFsGestureService;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.concurrent.AsyncThreadHelper;
import com.mi.android.pocolauncher.assistant.ui.PocoAssistHolderView;
import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.allapps.PredictiveAppProvider;
import com.miui.home.launcher.badge.BadgeInfo;
import com.miui.home.launcher.compat.FingerprintCompat;
import com.miui.home.launcher.config.FeatureFlags;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.defaultguide.DefaultLauncherPresenter;
import com.miui.home.launcher.defaultguide.SetDefaultContract;
import com.miui.home.launcher.dialog.CustomDialog;
import com.miui.home.launcher.dialog.FingerprintDialogHolder;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.listener.Marker;
import com.miui.home.launcher.popup.PopupContainerWithArrow;
import com.miui.home.launcher.popup.PopupDataProvider;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.LauncherUtils;
import com.miui.home.launcher.util.PackageUserKey;
import com.miui.home.launcher.util.SearchWidgetUtils;
import com.miui.home.launcher.util.system.SecurityIntents;
import com.miui.launcher.utils.ActivityUtilsCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import io.reactivex.functions.Consumer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Launcher extends android.support.v7.app.d implements android.arch.lifecycle.f,
                                                                  View.OnClickListener,
                                                                  View.OnLongClickListener,
                                                                  DragController.DragStateListener,
                                                                  ItemIcon.IconCallback,
                                                                  ActivityTracker
                                                                   .ExcludedActivity,
                                                                  FolderHelper.PendingLoad,
                                                                  ThemeUtils.ThemeAware,
                                                                  SetDefaultContract.ViewHost,
                                                                  ActivityUtilsCompat.AppTransAnimCallback {

    public PopupDataProvider popupDataProvider;
    public AllAppsTransitionController allAppsTransition;
    public AllAppsContainerView allAppsContainer;
    public HideAppsViewPlaceHolder hideAppsPlaceHolder;
    public DefaultLauncherPresenter defaultLauncherPresenter;
    LauncherAppState deviceProfileHolder;
    WorkspaceTransitionController appsTransitionHelper;
    private FrameLayout assistContainer;
    private Animation fadeAnimation;
    private Animation animSlideIn;
    float assistScaleX;
    private ValueAnimator alphaAnimator;
    private ValueAnimator defaultPreviewAnimator;
    private BroadcastReceiver launcherReceiver;
    private BroadcastReceiver themeReceiver;
    EditingEntryThumbnailView editingEntryThumbnail;
    private View pageIndicator;
    LinearLayout bottomBar;
    LinearLayout hotSeatsContainer;
    private Runnable insetsRunnable;
    private View allAppsButton;
    private int defaultScreenIndexBeforePreview;
    int cellCountX;
    int cellCountY;
    private IFsGestureService fsGestureService;
    public DragController dragController;
    public Workspace workspace;
    WorkspaceThumbnailView workspaceThumbnail;
    DefaultScreenPreviewView defaultScreenPreview;
    ScreenContent screenContent;
    public FolderCling folderCling;
    public ProfileLayout deviceProfile;
    boolean editMenuShowing = false;
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    boolean isPaused = true;
    boolean isPaused2 = false;
    int currentPageState = 7;
    private HashMap<Long, FolderInfo> folderInfoMap = new HashMap<>();
    State state = State.WORKSPACE;
    private State pendingState = State.NONE;
    PendingLaunchRunnable pendingLaunch = new PendingLaunchRunnable();
    HashMap<ShortcutInfo, CellContainer> bindingMap = new LinkedHashMap<>();
    private AtomicBoolean fsGestureServiceBound = new AtomicBoolean(false);
    private IFsGestureCallback fsGestureCallback = new FsGestureCallback(this);

    /**
     * Binder stub handed to the gesture service. It holds the launcher only through a
     * WeakReference, so a stub still registered with the remote service does not keep a destroyed
     * activity reachable; every callback drops silently once the launcher is collected.
     */
    static final class FsGestureCallback extends IFsGestureCallback.Stub {

        private final WeakReference<Launcher> launcherRef;

        FsGestureCallback(Launcher launcher) {
            this.launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final void onFsGestureProgress(float alpha, float scale, int appCornerRadius, int screenCornerRadius, int notchTop, int notchBottom, boolean isAppClosing) {
            // Incoming binder calls do not arrive on the main thread, so the view work is posted
            // to the launcher's handler rather than run here.
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                launcher.handler.post(() -> launcher.applyFsGestureProgress(alpha, scale, notchTop, notchBottom, isAppClosing));
            }
        }

        @Override
        public final TransitionAnimationSpec getTransitionSpec(String pkgName, int appType) {
            // Answered synchronously on the calling thread because the caller needs a return
            // value; yields null once the launcher is gone.
            Launcher launcher = this.launcherRef.get();
            return launcher != null ? launcher.getTransitionSpecImpl(pkgName, appType) : null;
        }

        @Override
        public final void onGestureStart() {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                launcher.onFsGestureStart();
            }
        }

        @Override
        public final void onAnimationEnd2() {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                launcher.notifyMiuiAnimationEnd();
            }
        }
    }

    /**
     * Undoes leftover animation state: cancels any running animator, then restores alpha and scale
     * to 1. Translation is reset only for views that implement Marker; other views keep their
     * offsets.
     */
    final class ViewResetConsumer extends ViewConsumer {

        private ViewResetConsumer() {
            super((byte) 0);
        }

        ViewResetConsumer(byte b) {
            this();
        }

        @Override
        public final void accept(Object obj) {
            View view = (View) obj;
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

    /**
     * Like AlphaHideConsumer, but views with transient state are left untouched, so a view the
     * framework is still animating or tracking keeps its alpha.
     */
    final class TransientSafeAlphaConsumer extends AlphaHideConsumer {

        private TransientSafeAlphaConsumer() {
            super((byte) 0);
        }

        TransientSafeAlphaConsumer(byte b) {
            this();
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

        AlphaHideConsumer(byte b) {
            this();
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
     * Every content change, including self-changes, calls onReady(); the observer's Handler is
     * bound to the thread that constructs it.
     */
    final class ContentChangeObserver extends ContentObserver {

        public ContentChangeObserver() {
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            Launcher.this.onReady();
        }
    }

    /**
     * Holds one deferred item launch. The fields are cleared after a run with a null intent or a
     * successful start.
     */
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
                // When the intent is rejected this returns before reset(), so the pending fields
                // stay set.
                if (!Launcher.this.acceptInvalidComponent(pendingIntent)) {
                    return;
                }
                // Set before starting the activity, so the flag is already raised when
                // startItemActivity runs.
                Launcher.this.backHomeCancelled = true;
                Launcher.this.startItemActivity(pendingIntent, tag, pendingView);
            }
            reset();
        }
    }

    static final class ItemPosition {

        public String name;
        public int cellX;
        public int cellIndex;

        private ItemPosition() {
            // -1 marks a position that has not been assigned yet.
            cellX = -1;
            cellIndex = -1;
        }

        ItemPosition(byte b) {
            this();
        }
    }

    public interface ShortcutIndexProvider {
        int getIconIndex(ShortcutIcon shortcutIcon);
    }

    /**
     * Overshoot curve with tension 1.70158. With t = input - 1 it returns t*t*((T+1)*t + T) + 1,
     * giving 0 at input 0 and 1 at input 1, with a peak above 1 in between. At input 0.5: t =
     * -0.5, 0.25 * (2.70158 * -0.5 + 1.70158) + 1 ≈ 1.088.
     */
    static final class OvershootInterpolator implements Interpolator {

        static final OvershootInterpolator INSTANCE = new OvershootInterpolator();
        private float tension = 1.70158f;

        public OvershootInterpolator() {
        }

        @Override
        public final float getInterpolation(float input) {
            input -= 1.0f;
            return input * input * ((tension + 1.0f) * input + tension) + 1.0f;
        }
    }

    public enum State {
        NONE, WORKSPACE, WORKSPACE_SPRING_LOADED, APPS, APPS_SPRING_LOADED, WIDGETS, WIDGETS_SPRING_LOADED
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
            ((LauncherMenu) bottomBar).onShow();
            alphaAnimator.setFloatValues(0.0F, 1.0F);
            alphaAnimator.start();
            return;
        }
        // Hiding only fades out; hotSeatsContainer visibility is not reset here.
        alphaAnimator.setFloatValues(1.0F, 0.0F);
        alphaAnimator.start();
        LauncherConfig.onMenuClosed(this);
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
                        && isWorkspaceReady() && !workspace.isScrolling()) {
                    // With the cells lock switched on, the user gets a toast and the editing state
                    // stays unchanged.
                    if (DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn()) {
                        LauncherUtils.showCellsLockedToast(this);
                        return;
                    }
                    setEditingState(10, null);
                }
                return;
            }
            // Outside idle, page state 7 moves to 9. onDragEnd moves 9 back to 7.
            if (currentPageState == 7) {
                setEditingState(9, null);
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
            setEditingState(7, null);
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
            if (value.contents.size() == 0) {
                list.add(value);
            }
        }
        for (FolderInfo folder : (ArrayList<FolderInfo>) list) {
            // A folder with an icon goes through removeFolderIcon only. A folder without one is
            // dropped from memory and deleted from the database directly.
            if (folder.icon != null) {
                removeFolderIcon(folder.icon);
                continue;
            }
            removeFolderInfo(folder);
            deleteItemFromDatabase((ItemInfo) folder);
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
            LauncherUtils.announceForAccessibility(com.miui.home.R.string.announce_for_open_default_preview);
            return;
        }
        workspace.setVisibility(View.VISIBLE);
        resetDefaultPreview();
        defaultPreviewAnimator.start();
        LauncherUtils.announceForAccessibility(com.miui.home.R.string.announce_for_close_default_preview);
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
            // 32 is AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, which tells accessibility
            // services the screen content changed.
            getWindow().getDecorView().sendAccessibilityEvent(32);
        }
        return changed;
    }

    public final void updatePredictedApps() {
        PredictiveAppProvider predictor = PredictiveAppProvider.getInstance();
        List<ComponentKey> predictedApps = allAppsContainer.getPredictedApps();
        if (predictor.provider.shouldUpdate(predictedApps)) {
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
        AllAppsContainerView.updateIconBadges(set);
        PopupContainerWithArrow arrow = PopupContainerWithArrow.getOpen(this);
        if (arrow != null) {
            arrow.updateNotificationHeader(set);
        }
    }

    public final void setAllAppsButton(View button) {
        this.allAppsButton = button;
    }

    private void applyPivotAlphaScale(View view, float alpha, float scale) {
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
        HideAppsUtils.savePassword((String) null);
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
        io.reactivex.i.a((Callable<Integer>) () -> getFingerprintDialogType())
                .b(io.reactivex.e.a.b())
                .a(io.reactivex.a.b.a.a())
                .a((Consumer<Integer>) type -> showFingerprintDialog(type), e -> onFingerprintDialogError(e));
    }

    private Integer getFingerprintDialogType() {
        // Returns 0 for no dialog, 1 for the verify dialog and 2 for the setup guide. It never
        // returns non-zero when fingerprint hardware is missing or the fingerprint lock is already
        // on.
        boolean hardwareDetected = compatHelper.isHardwareDetected();
        int type = 0;
        if (hardwareDetected && !HideAppsUtils.isFingerprintLockEnabled()) {
            if (LauncherUtils.isKeyguardSecure(this) && compatHelper.hasEnrolledFingerprints()) {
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
                            .setLayout(layoutId)
                            .params);
            fingerprintDialog = new FingerprintDialogHolder(dialog);
            fingerprintDialog.cancelButton.setOnClickListener((view) -> onFingerprintCancel(view));
            fingerprintDialog.dialog.show();
            fingerprintDialog.setOnDismissListener((di -> onFingerprintDialogDismiss(di)));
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
        compatHelper.cancel();
        fingerprintDialog.dialog.dismiss();
    }

    private void onFingerprintDialogDismiss(DialogInterface dialog) {
        HideAppsUtils.setFingerprintLockEnabled(false);
        compatHelper.cancel();
    }

    @SensorsDataInstrumented
    private void onGoToFingerprintSetting(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        Intent intent = SecurityIntents.getFingerprintSettingIntent(this);
        // When the intent asks not to be started directly, the result returns through request code
        // 2000 and no check runnable is queued.
        if (!intent.getBooleanExtra(SecurityIntents.EXTRA_START_DIRECTLY, true)) {
            startActivityForResult(intent, 2000);
            return;
        }
        startActivity(intent);
        // The check runnable is added to pendingResumeRunnables rather than run now.
        addPendingRunnable(fingerprintCheckRunnable);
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
        if (LauncherUtils.isKeyguardSecure(this) && compatHelper.hasEnrolledFingerprints()) {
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
}
