package com.mi.android.pocolauncher.assistant.cards.calendar.holiday.pojo;

import com.miui.calendar.event.schema.BaseEvent;

/**
 * A public holiday row of the agenda card (eventType 11): name in title, description and the icon
 * file name under the holiday icon server.
 */
public class HolidayEvent extends BaseEvent {
    public String description;
    public String icon;
}
