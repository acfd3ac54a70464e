/*
 * Prepares the process before anything else runs: it sets up the SystemUtil contexts, records the
 * singleton, and compares the stored app version with the installed one to decide on a one-time
 * data upgrade. After that it initializes LauncherConfig and MultiDex. The static accessors reach
 * the LauncherApplication delegate through the application context, so they work only after
 * attachBaseContext has set the instance.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.gadget.ConfigableGadget;
import com.miui.home.launcher.util.LauncherUtils3;

import miui.external.Application;
import miui.external.ApplicationDelegate;

public class MainApplication extends Application {
    private static MainApplication instance;
    private Context baseContext;    // The base context passed to attachBaseContext()
    /**
     * -1 means no version is known; for oldVersion it means no stored value was found.
     */
    private int newVersion = -1;
    private int oldVersion = -1;
    /**
     * Set once the upgrade decision has been made, which stops needsUpgrade from returning true
     * again.
     */
    private boolean upgradeChecked = false;

    @Override
    public ApplicationDelegate onCreateApplicationDelegate() {
        return new LauncherApplication();
    }

    @Override
    public void attachBaseContext(Context base) {
        // SystemUtil is given its defaults and contexts before the superclass attaches.
        SystemUtil.initDefaultValue();
        SystemUtil.setBranchKey(base.getString(R.string.branch_key));
        baseContext = base;
        SystemUtil.setCEBaseContext(baseContext);
        super.attachBaseContext(base);

        SystemUtil.setNormalBaseContext(base);
        instance = this;

        newVersion = LauncherUtils3.getVersionCode(base);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SystemUtil.getNormalBaseContext());
        oldVersion = preferences.getInt("app_version", -1);
        // An upgrade is needed only when no version is stored, the SDK is at least N and no check
        // has run yet. If canUpgrade refuses, upgradeChecked stays false so a later
        // upgrade(boolean) call can still run it.
        if (needsUpgrade()) {
            if (LauncherUtils3.canUpgrade()) {
                upgrade(false);
                upgradeChecked = true;
            }
        } else {
            // With a stored version, only a newer installed version is saved.
            if (oldVersion < newVersion) {
                saveVersion();
            }
            upgradeChecked = true;
        }

        LauncherConfig.init(base, false);
        MultiDex.install(this);
    }

    public final boolean needsUpgrade() {
        return oldVersion == -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !upgradeChecked;
    }

    public final void upgrade(boolean upgradePrefsBeforeFinish) {
        if (needsUpgrade()) {
            // The steps run in order: preparation, provider data, then gadgets. Preferences are
            // refreshed only when requested, and the version is saved last.
            LauncherUtils3.prepareUpgrade(baseContext);
            LauncherProvider.upgrade(baseContext);
            ConfigableGadget.Upgrader.upgrade(baseContext);
            if (upgradePrefsBeforeFinish) {
                DefaultPrefManager.sInstance.updateSharePreference();
            }
            saveVersion();
        }
    }

    private void saveVersion() {
        DefaultPrefManager.sInstance.setAppVersion(newVersion);
    }

    public static LauncherApplication getDelegateFrom(Context context) {
        // The application context must be a MainApplication, and its delegate is the
        // LauncherApplication created in onCreateApplicationDelegate.
        return (LauncherApplication) ((MainApplication) context.getApplicationContext()).getApplicationDelegate();
    }

    public static LauncherApplication getDelegate() {
        return getDelegateFrom(instance);
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static Launcher getLauncher() {
        return LauncherAppState.getInstance(getDelegateFrom(instance)).launcher;
    }
}
