package com.xiaomi.miglobaladsdk.config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The report events the server asks to receive. */
class LogEventFilter {
    private final Set<String> events;

    LogEventFilter(List<String> events) {
        this.events = new HashSet<>(events);
    }

    boolean isAllowed(String event) {
        return events.contains(event);
    }
}
