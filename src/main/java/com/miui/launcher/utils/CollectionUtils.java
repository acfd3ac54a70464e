/*
 * Small collection helpers: a typed empty HashMap factory and emptiness checks that accept null.
 * The Collection check passes through to CollectionUtils2, and the Map check is done here.
 */
package com.miui.launcher.utils;

import com.miui.home.launcher.util.CollectionUtils2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CollectionUtils {

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }

    /**
     * True for null or empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return CollectionUtils2.isCollectionEmpty(collection);
    }

    /**
     * True for null or empty.
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
