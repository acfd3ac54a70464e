package com.miui.home.launcher.commercial;

import android.view.ViewGroup;

import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.commercial.recommend.RecommendManager;
import com.miui.home.launcher.commercial.recommend.model.AdItem;

/**
 * A recommended app shown in a folder's recommendation strip: an ad for an app that is not
 * installed, or one of the shared loading placeholders.
 */
public class RecommendItem extends ShortcutInfo {
    public String appId;
    public String iconUrl;
    public AdItem adItem;
    public int iconStyle;

    public final boolean isPlaceholder() {
        return RecommendManager.containsPlaceholder(this);
    }

    /**
     * The icon view that shows this item now; null when it shows none.
     */
    public final void setIconView(ShortcutIcon icon, ViewGroup parent) {
        this.iconView = icon;
    }

    /**
     * The item leaves the strip: its ad stops tracking the view it was registered with.
     */
    @Override
    public void recycle() {
        super.recycle();
        if (adItem != null) {
            adItem.unregisterView();
        }
        this.iconView = null;
    }
}
