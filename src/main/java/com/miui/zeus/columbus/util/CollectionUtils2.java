package com.miui.zeus.columbus.util;

import java.util.Collection;

/** Collection checks of the ad SDK. */
public class CollectionUtils2 {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
