/*
 * Supplies the app list for category screens as an Observable. On each subscription it reads the
 * launcher's current app list, removes the hidden apps, and emits the result once before
 * completing.
 */
package com.miui.home.launcher.allapps.category;

import android.content.Context;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.LauncherAppState;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class CategoryAppLoader implements AppListProvider {
    private Context context;

    public CategoryAppLoader(Context context) {
        this.context = context;
    }

    @Override
    public final io.reactivex.Observable<List<? extends ShortcutInfo>> loadApps() {
        // Observable.create runs the body anew for each subscriber, on the subscribing thread
        // unless the caller applies a scheduler.
        return io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<List<? extends ShortcutInfo>>) emitter -> {
            CategoryAppLoader.emitFilteredApps(emitter);
        });
    }

    // Emits every app except the hidden ones.
    private static void emitFilteredApps(io.reactivex.ObservableEmitter emitter) {
        List arrayList = LauncherAppState.instance.launcher.getAppsList();
        Set<ComponentKey> hiddenComponentKeys = HideAppsUtils.getHiddenComponentKeys();
        List arrayList2 = new ArrayList();
        // Hidden apps are gathered first and removed with one removeAll after the loop, so the
        // list is not changed while it is iterated. Each app is matched by a key built from it and
        // compared with the hidden set.
        for (AppInfo next : (List<AppInfo>) arrayList) {
            ComponentKey componentKey = new ComponentKey();
            componentKey.updateFromAppInfo(next);
            if (hiddenComponentKeys.contains(componentKey)) {
                arrayList2.add(next);
            }
        }
        arrayList.removeAll(arrayList2);
        emitter.onNext(arrayList);
        emitter.onComplete();
    }
}
