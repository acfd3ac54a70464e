package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Calendar with its own field ids (20 minute, 21 second, 22 millis) that formats date patterns in
 * the context's locale. DateTextFormatter keeps instances in a pool, so the zone and the instant
 * are set again before each use.
 */
public final class CalendarCompat {
    private final Calendar calendar = Calendar.getInstance();

    /**
     * A null zone means the device's default zone.
     */
    public void setTimeZone(TimeZone timeZone) {
        calendar.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());
    }

    public void setTimeInMillis(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public int get(int field) {
        switch (field) {
            case 20:
                return calendar.get(Calendar.MINUTE);
            case 21:
                return calendar.get(Calendar.SECOND);
            case 22:
                return calendar.get(Calendar.MILLISECOND);
            default:
                throw new IllegalArgumentException("unknown field " + field);
        }
    }

    public String format(Context context, String pattern) {
        StringBuilder out = new StringBuilder();
        format(context, out, pattern);
        return out.toString();
    }

    /**
     * Appends the instant written with the pattern ("EEEE, MMMM d", "h:mm a" ...) to out.
     */
    public StringBuilder format(Context context, StringBuilder out, CharSequence pattern) {
        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern.toString(), locale);
        dateFormat.setTimeZone(calendar.getTimeZone());
        out.append(dateFormat.format(calendar.getTime()));
        return out;
    }
}
