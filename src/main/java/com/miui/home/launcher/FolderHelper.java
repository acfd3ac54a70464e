/*
 * LoaderTask coordinates the whole load. startLoader marks any running LoaderTask as stopped and
 * posts a new one to the single worker thread. That task reads apps, screens and favorites, then
 * posts a chain of main-thread steps, and each step binds only while the load is still current and
 * not stopped. The last step sets ready and runs the tasks that enqueue held back. callbacks and
 * loaderTask are read under lock; loadedShortcuts is shared between the worker and main threads
 * under its own monitor. Package broadcasts and profile or unlock events all lead to reload.
 */
package com.miui.home.launcher;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.shortcutloader.DeepShortcutMapLoader;
import com.miui.home.launcher.shortcutloader.ShortcutLoader;
import com.miui.home.launcher.shortcuts.ShortcutEntry;
import com.miui.home.launcher.upsidescene.data.FreeStyle;
import com.miui.home.launcher.upsidescene.data.FreeStyleLoader;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.MultiHashMap;

import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The launcher's model and loader. It reads the home screen from the settings provider and the
 * installed apps from LauncherApps on a worker thread, drops what can no longer be shown (an app
 * item whose app is gone, an item whose folder is gone, an empty folder), and binds the rest to
 * its callbacks (the Launcher) on the main thread. The static methods write adds, moves, updates
 * and deletes back through the provider.
 */
public class FolderHelper {
    private static final String TAG = "Launcher.Model";
    /** The favorites columns in the order ItemInfo.loadFromCursor reads them. */
    static final String[] QUERY_COLUMNS = {"_id", "intent", "title", "container", "screen", "cellX", "cellY",
            "spanX", "spanY", "itemType", "appWidgetId", "iconType", "iconPackage", "iconResource", "icon",
            "appWidgetProvider", "itemFlags", "profileId", "rank", "isShortcut", "screenType", "launchCount", "titleResName"};
    /**
     * Used by runOnMainThread when the caller is not already on the main thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");
    static {
        sWorkerThread.start();
    }
    /**
     * Static initializers run top to bottom, so the thread is started before getLooper is called,
     * and getLooper waits for a started thread's looper. Loads, new-app writes and the
     * deep-shortcut load all run one after another on this thread.
     */
    private static final Handler sWorker = new Handler(sWorkerThread.getLooper());

    /**
     * Guards callbacks and loaderTask, so a load's currency check and a reset cannot interleave.
     */
    public final Object lock = new Object();
    /**
     * When the referent is collected, get() yields null and every load counts as not current.
     */
    public WeakReference<PendingLoad> callbacks;
    /** The deep-shortcut ids of each app, as the shortcut loader reads them. */
    public final MultiHashMap<ComponentKey, String> shortcutMap = new MultiHashMap<>();
    public LoaderTask loaderTask;
    public boolean hasShortcutPermission = true;
    public boolean skipListening;
    /**
     * ready is written by the last binding step and by resetLoader, and read from other threads by
     * enqueue and flushPendingTasks, hence volatile.
     */
    private final Context context;
    private boolean enabled = true;
    private volatile boolean ready;
    private final ArrayList<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Rebuilt by each finished load on the worker, and added to by addItemToDatabase and
     * onItemBound; every access holds its monitor.
     */
    private final ArrayList<ShortcutInfo> loadedShortcuts = new ArrayList<>();
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An app update sends its removed/added pair with EXTRA_REPLACING set; those
            // broadcasts are skipped, as is everything while disabled.
            if (enabled && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && DefaultPrefManager.sInstance.isAddNewAppsToWorkSpaceSwitchOn()) {
                    String packageName = intent.getData().getSchemeSpecificPart();
                    // This write is posted before reload() posts its new LoaderTask, so on the
                    // single worker thread the new rows exist before that load reads the
                    // favorites.
                    sWorker.post(() -> addNewAppToWorkspace(packageName));
                }
                // Each accepted broadcast, including removals and changes, reloads the whole model
                // rather than patching it.
                reload();
            }
        }
    };

    /** What the loader binds to: the Launcher. */
    public interface PendingLoad {
        void onClearBindings();

        void bindWorkspaceItems(ArrayList<LabelHelper.ScreenEntry> screens);

        void onBindingStarted();

        void bindItems(ArrayList<ItemInfo> items);

        void bindItem(ItemInfo item);

        void onGadgetsLoaded();

        void onWorkspaceReady();

        void bindAllApps(ArrayList<AppInfo> apps);

        void onBindingFinished();

        void onResumeFinished();

        void bindAppsChanged(ArrayList<ShortcutHandler.ItemChange> removedPackages, ArrayList<AppInfo> appsAddedLater, ArrayList<ShortcutInfo> addedShortcuts, Intent intent);

        void bindShortcutsChanged(ArrayList<ShortcutHandler.ItemChange> removedPackages, ArrayList<ShortcutInfo> addedShortcuts, Intent intent);

        void updateShortcutsDisabledState(boolean available);

        void updatePaiWidgets(String pkgName);

        void onShortcutsUpdated(ArrayList<String> packageNames);

        void onDeepShortcutRemoved(ShortcutInfo item);

        void onDeepShortcutUpdated(ShortcutEntry shortcutEntry, boolean enabled);

        void onDeepShortcutMapUpdated(MultiHashMap<ComponentKey, String> map, String str);

        void onFreeStyleLoaded(FreeStyle freeStyle);
    }

    public FolderHelper(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        context.registerReceiver(packageReceiver, filter);
    }

    /**
     * Pairs with the registration in the constructor; calling it twice throws from
     * unregisterReceiver.
     */
    public final void unregister() {
        context.unregisterReceiver(packageReceiver);
    }

    /** Package changes reload the model only while enabled. */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isReady() {
        return ready;
    }

    /** Stops the running load, if any: what it has not bound yet is dropped. */
    public final void resetLoader() {
        synchronized (lock) {
            if (loaderTask != null) {
                // The running task checks stopped between its reads, and each main-thread step
                // checks it again, so nothing further is bound.
                loaderTask.stopped = true;
            }
            // Until the next load finishes, enqueue holds tasks back.
            ready = false;
        }
    }

    public final void startLoader(boolean isLaunching) {
        synchronized (lock) {
            // Both tasks run on the same worker thread, so the old one returns or finishes before
            // the new one starts. ready is left alone here, which is why reload calls resetLoader
            // first.
            if (loaderTask != null) {
                loaderTask.stopped = true;
            }
            loaderTask = new LoaderTask(context, isLaunching);
            sWorker.post(loaderTask);
        }
    }

    public final void reload() {
        resetLoader();
        startLoader(false);
    }

    public final void onUserUnlocked() {
        reload();
    }

    public final void onManagedProfileChanged() {
        reload();
    }

    /** Runs the task on the main thread once the model is loaded; until then it waits. */
    public final void enqueue(Runnable task) {
        // The check and the add share the monitor that flushPendingTasks uses. A task seen as not
        // ready is therefore either queued before the flush copies the list, or run directly once
        // ready is true.
        synchronized (pendingTasks) {
            if (!ready) {
                pendingTasks.add(task);
                return;
            }
        }
        // Runs inline when already on the main thread, so the task may finish before enqueue
        // returns.
        runOnMainThread(task);
    }

    public final void onResume() {
        flushPendingTasks();
    }

    final void flushPendingTasks() {
        ArrayList<Runnable> tasks;
        synchronized (pendingTasks) {
            if (!ready) {
                return;
            }
            // Copied and cleared under the monitor, then run outside it in queue order, so other
            // threads calling enqueue are not blocked while tasks run.
            tasks = new ArrayList<>(pendingTasks);
            pendingTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    public final PendingLoad getPendingLoad() {
        synchronized (lock) {
            return callbacks == null ? null : callbacks.get();
        }
    }

    /** Whether the load is still the one bound to the current callbacks. */
    final boolean isCurrent(PendingLoad load) {
        synchronized (lock) {
            // Compared by identity: a load from an earlier Launcher instance is stale even if both
            // are live.
            return callbacks != null && callbacks.get() == load;
        }
    }

    public final ShortcutInfo findItemByIntent(Intent intent, int itemType) {
        synchronized (loadedShortcuts) {
            for (ShortcutInfo info : loadedShortcuts) {
                // filterEquals ignores extras, so the shortcut_id extra is compared separately.
                // Two shortcuts with the same intent but ids "a" and "b" are told apart;
                // TextUtils.equals treats two null ids as equal.
                if (info.itemType == itemType && info.intent != null && info.intent.filterEquals(intent)
                        && TextUtils.equals(info.getShortcutId(), intent.getStringExtra("shortcut_id"))) {
                    return info;
                }
            }
        }
        return null;
    }

    /** A shortcut from a "create shortcut" result, placed in the given cell. */
    public final ShortcutInfo createShortcutInfo(Intent data, CellLayout.CellInfo cellInfo) {
        // A result without a shortcut intent gives null. No database write happens here, and
        // without cellInfo the placement fields keep ShortcutInfo's defaults.
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (intent == null) {
            return null;
        }
        ShortcutInfo info = new ShortcutInfo();
        info.intent = intent;
        info.setTitle(data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        if (icon != null) {
            info.setIconBitmap(icon);
        }
        if (cellInfo != null) {
            info.container = cellInfo.container;
            info.screenId = cellInfo.screenId;
            info.cellX = cellInfo.cellX;
            info.cellY = cellInfo.cellY;
        }
        return info;
    }

    public final void addItemToDatabase(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        item.fillContentValues(context, values);
        Uri uri = context.getContentResolver().insert(LauncherFilePaths.Favorites.CONTENT_URI, values);
        if (uri != null) {
            // The provider returns the new row's URI; a URI ending in "/57" gives id 57. With a
            // null URI the id stays as it was.
            item.id = Long.parseLong(uri.getLastPathSegment());
        }
        if (item instanceof ShortcutInfo) {
            // Listed at once so that findItemByIntent finds it before the next load rebuilds the
            // list.
            synchronized (loadedShortcuts) {
                loadedShortcuts.add((ShortcutInfo) item);
            }
        }
    }

    /**
     * With the settings' "add new apps to the home screen" switch on, a new app's activities go to the first
     * free cell of the pages (a new page when they are full), where the next load binds them.
     */
    private void addNewAppToWorkspace(String packageName) {
        // Only the current user's activities are added, unlike loadAllApps, which reads every
        // profile.
        UserHandle user = Process.myUserHandle();
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        for (LauncherActivityInfo info : launcherApps.getActivityList(packageName, user)) {
            ShortcutInfo item = new ShortcutInfo(info, user);
            try (Cursor c = context.getContentResolver().query(LauncherFilePaths.Favorites.CONTENT_URI, new String[]{"_id"},
                    "intent LIKE ?", new String[]{"%component=" + info.getComponentName().flattenToShortString() + ";%"}, null)) {
                if (c != null && c.getCount() > 0) {
                    continue;
                }
            }
            // Each activity is inserted before the next one searches, so several activities of one
            // app take successive free cells.
            long[] cell = findEmptyCell();
            // -100 is the desktop container value that findEmptyCell counts as occupying cells.
            item.container = -100;
            item.screenId = cell[0];
            item.cellX = (int) cell[1];
            item.cellY = (int) cell[2];
            addItemToDatabase(context, item);
        }
    }

    /** The first free cell (screen id, x, y), row by row, page by page; on a new page when all are full. */
    private long[] findEmptyCell() {
        int countX = LauncherConfig.getCellCountX();
        int countY = LauncherConfig.getCellCountY();
        ContentResolver resolver = context.getContentResolver();
        long lastId = -1;
        int lastOrder = -1;
        try (Cursor screens = resolver.query(LauncherFilePaths.Screens.CONTENT_URI, new String[]{"_id", "screenOrder"}, null, null, "screenOrder")) {
            while (screens != null && screens.moveToNext()) {
                long screenId = screens.getLong(0);
                lastId = Math.max(lastId, screenId);
                lastOrder = screens.getInt(1);
                // A fresh occupancy grid for each screen, indexed [x][y].
                boolean[][] taken = new boolean[countX][countY];
                try (Cursor items = resolver.query(LauncherFilePaths.Favorites.CONTENT_URI, new String[]{"cellX", "cellY", "spanX", "spanY"},
                        "container=-100 AND screen=?", new String[]{String.valueOf(screenId)}, null)) {
                    while (items != null && items.moveToNext()) {
                        // Spans are clipped to the grid: on a 4-column grid, an item at cellX 3
                        // with spanX 2 marks only x = 3.
                        for (int x = items.getInt(0); x < Math.min(countX, items.getInt(0) + items.getInt(2)); x++) {
                            for (int y = items.getInt(1); y < Math.min(countY, items.getInt(1) + items.getInt(3)); y++) {
                                taken[x][y] = true;
                            }
                        }
                    }
                }
                // Row-major: the top row is scanned left to right before the next row, so (1,0)
                // wins over (0,1).
                for (int y = 0; y < countY; y++) {
                    for (int x = 0; x < countX; x++) {
                        if (!taken[x][y]) {
                            return new long[]{screenId, x, y};
                        }
                    }
                }
            }
        }
        ContentValues screen = new ContentValues();
        // The new page takes the largest screen id plus one and the order after the last page.
        // With no screens at all this gives id 0, order 0 and cell (0,0).
        screen.put("_id", lastId + 1);
        screen.put("screenOrder", lastOrder + 1);
        resolver.insert(LauncherFilePaths.Screens.CONTENT_URI, screen);
        return new long[]{lastId + 1, 0, 0};
    }

    public static void updateItemInDatabase(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        item.fillContentValues(context, values);
        context.getContentResolver().update(LauncherFilePaths.Favorites.getContentUriById(item.id), values, null, null);
    }

    /**
     * The in-memory item is changed first, then only the four placement columns are written; rank
     * and the other columns are untouched.
     */
    public static void moveItemInDatabase(Context context, ItemInfo item, long container, long screenId, int cellX, int cellY) {
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        values.put("container", container);
        values.put("screen", screenId);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        context.getContentResolver().update(LauncherFilePaths.Favorites.getContentUriById(item.id), values, null, null);
    }

    public static void updateShortcutInDatabase(Context context, ShortcutInfo shortcut) {
        updateItemInDatabase(context, shortcut);
    }

    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        context.getContentResolver().delete(LauncherFilePaths.Favorites.getContentUriById(item.id), null, null);
    }

    /** Deletes the folder and every item in it. */
    public static void deleteFolderFromDatabase(Context context, FolderInfo folder) {
        ContentResolver resolver = context.getContentResolver();
        // The folder row goes first, then every row whose container is the folder's id.
        resolver.delete(LauncherFilePaths.Favorites.getContentUriById(folder.id), null, null);
        resolver.delete(LauncherFilePaths.Favorites.CONTENT_URI, "container=?", new String[]{String.valueOf(folder.id)});
    }

    public static void onFolderRemoved(Launcher launcher, FolderInfo folder) {
        deleteFolderFromDatabase(launcher, folder);
    }

    /** Writes the folder's items with their ranks, as the folder now orders them. */
    public static void saveFolder(Context context, FolderInfo folder) {
        for (int i = 0; i < folder.items.size(); i++) {
            ShortcutInfo item = folder.items.get(i);
            // Rank becomes the list index, and each item's whole row is written with one update
            // per item.
            item.rank = i;
            item.container = folder.id;
            updateItemInDatabase(context, item);
        }
    }

    public static void saveTitle(Context context, long id, CharSequence title) {
        ContentValues values = new ContentValues();
        // A null title clears the stored title.
        values.put("title", title == null ? null : title.toString());
        context.getContentResolver().update(LauncherFilePaths.Favorites.getContentUriById(id), values, null, null);
    }

    /** A title given as a resource name ("package:string/name") becomes that string. */
    public static CharSequence resolveTitle(Context context, CharSequence title) {
        String name = title.toString();
        // getIdentifier returns 0 for an unknown name, and a title without ":string/" skips the
        // lookup; either way the given title is returned as is.
        int id = name.contains(":string/") ? context.getResources().getIdentifier(name, null, null) : 0;
        return id != 0 ? context.getString(id) : title;
    }

    /** Takes the shortcut out of the folder that holds it, and out of the database. */
    public static void removeFromFolders(Context context, ItemInfo item) {
        Launcher launcher = Launcher.getLauncher(context);
        FolderInfo folder = launcher == null || !(item instanceof ShortcutInfo) ? null : launcher.getParentFolderInfo((ShortcutInfo) item);
        if (folder != null) {
            folder.removeItem((ShortcutInfo) item);
        }
        // The row is deleted even when no launcher or no folder holds the item.
        deleteItemFromDatabase(context, item);
    }

    /** Hidden apps leave the home screen: every item that starts one of them goes from the database. */
    public static void onAppsHidden(Context context, List<AppInfo> apps) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        for (AppInfo app : apps) {
            ComponentKey key = app.getComponentKey();
            if (key != null) {
                // One delete per app, matching both the component in the intent and the profile by
                // its serial number. In-memory items are not touched here.
                context.getContentResolver().delete(LauncherFilePaths.Favorites.CONTENT_URI, "intent LIKE ? AND profileId=?",
                        new String[]{"%component=" + key.componentName.flattenToShortString() + ";%",
                                String.valueOf(userManager.getSerialNumberForUser(key.user))});
            }
        }
    }

    public static void refreshItem(Launcher launcher, ItemInfo item) {
        updateItemInDatabase(launcher, item);
    }

    public static void unbindItem(Launcher launcher, ItemInfo item) {
        item.unbind();
    }

    /**
     * A folder child was bound: the folder's icon shows it, and findItemByIntent can find it.
     */
    public static void onItemBound(Launcher launcher, ItemInfo item) {
        FolderHelper model = launcher.model;
        FolderInfo folder = item instanceof ShortcutInfo ? launcher.getParentFolderInfo((ShortcutInfo) item) : null;
        if (folder != null && folder.folderIcon != null) {
            folder.folderIcon.updatePreview();
        }
        if (item instanceof ShortcutInfo && model != null) {
            synchronized (model.loadedShortcuts) {
                // The contains check prevents a duplicate when the item is bound again or was
                // already added by addItemToDatabase.
                if (!model.loadedShortcuts.contains(item)) {
                    model.loadedShortcuts.add((ShortcutInfo) item);
                }
            }
        }
    }

    public static void reportItemOpened(Context context, ItemInfo item) {
        EventBuilder.create("item_opened").addParam("item_type", item.itemType).send();
    }

    public static void runOnMainThread(Runnable runnable) {
        // From the main thread the runnable runs at once. From the worker it is posted, and posts
        // keep their order, which the LoaderTask's step chain depends on.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    public final void dumpState(String prefix, PrintWriter writer) {
        writer.println(prefix + "FolderHelper: ready=" + ready + " loaderTask=" + loaderTask);
        synchronized (loadedShortcuts) {
            writer.println(prefix + "  shortcuts=" + loadedShortcuts.size());
        }
    }

    /** One load of the model: reads on the worker thread, binds on the main thread. */
    public final class LoaderTask implements Runnable {
        public final Context context;
        public final boolean isLaunching;
        /**
         * Set from other threads under lock, and read on the worker and main threads without it.
         */
        public volatile boolean stopped;
        public boolean loadAndBindStepFinished;

        LoaderTask(Context context, boolean isLaunching) {
            this.context = context;
            this.isLaunching = isLaunching;
        }

        @Override
        public void run() {
            final PendingLoad load;
            // The callbacks are taken once; every later step binds to this same load and checks
            // isCurrent against it.
            synchronized (lock) {
                load = callbacks == null ? null : callbacks.get();
            }
            if (load == null || stopped) {
                // An early return leaves ready and the previous bindings as they were.
                return;
            }
            // The applied icon pack, if any, is read on this thread before the items take icons.
            IconLoader iconLoader = LauncherAppState.getInstance(context).iconLoader;
            // Icon work triggered during the load then runs on this same worker thread.
            iconLoader.setWorkHandler(sWorker);
            iconLoader.parseIconPack();
            final ArrayList<AppInfo> apps = loadAllApps();
            final ArrayList<LabelHelper.ScreenEntry> screens = loadScreens();
            final RemovedComponentLoader removed = new RemovedComponentLoader(context, this);
            final ArrayList<ItemInfo> items = new ArrayList<>();
            final ArrayList<ItemInfo> folderItems = new ArrayList<>();
            loadWorkspace(apps, removed, items, folderItems);
            // A stopped load leaves loadedShortcuts from the previous load untouched.
            if (stopped) {
                return;
            }
            synchronized (loadedShortcuts) {
                // Only top-level items go in here; folder children, held in folderItems, are not
                // added at this point.
                loadedShortcuts.clear();
                for (ItemInfo item : items) {
                    if (item instanceof ShortcutInfo) {
                        loadedShortcuts.add((ShortcutInfo) item);
                    }
                }
            }
            // recordRemoved runs the recorder synchronously on this worker thread, before any
            // binding is posted.
            removed.recordRemoved(() -> Log.d(TAG, "Removed " + removed.names.size() + " items of missing apps"));
            // All steps are posted from the worker in this order, so the main thread runs them one
            // after another. Each step rechecks isCurrent and stopped, so a reset or a newer load
            // cancels whatever remains of this one.
            runOnMainThread(() -> {
                if (isCurrent(load) && !stopped) {
                    load.onClearBindings();
                    load.bindWorkspaceItems(screens);
                    load.onBindingStarted();
                }
            });
            runOnMainThread(new FolderItemsBinder(FolderHelper.this, load, items));
            for (ItemInfo item : folderItems) {
                runOnMainThread(new FolderItemBinder(removed, load, item));
            }
            runOnMainThread(() -> {
                if (isCurrent(load) && !stopped) {
                    load.onGadgetsLoaded();
                    load.onWorkspaceReady();
                    load.bindAllApps(apps);
                }
            });
            // Its check also includes this task's stopped flag, through
            // RemovedComponentLoader.isCurrent.
            runOnMainThread(new FolderBindingFinisher(removed, load));
            // The theme's free style comes with the launcher's start; a reload keeps the scene
            // screen as it is.
            if (isLaunching) {
                // The free style is read on the worker; only the result is handed to the main
                // thread.
                final FreeStyle freeStyle = FreeStyleLoader.load(context.getResources().getDisplayMetrics());
                runOnMainThread(() -> {
                    if (isCurrent(load) && !stopped) {
                        load.onFreeStyleLoaded(freeStyle);
                    }
                });
            }
            runOnMainThread(() -> {
                if (isCurrent(load) && !stopped) {
                    loadAndBindStepFinished = true;
                    // ready must be true before flushPendingTasks, which otherwise returns without
                    // running anything.
                    ready = true;
                    load.onResumeFinished();
                    flushPendingTasks();
                    // Then the deep-shortcut ids of the apps, for the long-press popups.
                    ShortcutLoader deepShortcuts = new DeepShortcutMapLoader();
                    deepShortcuts.init(LauncherAppState.getInstance(context), FolderHelper.this, null, FolderHelper::runOnMainThread);
                    // Posted behind anything already queued on the worker, such as a newer
                    // LoaderTask.
                    sWorker.post(deepShortcuts);
                }
            });
        }

        private ArrayList<AppInfo> loadAllApps() {
            ArrayList<AppInfo> apps = new ArrayList<>();
            LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            for (UserHandle user : ((UserManager) context.getSystemService(Context.USER_SERVICE)).getUserProfiles()) {
                // A null package lists every launchable activity of that profile.
                for (LauncherActivityInfo info : launcherApps.getActivityList(null, user)) {
                    apps.add(new AppInfo(context, info, user));
                }
            }
            return apps;
        }

        private ArrayList<LabelHelper.ScreenEntry> loadScreens() {
            ArrayList<LabelHelper.ScreenEntry> screens = new ArrayList<>();
            try (Cursor c = context.getContentResolver().query(LauncherFilePaths.Screens.CONTENT_URI,
                    new String[]{"_id", "screenType", "screenOrder"}, null, null, "screenOrder")) {
                while (c != null && c.moveToNext()) {
                    screens.add(new LabelHelper.ScreenEntry(c.getLong(0), c.getInt(1), c.getInt(2)));
                }
            }
            return screens;
        }

        /**
         * Reads the favorites. Desktop and hotseat items and folders go to items, folder children
         * to folderItems (bound after their folders). An app item whose app is not installed, an
         * item whose folder is gone and a folder left empty are deleted from the database.
         */
        private void loadWorkspace(ArrayList<AppInfo> apps, RemovedComponentLoader removed, ArrayList<ItemInfo> items, ArrayList<ItemInfo> folderItems) {
            HashSet<ComponentKey> installed = new HashSet<>();
            for (AppInfo app : apps) {
                installed.add(app.getKey());
            }
            HashMap<Long, FolderInfo> folders = new HashMap<>();
            ArrayList<ItemInfo> loaded = new ArrayList<>();
            ArrayList<Long> deleted = new ArrayList<>();
            // Sorted by container, then rank, then _id, so a folder's children come out in their
            // saved order.
            try (Cursor c = context.getContentResolver().query(LauncherFilePaths.Favorites.CONTENT_URI, QUERY_COLUMNS, null, null, "container, rank, _id")) {
                // stopped is checked at every row, so a reset interrupts a long read.
                while (c != null && c.moveToNext() && !stopped) {
                    ItemInfo item = newItem(c.getInt(ItemInfo.ITEM_TYPE));
                    item.loadFromCursor(context, c);
                    // Only item type 0 is checked against the installed apps, and a null key
                    // counts as missing. Such rows are recorded and never reach loaded.
                    if (item instanceof ShortcutInfo && item.itemType == 0) {
                        ShortcutInfo shortcut = (ShortcutInfo) item;
                        if (shortcut.getKey() == null || !installed.contains(shortcut.getKey())) {
                            removed.add(shortcut);
                            deleted.add(item.id);
                            continue;
                        }
                    }
                    if (item instanceof FolderInfo) {
                        folders.put(item.id, (FolderInfo) item);
                    }
                    loaded.add(item);
                }
            }
            if (stopped) {
                return;
            }
            HashSet<Long> filledFolders = new HashSet<>();
            // The first pass keeps children whose folder was loaded and notes which folders have
            // any child. A child of an unknown folder is deleted.
            for (ItemInfo item : loaded) {
                if (item.container > 0) {
                    if (folders.containsKey(item.container)) {
                        folderItems.add(item);
                        filledFolders.add(item.container);
                    } else {
                        deleted.add(item.id);
                    }
                }
            }
            for (ItemInfo item : loaded) {
                if (item.container <= 0) {
                    // Example: folder 7 whose only children were app items of a removed app. Those
                    // children never reached loaded, so 7 is not in filledFolders, and the folder
                    // row is deleted too.
                    if (item instanceof FolderInfo && !filledFolders.contains(item.id)) {
                        deleted.add(item.id);
                    } else {
                        items.add(item);
                    }
                }
            }
            // Deletions wait until the whole read is done. A load stopped earlier returned above,
            // so it deletes nothing.
            for (long id : deleted) {
                context.getContentResolver().delete(LauncherFilePaths.Favorites.getContentUriById(id), null, null);
            }
        }

        private ItemInfo newItem(int itemType) {
            switch (itemType) {
                case 2:
                    return new FolderInfo();
                case 4:
                    return new AppWidgetItem();
                case 15:
                    return new com.miui.home.launcher.pending.ProgressShortcutInfo();
                default:
                    // Any other type, such as 0, 1 or 14, becomes a ShortcutInfo.
                    return itemType == 5 ? new com.miui.home.launcher.gadget.CellSpan() : new ShortcutInfo();
            }
        }
    }

    /**
     * Collects the items whose app is gone, records them in the ComponentRecordStore (so that the
     * app's icon can come back where it was), and binds for one load while it is current.
     */
    final class RemovedComponentLoader {
        final Context context;
        private final LoaderTask task;
        final ArrayList<String> names = new ArrayList<>();
        private final ArrayList<String> labels = new ArrayList<>();
        private final ArrayList<Integer> flags = new ArrayList<>();
        private final ArrayList<String> positions = new ArrayList<>();

        RemovedComponentLoader(Context context, LoaderTask task) {
            this.context = context;
            this.task = task;
        }

        final boolean isCurrent(PendingLoad load) {
            // The task's own stopped flag is checked as well, so resetLoader cancels binding even
            // while the callbacks stay the same.
            return !task.stopped && FolderHelper.this.isCurrent(load);
        }

        void add(ShortcutInfo item) {
            // With no component key, the intent's string form is stored instead ("null" for a null
            // intent).
            names.add(item.getKey() == null ? String.valueOf(item.intent) : item.getKey().componentName.flattenToString());
            labels.add(item.getTitle());
            flags.add(item.flags);
            // Position as "container,screen,x,y", for example "-100,3,1,2".
            positions.add(item.container + "," + item.screenId + "," + item.cellX + "," + item.cellY);
        }

        /**
         * The four lists hold one entry per removed item at the same index; flags are unboxed into
         * an array for the recorder.
         */
        void recordRemoved(Runnable onDone) {
            int[] flagArray = new int[flags.size()];
            for (int i = 0; i < flagArray.length; i++) {
                flagArray[i] = flags.get(i);
            }
            // With nothing removed, no record path is looked up and a null name is passed.
            String name = names.isEmpty() ? null : LauncherFilePaths.getRemovedComponentInfoPath(context);
            new RemovedComponentRecorder(this, onDone, name, names, labels.toArray(new String[0]), flagArray, positions).run();
        }
    }
}
