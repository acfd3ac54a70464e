package com.miui.home.launcher.commercial.config;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.miui.home.launcher.FolderInfo;

/**
 * Where a folder's recommendation switch stands while the user has not set it: on for the
 * recommend and game folders, and only on international builds, which carry the ads.
 */
public final class RecommendSwitchManager {
    public static final class Holder {
        private static final RecommendSwitchManager INSTANCE = new RecommendSwitchManager();

        public static RecommendSwitchManager getInstance() {
            return INSTANCE;
        }
    }

    public boolean isDefaultOn(FolderInfo folder) {
        return folder.isRecommendFolder() || folder.isGameFolder();
    }

    public boolean isSwitchOn(FolderInfo folder) {
        return SystemUtil.isInternationalBuild() && isDefaultOn(folder);
    }
}
