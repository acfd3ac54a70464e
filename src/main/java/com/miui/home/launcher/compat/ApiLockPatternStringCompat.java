/*
 * Encodes a lock pattern as text, giving each cell the printable digit of its row-major position,
 * through one shared instance.
 */
package com.miui.home.launcher.compat;

import com.miui.home.launcher.widget.LockPatternView;

import java.util.List;

/**
 * Pattern string from API 23 on: one digit '1'..'9' per dot, row by row.
 */
public final class ApiLockPatternStringCompat extends LockPatternStringCompat {
    private static final ApiLockPatternStringCompat INSTANCE = new ApiLockPatternStringCompat();

    static ApiLockPatternStringCompat getInstance() {
        return INSTANCE;
    }

    @Override
    public String patternToString(List<LockPatternView.Cell> list) {
        // A null list gives an empty string rather than an exception.
        if (list == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(list.size());
        for (LockPatternView.Cell cell : list) {
            // The index is row * 3 + column on a 3x3 grid: row 1, column 2 gives '1' + 5 = '6',
            // and the top-left cell gives '1'.
            sb.append((char) ('1' + cell.getRow() * 3 + cell.getColumn()));
        }
        return sb.toString();
    }
}
