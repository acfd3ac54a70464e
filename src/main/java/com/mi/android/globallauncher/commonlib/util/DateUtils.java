/*
 * Compares timestamps by calendar day in the device's default time zone, and also holds shared
 * formatters and a half-hour constant. daysBetween and isToday both rest on getDayIndex, which
 * maps a millisecond time to a whole-day number. isPastDay compares Calendar fields instead.
 */
package com.mi.android.globallauncher.commonlib.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public final class DateUtils {

    public final static SimpleDateFormat dateTime12Format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    public final static SimpleDateFormat dateTime24Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public final static SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final static SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private static TimeZone timeZone = null;

    /**
     * Shifts UTC millis by the default zone's offset at that instant, then divides by a day's
     * millis; at an offset of +8 hours, 57,600,000 ms becomes 86,400,000, giving day 1.
     */
    private static int getDayIndex(long time) {
        long t = time + TimeZone.getDefault().getOffset(time);
        return (int) (t / 86400000);
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Counts local day boundaries crossed rather than full 24-hour spans, so 23:00 to 01:00 the
     * next day gives 1, and an end before the start gives a negative result.
     */
    public static int daysBetween(long startTimeInMillis, long endTimeInMillis) {
        int startDayIndex = getDayIndex(startTimeInMillis);
        int endDayIndex = getDayIndex(endTimeInMillis);
        return endDayIndex - startDayIndex;
    }

    public static boolean isToday(long timeInMillis) {
        int todayIndex = getDayIndex(System.currentTimeMillis());
        int dayIndex = getDayIndex(timeInMillis);
        return dayIndex == todayIndex;
    }

    public static boolean isPastDay(long timeMillis) {
        long curMillis = System.currentTimeMillis();
        if (timeMillis == 0L) {
            return true;
        } else {
            boolean isSameDay = false;
            Calendar todayCalendar = Calendar.getInstance();
            Calendar previousCalendar = Calendar.getInstance();
            todayCalendar.setTimeInMillis(curMillis);
            previousCalendar.setTimeInMillis(timeMillis);
            if (todayCalendar.get(Calendar.YEAR) == previousCalendar.get(Calendar.YEAR) && todayCalendar.get(Calendar.DAY_OF_YEAR) == previousCalendar.get(Calendar.DAY_OF_YEAR)) {
                isSameDay = true;
            }

            // Past only when it is not the same local day and it is earlier than now, so a time
            // later today or in the future returns false, while a zero timestamp was already
            // treated as past above.
            if (!isSameDay && todayCalendar.after(previousCalendar)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static long getHalfHourMillis() {
        return 1800000L;
    }
}
