/*
 * Maps each key to a list of values, creating the list on the first put and skipping values
 * already present by equals unless allowDuplicates is set.
 */
package com.miui.home.launcher.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MultiValueMap<K, V> {
    public HashMap<K, List<V>> map = new HashMap<>();
    boolean allowDuplicates = false;

    public final boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    /**
     * Returns the live list, or null for a key that was never put.
     */
    public final List<V> getValues(Object key) {
        return map.get(key);
    }

    public final V putValue(K key, V value) {
        List<V> values = map.get(key);
        if (values == null) {
            values = new ArrayList<>();
            map.put(key, values);
        }
        if (!allowDuplicates) {
            if (!values.contains(value)) {
                values.add(value);
            }
        } else {
            values.add(value);
        }
        // Returns the given value even when it was a duplicate and not added; putting 1 twice
        // under one key leaves [1].
        return value;
    }
}
