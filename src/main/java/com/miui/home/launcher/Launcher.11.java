package com.miui.home.launcher;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.KeyboardShortcutInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.miui.home.R;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.allapps.PredictiveAppProvider;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.defaultguide.SetDefaultContract;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.graphics.LauncherIcons;
import com.miui.home.launcher.personalbridge.ShortcutParse;
import com.miui.home.launcher.popup.PopupDataProvider;
import com.miui.home.launcher.shortcuts.ShortcutEntry;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.MultiHashMap;
import com.miui.home.launcher.util.SelectionManager;
import com.miui.home.launcher.util.Utilities;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.launcher.utils.ActivityUtilsCompat;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.MamlUtils;
import io.reactivex.functions.Consumer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class Launcher extends AppCompatActivity implements android.arch.lifecycle.f, View.OnClickListener, View.OnLongClickListener, DragController.DragStateListener, ItemIcon.IconCallback, ActivityTracker.ExcludedActivity, FolderHelper.PendingLoad, ThemeUtils.ThemeAware, SetDefaultContract.ViewHost, ActivityUtilsCompat.AppTransAnimCallback {
    boolean keepIconVisible;
    public Workspace workspace;
    WorkspaceThumbnailView workspaceThumbnail;
    DefaultScreenPreviewView defaultScreenPreview;
    DropTargetBar dropTargetBar;
    public IconLayoutHelper sceneHelper;
    FolderHelper dbHelper;
    public DeviceProfile deviceProfile;
    public HotSeats hotSeats;
    ShortcutInfo dragItem;
    public WidgetThumbnailContainerView widgetThumbnailContainer;
    MinusOneScreenView minusOneScreen;
    public PopupDataProvider popupManager;
    public AllAppsContainerView allAppsContainer;
    private EditModeTopMenu editModeTopMenu;
    private ValueAnimator alphaAnimator;
    public FolderCling folderCling;
    private HashSet<ShortcutInfo> allItems = new HashSet<>();
    private ArrayList<ItemInfo> pendingItemList = new ArrayList<>();
    public ArrayList<AppInfo> folderInfos = new ArrayList<>();
    SelectionManager conflictsListeners = new SelectionManager();
    Rect iconBounds;
    LinearLayout bottomBar;
    boolean backHomePending;
    ShortcutIcon backHomeIcon;
    Handler handler = new Handler();
    boolean backHomeCancelled = false;

    /**
     * Holds the activity weakly so the binder stub does not keep it alive. Once the activity is
     * collected, callbacks are dropped and getTransitionSpec returns null.
     */
    static final class FsGestureCallback extends IFsGestureCallback.Stub {
        private final WeakReference<Launcher> launcherRef;

        FsGestureCallback(Launcher launcher) {
            this.launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final TransitionAnimationSpec getTransitionSpec(String str, int i) {
            Launcher ref = launcherRef.get();
            if (ref != null) {
                return ref.getFsGestureTransitionSpec(str, i);
            }
            return null;
        }

        @Override
        public final void onGestureStart() {
            Launcher ref = launcherRef.get();
            if (ref != null) {
                ref.onFsGestureStart();
            }
        }

        @Override
        public final void onGestureAnimationEnd() {
            Launcher ref = launcherRef.get();
            if (ref != null) {
                ref.notifyMiuiAnimationEnd();
            }
        }

        @Override
        public final void onFsGestureProgress(float f, float f2, int i, int i2, int i3, int i4, boolean z) {
            Launcher ref = launcherRef.get();
            if (ref != null) {
                // Progress is posted to the activity's handler. The third and fourth ints are not
                // forwarded.
                ref.handler.post(() -> ref.updateFsGestureProgress(f, f2, i3, i4, z));
            }
        }
    }

    final class ContentChangeObserver extends ContentObserver {
        public ContentChangeObserver() {
            // The Handler binds to the looper of the thread that constructs the observer, so
            // onChange runs there.
            super(new Handler());
        }

        @Override
        public final void onChange(boolean z) {
            Launcher.this.onObservedContentChanged();
        }
    }

    final class PendingLaunchRunnable implements Runnable {
        View pendingView;
        Intent pendingIntent;
        Object tag;

        public PendingLaunchRunnable() {
            reset();
        }

        @Override
        public final void run() {
            if (pendingIntent != null) {
                // If the intent cannot be launched, this returns before reset(), so the pending
                // intent, tag and view are kept.
                if (!canLaunchIntent(pendingIntent)) {
                    return;
                }
                // backHomeCancelled is set before launching, so a back-home animation that starts
                // afterwards is stopped at once.
                backHomeCancelled = true;
                startActivitySafely(pendingIntent, tag, pendingView);
            }
            reset();
        }

        public final void reset() {
            pendingIntent = null;
            tag = null;
            pendingView = null;
        }
    }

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
                // Running view animations are cancelled first, so they cannot overwrite the values
                // reset below.
                view.animate().cancel();
                view.setAlpha(1.0f);
                // Translation is reset only for TranslatableView. Other views keep their offsets.
                if (view instanceof com.miui.home.launcher.transition.TranslatableView) {
                    view.setTranslationY(0.0f);
                    view.setTranslationX(0.0f);
                }
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                view.invalidate();
            }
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
            // Views with transient state are left visible.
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

    abstract class ViewConsumer implements Consumer<View> {
        private ViewConsumer() {
        }

        ViewConsumer(byte b) {
            this();
        }
    }

    static final class DelayedBindRunnable implements Runnable {
        WeakReference<Launcher> launcherRef;
        PendingItemInfo item;
        int screenIndex;

        DelayedBindRunnable(Launcher launcher, int screen, PendingItemInfo pendingItem) {
            item = pendingItem;
            launcherRef = new WeakReference<>(launcher);
            screenIndex = screen;
        }

        @Override
        public final void run() {
            Launcher ref = this.launcherRef.get();
            if (ref != null) {
                // pendingBindItem is set before binding, so bindPendingItem sees the current item.
                ref.pendingBindItem = this.item;
                ref.bindPendingItem(this.item.target, this.screenIndex);
            }
        }
    }

    // Back ease-out curve: overshoots slightly before settling at 1.
    static final class BackOutInterpolator implements Interpolator {
        static final BackOutInterpolator INSTANCE = new BackOutInterpolator();
        private float tension = 1.70158f;

        public BackOutInterpolator() {
        }

        @Override
        public final float getInterpolation(float f) {
            float f2 = this.tension;
            f -= 1.0f;
            // With u = f - 1 and s = 1.70158, this computes u²((s+1)u + s) + 1. That gives 0 at f
            // = 0 and 1 at f = 1. At f = 0.8 it gives 0.04 × 1.16126 + 1 ≈ 1.046, which is the
            // overshoot.
            return (f * f * (((f2 + 1.0f) * f) + f2)) + 1.0f;
        }
    }

    /**
     * Starts paused until the first resume.
     */
    boolean isPaused = true;
    boolean waitingForResume = false;
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    int currentPageState = 7;
    Runnable checkAllAppsRunnable = () -> {
        if (isFolderOpen()) {
            closeFolder(true);
        }
    };
    boolean animationCancelled = false;
    int[] iconLocation = new int[2];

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
            dbHelper.addItemToDatabase(this, item);
        } else if (this.isSameCellSpan(item, original)) {
            FolderHelper.updateItemInDatabase(this, item);
        } else {
            FolderHelper.moveItemInDatabase(this, item, item.container, item.screenId, item.cellX, item.cellY);
        }

        if (item instanceof com.miui.home.launcher.gadget.CellSpan) {
            addGadget((com.miui.home.launcher.gadget.CellSpan) item, false);
        } else if (item instanceof AppWidgetItem) {
            bindAppWidget((AppWidgetItem) item);
        } else {
            addItemView(item, false);
        }

        if (onPlaced != null) {
            onPlaced.run();
        }
    }

    public final void placeItemInHotseat(ItemInfo item, int i, boolean z, Runnable runnable) {
        // A hotseat position is stored in cellX. screenId and cellY are set to -1.
        item.container = -101;
        item.screenId = -1;
        item.cellX = i;
        item.cellY = -1;
        if (hotSeats.getScreenCount() <= LauncherConfig.getHotseatMaxCount() && HotSeats.canAccept(item)) {
            // Only new items are written here. An existing item's changed hotseat position is not
            // saved by this method.
            if (item.id == -1L) {
                dbHelper.addItemToDatabase(this, item);
            }
            addItemView(item, true);
            if (runnable != null)
                runnable.run();
        } else {
            if (z) {
                pendingItemList.add(item);
            } else {
                // If the hotseat cannot accept the item and deferring is off, it falls back to the
                // workspace container (-100) at cell 0,0.
                addItemAtCell(item, -1, -100, 0, 0, runnable);
            }
        }
    }

    private ShortcutInfo findShortcutByIntentUri(String str, int userId) {
        if (str == null) {
            return null;
        } else {
            synchronized (this.allItems) {
                // Every lookup iterates a snapshot copied under the allItems lock, so callers get
                // a stable list.
                for (ShortcutInfo shortcut : new ArrayList<>(this.allItems)) {
                    // Matches only itemType 1, by exact equality of intent.toUri(0) and the same
                    // user id.
                    if (userId == shortcut.getUserId() && shortcut.itemType == 1 && shortcut.intent != null && TextUtils.equals(str, shortcut.intent.toUri(0))) {
                        return shortcut;
                    }
                }

                return null;
            }
        }
    }

    public final void collectShortcutsByPackage(String str, int i, HashMap<String, ShortcutInfo> hashMap) {
        synchronized (allItems) {
            List<ShortcutInfo> list = new ArrayList<>(allItems);

            int size = list.size() - 1;
            while (size >= 0) {
                ShortcutInfo shortcut = list.get(size);
                if (shortcut.itemType == 14 && shortcut.getUserId() == i && str.equals(shortcut.getPackageName())) {
                    // If two deep shortcuts share an id, the last one put in the map wins.
                    hashMap.put(shortcut.getShortcutId(), shortcut);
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
    public final void onDeepShortcutUpdated(ShortcutEntry shortcutEntry, boolean flag) {
        String id = shortcutEntry.info.getId();

        if (TextUtils.isEmpty(id)) {
            return;
        }

        // Only itemType 14 entries with the same package, shortcut id and user are updated.
        List<ShortcutInfo> shortcuts = findShortcutsByIdAndPackage(shortcutEntry.info.getPackage(), id, LauncherUtils.getUserId(shortcutEntry.info.getUserHandle()));
        if (shortcuts.isEmpty()) {
            return;
        }

        List<Long> arrayList = new ArrayList<>();

        for (Object shortcutObj : shortcuts) {
            boolean suspendChecked = false;
            boolean flag2 = false;
            ShortcutInfo shortcut = (ShortcutInfo) shortcutObj;

            Bitmap bitmap = LauncherIcons.createShortcutIcon(shortcutEntry, this, true);
            if (bitmap != null) {
                shortcut.setIconBitmap(bitmap);
                flag2 = true;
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
                shortcut.setTitle(charSequence, this.getApplicationContext());
                flag2 = true;
            }

            ApplicationInfo applicationInfo = null;
            if (Utilities.ATLEAST_NOUGAT) {
                // When flag is false, a deep shortcut gets runtime flag bit 1 set without
                // resolving its app.
                if (!flag && shortcut.itemType == 14) {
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
                        if ((applicationInfo.flags & 1073741824) != 0) {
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

            if (suspendChecked || flag2) {
                FolderHelper.updateShortcutInDatabase(this.getApplicationContext(), shortcut);
                ShortcutIcon icon = shortcut.getBuddyIcon();
                if (icon != null) {
                    icon.updateInfo(this, shortcut);
                }
            }

            // Each folder is notified once, however many of its shortcuts changed.
            if (shortcut.isInFolder() && !arrayList.contains(shortcut.container)) {
                arrayList.add(shortcut.container);
            }
        }

        if (arrayList.size() > 0) {
            Iterator<Long> it = arrayList.iterator();

            while (it.hasNext()) {
                FolderInfo folderInfo = getFolderById(it.next());
                if (folderInfo != null) {
                    folderInfo.notifyItemsChanged();
                }
            }
        }
    }

    @Override
    public final void onDeepShortcutMapUpdated(MultiHashMap<ComponentKey, String> map, String str) {
        // The map is replaced at once. Only the mode update goes through the reactive chain, with
        // results sent to onShortcutsModeUpdated and errors to logShortcutsError.
        this.popupManager.deepShortcutMap = map;
        io.reactivex.i.a((Callable<Boolean>) () -> updateShortcutsMode(map, str)).b(io.reactivex.e.a.a())
                .a((Consumer<Boolean>) mode -> onShortcutsModeUpdated(mode), error -> logShortcutsError(error));
    }

    private static Boolean updateShortcutsMode(MultiHashMap map, String str) {
        ShortcutParse.sInstance.updateAllShortcutsMode(map, str);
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

    private List<ShortcutInfo> findShortcutsByIdAndPackage(String str, String str2, int userId) {
        synchronized (allItems) {
            ArrayList list = new ArrayList<>(allItems);
            List<ShortcutInfo> list2 = new ArrayList<>();

            for (int i = list.size() - 1; i >= 0; i--) {
                ShortcutInfo shortcut = (ShortcutInfo) list.get(i);
                if (14 == shortcut.itemType && shortcut.getUserId() == userId && str2.equals(shortcut.getShortcutId()) && TextUtils.equals(str, shortcut.getPackageName())) {
                    list2.add(shortcut);
                }
            }

            return list2;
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
            if (!keepIconVisible) {
                backHomeIcon.setIconVisibility(4);
            }
            backHomeIcon.onAnimationEvent("back_home_start");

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
    public final Bitmap getShowingItem(String str, int i, Rect rect) {
        // Runs the lookup on the shared AsyncTask pool and waits at most 500 ms. On a timeout or
        // any exception the task is cancelled and null is returned, so callers must handle a null
        // bitmap.
        FutureTask futureTask = new FutureTask(() -> fetchShowingItemBitmap(str, i, rect));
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

    private Bitmap fetchShowingItemBitmap(String str, int i, Rect rect) {
        Bitmap bmp = null;
        ShortcutIcon icon = null;

        // The lookup runs only when the activity is not paused, the state is not locked and
        // isInNormalState() is false. Otherwise no icon is chosen, but backHomeIcon is still
        // cleared below.
        if (!(isPaused || isStateLocked() || isInNormalState())) {
            if (minusOneScreen == null || minusOneScreen.getCurrentScreenIndex() != 0) {
                ComponentName parseComponentName = parseComponentName(str);

                if (!isAllAppsVisible() || allAppsContainer == null) {
                    ShortcutInfo previewItem = null;

                    List<ShortcutInfo> shortcuts = findShortcutsByComponent(parseComponentName, i);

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
                        shortcuts = findShortcutsByComponent(new ComponentName(parseComponentName.getPackageName(), ""), i);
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

    public final AppInfo findAppInfoByPackage(String str) {
        if (allAppsContainer != null) {
            AlphabeticalAppsList alphabeticalAppsList = allAppsContainer.getAlphabeticalAppsList();
            List arrayList = new ArrayList(alphabeticalAppsList.apps);
            // Scans from the end and returns the last match in the list order. Returns null when
            // allAppsContainer is null.
            int size = arrayList.size() - 1;
            while (size >= 0) {
                AppInfo appInfo = (AppInfo) arrayList.get(size);
                String packageName = appInfo.getPackageName();
                if (packageName == null || !packageName.equals(str)) {
                    size--;
                } else {
                    return appInfo;
                }
            }
        }

        return null;
    }

    private ShortcutInfo findAppShortcutByPackage(String str) {
        synchronized (allItems) {
            List arrayList = new ArrayList(allItems);

            if (arrayList.isEmpty()) {
                return null;
            }

            ShortcutInfo shortcut;
            for (int i = arrayList.size() - 1; i >= 0; i--) {
                shortcut = (ShortcutInfo) arrayList.get(i);
                String packageName = shortcut.getPackageName();

                // Only itemType 0 entries match.
                if (packageName != null && shortcut.itemType == 0 && packageName.equals(str)) {
                    return shortcut;
                }
            }

            return null;
        }
    }

    private List<ShortcutInfo> findShortcutsByComponent(ComponentName componentName, int i) {
        if (componentName == null) {
            // A null component gives null, not an empty list.
            return null;
        }

        List<ShortcutInfo> arrayList = new ArrayList<>();

        synchronized (allItems) {
            List arrayList2 = new ArrayList<>(allItems);

            for (int i2 = arrayList2.size() - 1; i2 >= 0; i2--) {
                ShortcutInfo shortcut = (ShortcutInfo) arrayList2.get(i2);
                int userId = shortcut.getUserId();

                if (shortcut.intent != null
                        && shortcut.intent.getComponent() != null && userId == i
                        && (shortcut.itemType == 0 || shortcut.itemType == 1)
                        && componentName.getPackageName().equals(shortcut.intent.getComponent().getPackageName())) {
                    // An exact component match accepts itemType 0 or 1. An empty class name
                    // accepts itemType 0 entries from the same package.
                    if (componentName.equals(shortcut.intent.getComponent())) {
                        arrayList.add(shortcut);
                    } else if (TextUtils.isEmpty(componentName.getClassName())
                            && shortcut.itemType == 0) {
                        arrayList.add(shortcut);
                    }
                }
            }

            return arrayList;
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

    private void unbindItem(ShortcutInfo item, ArrayList<ShortcutInfo> list, boolean z, boolean z2) {
        int i;
        FolderInfo findFolderInfo = findFolderInfo(item);
        if (findFolderInfo != null) {
            findFolderInfo.removeItem(item.id);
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
        i = !TextUtils.isEmpty(item.installerPackage) && !isInstalledBy(item, item.installerPackage) ? 1 : 0;
        removeShortcutItem(item, i != 0);

        boolean found = false;
        if (list != null) {
            for (int i2 = list.size() - 1; i2 >= 0; i2--) {
                ShortcutInfo other = list.get(i2);
                if (other.id == item.id) {
                    // A matching progress item is marked status 4 and saved, unless its installer
                    // is com.miui.cloudbackup, and only when z2 is true.
                    if (ProgressManager.isProgressItem(item) && !"com.miui.cloudbackup".equals(item.installerPackage) && z2) {
                        other.status = 4;
                        FolderHelper.updateShortcutInDatabase((Context) this, other);
                    }
                    found = true;
                    break;
                }
            }
        }

        // The item is deleted from the database and its cell refilled only when it is not in list
        // and z is true.
        if (!found && z) {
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
}
