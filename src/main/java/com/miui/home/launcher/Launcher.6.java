package com.miui.home.launcher;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.upsidescene.SceneScreen;
import com.miui.home.launcher.upsidescene.SceneResetClickListener;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.launcher.utils.ActivityUtilsCompat;
import com.miui.launcher.utils.ContentProviderUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import io.reactivex.functions.Consumer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Launcher extends android.support.v7.app.d implements android.arch.lifecycle.f, View.OnClickListener, View.OnLongClickListener, DragController.DragStateListener, ItemIcon.Callback, com.miui.home.launcher.ActivityTracker.ExcludedActivity, FolderHelper.PendingLoad, ThemeUtils.ThemeAware, com.miui.home.launcher.defaultguide.SetDefaultContract.ViewHost, ActivityUtilsCompat.AppTransAnimCallback {
    private static boolean isDualClockShown;
    ForceTouchLayer forceTouchLayer;
    public HideAppsViewPlaceHolder hideAppsPlaceHolder;
    private EditModeTopMenu editModeTopMenu;
    private AppWidgetManager appWidgetManager;
    private boolean isAnimating;
    private Animation animShow;
    private BroadcastReceiver themeReceiver;
    private ErrorBar errorBar;
    public DragLayer dragLayer;
    private DelayedBindRunnable delayedBindTask;
    public Workspace workspace;
    WorkspaceThumbnailView workspaceThumbnail;
    public FolderCling folderCling;
    public HotSeats hotSeats;
    DropTargetBar dropTargetBar;
    public WidgetThumbnailContainerView widgetThumbnailContainer;
    public IconLayoutHelper sceneHelper;
    FolderHelper dbHelper;
    public IconLoader dragHelper;
    public ProfileLayout deviceProfile;
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    boolean isLoading = false;
    boolean isBinding = false;
    private boolean isRestoring = false;
    boolean isPaused = true;
    boolean isPaused2 = false;
    ItemInfo3 currentItem = null;
    private ThemeUtils editModeListeners = new ThemeUtils();
    private HashMap<Long, FolderInfo> folderInfoMap = new HashMap<>();
    com.miui.home.launcher.util.SelectionManager conflictsListeners = new com.miui.home.launcher.util.SelectionManager();
    public boolean isReady = false;
    private AtomicBoolean isFsGestureEnabled = new AtomicBoolean(false);
    private boolean adWallpaperShown = false;
    boolean isUpdatingLockWallpaper = false;
    Runnable checkAllAppsRunnable = new Runnable() {
        @Override
        public final void run() {
            if (Launcher.this.isFolderOpen()) {
                Launcher.this.closeFolder(true);
            }
        }
    };

    final class ViewResetConsumer extends ViewConsumer {
        private ViewResetConsumer() {
            super((byte) 0);
        }

        ViewResetConsumer(byte b) {
            this();
        }

        @Override
        public final void accept(View view) {
            if (view != null) {
                // Cancels any running animation first so it cannot overwrite the values reset
                // below.
                view.animate().cancel();
                view.setAlpha(1.0f);
                // Translation is reset only for Marker views. Other views keep their offset.
                if (view instanceof com.miui.home.launcher.listener.Marker) {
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

        ViewConsumer(byte b) {
            this();
        }
    }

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
            // Views with transient state keep their alpha.
            if (view == null || view.hasTransientState()) {
                return;
            }
            super.hideView(view);
        }
    }

    class AlphaHideConsumer implements Consumer {
        private AlphaHideConsumer() {
        }

        AlphaHideConsumer(byte b) {
            this();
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

    // Back-out easing: overshoots slightly before settling at 1.
    static final class OvershootInterpolator2 implements Interpolator {
        /**
         * The tension 1.70158 gives 0 at f = 0 and 1 at f = 1, with about 1.088 at f = 0.5, so
         * values pass 1 before settling.
         */
        static final OvershootInterpolator2 INSTANCE = new OvershootInterpolator2();
        private float tension = 1.70158f;

        public OvershootInterpolator2() {
        }

        @Override
        public final float getInterpolation(float f) {
            // With f2 = f - 1, this is f2² · ((tension + 1) · f2 + tension) + 1.
            float f2 = f - 1.0f;
            return (f2 * f2 * ((this.tension + 1.0f) * f2 + this.tension)) + 1.0f;
        }
    }

    final class ContentChangeObserver extends ContentObserver {
        public ContentChangeObserver() {
            // The Handler binds to the constructing thread's looper, so this must be built on a
            // thread that has one.
            super(new Handler());
        }

        @Override
        public final void onChange(boolean z) {
            Launcher.this.onContentChanged();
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
            this.pendingIntent = null;
            this.tag = null;
            this.pendingView = null;
        }

        @Override
        public final void run() {
            if (this.pendingIntent != null) {
                // A rejected intent returns before reset, so the pending launch stays queued for a
                // later run.
                if (Launcher.this.checkPendingIntent(this.pendingIntent)) {
                    Launcher.this.backHomeCancelled = true;
                    Launcher.this.startItemActivity(this.pendingIntent, this.tag, this.pendingView);
                } else {
                    return;
                }
            }
            // Also reached with no pending intent, which only clears state.
            reset();
        }
    }

    static final class DelayedBindRunnable implements Runnable {
        PendingAppWidgetItem item;
        /**
         * Weak so a pending bind cannot keep a destroyed launcher alive. Nothing happens if it is
         * gone when run.
         */
        WeakReference<Launcher> launcherRef;
        int screenIndex;

        DelayedBindRunnable(Launcher launcher, int i, PendingAppWidgetItem pendingAppWidgetItem) {
            this.item = pendingAppWidgetItem;
            this.launcherRef = new WeakReference<>(launcher);
            this.screenIndex = i;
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

    static final class FsGestureCallback extends IFsGestureCallback.Stub {
        /**
         * Held weakly so the binder stub does not keep the activity alive after it is destroyed.
         */
        private final WeakReference<Launcher> launcherRef;

        FsGestureCallback(Launcher launcher) {
            this.launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final void onGestureProgress(float f, float f2, int i, int i2, int i3, int i4, boolean z) {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                // Progress is posted to the launcher's handler instead of running on the binder
                // thread. The third and fourth int arguments are not forwarded.
                launcher.handler.post(new FsGestureProgressRunnable(launcher, f, f2, i3, i4, z));
            }
        }

        @Override
        public final TransitionAnimationSpec getTransitionAnimationSpec(String str, int i) {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                return launcher.resolveTransitionSpec(str, i);
            }
            // Null once the launcher has been collected.
            return null;
        }

        @Override
        public final void onGestureStart() {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                launcher.handleGestureStart();
            }
        }

        @Override
        public final void notifyMiuiAnimationEnd() {
            Launcher launcher = this.launcherRef.get();
            if (launcher != null) {
                launcher.notifyMiuiAnimationEnd();
            }
        }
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
        return this.dropTargetBar.state.isShowing();
    }

    public final boolean isLocked() {
        // A hiding drop target bar is counted both here and through isBusy.
        return this.dropTargetBar.state.isShowing() || this.dropTargetBar.state.isHiding() || isFolderOpen() || isBusy();
    }

    private boolean isBusy() {
        // isPaused starts true, so the launcher counts as busy until it is first resumed.
        return this.isRestoring || this.isPaused || this.isAnimating || this.isBinding || this.workspace.isInTransition() || this.dropTargetBar.state.isHiding();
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
    protected final void finishWidgetConfigure(AppWidgetProviderInfo info, int i) {
        if (info.configure != null) {
            // A provider with a configure activity is handled by that activity's result under
            // request code 5.
            this.sceneHelper.startAppWidgetConfigureActivityForResult(this, i, 0, 5, null);
            return;
        }
        String packageName = info.provider.getPackageName();
        String className = info.provider.getClassName();
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("appWidgetId", i);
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
            if (cellSpan.type == gadgetType) {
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
            this.dbHelper.addItemToDatabase(this, cellSpan);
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
                int i = cellSpan.appWidgetId;
                // An id of -1, or one the AppWidgetManager no longer knows, is replaced by a fresh
                // id, and that id is written back into the CellSpan.
                if (i == -1 || this.appWidgetManager.getAppWidgetInfo(i) == null) {
                    i = this.sceneHelper.allocateAppWidgetId();
                    cellSpan.appWidgetId = i;
                }
                // A bind rejected with IllegalArgumentException is ignored, and the gadget is
                // still returned.
                com.miui.home.launcher.util.system.AppWidgetBinder.bindWidget(this, i, cellSpan.getUser(), componentName);
            } catch (IllegalArgumentException e) {
            }
        }
        return gadget;
    }

    public final boolean hasGadgetOfType(int gadgetType) {
        for (Gadget gadget : this.gadgets) {
            // Assumes every gadget's tag is a CellSpan. Any other tag throws ClassCastException.
            if (((com.miui.home.launcher.gadget.CellSpan) gadget.getTag()).type == gadgetType) {
                return true;
            }
        }
        return false;
    }

    final void handlePendingItemResult(DragObject dragObject, Intent intent) {
        ItemInfo3 dragInfo;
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
        boolean z;
        ViewGroup viewGroup = (ViewGroup) folderIcon.getParent();
        FolderInfo folderInfo = (FolderInfo) folderIcon.getTag();
        // A detached icon or one without FolderInfo is not removed. It is only logged, with a
        // Throwable to capture the calling stack.
        if (viewGroup == null || folderInfo == null) {
            z = false;
        } else {
            viewGroup.removeView(folderIcon);
            FolderHelper.deleteFolderFromDatabase(this, folderInfo);
            removeFolderInfo(folderInfo);
            fillEmptyCell((ItemInfo3) folderInfo);
            folderInfo.commercialStrategy.release();
            z = true;
        }
        if (!z) {
            Log.d("Launcher", "removeFolder failed, parent:" + viewGroup + ",info:" + folderInfo, new Throwable());
        }
    }

    final void removeFolderInfo(FolderInfo folderInfo) {
        // Callers must drop the folder here as well as from the view tree, or the map keeps it
        // alive.
        this.folderInfoMap.remove(Long.valueOf(folderInfo.id));
        folderInfo.clearRecommendKey();
    }

    private CellLayout.CellInfo findEmptyCell(int i, int i2) {
        // Looks for a 1x1 cell and shows the out-of-space message on failure.
        return findCellForSize(i, i2, 1, 1, true);
    }

    final CellLayout.CellInfo findCellForSize(int i, int i2, int i3, int i4, boolean z) {
        return findCellInCurrentLayout(i, i2, i3, i4, z);
    }

    /**
     * Searches only the screen being shown. The first two arguments are passed to findVacantCell
     * unchanged, and the last one decides whether an out-of-space message is shown.
     */
    private CellLayout.CellInfo findCellInCurrentLayout(int i, int i2, int i3, int i4, boolean z) {
        CellLayout currentCellLayout = this.workspace.getCurrentCellLayout();
        if (currentCellLayout == null) {
            return null;
        }
        int[] vacantCell = currentCellLayout.findVacantCell(i, i2, i3, i4);
        if (vacantCell == null) {
            if (z) {
                showErrorBarMessage(R.string.out_of_space);
            }
            return null;
        }
        CellLayout.CellInfo cellInfo = new CellLayout.CellInfo();
        cellInfo.cellX = vacantCell[0];
        cellInfo.cellY = vacantCell[1];
        cellInfo.spanX = i3;
        cellInfo.spanY = i4;
        cellInfo.container = -100;
        // The cell is always placed on the current screen, not the one the caller may be thinking
        // of.
        cellInfo.screenId = this.workspace.getCurrentScreenId();
        return cellInfo;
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
                            IconLoader iconLoader = Launcher.this.dragHelper;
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

    public final void showHideAppsVerify(boolean z) {
        setLauncherState(7, null);
        if (z) {
            backToWorkspace();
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
            this.editModeTopMenu.getLayoutParams().height += com.miui.home.launcher.util.LauncherUtils3.isNotchDevice() ? com.miui.home.launcher.util.LauncherUtils3.getNotchHeight(this) : getResources().getDimensionPixelSize(R.dimen.dp36);
            this.editModeListeners.register((ThemeUtils.ThemeAware) this.editModeTopMenu);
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
        // A mismatch between the dual clock setting and the stored flag resets the flag to false,
        // records the change time and returns whatever the stale-file removal reports. Otherwise
        // nothing is touched and FALSE is returned.
        if (com.miui.home.launcher.gadget.DualClockHelper.isDualClockEnable() != this.isFsGestureEnabled.get()) {
            this.isFsGestureEnabled.set(false);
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
        boolean z = true;
        // Views are fully reset on FOD devices or when LauncherUtils3 asks for it.
        if (!SystemUtil.isFodDevice() && !com.miui.home.launcher.util.LauncherUtils3.shouldResetViews(this)) {
            z = false;
        }
        if (z) {
            consumer = new ViewResetConsumer((byte) 0);
        } else {
            consumer = new PlainViewConsumer((byte) 0);
        }
        this.finishAnimatedCellLayout(consumer);
    }

    private static void handleError(Throwable th) {
        th.getMessage();
    }

    private String getLockWallpaperUri(String str, String str2) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("request_json", str2);
            Bundle resultFromProvider = ContentProviderUtils.getResultFromProvider(this, str, "getNextLockWallpaperUri", null, bundle);
            // Null when the provider gives no bundle or throws anything.
            return resultFromProvider == null ? null : resultFromProvider.getString("result_json");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String fetchLockWallpaperUri(final String str, final String str2) {
        AsyncTask<Void, Void, String> execute = new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] objArr) {
                return Launcher.this.getLockWallpaperUri(str, str2);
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

    private Boolean updateLockWallpaper(boolean z) {
        String provider = ThemeUtils.getLockWallpaperProvider(this);
        if (TextUtils.isEmpty(provider) || "com.miui.home.none_provider".equals(provider)) {
            return Boolean.FALSE;
        }
        if (!z && ThemeUtils.DEFAULT_LOCK_WALLPAPER_PROVIDER.equals(provider)) {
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
        if (!fetchNextLockWallpaper("com.xiaomi.ad.LockScreenAdProvider", z, provider, false)) {
            Boolean valueOf = Boolean.valueOf(fetchNextLockWallpaper(provider, z, provider, this.adWallpaperShown));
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
        this.isUpdatingLockWallpaper = false;
        if (!bool.booleanValue()) {
            Intent intent = new Intent("com.miui.keyguard.setwallpaper");
            intent.putExtra("set_lock_wallpaper_result", bool);
            sendBroadcast(intent);
            return;
        }
        com.miui.home.launcher.util.LockWallpaperUtils.onWallpaperUpdated(this, "");
    }
}
