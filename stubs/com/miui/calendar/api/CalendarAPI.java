// Stand-in for the calendar app's client API, which no registry serves here: opens the event or the calendar
// accounts through the platform's public calendar intents.
package com.miui.calendar.api;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.util.Log;

import com.miui.calendar.event.schema.BaseEvent;

/**
 * Builds platform calendar intents, either an event view carrying its begin and end times or sync
 * settings narrowed to the calendar authority, and starts them, logging a warning instead of
 * throwing when no activity takes one.
 */
public class CalendarAPI {
    private static final String TAG = "CalendarAPI";

    public static void viewEventDetail(Context context, BaseEvent event, int flags) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.id));
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.startTimeMillis);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.endTimeMillis);
        intent.addFlags(flags);
        start(context, intent);
    }

    public static void viewAccountSettingActivity(Context context, int flags) {
        Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
        intent.putExtra(Settings.EXTRA_AUTHORITIES, new String[] {CalendarContract.AUTHORITY});
        intent.addFlags(flags);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No activity for " + intent, e);
        }
    }
}
