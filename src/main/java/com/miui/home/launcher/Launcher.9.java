package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.arch.lifecycle.LifecycleOwner;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.Toast;

import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.R;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.allapps.PredictiveAppProvider;
import com.miui.home.launcher.callback.LauncherCallbacks;
import com.miui.home.launcher.compat.SystemBarsManagerCompat;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetAutoChangeService;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.notification.NotificationListener;
import com.miui.home.launcher.ExcludedActivity;
import com.miui.home.launcher.transition.TransitionEffects;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.ResumeRunnableQueue;
import com.miui.home.launcher.util.SearchWidgetUtils;
import com.miui.home.launcher.view.TranslatableView;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.launcher.utils.ActivityUtilsCompat;
import io.reactivex.functions.Consumer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class Launcher extends AppCompatActivity implements LifecycleOwner, View.OnClickListener,
        View.OnLongClickListener, DragController.DragStateListener, ItemIcon.IconCallback, ExcludedActivity,
        FolderHelper.PendingLoad, ViewHost, LauncherCallbacks.Listener, ActivityUtilsCompat.AppTransAnimCallback {

    private TransitionEffectThumbnailView transitionEffectThumbnail;
    WorkspaceThumbnailView workspaceThumbnail;
    EditingEntryThumbnailView editingEntryThumbnail;
    MinusOneScreenView minusOneScreen;
    DefaultScreenPreviewView defaultScreenPreview;
    private EditModeTopMenu editModeTopMenu;
    public WidgetThumbnailContainerView widgetThumbnailContainer;
    DropTargetBar dropTargetBar;

    /**
     * The initial value is 7, the state that setLauncherState handles as leaving edit mode.
     */
    int currentPageState = 7;
    public boolean changingState = false;

    private Animation animSlideIn;
    private Animation animSlideOut;
    private Animation animShow;
    private Animation animHide;
    private Animation fadeAnimation;
    public DragLayer dragLayer;
    private ErrorBar errorBar;
    private BroadcastReceiver launcherReceiver;
    public FolderCling folderCling;
    public HotSeats hotSeats;
    boolean isPaused = true;
    private long lastStartTimeMillis;

    public AllAppsContainerView allAppsContainer;
    public AllAppsTransitionController allAppsTransition;
    public IconLoader dragHelper;
    public IconLayoutHelper sceneHelper;
    public DeviceProfile deviceProfileHolder2;

    Background background;
    public Workspace workspace;
    String currentAction;
    String lastIntentAction;
    float assistScaleX;
    float assistScaleY;
    public ArrayList<ItemInfo3> pendingItems = new ArrayList<>();
    boolean isPaused2 = false;
    private boolean waitingForResume = false;
    private HashSet<ItemInfo2> allItems = new HashSet<>();
    private boolean exitingEditMode = false;

    private List<View> pendingViews = new ArrayList<>();
    private ArrayList<Runnable> pendingResumeRunnables = new ArrayList<>();

    private View currentThumbnailView = null;
    View currentView = null;
    public ArrayList<Gadget> gadgets = new ArrayList<>();

    public interface ShortcutIndexProvider {
        int getIconIndex(ShortcutIcon imageView);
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

    static final class ItemPosition {
        public int cellX;
        public int cellIndex;
        public String name;

        private ItemPosition() {
            // -1 marks a position that has not been set.
            cellX = -1;
            cellIndex = -1;
        }
    }

    final class ViewResetConsumer extends ViewConsumer {
        private ViewResetConsumer() {
            super();
        }

        @Override
        public final void accept(View view) {
            if (view != null) {
                // Running animations are cancelled first so that they do not overwrite the reset
                // values below.
                view.animate().cancel();
                view.setAlpha(1.0F);
                // Translation is reset only for TranslatableView. Other views keep their offsets.
                if (view instanceof TranslatableView) {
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

    // Skips views that are still animating or otherwise in a transient state.
    final class TransientAwareHideConsumer extends AlphaHideConsumer {
        private TransientAwareHideConsumer() {
            super();
        }

        @Override
        public final void accept(Object o) {
            hide((View) o);
        }

        @Override
        public final void hide(View view) {
            if (view != null && !view.hasTransientState()) {
                super.hide(view);
            }
        }
    }

    class AlphaHideConsumer implements Consumer {
        private AlphaHideConsumer() {}

        @Override
        public void accept(Object o) {
            hide((View) o);
        }

        public void hide(View view) {
            if (view != null) {
                view.setAlpha(0.0F);
            }
        }
    }

    final class LauncherContentObserver extends ContentObserver {
        public LauncherContentObserver() {
            // new Handler() binds to the looper of the constructing thread, so the observer must
            // be created on a thread that has one, and onChange is delivered there.
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            Launcher.this.onObservedContentChanged();
        }
    }

    static final class PendingRequestRunnable implements Runnable {
        PendingRequest request;
        WeakReference<Launcher> launcherRef;
        int code;

        PendingRequestRunnable(Launcher launcher, int code, PendingRequest request) {
            this.request = request;
            launcherRef = new WeakReference<>(launcher);
            this.code = code;
        }

        @Override
        public final void run() {
            // The weak reference lets the activity be collected while the runnable is pending. If
            // it is gone, the request is dropped.
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                // pendingRequest is set before completion runs, so completePendingRequest sees
                // this request as the current one.
                launcher.pendingRequest = request;
                launcher.completePendingRequest(request.info, code);
            }
        }
    }

    // Back-ease-out curve: overshoots slightly before settling at the end value.
    static final class BackOutInterpolator implements Interpolator {
        static final BackOutInterpolator INSTANCE = new BackOutInterpolator();
        /**
         * The overshoot grows with this value. With 1.70158 the curve peaks at about 1.10, near
         * input 0.58. A value of 0 gives a plain cubic ease-out with no overshoot.
         */
        private float tension = 1.70158F;

        public BackOutInterpolator() {}

        @Override
        public final float getInterpolation(float input) {
            float tension = this.tension;
            float t = input - 1.0F;
            // Worked values, with t = input - 1: input 0 gives 1·(-2.70158 + 1.70158) + 1 = 0,
            // input 1 gives 1, and input 0.5 gives 0.25·0.35079 + 1 ≈ 1.088. The result goes above
            // 1 before returning to it.
            return t * t * ((tension + 1.0F) * t + tension) + 1.0F;
        }
    }

    public final void setLauncherState(int state, Runnable callback) {
        // A request for the current state, or any request while the all-apps transition is
        // running, is dropped rather than queued.
        if (state == currentPageState || allAppsTransition.stateTransition.isRunning()) {
            return;
        }

        if (canEnterState(state)) {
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
                } else if (!errorBar.isShowing() && !dropTargetBar.uninstallDialogProxy.isShowing() && !dropTargetBar.workzone.isShown()) {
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
                setMenuVisible(false);
                workspace.updateEditingState();
                notifyPaused();
                setDefaultPreviewShowing(false);

                workspace.setState(Workspace.State.NORMAL);
                createWorkspaceStateAnimator(State.WORKSPACE);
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
        hotSeats.setVisibility(isInIdleState() ? 4 /*View.INVISIBLE*/ : 0 /*View.VISIBLE*/);
    }

    private void showEditingEntryIfNeeded() {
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
                    AnalyticsEvent.create("Set_Transition_Effect")
                            .put("transition_type", TransitionEffects.getName(screenTransitionType)).commit();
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
        hotSeats.setVisibility(isHotSeatInEditMode ? 4 /*View.INVISIBLE*/ : 0 /*View.VISIBLE*/);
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

    private void updateAllApps(ArrayList<AppInfo> list) {
        if (allAppsContainer != null) {
            allAppsContainer.setApps(list);
            if (DefaultPrefManager.sInstance.isPredictAppSwitchOn()) {
                Launcher launcher = this;
                // Predictions are subscribed only while the switch is on. Errors are logged
                // instead of being thrown to the caller.
                PredictiveAppProvider.getInstance().getPredictionObservable().subscribe((Consumer<Boolean>) arg -> launcher.onPredictAppsChanged(arg), Launcher::logPredictionError);
            }
            NotificationListener.setPopupManager(popupManager);
        }
    }

    private void onPredictAppsChanged(Boolean bool) {
        updatePredictedApps();
    }

    private static void logPredictionError(Throwable throwable) {
        Log.e("Launcher", "update prediction error :" + throwable.getMessage(), throwable);
    }

    private boolean deferUntilBound(Runnable runnable) {
        if (waitingForResume) {
            while (pendingRunnablesA.remove(runnable)) ;
            pendingRunnablesA.add(runnable);
            return true;
        }
        return false;
    }

    static final class FsGestureCallback extends IFsGestureCallback.Stub {
        private final WeakReference<Launcher> launcherRef;

        FsGestureCallback(Launcher launcher) {
            launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final void onFsGestureProgress(float f, float f2, int i, int i2, int i3, int i4, boolean z) {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                launcher.handler.post(new FsGestureProgressRunnable(launcher, f, f2, i3, i4, z));
            }
        }

        @Override
        public final TransitionAnimationSpec getTransitionSpec(String s, int i) {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                return launcher.getTransitionAnimationSpec(s, i);
            }
            // The caller gets null once the launcher has been collected.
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
        public final void onAnimationEnd2() {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                launcher.notifyMiuiAnimationEnd();
            }
        }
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
    public final void bindItems(ArrayList<ItemInfo3> items) {
        if (workspace == null) {
            return;
        }
        for (int i = 0, size = items.size(); i < size; i++) {
            bindItem(items.get(i));
        }
    }

    @Override
    public final void bindItem(ItemInfo3 item) {
        // A -100 item is both queued in pendingItems and placed through placeItem below.
        if (item.container == -100L) {
            pendingItems.add(item);
        }
        if (item instanceof FolderInfo) {
            folderInfoMap.put(item.id, (FolderInfo) item);
        }
        if (item.container == -101L) {
            placeItemInHotseat(item, item.cellX, true, null);
        } else if (item instanceof ItemInfo2 && hasItemById(item.container)) {
            ItemInfo2 info = (ItemInfo2) item;

            // A child whose folder cannot be found is dropped without being placed anywhere.
            FolderInfo folder = findFolderInfo(info);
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
            Intent intent2 = new Intent("com.miui.notes.action.REFRESH_WIDGET");
            sendBroadcast(intent2);
        }
        // The style is applied before setAppWidget attaches the provider info. The tag lets the
        // item be found from its view.
        applyWidgetStyle(this, appWidgetInfo, item.hostView);
        item.hostView.setAppWidget(appWidgetId, appWidgetInfo);
        item.hostView.setTag(item);
        workspace.addInScreen(item.hostView, item.screenId, false);
        workspace.requestLayout();
        pendingItems.add(item);
        Log.d("Launcher", "bound widget id=" + item.appWidgetId + " in " + (SystemClock.uptimeMillis() - startTime) + "ms");
    }

    private AppWidgetHostView createAppWidgetView(int i, AppWidgetProviderInfo info, ItemInfo3 item) {
        AppWidgetHostView view = ResumeRunnableQueue.createView(this.getApplicationContext(), i, info);
        SearchWidgetUtils.bindSearchClick(view, info, item);
        return view;
    }

    @Override
    public final void onWorkspaceReady() {
        // 8 is View.GONE and 4 is View.INVISIBLE. The layer takes part in layout from here on, and
        // onResumeFinished makes it visible.
        if (forceTouchLayer.getVisibility() == 8) {
            forceTouchLayer.setVisibility(4);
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
            for (ItemInfo3 item : pendingItemList) {
                // Deferred items are placed in container -100. The list is cleared afterwards even
                // when it was empty.
                addItemAtCell(item, item.screenId, -100L, item.cellX, item.cellY, null);
            }
        }
        pendingItemList.clear();

        System.currentTimeMillis();
        for (FolderInfo info : folderInfoMap.values()) {
            // Each folder is bound in its own posted runnable rather than inline.
            workspace.post(new BindFolderRunnable(this, info));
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
        if (!dbHelper.skipListening) {
            startListeningIfNeeded(false);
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

        loadingInProgress = false;
        GadgetAutoChangeService.startIfNeeded(this);
        updateStatusBarClock();
        removeEmptyFolders();

        workspace.updateEditingState();

        FolderViewConsumer viewConsumer = new FolderViewConsumer();
        // 0 is View.VISIBLE. The first call that reveals the layer sets the animated views' alpha
        // to 0 before the consumer pass may pick a target view.
        if (forceTouchLayer.getVisibility() != 0) {
            forceTouchLayer.setVisibility(0);
            forEachAnimatedView(new AlphaHideConsumer());
            // The folder view pass runs only when a click time has been recorded and the window
            // has focus.
            if (-1L != lastClickTime && hasWindowFocus) {
                forEachAnimatedView(viewConsumer);
            }
        }
        View view = viewConsumer.targetView;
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

}
