package com.miui.home.launcher.commercial;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.miui.home.launcher.MainApplication;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * List helpers of the recommendation code; entries are told apart by a key, their package name.
 */
public final class CommercialUtils {
    private CommercialUtils() {
    }

    /**
     * Gives the key of an entry of a list.
     */
    public interface KeyProvider {
        String getKey(Object o);
    }

    /**
     * Sorts list in place by key; empty keys come first. A null list is left alone.
     */
    @SuppressWarnings("unchecked")
    public static void sortByKey(List list, KeyProvider keyProvider) {
        if (list == null) {
            return;
        }
        Collections.sort(list, (a, b) -> {
            String keyA = keyProvider.getKey(a);
            String keyB = keyProvider.getKey(b);
            return (keyA == null ? "" : keyA).compareTo(keyB == null ? "" : keyB);
        });
    }

    /**
     * Removes, in place, the entries whose app is already installed: there is no point in
     * recommending those.
     */
    public static void filterByKey(List list, KeyProvider keyProvider) {
        if (list == null) {
            return;
        }
        PackageManager packageManager = MainApplication.getInstance().getPackageManager();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            String key = keyProvider.getKey(iterator.next());
            if (!TextUtils.isEmpty(key)) {
                try {
                    packageManager.getPackageInfo(key, 0);
                    iterator.remove();
                } catch (PackageManager.NameNotFoundException notInstalled) {
                    // Not installed: the entry stays.
                }
            }
        }
    }
}
