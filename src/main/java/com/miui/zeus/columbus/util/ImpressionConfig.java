package com.miui.zeus.columbus.util;

public class ImpressionConfig {
    /** Wait before the first visibility check, so an ad visible only while laid out is not counted. */
    public static final long DELAY_MILLIS = 1000L;
}
