/*
 * Domestic controller whose init sets the same color and hidden folder indicator that the base
 * fields start with, ignoring the workspace flag.
 */
package com.miui.home.launcher.indicator.domestic;

import com.miui.home.launcher.indicator.IndicatorController;

public final class DomesticIndicatorController extends IndicatorController {
    private DomesticIndicatorController() {
    }

    @Override
    public final void init(boolean isNeedLoadDefaultWorkspace) {
        setIndicatorColor(-13257474);
        setCanFolderShowIndicator(false);
    }

    public static final class InstanceHolder {
        /**
         * Built eagerly when the holder loads; with the private constructor it is the only
         * instance.
         */
        private static final DomesticIndicatorController instance = new DomesticIndicatorController();

        public static DomesticIndicatorController getInstance() {
            return instance;
        }
    }
}
