// Stand-in for the calendar app's agenda event schema, which no registry serves here.
package com.miui.calendar.event.schema;

public class AgendaEvent extends BaseEvent {
    public boolean isAllDay;
    public String location;
}
