/*
 * Base for loaders that gather shortcut data and hand results to a FolderHelper's current pending
 * load. init stores the app state, helper, handler and executor, and must run before run or any
 * bind method. run checks that the helper is ready and then calls the subclass's loadShortcuts,
 * which reports through bindShortcuts, bindMultiMap or bindItems. Each of these wraps its result
 * in a ResultCallback and posts it through the executor. A callback is dropped if the pending load
 * has changed by the time it runs.
 */
package com.miui.home.launcher.shortcutloader;

import com.miui.home.launcher.FolderHelper;
import com.miui.home.launcher.shortcutloader.LoaderCallback;
import com.miui.home.launcher.FolderHelper.PendingLoad;
import com.miui.home.launcher.shortcutloader.ResultCallback;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.LauncherAppState;
import com.miui.home.launcher.ShortcutHandler;
import com.miui.home.launcher.shortcuts.DeepShortcutManager;
import com.miui.home.launcher.shortcuts.ShortcutEntry;
import com.miui.home.launcher.util.MultiHashMap;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public abstract class ShortcutLoader implements LoaderCallback{
    private LauncherAppState host;

    private FolderHelper controller;

    private ShortcutHandler handler;

    private Executor executor;



    public abstract void loadShortcuts(LauncherAppState app, FolderHelper controller);

    @Override
    public final void init(LauncherAppState app, FolderHelper controller, ShortcutHandler handler, Executor executor) {
        this.host = app;
        this.controller = controller;
        this.handler = handler;
        this.executor = executor;
    }

    private void postResult(ResultCallback resultCallback) {
        // The pending load is read now, at post time, so it can be compared with whatever is
        // current when the task runs.
        PendingLoad pendingLoad = controller.getPendingLoad();
        executor.execute(()->{
            dispatchIfCurrent(pendingLoad,resultCallback);
        });
    }

    // runs the callback only if the pending load has not changed since it was posted
    private void dispatchIfCurrent(PendingLoad boundShortcutInfo, ResultCallback resultCallback) {
        PendingLoad boundShortcutInfo2 = controller.getPendingLoad();
        // Identity comparison: a load replaced or cleared between posting and running makes the
        // result stale, and it is discarded.
        if (boundShortcutInfo == boundShortcutInfo2 && boundShortcutInfo2 != null) {
            resultCallback.execute( boundShortcutInfo);
        }
    }


    @Override
    public final void run() {
        // Nothing loads until the helper reports ready; a later call to run is needed.
        if (!controller.isReady()) {
            return;
        }
        loadShortcuts(host, controller);
    }

    public final void bindShortcuts(ArrayList<ShortcutEntry> shortcuts) {
        // Read once for the whole batch and captured by each callback.
        boolean isMiui = DeepShortcutManager.getInstance(host.context).isSupported();
        for (ShortcutEntry item : shortcuts) {
            if (!shortcuts.isEmpty()) {
                // One callback per entry, each checked against the pending load on its own.
                postResult( output -> {
                    notifyShortcut(item, isMiui, output);
                });
            }
        }
    }

    private static void notifyShortcut(ShortcutEntry shortcutApp, boolean isMiui, PendingLoad pendingLoad) {
        pendingLoad.onDeepShortcutUpdated(shortcutApp, isMiui);
    }


    public final void bindMultiMap(FolderHelper folderHelper) {
        // The clone is taken when bindMultiMap is called, not when the callback later runs on the
        // executor.
        MultiHashMap readConcurrentPut = folderHelper.shortcutMap.clone();
        postResult(new ResultCallback() {
            @Override
            public final void execute(PendingLoad pendingLoad) {
                // The whole map is new, so every package's entries are rebuilt (no package name).
                pendingLoad.onDeepShortcutMapUpdated(readConcurrentPut, null);
            }
        });
    }



    public final void bindItems(ArrayList<ShortcutInfo> shortcuts) {
        for (ShortcutInfo shortcut : shortcuts) {
            if (!shortcuts.isEmpty()) {
                // Each item is bound through its own callback, checked separately against the
                // pending load.
                ResultCallback callback = new ResultCallback() {
                    public final void execute(PendingLoad pendingLoad) {
                        pendingLoad.bindItem(shortcut);
                    }
                };
                postResult(callback);
            }
        }
    }

}
