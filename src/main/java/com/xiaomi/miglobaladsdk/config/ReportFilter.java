package com.xiaomi.miglobaladsdk.config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The report fields and ad networks the server lets reports carry. */
class ReportFilter {
    private final Set<String> keys;
    private final Set<String> dsps;

    ReportFilter(List<String> keys, List<String> dsps) {
        this.keys = new HashSet<>(keys);
        this.dsps = new HashSet<>(dsps);
    }

    boolean isKeyAllowed(String key) {
        return keys.contains(key);
    }

    boolean isDspAllowed(String dsp) {
        return dsps.contains(dsp);
    }
}
