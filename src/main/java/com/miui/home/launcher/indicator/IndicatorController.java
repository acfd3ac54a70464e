/*
 * Keeps the new-install indicator color and folder flag in one shared controller, chosen once by
 * build type: the holder returns the international subclass on international builds and the
 * domestic one otherwise. Subclasses fill the fields from init through the two final setters, and
 * each setter logs the value it stores.
 */
package com.miui.home.launcher.indicator;

import android.util.Log;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.miui.home.launcher.indicator.domestic.DomesticIndicatorController;
import com.miui.home.launcher.indicator.international.InternationalIndicatorController;

/**
 * Holds the new-install indicator settings. The fields keep these defaults until a subclass's
 * init runs, so reads before that see the default color and a hidden folder indicator.
 */
public abstract class IndicatorController {
    public int indicatorColor = -13257474;
    public boolean folderShowIndicator = false;

    protected IndicatorController() {
    }

    public abstract void init(boolean isNeedLoadDefaultWorkspace);

    protected final void setIndicatorColor(int color) {
        Log.d("Launcher.NIIController", "current indicatorColor = " + Integer.toHexString(color));
        this.indicatorColor = color;
    }

    protected final void setCanFolderShowIndicator(boolean canFolderShowIndicator) {
        Log.d("Launcher.NIIController", "current canFolderShowIndicator = " + canFolderShowIndicator);
        this.folderShowIndicator = canFolderShowIndicator;
    }

    public static final class InstanceHolder {
        /**
         * Resolved when the holder class first loads, so the build check runs once and every later
         * getInstance call returns this same object.
         */
        private static final IndicatorController instance = SystemUtil.isInternationalBuild()
                ? InternationalIndicatorController.InstanceHolder.getInstance()
                : DomesticIndicatorController.InstanceHolder.getInstance();

        public static IndicatorController getInstance() {
            return instance;
        }
    }
}
