/*
 * Registers fake apps with Robolectric so the launcher finds them through both places it reads. In
 * the package manager, each app gets a package, an exported activity and a MAIN/LAUNCHER filter;
 * the LauncherApps shadow lists the same activity for the current user. install does both for one
 * app, and installDefaults runs it over every row of DEFAULT. installOtherHome adds a
 * CATEGORY_HOME filter on top of a normal install. uninstall undoes the registration in the same
 * two places, then tells listeners through the LauncherApps callback and a PACKAGE_REMOVED
 * broadcast.
 */
package com.miui.home.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.os.UserHandle;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;


/**
 * The host's part in tests: installs apps as a device has them, in Robolectric's package manager
 * and in what LauncherApps reports.
 */
public final class DeviceApps {
    /** The apps of the default layout (res/xml/default_workspace.xml): package, activity, label. */
    public static final String[][] DEFAULT = {
            {"com.android.settings", "com.android.settings.Settings", "Settings"},
            {"com.android.contacts", "com.android.contacts.activities.PeopleActivity", "Contacts"},
            {"com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity", "Gallery"},
            {"com.android.calculator2", "com.android.calculator2.Calculator", "Calculator"},
            {"com.android.deskclock", "com.android.deskclock.DeskClock", "Clock"},
            {"com.android.calendar", "com.android.calendar.AllInOneActivity", "Calendar"},
            {"com.android.vending", "com.android.vending.AssetBrowserActivity", "Play Store"},
            {"com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone"},
            {"com.android.mms", "com.android.mms.ui.ConversationList", "Messages"},
            {"com.android.chrome", "com.google.android.apps.chrome.Main", "Chrome"},
            {"com.android.camera2", "com.android.camera.CameraLauncher", "Camera"},
    };

    public static void installDefaults(Context context) {
        for (String[] app : DEFAULT) {
            // Columns are read by position: package, activity class, label.
            install(context, app[0], app[1], app[2]);
        }
    }

    public static void install(Context context, String packageName, String className, String label) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        // The label goes into both name and nonLocalizedLabel; a non-null nonLocalizedLabel is
        // what the package manager returns as the label, with no resource lookup.
        appInfo.name = label;
        appInfo.nonLocalizedLabel = label;
        appInfo.enabled = true;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = appInfo;
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        ComponentName cn = new ComponentName(packageName, className);
        ActivityInfo activity = shadowOf(context.getPackageManager()).addActivityIfNotPresent(cn);
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = appInfo;
        activity.exported = true;
        // Without this MAIN/LAUNCHER filter, queries for launchable activities would not match the
        // component.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(cn, filter);
        UserHandle user = Process.myUserHandle();
        // LauncherActivityInfo is built by reflection around a LauncherActivityInfoInternal for
        // this user; the IncrementalStatesInfo marks the app as not loading with progress 1, so it
        // appears fully installed.
        LauncherActivityInfo info = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context), ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(activity, new IncrementalStatesInfo(false, 1f, 0L), user)));
        shadowOf((LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE)).addActivity(user, info);
    }

    /** Installs "Other home", a home app whose home filter outranks the launcher's, so it is the default home. */
    public static void installOtherHome(Context context) {
        ComponentName other = new ComponentName("com.example.otherhome", "com.example.otherhome.Home");
        install(context, other.getPackageName(), other.getClassName(), "Other home");
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        home.setPriority(100);
        // The home filter goes on the same component as its launcher filter, so Other home shows
        // both as an app and as a home activity.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(other, home);
    }

    /** Uninstalls an app as the device does: out of the package manager and LauncherApps, then PACKAGE_REMOVED. */
    public static void uninstall(Context context, String packageName) {
        shadowOf(context.getPackageManager()).removePackage(packageName);
        // The listing is a static Multimap inside ShadowLauncherApps; removing through values()
        // drops every activity of the package under every user.
        com.google.common.collect.Multimap<UserHandle, LauncherActivityInfo> activities =
                ReflectionHelpers.getStaticField(org.robolectric.shadows.ShadowLauncherApps.class, "activityList");
        activities.values().removeIf(info -> info.getComponentName().getPackageName().equals(packageName));
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        // The callback and the broadcast come after both removals, so anything reacting to them no
        // longer finds the package.
        shadowOf(launcherApps).notifyPackageRemoved(packageName);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:" + packageName)));
    }
}
