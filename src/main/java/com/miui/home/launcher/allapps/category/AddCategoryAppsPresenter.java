/*
 * Loads every app through the provider and splits the result into apps already in the category and
 * all other apps, then hands both lists to the attached view. loadApps subscribes to the
 * provider's load; on success onAppsLoaded matches each app's component key against the given key
 * list, and on failure the error is only logged. The view field comes from BasePresenter;
 * onAppsLoaded calls setData on it, so a view has to be attached before the load completes.
 */
package com.miui.home.launcher.allapps.category;

import android.util.Log;
import android.util.SparseArray;

import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.util.ComponentKey;

import java.util.ArrayList;
import java.util.List;

public final class AddCategoryAppsPresenter
        extends BasePresenter<SelectionCallback> {
    private final String tag = "AddCategoryAppsPresenter";
    private AppListProvider appLoader;

    public AddCategoryAppsPresenter(AppListProvider appListProvider) {
        this.appLoader = appListProvider;
    }

    public final void loadApps(List<ComponentKey> list) {
        Log.i(this.tag, " all app loading begin--");
        // The key list is captured by the success lambda, so it must not change before the load
        // completes.
        this.appLoader.loadApps().subscribe(list2 -> this.onAppsLoaded(list, list2), throwable -> this.onLoadError(throwable));
    }

    private void onAppsLoaded(List<ComponentKey> list, List<? extends ShortcutInfo> list2) {
        ArrayList<ShortcutInfo> arrayList = new ArrayList<ShortcutInfo>();
        ArrayList<ShortcutInfo> arrayList2 = new ArrayList<ShortcutInfo>();
        // Maps each app's index in the key list to that app. If two loaded apps resolve to the
        // same index, the later one overwrites the earlier.
        SparseArray<ShortcutInfo> sparseArray = new SparseArray<>();
        Log.i(this.tag, " all app loaded:" + list2.size());
        for (ShortcutInfo itemInfo2 : list2) {
            ComponentKey componentKey = new ComponentKey();
            componentKey.updateFromAppInfo(itemInfo2);
            // -1 means the app is not in the key list, so it goes to the unselected list in load
            // order.
            int n = AppCategoryUtils.indexOfKey(list, componentKey);
            if (n != -1) {
                sparseArray.put(n, itemInfo2);
                continue;
            }
            arrayList2.add(itemInfo2);
        }
        // Selected apps keep the order of the given key list; missing ones are skipped.
        int size = sparseArray.size();
        for (int i = 0; i < size; ++i) {
            // SparseArray iterates its keys in ascending order. For example, keys [B, A] with apps
            // loaded as A then B give A at 1 and B at 0, so the selected list comes out [B, A].
            arrayList.add(sparseArray.valueAt(i));
        }
        this.view.setData(arrayList, arrayList2);
    }

    private void onLoadError(Throwable throwable) {
        Log.i(this.tag, " all app error:" + throwable.getMessage());
    }

    @Override
    public final void release() {
        super.release();
    }
}
