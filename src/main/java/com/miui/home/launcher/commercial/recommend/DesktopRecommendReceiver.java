/*
 * Listens for the market's download-start broadcast and, when the named folder is open with its
 * recommendation row showing, removes the matching app's thumbnail from that row. One shared
 * instance comes from getInstance, and broadcasts are ignored until its launcher field is set.
 */
package com.miui.home.launcher.commercial.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.commercial.RecommendItem;

public final class DesktopRecommendReceiver extends BroadcastReceiver {
    private static DesktopRecommendReceiver instance;
    public Launcher launcher;

    public static DesktopRecommendReceiver getInstance() {
        if (instance == null) {
            instance = new DesktopRecommendReceiver();
        }
        return instance;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.xiaomi.market.DesktopRecommendDownloadStart".equals(intent.getAction()) && this.launcher != null) {
            // The folder id defaults to -1 when the extra is missing, and getFolderById returning
            // null for an unknown id ends handling here.
            long longExtra = intent.getLongExtra("folderId", -1);
            if (this.launcher.getFolderById(longExtra) == null) {
                return;
            }
            // Acts only when the open folder cling shows this same folder, because the row being
            // edited belongs to the cling's current folder.
            if (this.launcher.isFolderOpen() && this.launcher.folderCling.getFolderId() == longExtra) {
                String stringExtra = intent.getStringExtra("appId");
                SmallIconsRecommendScreen smallIconsRecommendScreen = this.launcher.folderCling.getRecommendScreen();
                if (smallIconsRecommendScreen.recommendAppsView.getVisibility() == View.VISIBLE) {
                    RecommendAppsThumbnailView smallIconsRecommendView = smallIconsRecommendScreen.recommendAppsView;
                    // Each screen child is treated as one item whose tag is a RecommendItem. The
                    // loop removes the first item whose appId matches and stops.
                    for (int i = 0; i < smallIconsRecommendView.getScreenCount(); i++) {
                        View childAt = smallIconsRecommendView.getChildAt(i);
                        RecommendItem itemInfo = (RecommendItem) childAt.getTag();
                        if (stringExtra.equals(itemInfo.appId)) {
                            smallIconsRecommendView.removeItem(childAt, smallIconsRecommendView.launcher.folderCling.getFolderInfo().recommendManager);
                            return;
                        }
                    }
                }
            }
        }
    }
}
