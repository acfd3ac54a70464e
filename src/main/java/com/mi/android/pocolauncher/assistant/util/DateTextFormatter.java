/*
 * Formats timestamps as localized date text. formatDate borrows a pooled CalendarCompat, loads the
 * instant into it and formats it with the caller's pattern. formatDateAndTime first builds flag
 * bits from the device 12/24-hour setting plus month and day. It then expands the resource
 * template ms_fmt_date, replacing each D, W or T with a date, weekday or time sub-pattern resource
 * chosen from those bits and copying other characters. The calendar then renders the assembled
 * pattern into a pooled StringBuilder. Calendars and builders are taken from pools and returned
 * after each call.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.mi.android.globallauncher.commonlib.util.Pools;
import com.mi.android.pocolauncher.assistant.R;

/**
 * Keeps a pool of CalendarCompat objects, built by the factory below with a size argument of 1;
 * each formatting call acquires one and releases it after use.
 */
public final class DateTextFormatter {
    // Flag bits: 0x1 millis, 0x2 second, 0x4 minute, 0x8 hour, 0x10 12-hour clock, 0x20 24-hour clock,
    // 0x40 no am/pm marker, 0x80 day, 0x100 month, 0x200 year, 0x1000 short date,
    // 0x2000 short weekday, 0x4000 drop zero time fields, 0x8000 numeric date

    private static final Pools.Pool<CalendarCompat> compatPool = Pools.createPool(new Pools.Factory() {
        @Override
        public final Object create() {
            return new CalendarCompat();
        }
    }, 1);

    /**
     * Returns the instant formatted with the given pattern; the calendar goes back to the pool
     * only after format has produced its string.
     */
    public static String formatDate(Context context, long milliseconds, String pattern) {
        CalendarCompat calendar = compatPool.acquire();
        calendar.setTimeInMillis(milliseconds);
        final String formatted = calendar.format(context, pattern);
        compatPool.release(calendar);
        return formatted;
    }

    /**
     * Works in three steps: build the flag set, expand the localized template into a concrete
     * pattern in temp, then let the calendar render that pattern into result.
     */
    public static String formatDateAndTime(Context context, long milliseconds){
        StringBuilder result = Pools.getStringBuilderPool().acquire();

        int flags = 0;

        // The system setting picks 0x20 or 0x10; later only 0x10 is tested, and only when an hour
        // is being formatted, to choose the 12-hour patterns.
        if(DateFormat.is24HourFormat(context)){
            flags |= 0x20;
        }else{
            flags |= 0x10;
        }

        // month and day
        flags |= 0x180;

        String pattern = context.getString(R.string.ms_fmt_date);

        StringBuilder temp = Pools.getStringBuilderPool().acquire();

        CalendarCompat calendar = compatPool.acquire();

        calendar.setTimeZone(null);
        calendar.setTimeInMillis(milliseconds);

        final int len = pattern.length();
        for (int i= 0; i< len;i++) {
            char c = pattern.charAt(i);
            // Each template character is handled on its own: D, W and T are placeholders replaced
            // by sub-pattern resources, and every other character is copied literally into temp.
            switch (c) {
                case 'D':
                    // Style precedence is numeric (0x8000), then short (0x1000), then long; within
                    // a style the year, month and day bits choose the combination. With the flags
                    // built above (0x180 and no style or year bit) the long branch runs and yields
                    // ms_fmt_date_long_month_day.
                    int datePattern = 0;
                    if ((flags & 0x8000) == 0x8000) {
                        if ((flags & 0x200) == 0x200) {
                            datePattern = (flags & 0x100) == 0x100
                                    ? (flags & 0x80) == 0x80 ? R.string.ms_fmt_date_numeric_year_month_day
                                    : R.string.ms_fmt_date_numeric_year_month : R.string.ms_fmt_date_numeric_year;
                        } else if ((flags & 0x100) == 0x100) {
                            datePattern = (flags & 0x80) == 0x80 ? R.string.ms_fmt_date_numeric_month_day
                                    : R.string.ms_fmt_date_numeric_month;
                        } else {
                            if ((flags & 0x80) != 0x80) {
                                throw new IllegalArgumentException("no any time date");
                            }
                            datePattern = R.string.ms_fmt_date_numeric_day;
                        }
                    } else if ((flags & 0x1000) == 0x1000) {
                        if ((flags & 0x200) == 0x200) {
                            datePattern = (flags & 0x100) == 0x100
                                    ? (flags & 0x80) == 0x80 ? R.string.ms_fmt_date_short_year_month_day
                                    : R.string.ms_fmt_date_short_year_month : R.string.ms_fmt_date_year;
                        } else if ((flags & 0x100) == 0x100) {
                            datePattern = (flags & 0x80) == 0x80 ? R.string.ms_fmt_date_short_month_day
                                    : R.string.ms_fmt_date_short_month;
                        } else {
                            if ((flags & 0x80) != 0x80) {
                                throw new IllegalArgumentException("no any time date");
                            }
                            datePattern = R.string.ms_fmt_date_day;
                        }
                    } else if ((flags & 0x200) == 0x200) {
                        datePattern = (flags & 0x100) == 0x100
                                ? (flags & 0x80) == 0x80 ? R.string.ms_fmt_date_long_year_month_day
                                : R.string.ms_fmt_date_long_year_month : R.string.ms_fmt_date_year;
                    } else if ((flags & 0x100) == 0x100) {
                        datePattern = (flags & 0x80) == 0x80 ? R.string.ms_fmt_date_long_month_day
                                : R.string.ms_fmt_date_long_month;
                    } else {
                        if ((flags & 0x80) != 0x80) {
                            throw new IllegalArgumentException("no any time date");
                        }
                        datePattern = R.string.ms_fmt_date_day;
                    }
                    temp.append(context.getString(datePattern));
                    break;
                case 'W':
                    int weekdayPattern = 0;
                    // The short weekday is used only when 0x2000 is set; the flags built above
                    // never set it, so the long weekday pattern is appended.
                    if ((flags & 0x2000) == 0x2000) {
                        weekdayPattern = R.string.ms_fmt_weekday_short;
                    } else {
                        weekdayPattern = R.string.ms_fmt_weekday_long;
                    }
                    temp.append(context.getString(weekdayPattern));
                    break;
                case 'T':
                    // 22, 21 and 20 are CalendarCompat field ids for millis, second and minute
                    int timeFlags;
                    // Zero fields are dropped only when 0x4000 is set and at least one of hour,
                    // minute or second is requested. Millis is dropped if it was not requested or
                    // is zero. Seconds are then dropped if not requested or zero, while hour or
                    // minute remains. Minutes are dropped if zero and hour is requested. Example:
                    // hour, minute and second at 14:00:00 leave only the hour bit.
                    if ((flags & 0x4000) == 0x4000
                            && ((flags & 0x1) != 0x1 || calendar.get(22) == 0)
                            && (flags & 0xe) != 0) {
                        timeFlags = flags & ~0x1;
                        if (((timeFlags & 0x2) != 0x2 || calendar.get(21) == 0)
                                && (timeFlags & 0xc) != 0) {
                            timeFlags &= ~0x2;

                            // This step is nested inside the seconds step, so a non-zero second
                            // keeps the minute field even when the minute is zero.
                            if (calendar.get(20) == 0
                                    && (timeFlags & 0x8) != 0) {
                                timeFlags &= ~0x4;
                            }
                        }
                    } else {
                        timeFlags = flags;
                    }

                    int timePattern = 0;
                    // With an hour set, 0x10 selects the 12-hour patterns (0x40 picks those
                    // without the am/pm marker, the _pm variants otherwise), and any other value
                    // selects 24-hour ones. Precision then follows the minute, second and millis
                    // bits, each counted only if the one above it is set. For example, hour plus
                    // second without minute gives the hour-only pattern.
                    if ((timeFlags & 0x8) == 0x8) {
                        if ((timeFlags & 0x10) == 0x10) {
                            if ((timeFlags & 0x40) == 0x40) {
                                timePattern = (timeFlags & 0x4) == 0x4
                                        ? (timeFlags & 0x2) == 0x2
                                        ? (timeFlags & 0x1) == 0x1 ? R.string.ms_fmt_time_12hour_minute_second_millis
                                        : R.string.ms_fmt_time_12hour_minute_second : R.string.ms_fmt_time_12hour_minute
                                        : R.string.ms_fmt_time_12hour;
                            } else {
                                timePattern = (timeFlags & 0x4) == 0x4
                                        ? (timeFlags & 0x2) == 0x2
                                        ? (timeFlags & 0x1) == 0x1 ? R.string.ms_fmt_time_12hour_minute_second_millis_pm
                                        : R.string.ms_fmt_time_12hour_minute_second_pm : R.string.ms_fmt_time_12hour_minute_pm
                                        : R.string.ms_fmt_time_12hour_pm;
                            }
                        } else {
                            timePattern = (timeFlags & 0x4) == 0x4
                                    ? (timeFlags & 0x2) == 0x2
                                    ? (timeFlags & 0x1) == 0x1 ? R.string.ms_fmt_time_24hour_minute_second_millis
                                    : R.string.ms_fmt_time_24hour_minute_second : R.string.ms_fmt_time_24hour_minute
                                    : R.string.ms_fmt_time_24hour;
                        }
                    } else if ((timeFlags & 0x4) == 0x4) {
                        timePattern = (timeFlags & 0x2) == 0x2
                                ? (timeFlags & 0x1) == 0x1 ? R.string.ms_fmt_time_minute_second_millis
                                : R.string.ms_fmt_time_minute_second : R.string.ms_fmt_time_minute;
                    } else if ((timeFlags & 0x2) == 0x2) {
                        timePattern = (timeFlags & 0x1) == 0x1 ? R.string.ms_fmt_time_second_millis
                                : R.string.ms_fmt_time_second;
                    } else {
                        // With no time field left at all there is nothing to format, so an
                        // IllegalArgumentException is thrown.
                        if ((timeFlags & 0x1) != 0x1) {
                            throw new IllegalArgumentException("no any time date");
                        }
                        timePattern = R.string.ms_fmt_time_millis;
                    }

                    temp.append(context.getString(timePattern));
                    break;
                default:
                    temp.append(c);
            }
        }
        // The calendar renders the expanded pattern held in temp into result, so temp can be
        // released only after this call.
        calendar.format(context,result,temp);

        Pools.getStringBuilderPool().release(temp);
        compatPool.release(calendar);
        // The text is copied out before result returns to the pool, because the pooled builder can
        // be handed out again.
        final String resultStr = result.toString();
        Pools.getStringBuilderPool().release(result);
        return resultStr;
    }

}
