package com.miui.home.launcher;

import android.content.Context;

import com.mi.android.globallauncher.commonlib.receiver.BroadcastDispatcher;

/**
 * The launcher's process-wide state: the model and loader (receiver), the icon loader
 * (widgetStore), the device profile (iconCache), the connectivity dispatcher (callback), and the
 * running Launcher while there is one.
 */
public final class LauncherAppState {
    public static LauncherAppState instance;

    public final Context context;
    public final FolderHelper folderHelper;
    public final IconLoader iconLoader;
    public DeviceProfile deviceProfile;
    public BroadcastDispatcher broadcastDispatcher;
    public Launcher launcher;
    public final NewInstallHandler newInstallHandler = new NewInstallHandler();

    /** A newly installed app is new until its icon is first placed somewhere. */
    public static final class NewInstallHandler {
        public void onItemDropped(ShortcutInfo item) {
            AppDataStorage.INSTANCE.updateValue(item.getComponentKey(), "app_new_installation", Boolean.FALSE);
            AppDataStorage.INSTANCE.commitToDisk(false);
        }
    }

    private LauncherAppState(Context context) {
        this.context = context;
        this.folderHelper = new FolderHelper(context);
        this.iconLoader = new IconLoader(context);
        this.deviceProfile = new DeviceProfile(context);
    }

    public static synchronized LauncherAppState getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new LauncherAppState(app != null ? app : context);
        }
        return instance;
    }

    /** The last known location (network provider, else passive), null when none or not permitted. */
    public final android.location.Location getLocation() {
        android.location.LocationManager manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            android.location.Location location = manager == null ? null : manager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
            return location != null || manager == null ? location : manager.getLastKnownLocation(android.location.LocationManager.PASSIVE_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Takes the device profile anew (the grid may have changed); true also reloads the model. */
    public final void reloadWorkspace(boolean reloadModel) {
        deviceProfile = new DeviceProfile(context);
        if (reloadModel) {
            folderHelper.reload();
        }
    }
}
