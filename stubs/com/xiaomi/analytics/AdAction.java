// Stand-in for the analytics SDK's ad event record, which no registry serves here: an event name, its parameters
// and the third-party monitor URLs that go with it.
package com.xiaomi.analytics;

import java.util.ArrayList;
import java.util.List;

public class AdAction extends Action {
    private final String category;
    private final String event;
    private final List<String> adMonitors = new ArrayList<>();

    public AdAction(String event) {
        this(null, event);
    }

    AdAction(String category, String event) {
        this.category = category;
        this.event = event;
    }

    public AdAction addAdMonitor(List<String> monitorUrls) {
        adMonitors.addAll(monitorUrls);
        return this;
    }

    @Override
    public String toString() {
        return (category == null ? "" : category + "/") + event + " " + super.toString()
                + (adMonitors.isEmpty() ? "" : " monitors=" + adMonitors);
    }
}
