// Stand-in for the analytics SDK's log event, which no registry serves here: only the device-id kind that an event
// is reported under.
package com.xiaomi.analytics;

public class LogEvent {
    public enum IdType {
        TYPE_GUID,
        TYPE_GAID
    }
}
