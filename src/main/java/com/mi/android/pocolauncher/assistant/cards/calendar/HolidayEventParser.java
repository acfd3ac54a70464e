/*
 * Turns a JSON array of holiday objects into HolidayEvent entries, typed as BaseEvent, for the
 * calendar card.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar;

import android.text.TextUtils;

import com.mi.android.pocolauncher.assistant.cards.calendar.holiday.pojo.HolidayEvent;
import com.miui.calendar.event.schema.BaseEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HolidayEventParser {
    private static String KEY_ID = "id";
    private static String KEY_EVENT_TYPE = "eventType";
    private static String KEY_START_TIME = "startTimeMillis";
    private static String KEY_END_TIME = "endTimeMillis";
    private static String KEY_CREATE_TIME = "createTimeMillis";
    private static String KEY_IS_ALL_DAY = "isAllDay";
    private static String KEY_TITLE = "title";
    private static String KEY_LOCATION = "location";
    private static String KEY_NAME = "name";
    private static String KEY_DESCRIPTION = "description";
    private static String KEY_ICON = "icon";

    /**
     * Returns null for a null or empty string and for text that is not a valid JSON array; a
     * JSONException while reading discards the whole list, not just one element.
     */
    public static List<BaseEvent> parseHolidays(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            List<BaseEvent> data = new ArrayList<BaseEvent>();
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Elements are added in array order.
                data.add(parseHolidayEvent((JSONObject) array.get(i)));
            }
            return data;
        } catch (JSONException ex) {
        }
        return null;
    }

    /**
     * Needs a numeric id; without one the JSONException makes this return null. The title comes
     * from the name key, the description defaults to an empty string and the icon to null, which
     * AgendaAdapter treats as no icon to load.
     */
    private static HolidayEvent parseHolidayEvent(JSONObject obj) {
        try {
            HolidayEvent event = new HolidayEvent();
            event.id = obj.getLong(KEY_ID);
            // 11 is the eventType that AgendaAdapter.getView switches on to render a holiday row.
            event.eventType = 11;
            event.title = obj.optString(KEY_NAME, "");
            event.description = obj.optString(KEY_DESCRIPTION, "");
            event.icon = obj.optString(KEY_ICON, null);
            return event;
        } catch (JSONException ex) {
        }
        return null;
    }
}
