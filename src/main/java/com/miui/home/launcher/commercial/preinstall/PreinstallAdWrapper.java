/*
 * Holds one PreinstallAdInfo so adapters can key ads by package name, giving null when the info is
 * null.
 */
package com.miui.home.launcher.commercial.preinstall;

import com.miui.msa.preinstall.v1.PreinstallAdInfo;

public final class PreinstallAdWrapper {
    final PreinstallAdInfo adInfo;

    PreinstallAdWrapper(PreinstallAdInfo info) {
        this.adInfo = info;
    }


    public final String getPackageName() {
        return this.adInfo == null ? null : this.adInfo.getPackageName();
    }
}
