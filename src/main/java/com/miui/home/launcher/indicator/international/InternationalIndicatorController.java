/*
 * International controller whose init reads the indicator color and folder flag from the default
 * preferences, after LauncherUtils3 is ensured initialized. The content resolver is fetched from
 * the application instance in the constructor, so that instance must exist when the holder class
 * first loads. Each init call reads the preferences again and overwrites both fields through the
 * base setters.
 */
package com.miui.home.launcher.indicator.international;

import android.content.ContentResolver;
import android.util.Log;

import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.indicator.IndicatorController;
import com.miui.home.launcher.util.LauncherUtils3;

import java.util.ArrayList;

public final class InternationalIndicatorController extends IndicatorController {
    private ArrayList<Object> loadedObjects = new ArrayList();
    private ContentResolver contentResolver;

    private InternationalIndicatorController() {
        this.contentResolver = MainApplication.getInstance().getContentResolver();
    }

    @Override
    public final void init(boolean isNeedLoadDefaultWorkspace) {
        Log.d("Launcher.NIIController", "init isNeedLoadDefaultWorkspace = " + isNeedLoadDefaultWorkspace);
        long algTime = System.currentTimeMillis();
        LauncherUtils3.ensureInitialized();
        // The argument passed here is the same value as the base class's default color.
        setIndicatorColor(DefaultPrefManager.sInstance.getNewInstallAppsIndicatorColor(-13257474));
        // The argument passed here matches the base default of a hidden folder indicator.
        setCanFolderShowIndicator(DefaultPrefManager.sInstance.canFolderShowIndicator(false));
        StringBuilder sb2 = new StringBuilder("init() take ");
        sb2.append(System.currentTimeMillis() - algTime);
    }

    public static final class InstanceHolder {
        private static final InternationalIndicatorController instance = new InternationalIndicatorController();

        public static InternationalIndicatorController getInstance() {
            return instance;
        }
    }
}
