/*
 * Builds the calendar card's event list in two stages. queryEvents loads agendas and birthdays
 * synchronously, then starts an asynchronous holiday request whose callback, onHolidaysLoaded,
 * assembles the final list and passes it to the weakly held listener. queryEvents itself returns
 * null, so results reach callers only through EventListener.onEventsLoaded. The delivered order is
 * unexpired agendas sorted by eventComparator, then holidays, then birthdays when the birthday
 * preference is on.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar;

import android.content.Context;

import com.mi.android.pocolauncher.assistant.cards.calendar.data.CalendarEventLoader;
import com.mi.android.pocolauncher.assistant.cards.calendar.holiday.HolidayRequest;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;
import com.miui.calendar.event.schema.AgendaEvent;
import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.event.schema.BirthdayEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class EventLoader {
    /**
     * Volatile so a value written by queryEvents is visible to readers on other threads.
     */
    public volatile boolean hasAgenda;
    public WeakReference<EventListener> listener;
    private Context appContext;
    private HolidayRequest holidayLoader;
    private static EventLoader instance;

    public interface EventListener {
        void onEventsLoaded(List<BaseEvent> eventList);
    }

    public static synchronized EventLoader getInstance(Context context) {
        if (instance == null) {
            instance = new EventLoader(context);
        }
        return instance;
    }

    private EventLoader(Context context) {
        appContext = context.getApplicationContext();
        holidayLoader = new HolidayRequest(appContext);
    }

    public final List<BaseEvent> queryEvents() {

        //nothing to do if no one listens
        if (this.listener == null || this.listener.get() == null) return null;

        //whether birthdays are shown as well
        final boolean remindBirthday = SharedPrefs.getBoolean("key_birthday_remind");

        //1、load my agendas that has not ended yet
        List<BaseEvent> eventList = new ArrayList<>();
        List<AgendaEvent> agendaList = CalendarEventLoader.loadAgendaEvents(appContext);

        StringBuilder agendaLogSB = new StringBuilder("agendaList before ====>");
        agendaLogSB.append(agendaList != null ? (agendaList.size() + "___" + agendaList.toString()) : "null");

        // Expired agendas are dropped with a strict comparison: an event ending at 10:00 is
        // removed at 10:00:01 but kept at exactly 10:00. Removal goes through the iterator so the
        // list can shrink while it is walked.
        final long currentTime = System.currentTimeMillis();
        if (agendaList != null && agendaList.size() > 0) {
            Iterator<AgendaEvent> iter = agendaList.iterator();
            while (iter.hasNext()) {
                BaseEvent item = iter.next();
                if (currentTime > item.endTimeMillis) {
                    iter.remove();
                }
            }
            Collections.sort(agendaList, eventComparator);
            // Set after filtering, so a list that held only finished agendas gives false.
            hasAgenda = !agendaList.isEmpty();

            StringBuilder agendaLog2SB = new StringBuilder("agendaList alfter ====>");
            agendaLog2SB.append(agendaList.size()).append("___").append(agendaList.toString());

            if (agendaList.size() > 0) {
                eventList.addAll(agendaList);
            }
        } else {
            // Covers both a null and an empty result from the loader.
            hasAgenda = false;
        }

        //2、load my birthdays
        List<BirthdayEvent> birthdayList = CalendarEventLoader.loadBirthdayEvents(appContext);
        StringBuilder birthdaySB = new StringBuilder("birthdayList ====>");
        birthdaySB.append(birthdayList != null ? birthdayList.size() + "___" + birthdayList.toString() : "null");

        //3、load holidays, the result is delivered through the callback
        this.holidayLoader.requestHolidays(new CalendarMonitor.DataCallback() {
            @Override
            public void onDataCallback(String json) {
                // The list and the birthday flag are captured here, so the callback finishes the
                // list built in this call even if the preference changes before the holiday
                // response arrives.
                onHolidaysLoaded(eventList, remindBirthday, birthdayList, json);
            }
        });

        return null;
    }


    private void onHolidaysLoaded(List<BaseEvent> eventList, boolean remindBirthday, List<BirthdayEvent> birthdayEvents,
                                  String json) {
        // Checked again because the holiday response arrives later, and by then the listener may
        // have been collected or replaced.
        final EventListener eventListener = listener == null ? null : listener.get();
        if (eventListener == null) return;

        // A null or empty parse result, such as from an empty or malformed response, still lets
        // agendas and birthdays be delivered.
        List<BaseEvent> holidayEvents = HolidayEventParser.parseHolidays(json);
        if (holidayEvents != null && holidayEvents.size() > 0) {
            eventList.addAll(holidayEvents);
        }

        StringBuilder item = new StringBuilder();
        item.append("1_queryItem & holidayEvents list=").append(eventList);
        //birthdays are not shown: update views with agendas and holidays only
        if (!remindBirthday) {
            eventListener.onEventsLoaded(eventList);
            return;
        }
        //add the birthday list
        if (birthdayEvents != null && birthdayEvents.size() > 0) {
            eventList.addAll(birthdayEvents);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("2_queryItem & calling onViewUpdate for calendar list=").append(eventList);
        //update to views
        eventListener.onEventsLoaded(eventList);
    }

    /**
     * Worked example: an all-day A, B starting at 9:00 and C starting at 8:00 sort as C, B, A. The
     * casts assume every element is an AgendaEvent, which holds for agendaList, the only list
     * sorted with this comparator.
     */
    private Comparator<BaseEvent> eventComparator = new Comparator<BaseEvent>() {
        @Override
        public int compare(BaseEvent lhs, BaseEvent rhs) {
            //same object, return 0
            if (lhs == rhs) {
                return 0;
            }
            //events that are not all-day come first
            if (((AgendaEvent) lhs).isAllDay == true && ((AgendaEvent) rhs).isAllDay == false) {
                return 1;
            } else if (((AgendaEvent) lhs).isAllDay == false && ((AgendaEvent) rhs).isAllDay == true) {
                return -1;
            }
            //earlier start time comes first
            if (lhs.startTimeMillis > rhs.startTimeMillis) {
                return 1;
            }
            else if (lhs.startTimeMillis < rhs.startTimeMillis) {
                return -1;
            }
            //then earlier end time comes first
            if (lhs.endTimeMillis > rhs.endTimeMillis) {
                return 1;
            }
            else if (lhs.endTimeMillis < rhs.endTimeMillis) {
                return -1;
            }
            //same times, equal
            return 0;
        }
    };
}
