package com.miui.zeus.columbus.util;

public class StringSanitizer {
    /** Null becomes "", anything else is returned as is. */
    public static String sanitize(String s) {
        return s == null ? "" : s;
    }
}
