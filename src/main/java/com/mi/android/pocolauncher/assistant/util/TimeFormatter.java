package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * The time of day of the instant, in the user's 12- or 24-hour style, e.g. "9:30 AM" or
     * "09:30".
     */
    public static String formatTime(Context context, long millis) {
        return DateFormat.getTimeFormat(context).format(new Date(millis));
    }
}
