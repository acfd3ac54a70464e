// Stand-in for the ad SDK's collection helper, which no registry serves here.
package com.miui.zeus.common;

import java.util.Collection;

public final class CollectionHelper {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
