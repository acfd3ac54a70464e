package com.miui.home.launcher.shortcutloader;

import com.miui.home.launcher.FolderHelper;
import com.miui.home.launcher.LauncherAppState;
import com.miui.home.launcher.ShortcutHandler;

import java.util.concurrent.Executor;

/**
 * A loading step that the model runs: it is handed what it needs, then run.
 */
public interface LoaderCallback extends Runnable {
    /**
     * executor is where the step's results are delivered.
     */
    void init(LauncherAppState app, FolderHelper controller, ShortcutHandler handler, Executor executor);
}
