package com.miui.home.launcher.frequent;

import com.miui.home.launcher.AppDataStorage;
import com.miui.home.launcher.AppInfo;

/**
 * How often an app was opened from the drawer, shown as a usage count on its icon. The count is
 * the drawer click count kept in AppDataStorage.
 */
public final class FrequentPack {
    private final long count;

    FrequentPack(long count) {
        this.count = count;
    }

    public long getCount() {
        return count;
    }

    /**
     * Hands out the pack of an app; an app never opened from the drawer has none.
     */
    public static final class Provider {
        public FrequentPack getFrequentPack(AppInfo info) {
            Long count = (Long) AppDataStorage.INSTANCE.getValue(info.getComponentKey(), "click_count_from_drawer");
            return count == null || count == 0 ? null : new FrequentPack(count);
        }
    }
}
