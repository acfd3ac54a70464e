package com.miui.home.launcher.compat;

import android.content.Context;
import android.icu.text.Transliterator;
import android.os.Build;
import android.text.TextUtils;

import com.miui.home.launcher.ShortcutInfo;

import java.util.Locale;

/**
 * Turns app labels into Latin (pinyin for Chinese characters): the whole label as a sort key, or
 * its first letter as the drawer section title ("#" when the label does not start with a letter).
 */
public final class PinyinConverter {
    // Building the transliterator is slow, so all converters share one.
    private static Transliterator transliterator;

    public PinyinConverter(Context context) {
        synchronized (PinyinConverter.class) {
            if (transliterator == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
        }
    }

    public final String getPinyin(ShortcutInfo info) {
        CharSequence label = info.getLabel(null);
        return label == null ? "" : toLatin(label.toString()).toLowerCase(Locale.ROOT);
    }

    public final String toPinyin(ShortcutInfo info) {
        CharSequence label = info.getTitle(null);
        if (TextUtils.isEmpty(label)) {
            return "#";
        }
        String latin = toLatin(label.toString().trim());
        if (latin.isEmpty() || !Character.isLetter(latin.charAt(0))) {
            return "#";
        }
        return latin.substring(0, 1).toUpperCase(Locale.ROOT);
    }

    private static String toLatin(String text) {
        synchronized (PinyinConverter.class) {
            return transliterator == null ? text : transliterator.transliterate(text).trim();
        }
    }
}
