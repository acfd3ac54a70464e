package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.R;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.animate.LauncherAnimations;
import com.miui.home.launcher.commercial.CommercialReporter;
import com.miui.home.launcher.commercial.recommend.SmallIconsRecommendScreen;
import com.miui.home.launcher.config.FeatureFlags;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.dragndrop.DragOptions;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.listener.Marker;
import com.miui.home.launcher.pageindicators.PageIndicator;
import com.miui.home.launcher.popup.PopupContainerWithArrow;
import com.miui.home.launcher.upsidescene.SceneScreen;
import com.miui.home.launcher.util.CallbackHolder;
import com.miui.home.launcher.util.DefaultCallbackHolder;
import com.miui.home.launcher.util.EaseInOutCubicInterpolator;
import com.miui.home.launcher.util.Utilities;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.launcher.utils.ActivityUtilsCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Selection state lives in bindingMap, a LinkedHashMap, so keys and values come back in insertion
 * order. getSelectedItems and getSelectedHolders therefore return parallel arrays: index i of one
 * pairs with index i of the other.
 */
public final class Launcher extends android.support.v7.app.d implements android.arch.lifecycle.f,
        View.OnClickListener, View.OnLongClickListener, DragController.DragStateListener,
        ItemIcon.Callback, ActivityTracker.ExcludedActivity, FolderHelper.PendingLoad,
        ThemeUtils.ThemeAware, com.miui.home.launcher.defaultguide.SetDefaultContract.ViewHost,
        ActivityUtilsCompat.AppTransAnimCallback {
    private Animation fadeAnimation;
    private ValueAnimator folderOpenAnimator;
    private LazyHolder<SceneScreen> sceneScreenHolder;
    private static boolean isDualClockShown;
    public AllAppsContainerView allAppsContainer;
    private ValueAnimator alphaAnimator;
    public Workspace workspace;
    FrameLayout containerFrame;
    private BroadcastReceiver launcherReceiver;
    public DragController dragController;
    LinearLayout bottomBar;
    public WidgetThumbnailContainerView widgetThumbnailContainer;
    public FolderCling folderCling;
    WorkspaceThumbnailView workspaceThumbnail;
    DropTargetBar dropTargetBar;
    DefaultScreenPreviewView defaultScreenPreview;
    public ProfileLayout deviceProfile;
    ScreenContent screenContent;
    ViewGroup contentParent;
    public DragLayer dragLayer;
    Background background;
    public IconLayoutHelper sceneHelper;
    boolean backHomePending;
    private View allAppsButton;

    public boolean isInitialized = false;

    public ArrayList<Gadget> gadgets = new ArrayList<>();

    boolean sceneScreenExiting = false;
    private boolean ignoreLongClick = false;
    boolean paused = false;
    private CallbackHolder defaultShortcut = new DefaultCallbackHolder();
    private boolean folderTransitionPending = false;
    State state = State.WORKSPACE;
    boolean backHomeCancelled = false;
    HashMap<ItemInfo2, CellContainer> bindingMap = new LinkedHashMap<>();

    /**
     * Posted to the workspace queue, so the folder opens after the current event has been handled
     * rather than inside it.
     */
    public void postOpenFolder(final FolderInfo info) {
        workspace.post(() -> openFolder(info));
    }

    private class AlphaHideConsumer implements io.reactivex.b.e {

        @Override
        public void accept(Object o) {
            hideView((View) o);
        }

        public void hideView(View view) {
            if (view != null) {
                view.setAlpha(0f);
            }
        }
    }

    private final class TransientSafeAlphaConsumer extends AlphaHideConsumer {
        @Override
        public void accept(Object o) {
            hideView((View) o);
        }

        @Override
        public void hideView(View view) {
            // Skip views that still have a transient state.
            if (view != null && !view.hasTransientState()) {
                super.hideView(view);
            }
        }
    }

    private abstract class ViewConsumer implements io.reactivex.b.e<View> {
    }

    private final class ViewResetConsumer extends ViewConsumer {

        @Override
        public void accept(View view) {
            if (view != null) {
                // A running property animation is cancelled first, so it cannot overwrite the
                // restored alpha and scale. Translation is reset only for Marker views.
                view.animate().cancel();
                view.setAlpha(1.0f);
                if (view instanceof Marker) {
                    view.setTranslationY(0f);
                    view.setTranslationX(0f);
                }
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                view.invalidate();
            }
        }
    }

    private static final class ItemPosition {
        public int cellX = -1;
        public int cellIndex = -1;
        public String name;
    }

    static final class OvershootInterpolator2 implements Interpolator {
        static final OvershootInterpolator2 INSTANCE = new OvershootInterpolator2();
        /**
         * Worked values: t=0 gives t2=-1 and 1*(-2.70158+1.70158)+1 = 0. t=0.5 gives about 1.088.
         * The curve peaks near 1.1 at t≈0.58 and settles at exactly 1 for t=1, so it overshoots
         * and comes back.
         */
        private float tension = 1.70158f;

        public OvershootInterpolator2() {
        }

        @Override
        public float getInterpolation(float t) {
            float t2 = t - 1;
            return t2 * t2 * ((tension + 1) * t2 + tension) + 1;
        }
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
            cellLayout.getOnLongClickAgent().cancel();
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
                recommendScreen.setContentAdapter(recommendScreen.recommendManager.getAdapter());
            }
        }
        fold.getFolder().getInfo().refresh();
        fold.opened = true;
        fold.prepareOpen(fold.launcher.isInIdleState());
        fold.getFolderInfo().recommendManager.visible = false;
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
        Utilities.announce(() -> getFolderAnnouncement(folderInfo));

        // The shared animator may still be running a close. It is cancelled before duration,
        // values and interpolator are reset, so the old run cannot finish over the new one.
        folderOpenAnimator.cancel();
        if (!isInIdleState() && !hasSceneScreen()) {
            folderOpenAnimator.setDuration(Folder.OPEN_ANIM_DURATION);
        } else {
            folderOpenAnimator.setDuration(Folder.OPEN_ANIM_DURATION_IDLE);
        }

        folderOpenAnimator.setFloatValues(0F, 1F);
        folderOpenAnimator.setInterpolator(new LauncherAnimations.AnimateInterpolator());
        folderOpenAnimator.start();

        // onOpened and the open report run only while currentPageState is 7.
        if (!isInNormalState()) {
            folderInfo.onOpened();
            FolderHelper.reportItemOpened((Context) this, (BaseItemInfo) folderInfo);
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
        ItemInfo2[] itemInfo2s = new ItemInfo2[bindingMap.size()];
        int i = 0;
        for (Map.Entry<ItemInfo2, CellContainer> entry : bindingMap.entrySet()) {
            itemInfo2s[i] = entry.getKey();
            i++;
        }
        for (int i2 = 0; i2 < itemInfo2s.length; i2++) {
            itemInfo2s[i2].setSelected(false);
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
                Utilities.showScreenCellsLockedToast(this);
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
                if (view.getTag() instanceof ItemInfo2) {
                    ((ItemInfo2) view.getTag()).onDragStarted();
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
        return view != null && view.getTag() instanceof ItemInfo2
                && ((ItemInfo2) view.getTag()).isInFolder();
    }

    public final ItemInfo2[] getSelectedItems() {
        ItemInfo2[] itemInfo2s = new ItemInfo2[bindingMap.size()];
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
                                     ItemInfo2[] selectedItems, CellContainer[] selectedHolders) {
        float initialScale = -1.0f;
        int[] contentPos = new int[2];
        for (int i = 0; i < selectedItems.length; i++) {
            if (selectedHolders[i] instanceof Workspace) {
                initialScale = dragLayer.getDescendantCoordRelativeToSelf(selectedItems[i].getIconView(), contentPos, true);
                break;
            }
        }
        boolean draggingFromFolder = false;
        // startDragAt and finishDrag bracket the whole drag when the double-clicked item belongs
        // to the open folder.
        if (isFolderOpen() && dblClickedView != null && dblClickedView.getTag() instanceof ItemInfo2) {
            draggingFromFolder = true;
            int dragViewPosInFolder = ((ItemInfo2) dblClickedView.getTag()).rank;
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
        ItemInfo2[] selectedItems = getSelectedItems();
        CellContainer[] selectedHolders = getSelectedHolders();
        performDragSelected(dblClickedView, addToPreWorkspace, dropTarget, selectedItems, selectedHolders);
    }

    private void updateSelectedAfterDrop(final ItemInfo2[] selectedItems, CellContainer[] selectedHolders) {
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
                        folderInfo.folderIcon.refreshPreview();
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
                        updateWallpaperOffsetImmediately();
                        sceneScreen.setScreenState(4);
                        finishShowSceneScreen();
                    }
                });
                animator.start();
                hideOverlay();
            }

        });
    }


    final void hideOverlay() {
        ViewGroup viewGroup = screenContent;
        boolean flag = false;
        // contentParent is slid away only when it sits at translationY 0; otherwise screenContent
        // moves. Only in the contentParent case is it detached and screenContent restored at the
        // end. With a content height of 2000, the view ends at translationY 2000.
        if (contentParent != null && contentParent.getTranslationY() == 0f) {
            viewGroup = contentParent;
        }
        if (viewGroup == contentParent) {
            flag = true;
        }
        Animator animator = ObjectAnimator.ofFloat(viewGroup, "translationY", screenContent.getHeight());
        final boolean flag2 = flag;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (flag2) {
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
                updateWallpaperOffsetImmediately();
                disableSceneScreen(sceneScreenV);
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
     * From state 9, any target except 7 is allowed. From any other state, entry waits for an idle
     * workspace.
     */
    private boolean canEnterState(int targetState) {
        if (currentPageState == 9) {
            return targetState != 7;
        }
        return workspace.isIdle();
    }

    private void setEditingFinishCallback(Runnable callback) {
        workspace.setEditingStateChangeFinishRunnable(callback);
    }

    public final void setState(int targetState) {
        setLauncherState(targetState, null);
    }

    final class ContentChangeObserver extends ContentObserver {
        public ContentChangeObserver() {
            // Handler() binds to the looper of the constructing thread, so the observer must be
            // created on a thread with a Looper, and onChange runs there.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            updateWorkspaceScreenOrderFromDb();
        }
    }

    public interface ShortcutIndexProvider {
        int getIconIndex(ShortcutIcon shortcutIcon);
    }

    /**
     * Binder stub held by another process. The weak reference keeps it from holding the activity
     * alive, and every callback is a no-op once the launcher is gone.
     */
    static final class FsGestureCallback extends IFsGestureCallback.Stub {
        private final WeakReference<Launcher> launcherRef;

        FsGestureCallback(Launcher launcher) {
            this.launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public void onFsGestureProgress(float progress, float totalDisplacement, int startX, int startY,
                                        int endX, int endY, boolean qsTileExist) {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                // Progress updates arrive on a binder thread and are posted to the launcher
                // handler. startX and startY are not passed on.
                launcher.handler.post(() -> launcher.updateFsGestureProgress(progress, totalDisplacement,
                        endX, endY, qsTileExist));
            }
        }

        @Override
        public TransitionAnimationSpec getTransitionSpec(String source, int appearedTaskId) {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                return launcher.getTransitionSpec(source, appearedTaskId);
            }
            // With no launcher left, no transition spec is supplied.
            return null;
        }

        @Override
        public void onGestureStart() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.onFsGestureAnimationStart();
            }
        }

        @Override
        public void onAnimationEnd2() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.notifyMiuiAnimationEnd();
            }
        }
    }

    static final class DelayedBindRunnable implements Runnable {
        PendingAppWidgetItem item;
        WeakReference<Launcher> launcherRef;
        int screenIndex;

        DelayedBindRunnable(Launcher launcher, int screenIndex,
                            PendingAppWidgetItem item) {
            this.item = item;
            this.launcherRef = new WeakReference<>(launcher);
            this.screenIndex = screenIndex;
        }

        @Override
        public void run() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                // currentItem is assigned first, so it is in place when bindAppWidget runs.
                launcher.currentItem = item;
                launcher.bindAppWidget(item.providerInfo, screenIndex);
            }
        }
    }

    final class PendingLaunchRunnable implements Runnable {
        public PendingLaunchRunnable() {
            reset();
        }

        Intent pendingIntent;
        Object tag;
        View pendingView;

        public void reset() {
            pendingIntent = null;
            tag = null;
            pendingView = null;
        }

        @Override
        public void run() {
            if (pendingIntent != null) {
                // When canPendingLaunchStart refuses, the method returns before reset, so the
                // pending launch is kept for a later run.
                if (!canPendingLaunchStart(pendingIntent)) {
                    return;
                }
                backHomeCancelled = true;
                startItemActivity(pendingIntent, tag, pendingView);
            }
            // Every other path clears the fields, including a run with no pending intent.
            reset();
        }
    }
}
