package com.miui.home.launcher.compat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.UserHandle;
import android.util.Log;

import com.miui.home.launcher.IconLoader;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.MainApplication;

/**
 * An app's "create shortcut" activity, as an item that can be dropped on the home screen. Once
 * dropped, launchForResult opens the activity; its result is the shortcut to add.
 */
public class ActivityEntry extends ItemInfo {
    public final ComponentName componentName;
    /** The widget-list row this entry joins: a gadget group id, or 0 for its app's own row. */
    public int groupId;
    private CharSequence label;

    public ActivityEntry(ComponentName componentName, UserHandle user) {
        this.componentName = componentName;
        this.user = user;
    }

    /** The activity's label, unless setLabel gave another. */
    public CharSequence getLabel() {
        if (label == null) {
            PackageManager pm = MainApplication.getInstance().getPackageManager();
            try {
                label = pm.getActivityInfo(componentName, 0).loadLabel(pm);
            } catch (PackageManager.NameNotFoundException e) {
                label = componentName.getPackageName();
            }
        }
        return label;
    }

    public void setLabel(CharSequence label) {
        this.label = label;
    }

    public Drawable getIcon(IconLoader iconLoader) {
        try {
            return iconLoader.loadActivityIcon(MainApplication.getInstance().getPackageManager().getActivityInfo(componentName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return iconLoader.defaultIcon;
        }
    }

    public void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(componentName);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A shortcut-config activity known to LauncherApps (API 26). The platform hands out an
     * IntentSender for it, which also works for other profiles.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static final class LauncherActivityEntry extends ActivityEntry {
        private final LauncherActivityInfo info;

        public LauncherActivityEntry(LauncherActivityInfo info) {
            super(info.getComponentName(), info.getUser());
            this.info = info;
        }

        @Override
        public void launchForResult(Activity activity, int requestCode) {
            try {
                LauncherApps launcherApps = (LauncherApps) activity.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                IntentSender sender = launcherApps.getShortcutConfigActivityIntent(info);
                activity.startIntentSenderForResult(sender, requestCode, null, 0, 0, 0);
            } catch (Exception e) {
                Log.e("ActivityEntry", "Error starting shortcut config activity", e);
            }
        }
    }
}
