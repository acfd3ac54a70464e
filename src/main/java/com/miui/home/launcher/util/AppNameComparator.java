/*
 * Orders app name strings so that names starting with a letter or digit come before all other
 * names, and sorts names within each group with a Collator for the default locale.
 */
package com.miui.home.launcher.util;

import java.text.Collator;
import java.util.Comparator;

public final class AppNameComparator implements Comparator {
    private final Collator collator = Collator.getInstance();

    /**
     * Non-String arguments throw ClassCastException at the cast.
     */
    public final int compare(Object o1, Object o2) {
        return compareNames((String) o1, (String) o2);
    }

    public final int compareNames(String str1, String str2) {
        boolean b2 = true;
        // An empty name counts as not starting with a letter or digit; "Zoo" against "#1" returns
        // -1 without reaching the collator.
        boolean b1 = str1.length() > 0 && Character.isLetterOrDigit(str1.codePointAt(0));
        if (str2.length() <= 0 || !Character.isLetterOrDigit(str2.codePointAt(0))) {
            b2 = false;
        }
        if (b1 && !b2) {
            return -1;
        } else if (!b1 && b2) {
            return 1;
        } else {
            return collator.compare(str1, str2);
        }
    }
}
