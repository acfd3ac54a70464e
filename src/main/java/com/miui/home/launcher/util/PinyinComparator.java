package com.miui.home.launcher.util;

import java.util.Comparator;

/**
 * Orders pinyin sort keys: keys starting with a letter come before the rest, then by text,
 * ignoring case.
 */
public final class PinyinComparator implements Comparator<String> {
    @Override
    public int compare(String a, String b) {
        boolean letterA = a.length() > 0 && Character.isLetter(a.charAt(0));
        boolean letterB = b.length() > 0 && Character.isLetter(b.charAt(0));
        if (letterA != letterB) {
            return letterA ? -1 : 1;
        }
        return a.compareToIgnoreCase(b);
    }
}
