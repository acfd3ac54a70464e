package com.miui.home.launcher.commercial.folder;

import com.miui.home.launcher.ItemInfo;

/**
 * How one folder fills its free slots with commercial content, such as preinstall ads.
 */
public abstract class CommercialStrategy {
    /**
     * The folder's adapter goes away; the strategy stops feeding it.
     */
    public abstract void detach();

    /**
     * The folder goes away for good.
     */
    public abstract void destroy();

    public abstract void onDislike(String packageName);

    public abstract void onAdClick(ItemInfo itemInfo);

    /**
     * The app of packageName got installed or removed: its ad leaves the folder.
     */
    public abstract void removeAd(String packageName);
}
