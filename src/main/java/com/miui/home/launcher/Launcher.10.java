package com.miui.home.launcher;
import android.appwidget.AppWidgetManager;
import android.arch.lifecycle.LifecycleOwner;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.UserHandle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.mi.android.globallauncher.commonlib.concurrent.AsyncThreadHelper;
import com.miui.home.launcher.commercial.recommend.RecommendManager;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.defaultguide.SetDefaultContract;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.guide.NotificationGuide;
import com.miui.home.launcher.popup.PopupManager;
import com.miui.home.launcher.shortcuts.DeepShortcutManager;
import com.miui.home.launcher.shortcuts.ShortcutEntry;
import com.miui.home.launcher.upsidescene.SceneScreen;
import com.miui.home.launcher.upsidescene.data.FreeStyle;
import com.miui.home.launcher.util.ActivityQueryUtils;
import com.miui.home.launcher.util.CallbackHolder;
import com.miui.home.launcher.util.DefaultCallbackHolder;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.UserManagerCompat;
import com.miui.home.launcher.listener.Marker;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.launcher.utils.ActivityUtilsCompat;
import com.miui.launcher.utils.LauncherUtils;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/** Default launcher application. */
public final class Launcher extends AppCompatActivity
        implements LifecycleOwner, View.OnClickListener, View.OnLongClickListener,
        DragController.DragStateListener, ItemIcon.Callback,
        ActivityTracker.ExcludedActivity,
        FolderHelper.PendingLoad, ThemeUtils.ThemeAware,
        SetDefaultContract.ViewHost,
        ActivityUtilsCompat.AppTransAnimCallback {
    ForceTouchLayer forceTouchLayer;
    public PopupManager popupManager;
    LauncherAppState deviceProfileHolder;
    public NotificationGuide guideHelper;
    View overlayView;
    private AppWidgetManager appWidgetManager;
    private Animation animSlideOut;
    float assistAlpha;
    private BroadcastReceiver themeReceiver;
    LinearLayout bottomBar;
    public Workspace workspace;
    WorkspaceThumbnailView workspaceThumbnail;
    DefaultScreenPreviewView defaultScreenPreview;
    public FolderCling folderCling;
    DropTargetBar dropTargetBar;
    public WidgetThumbnailContainerView widgetThumbnailContainer;
    FolderHelper dbHelper;
    public boolean isInitialized = false;
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    boolean isPaused = true;
    boolean isPaused2 = false;
    public ArrayList<ItemInfo3> pendingItems = new ArrayList<>();
    private HashSet<ItemInfo2> allItems = new HashSet<>();
    public ArrayList<AppInfo> folderInfos = new ArrayList<>();
    private HashMap<Long, FolderInfo> folderInfoMap = new HashMap<>();
    private CallbackHolder defaultShortcut = new DefaultCallbackHolder();
    private ArrayList<Runnable> pendingRunnables = new ArrayList<>();
    State state = State.WORKSPACE;
    Handler handler = new Handler();

    /**
     * Holds the launcher weakly so the binder stub does not keep a destroyed activity alive. Every
     * callback does nothing, or returns null, once the launcher is gone.
     */
    static final class FsGestureCallback extends IFsGestureCallback.Stub {
        private final WeakReference<Launcher> launcherRef;

        FsGestureCallback(Launcher launcher) {
            launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final void onGestureProgress(float progressX, float progressY, int startX, int startY,
                int endX, int endY, boolean animated) {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                // Binder callbacks arrive on a binder thread, so progress is posted to the
                // launcher's main-thread handler before it touches views.
                launcher.handler.post(new Launcher$38(launcher, progressX, progressY, endX, endY, animated));
            }
        }

        @Override
        public final TransitionAnimationSpec getTransitionSpec(String packageName, int userId) {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                return launcher.getTransitionAnimationSpec(packageName, userId);
            }
            return null;
        }

        @Override
        public final void onGestureStart() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.handleFsGesture();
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

    final class ViewResetConsumer extends ViewConsumer {
        private ViewResetConsumer() {
        }

        @Override
        public final void accept(View view) {
            if (view != null) {
                // Cancel first so a running animation cannot overwrite the reset values on its
                // next frame.
                view.animate().cancel();
                view.setAlpha(1.0F);
                // Only Marker views get their translation reset; other views keep any translation
                // they have.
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

    abstract class ViewConsumer implements io.reactivex.b.e<View> {
        private ViewConsumer() {
        }
    }

    final class TransientSafeAlphaConsumer extends AlphaHideConsumer {
        private TransientSafeAlphaConsumer() {
        }

        @Override
        public final void accept(Object source) {
            hideView((View) source);
        }

        @Override
        public final void hideView(View view) {
            // Views with transient state are left visible; only the rest are hidden.
            if (view != null && !view.hasTransientState()) {
                super.hideView(view);
            }
        }
    }

    class AlphaHideConsumer implements io.reactivex.b.e {
        private AlphaHideConsumer() {
        }

        @Override
        public void accept(Object source) {
            hideView((View) source);
        }

        public void hideView(View view) {
            if (view != null) {
                view.setAlpha(0.0F);
            }
        }
    }

    final class ContentChangeObserver extends ContentObserver {
        public ContentChangeObserver() {
            // A Handler built with no arguments uses the looper of the constructing thread, so
            // this observer must be created on a looper thread.
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            onContentChanged();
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
                // An intent that cannot be handled returns before reset, so the pending intent,
                // tag and view stay set.
                if (!canHandleIntent(pendingIntent)) {
                    return;
                }
                backHomeCancelled = true;
                startItemActivity(pendingIntent, tag, pendingView);
            }
            reset();
        }
    }

    static final class DelayedBindRunnable implements Runnable {
        PendingAppWidgetItem item;
        WeakReference<Launcher> launcherRef;
        int screenIndex;

        DelayedBindRunnable(Launcher launcher, int screenIndex, PendingAppWidgetItem item) {
            this.item = item;
            this.launcherRef = new WeakReference<>(launcher);
            this.screenIndex = screenIndex;
        }

        @Override
        public final void run() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                // currentItem is set first so it holds this item when finishWidgetConfigure runs.
                launcher.currentItem = item;
                launcher.finishWidgetConfigure(item.providerInfo, screenIndex);
            }
        }
    }

    static final class ItemPosition {
        public String name;
        /**
         * -1 marks a position that has not been assigned.
         */
        public int cellX = -1;
        public int cellIndex = -1;

        private ItemPosition() {
        }
    }

    public interface ShortcutIndexProvider {
        int getIconIndex(ShortcutIcon icon);
    }

    static final class OvershootInterpolator2 implements Interpolator {
        static final OvershootInterpolator2 INSTANCE = new OvershootInterpolator2();
        private float tension = 1.70158F;

        public OvershootInterpolator2() {
        }

        @Override
        public final float getInterpolation(float input) {
            float tension = this.tension;
            float shifted = input - 1.0F;
            // Overshoots past 1 before settling. With tension 1.70158: input 0 gives 0, input 0.8
            // gives shifted -0.2 and about 1.0465, input 1 gives exactly 1.
            return shifted * shifted * ((tension + 1.0F) * shifted + tension) + 1.0F;
        }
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
            workspace.post(new Launcher$27(this, folderInfo));
        }
        synchronized (allItems) {
            // refresh the labels of the loaded items in the background
            PackageManager pm = getPackageManager();
            Iterator<ItemInfo2> iterator = allItems.iterator();
            while (iterator.hasNext()) {
                final ItemInfo2 item = iterator.next();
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
            io.reactivex.i.a((Callable<Boolean>) this::loadDeepShortcuts)
                    .b(io.reactivex.e.a.a())
                    .c();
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
            scheduleDeferredInit();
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
        if (!dbHelper.isReady()) {
            return;
        }
        boolean isSupported = DeepShortcutManager.getInstance(deviceProfileHolder.context).isSupported();
        if (!isSupported) {
            return;
        }
        HashMap<String, ItemInfo2> existingShortcuts = new HashMap<>();
        // itemType 14 marks deep-shortcut items. They are copied out under the lock so the set is
        // not iterated while another thread changes it.
        synchronized (allItems) {
            ArrayList<ItemInfo2> allItemList = new ArrayList<>(allItems);
            for (int i = allItemList.size() - 1; i >= 0; i--) {
                ItemInfo2 item = allItemList.get(i);
                if (14 == item.itemType) {
                    // Key is the shortcut id followed by the user id, e.g. id "a1" for user 0
                    // gives "a10".
                    existingShortcuts.put(item.getKey() + item.getUserId(), item);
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
                    String key = shortcutEntry.shortcutInfo.getId()
                            + LauncherUtils.getUserId(shortcutEntry.shortcutInfo.getUserHandle());
                    boolean canAdd;
                    if (existingShortcuts.containsKey(key)) {
                        ItemInfo2 item = existingShortcuts.get(key);
                        canAdd = false;
                        // A matched entry leaves the map, so whatever remains afterwards has no
                        // system shortcut behind it.
                        existingShortcuts.remove(key);
                        dbHelper.enqueue(new ShortcutUpdateTask(item, null, shortcutEntry, this, isSupported));
                    } else {
                        canAdd = true;
                    }
                    // Only pinned shortcuts that are not already loaded are added.
                    if (canAdd && shortcutEntry.shortcutInfo.isPinned()) {
                        final Intent intent = LauncherUtils3.createShortcutIntent(shortcutEntry);
                        dbHelper.enqueue(() -> addMissingDeepShortcut(intent, shortcutEntry));
                    }
                }
                // Leftover items of this user are queued for removal.
                for (ItemInfo2 item : existingShortcuts.values()) {
                    if (item.getUserId() == LauncherUtils.getUserId(user)) {
                        dbHelper.enqueue(new ShortcutUpdateTask(null, item, null, this, isSupported));
                    }
                }
            }
        }
        // Items whose user is no longer among the profiles are removed too. Items of a locked but
        // existing user are kept.
        for (ItemInfo2 item : existingShortcuts.values()) {
            if (!profileUsers.contains(item.getUserId())) {
                dbHelper.enqueue(new ShortcutUpdateTask(null, item, null, this, isSupported));
            }
        }
    }

    private void addMissingDeepShortcut(Intent intent, ShortcutEntry shortcutEntry) {
        // Looks the item up again inside the queued task, since the database may have changed
        // since the task was queued.
        ItemInfo2 item = dbHelper.findItemByIntent(intent, 14);
        if (item != null) {
            Log.i("Launcher", "add missing deep shortcut " + item.getTitle() + " " + item.getKey());
            item.targetPackage = shortcutEntry.shortcutInfo.getPackage();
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
                ArrayList<ItemInfo2> allItemList = new ArrayList<>(allItems);
                for (int i = allItemList.size() - 1; i >= 0; i--) {
                    ItemInfo2 item = allItemList.get(i);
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
                        String key = shortcutEntry.shortcutInfo.getId() + " "
                                + LauncherUtils.getUserId(shortcutEntry.shortcutInfo.getUserHandle());
                        writer.println(" " + shortcutEntry.shortcutInfo.getPackage() + " " + key + " "
                                + shortcutEntry.shortcutInfo.isPinned());
                    }
                }
            }
            dbHelper.dumpState("poco", writer);
        } catch (Throwable e) {
            Log.e("Launcher", "dump: error", e);
        }
    }

    private void updateItemLabel(ItemInfo2 itemInfo, ItemInfo2 labelItem, PackageManager pm, Intent newIntent,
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

    private void applyItemLabel(CharSequence newTitle, ItemInfo2 item) {
        if (newTitle != null) {
            item.setTitle(newTitle, this);
            ShortcutIcon icon = item.getIcon();
            if (icon != null) {
                icon.refresh(this, item);
            }
        }
    }

    private void bindAppsAdded(ArrayList<ItemInfo2> arrayList) {
        List<ComponentAndUser> matchList = ActivityQueryUtils.queryLauncherActivities(getApplicationContext(), null, null);
        for (ItemInfo2 info : arrayList) {
            // Only items whose component and user appear among the launcher activities are placed;
            // the rest are just logged.
            if (info.intent != null && matchList.contains(new ComponentAndUser(info.intent.getComponent(), info.getUser()))) {
                info.setActivityInfo((LauncherActivityInfo) null);
                Log.d("Launcher", "add item to launcher when bind apps added " + info.intent.getComponent());
                // Container -101 means the hotseat, where only cellX is used.
                if (info.container == -101L) {
                    addItemToHotSeats(info, info.cellX, false, null);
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
        workspace.post(() -> onPackagesChanged(arrayList));
        synchronized (allItems) {
            ArrayList<ItemInfo2> items = new ArrayList<>(allItems);
            boolean isDeepShortcutSupported = DeepShortcutManager.getInstance(this).isSupported();
            LauncherAppsCompat launcherMgrCompat = LauncherAppsCompat.getInstance(this);
            if (items.isEmpty()) {
                return;
            }
            for (int i = items.size() - 1; i >= 0; i--) {
                ItemInfo2 item = items.get(i);
                for (ItemInfo2 itemAdded : arrayList) {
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

    private void onPackagesChanged(ArrayList<ItemInfo2> arrayList) {
        for (ItemInfo2 info : arrayList) {
            removeRecommendsForPackage(info.getTitle());
        }
    }

    @Override
    public final void onFreeStyleLoaded(FreeStyle freeStyle) {
        // With no free style, the scene screen is hidden and the screen content is shown at its
        // rest position.
        if (freeStyle == null) {
            hideSceneScreen();
            screenContent.setVisibility(View.VISIBLE);
            screenContent.setTranslationY(0.0F);
            return;
        }
        SceneScreen screen = (SceneScreen) LayoutInflater.from(this)
                .inflate(com.miui.home.R.layout.free_style_scene_screen, null);
        screen.setLauncher(this);
        screen.setFreeStyle(freeStyle);
        screen.setDragController(dragController);
        sceneScreenHolder = new LazyHolder<>(screen, DeviceConfig.isCompactScreen() ? 2 : 3);
        addSceneScreen(screen);
    }

    private void hidePresentViews(AlphaHideConsumer consumer) {
        // Only one screen is hidden at a time: nothing happens while another screen is recorded or
        // in edit mode. An empty screen is skipped and no screen id is recorded.
        if (animatingScreenId == -1L && !isInEditMode()) {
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

    private void operateAllPresentAnimationRelatedViews(io.reactivex.b.e<View> consumer, CellLayout layout) {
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

    public final FolderInfo getParentFolderInfo(ItemInfo2 info) {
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

    public final FolderIcon getParentFolderIcon(ItemInfo2 info) {
        return getFolderIcon(getParentFolderInfo(info));
    }

    final void fillEmptyCell(ItemInfo3 item) {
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
                ItemInfo3 removedItem = item;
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
                            if (view != null && view.getTag() instanceof ItemInfo3) {
                                ItemInfo3 tag = (ItemInfo3) view.getTag();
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
                        layout.post(new CellLayout$7(layout));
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
    final View addItem(ItemInfo3 info, boolean animate) {
        Log.i("Launcher", "addItem:".concat(String.valueOf(info)));
        boolean isShortcut = info instanceof ItemInfo2;
        if (isShortcut) {
            trackShortcut((ItemInfo2) info);
        }
        ItemIcon icon;
        // The hotseat check comes first, so any item type in container -101 goes to the hotseat.
        if (info.container == -101L) {
            icon = hotSeats.addItemAt(info, info.cellX, true);
        } else if (isShortcut) {
            icon = addShortcut((ItemInfo2) info, animate);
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
            startItemActivity(((ItemInfo2) info).intent, info, null);
        }
        return icon;
    }

    private ItemIcon addShortcut(ItemInfo2 info, boolean animate) {
        // A shortcut whose parent folder has an icon joins that folder instead of getting its own
        // view.
        if (getParentFolderIcon(info) != null) {
            FolderInfo folderInfo = getParentFolderInfo(info);
            if (folderInfo != null) {
                folderInfo.add(info, false);
                folderInfo.notifyChanged();
            } else {
                Log.e("Launcher", "Can't find user folder of id " + info.container);
            }
            return null;
        }
        ItemIcon icon = createItemIcon((ViewGroup) workspace.getCurrentCellLayout(), (ItemInfo3) info);
        workspace.addInCurrentScreen(icon, info.screenId, animate);
        return icon;
    }

    public final void addItemAtCell(ItemInfo3 info, long screenId, long container, int cellX, int cellY, Runnable onCompleted) {
        placeItem(info, screenId, container, cellX, cellY, false, onCompleted);
    }
}
