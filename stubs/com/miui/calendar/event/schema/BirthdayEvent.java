// Stand-in for the calendar app's birthday event schema, which no registry serves here.
package com.miui.calendar.event.schema;

public class BirthdayEvent extends BaseEvent {
}
