/*
 * Reports whether a string contains any ideographic code point.
 */
package com.miui.home.launcher.util;

public final class IdeographUtils {
    public static boolean containsIdeograph(String paramString) {
        int j = paramString.length();
        int i = 0;
        while (i < j) {
            int codePoint = Character.codePointAt(paramString, i);
            if (Character.isIdeographic(codePoint)) {
                return true;
            }
            // Stepping by charCount moves past both halves of a surrogate pair, so supplementary
            // ideographs are tested as whole code points; an empty string returns false.
            i += Character.charCount(codePoint);
        }
        return false;
    }
}
