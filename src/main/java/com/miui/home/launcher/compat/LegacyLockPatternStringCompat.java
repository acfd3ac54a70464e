/*
 * Encodes a lock pattern as a string whose characters are raw cell indexes rather than printable
 * digits, through one shared instance.
 */
package com.miui.home.launcher.compat;

import com.miui.home.launcher.widget.LockPatternView;

import java.util.List;

/**
 * Pattern string before API 23: one char per dot holding its index 0..8, row by row.
 */
public final class LegacyLockPatternStringCompat extends LockPatternStringCompat {
    private static final LegacyLockPatternStringCompat INSTANCE = new LegacyLockPatternStringCompat();

    static LegacyLockPatternStringCompat getInstance() {
        return INSTANCE;
    }

    @Override
    public String patternToString(List<LockPatternView.Cell> list) {
        // A null list yields an empty string.
        if (list == null) {
            return "";
        }
        char[] chars = new char[list.size()];
        for (int i = 0; i < chars.length; i++) {
            LockPatternView.Cell cell = list.get(i);
            // Row 1, column 2 gives the char with code 5, not the digit '5'; the string length
            // always equals the list size.
            chars[i] = (char) (cell.getRow() * 3 + cell.getColumn());
        }
        return new String(chars);
    }
}
