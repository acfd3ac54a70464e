/*
 * Turns byte counts into display strings using 1024-based steps and localized unit names.
 * formatSizeParts returns the number and the unit separately. formatFileSize joins them with no
 * space between. Both round through formatDecimal, which follows the default locale.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;

import com.mi.android.globallauncher.commonlib.R;

import java.util.Locale;

public final class FileSizeUtil {
    public static String[] formatSizeParts(Context context, long size, int format) {
        String value, unit;
        double doubleValue = 0;

        // For gigabytes, the caller's digit count becomes 1 when rounding to tenths leaves a
        // non-zero tenth. For 1.5 GiB, round(15)=15 >= 11, giving "1.5". For exactly 2 GiB, 20 <
        // 21, so the caller's format is kept.
        if (size >= (1024 * 1024 * 1024)) {
            doubleValue = size * 1.0 / 1073741824;
            double tempVal = Math.floor(doubleValue);
            if (Math.round(doubleValue * 10) >= tempVal * 10 + 1) {
                format = 1;
            }
            unit = context.getString(R.string.cb_size_giga_byte);
        } else if (size >= 1024 * 1024) {
            doubleValue = size * 1.0 / 1048576;
            unit = context.getString(R.string.cb_size_mega_byte);
        } else if (size >= 1024) {
            doubleValue = size * 1.0 / 1024;
            unit = context.getString(R.string.cb_size_kilo_byte);
        } else {
            doubleValue = size * 1.0;
            unit = context.getString(R.string.cb_size_byte);
        }

        value = formatDecimal(doubleValue, null, format);
        return new String[]{value, unit};
    }

    private static String formatDecimal(double value, String suffix, int fractionDigit) {
        // Builds %.0Nf, where the leading 0 still parses as precision N, so 1 gives %.01f and one
        // decimal; the default locale chooses the decimal separator.
        String pattern = new StringBuilder(16).append("%.0").append(fractionDigit).append('f').toString();
        final String result = String.format(Locale.getDefault(), pattern, value);
        return suffix != null ? result + suffix : result;
    }

    public static String formatFileSize(Context context, long size, boolean format) {
        double doubleValue = 0;

        int fractionDigit = 0;
        String prefix;

        if (size >= 1024 * 1024 * 1024) {
            doubleValue = (size * 1.0 / 1073741824);
            prefix = context.getString(R.string.cb_size_giga_byte);
            fractionDigit = 1;
        } else if (size >= 1024 * 1024) {
            doubleValue = (size * 1.0 / 1048576);
            prefix = context.getString(R.string.cb_size_mega_byte);
        } else if (size >= 1024) {
            doubleValue = (size * 1.0 / 1024);
            prefix = context.getString(R.string.cb_size_kilo_byte);
        } else {
            doubleValue = (size * 1.0);
            prefix = context.getString(R.string.cb_size_byte);
        }

        // Only gigabytes get one decimal. With format true the value is rounded up first, so 1.5
        // MiB (1572864 bytes) becomes "2" followed by the megabyte unit.
        return formatDecimal(format ? Math.ceil(doubleValue) : doubleValue, prefix, fractionDigit);
    }
}
