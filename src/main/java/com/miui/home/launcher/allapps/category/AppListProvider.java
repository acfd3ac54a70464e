package com.miui.home.launcher.allapps.category;

import com.miui.home.launcher.ShortcutInfo;

import java.util.List;

/**
 * Source of the app list shown by the category screens.
 */
public interface AppListProvider {
    io.reactivex.Observable<List<? extends ShortcutInfo>> loadApps();
}
