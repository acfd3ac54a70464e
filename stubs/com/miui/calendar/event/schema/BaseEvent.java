// Stand-in for the calendar app's event schema, which no registry serves here: the fields common to every event row.
package com.miui.calendar.event.schema;

public class BaseEvent {
    public long id;
    public int eventType;
    public String title;
    public long startTimeMillis;
    public long endTimeMillis;
}
