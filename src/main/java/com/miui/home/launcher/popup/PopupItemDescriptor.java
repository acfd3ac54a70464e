package com.miui.home.launcher.popup;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;

/**
 * A system shortcut of the long-press popup: a row that every app gets, with its icon, label and
 * action.
 */
public abstract class PopupItemDescriptor {
    public abstract Drawable getIcon(Context context);

    public abstract CharSequence getLabel(Context context);

    /**
     * What a tap on the row does for itemInfo; it closes the popup too.
     */
    public abstract View.OnClickListener getOnClickListener(Launcher launcher, ItemInfo itemInfo);

    /**
     * Opens the system's details screen of the app.
     */
    public static final class AppInfo extends PopupItemDescriptor {
        @Override
        public Drawable getIcon(Context context) {
            return context.getResources().getDrawable(android.R.drawable.ic_menu_info_details);
        }

        @Override
        public CharSequence getLabel(Context context) {
            return context.getString(R.string.app_info_shortcut);
        }

        @Override
        public View.OnClickListener getOnClickListener(Launcher launcher, ItemInfo itemInfo) {
            return view -> {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                Rect bounds = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
                ((LauncherApps) launcher.getSystemService(Context.LAUNCHER_APPS_SERVICE))
                        .startAppDetailsActivity(itemInfo.getTargetComponent(), itemInfo.getUser(), bounds, null);
                PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(launcher);
                if (popup != null) {
                    popup.hide(true);
                }
            };
        }
    }
}
