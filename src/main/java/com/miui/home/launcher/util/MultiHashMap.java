package com.miui.home.launcher.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A map from a key to a list of values, such as the deep-shortcut ids of each app component.
 */
public final class MultiHashMap<K, V> extends HashMap<K, ArrayList<V>> {
    public MultiHashMap() {
    }

    public MultiHashMap(int size) {
        super(size);
    }

    public void addToList(K key, V value) {
        ArrayList<V> list = get(key);
        if (list == null) {
            list = new ArrayList<>();
            put(key, list);
        }
        list.add(value);
    }

    /**
     * A copy whose lists are copies too, so a reader on another thread never sees later additions.
     */
    @Override
    public MultiHashMap<K, V> clone() {
        MultiHashMap<K, V> copy = new MultiHashMap<>(size());
        for (Map.Entry<K, ArrayList<V>> entry : entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }
}
