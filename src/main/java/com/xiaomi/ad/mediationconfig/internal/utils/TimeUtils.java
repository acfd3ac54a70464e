/*
 * Shared time constant used to turn seconds into milliseconds.
 */
package com.xiaomi.ad.mediationconfig.internal.utils;

public class TimeUtils {
    public static final int ONE_SECOND_IN_MS = 1000;
}
