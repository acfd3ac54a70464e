package com.mi.android.pocolauncher.assistant.cards.calendar.holiday;

import java.util.Calendar;
import java.util.TimeZone;

public final class HolidayHelper {

    private HolidayHelper() {
    }

    /**
     * Epoch milliseconds of the start (00:00:00.000) of the current day in the time zone with the
     * given id, e.g. "UTC".
     */
    public static long startOfDayMillis(String timeZoneId) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
