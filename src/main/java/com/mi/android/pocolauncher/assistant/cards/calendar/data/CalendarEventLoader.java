/*
 * Queries the calendar instances table and the contacts data table through the ContentResolver,
 * and turns each matching row into an AgendaEvent or BirthdayEvent tagged with its type. Each
 * loader returns an empty list when nothing matches and null when the query throws, so callers can
 * tell no events from no access.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.miui.calendar.event.schema.AgendaEvent;
import com.miui.calendar.event.schema.BirthdayEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Reads the agenda card's events from the device: agendas from the calendar provider and today's
 * birthdays from the contacts. Without the read permission (or on any provider failure) a loader
 * gives null.
 */
public final class CalendarEventLoader {
    /**
     * Values written to eventType on each built event.
     */
    private static final int TYPE_AGENDA = 1;
    private static final int TYPE_BIRTHDAY = 2;

    private CalendarEventLoader() {
    }

    /**
     * Event instances from now to the end of tomorrow, in start order.
     */
    public static List<AgendaEvent> loadAgendaEvents(Context context) {
        Calendar end = Calendar.getInstance();
        // This is midnight today plus two days. Loaded at 15:00 on the 10th, the window runs from
        // now to 00:00 on the 12th, covering the rest of today and all of tomorrow.
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        end.add(Calendar.DAY_OF_YEAR, 2);
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes the range as two path segments, begin then end, in epoch
        // milliseconds. The provider expands recurring events into one row per occurrence within
        // that range.
        ContentUris.appendId(builder, System.currentTimeMillis());
        ContentUris.appendId(builder, end.getTimeInMillis());
        String[] projection = {
                CalendarContract.Instances.EVENT_ID,
                CalendarContract.Instances.TITLE,
                CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END,
                CalendarContract.Instances.ALL_DAY,
                CalendarContract.Instances.EVENT_LOCATION
        };
        List<AgendaEvent> events = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(builder.build(), projection, null, null,
                CalendarContract.Instances.BEGIN + " ASC")) {
            // Column indexes follow the projection order. A null cursor leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                AgendaEvent event = new AgendaEvent();
                event.eventType = TYPE_AGENDA;
                event.id = cursor.getLong(0);
                event.title = cursor.getString(1);
                event.startTimeMillis = cursor.getLong(2);
                event.endTimeMillis = cursor.getLong(3);
                event.isAllDay = cursor.getInt(4) != 0;
                event.location = cursor.getString(5);
                events.add(event);
            }
        } catch (Exception e) {
            // Any failure, including a SecurityException without calendar read permission, returns
            // null instead of a partial list.
            return null;
        }
        return events;
    }

    /**
     * Contacts whose birthday (month and day) is today; the title is the contact's name and the
     * event spans the whole day.
     */
    public static List<BirthdayEvent> loadBirthdayEvents(Context context) {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. On 7 March this gives "-03-07".
        String monthDay = String.format(Locale.US, "-%02d-%02d", today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long dayStart = today.getTimeInMillis();
        String[] projection = {
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Event.START_DATE
        };
        // Restricts the rows to contact events of the birthday type.
        String selection = ContactsContract.Data.MIMETYPE + "=? AND "
                + ContactsContract.CommonDataKinds.Event.TYPE + "=?";
        String[] args = {
                ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
        };
        List<BirthdayEvent> events = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Dates are "yyyy-MM-dd", or "--MM-dd" without a year.
                String date = cursor.getString(2);
                // Matching only the month-day suffix accepts both date forms, so contacts stored
                // as 1990-03-07 or as --03-07 both show on 7 March.
                if (date == null || !date.endsWith(monthDay)) {
                    continue;
                }
                BirthdayEvent event = new BirthdayEvent();
                event.eventType = TYPE_BIRTHDAY;
                event.id = cursor.getLong(0);
                event.title = cursor.getString(1);
                event.startTimeMillis = dayStart;
                // The event ends on the day's last millisecond: dayStart plus 86,399,999.
                event.endTimeMillis = dayStart + 24 * 60 * 60 * 1000L - 1;
                events.add(event);
            }
        } catch (Exception e) {
            // As in the agenda loader, this returns null on failure, such as missing contacts
            // permission.
            return null;
        }
        return events;
    }
}
