/*
 * Small collection helpers that accept null: an emptiness test, an ordered list difference and a
 * scan of an array for nulls.
 */
package com.miui.home.launcher.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionUtils2 {
    public static <E> boolean isCollectionEmpty(Collection<E> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Return elements contained in aSet and not contained in bSet
     */
    public static <E> List<E> subtractCollections(Collection<E> aSet, Collection<E> bSet) {
        // Keeps aSet's iteration order and its duplicates, so [a, b, a, c] minus [a] gives [b, c];
        // each test calls bSet.contains, so the cost depends on bSet's type.
        List<E> list = new ArrayList<E>();
        for (E t : aSet) {
            if (!bSet.contains(t)) {
                list.add(t);
            }
        }
        return list;
    }

    public static boolean hasNullElement(Object[] values) {
        // A null or empty array reports true, the same as an array that holds a null.
        if (values == null || values.length == 0) {
            return true;
        }
        for (int i = 0; i < values.length; i++)
            if (values[i] == null) {
                return true;
            }
        return false;
    }
}
