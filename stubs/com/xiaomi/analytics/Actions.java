// Stand-in for the analytics SDK's event factory, which no registry serves here.
package com.xiaomi.analytics;

public final class Actions {
    public static AdAction newAdAction(String event) {
        return new AdAction(event);
    }

    public static AdAction newAdAction(String category, String event) {
        return new AdAction(category, event);
    }
}
