/*
 * Base for providers that turn a clicked app into an ordered list of predicted component keys and
 * decide whether a shown list is stale. Subclasses share the clickedApps fallback list and read
 * per-app flags from AppDataStorage.
 */
package com.miui.home.launcher.allapps.prediction;

import android.content.ComponentName;
import android.os.UserHandle;

import com.miui.home.launcher.AppDataStorage;
import com.miui.home.launcher.util.ComponentKey;

import java.util.LinkedList;
import java.util.List;

public abstract class PredictionProvider {
    /**
     * Stays null until a subclass assigns a list, so addApp must not run before that.
     */
    LinkedList<ComponentKey> clickedApps;

    /**
     * A missing app_new_installation value counts as false, so apps with no stored data are never
     * treated as new.
     */
    protected static boolean isNewInstallation(ComponentKey componentKey) {
        return AppDataStorage.INSTANCE.getValue(componentKey, "app_new_installation", Boolean.FALSE).booleanValue();
    }

    public abstract LinkedList<ComponentKey> getPredictions(ComponentKey componentKey);

    public abstract boolean needsUpdate(List<ComponentKey> list);

    /**
     * Adds the component to the fallback list, making sure it has a stored click count.
     */
    final void addApp(String str, String str2, UserHandle userHandle) {
        ComponentKey componentKey = new ComponentKey(new ComponentName(str, str2), userHandle);
        Long l = (Long) AppDataStorage.INSTANCE.getValue(componentKey, "click_count_from_drawer");
        if (l == null || l.longValue() == 0) {
            AppDataStorage.INSTANCE.updateValue(componentKey, "click_count_from_drawer", 0L);
        }
        this.clickedApps.add(componentKey);
    }
}
