package com.miui.home.launcher.shortcutloader;

import com.miui.home.launcher.FolderHelper;

/**
 * A result of a loading step, delivered to the load it belongs to while that load is current.
 */
public interface ResultCallback {
    void execute(FolderHelper.PendingLoad pendingLoad);
}
