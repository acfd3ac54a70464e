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
    private Transliterator transliterator;

    public PinyinConverter(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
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

    private String toLatin(String text) {
        return this.transliterator == null ? text : this.transliterator.transliterate(text).trim();
    }
}
