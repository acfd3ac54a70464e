/*
 * Sorts a list of apps in place by label. Under the simplified Chinese locale, apps are bucketed
 * by their pinyin string in a TreeMap ordered by PinyinComparator, and the list is rebuilt group
 * by group; any other locale uses AppNameComparator. Pinyin strings are cached per label, so they
 * are reused across calls on the same sorter.
 */
package com.miui.home.launcher.allapps.category;

import android.content.Context;

import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.allapps.AppNameComparator;
import com.miui.home.launcher.compat.PinyinConverter;
import com.miui.home.launcher.util.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class AppSorter {
    private Context context;
    private AppNameComparator adapter;
    private final PinyinConverter pinyinConverter;
    /**
     * Keyed by label and never cleared, so apps sharing a label share one pinyin lookup, and the
     * cache only grows.
     */
    private HashMap<CharSequence, String> pinyinCache = new HashMap<>();

    public AppSorter(Context context) {
        this.context = context;
        this.adapter = new AppNameComparator(context);
        this.pinyinConverter = new PinyinConverter(context);
    }

    public final void sortApps(List<ShortcutInfo> apps) {
        // The locale must equal SIMPLIFIED_CHINESE exactly; other Chinese locales fall through to
        // the name comparator.
        if (this.context.getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            // Group apps by their pinyin key; the tree map keeps the groups sorted.
            TreeMap<String, List<ShortcutInfo>> groups = new TreeMap<>(new PinyinComparator());
            for (ShortcutInfo app : apps) {
                CharSequence label = app.getLabel(null);
                String pinyin = this.pinyinCache.get(label);
                if (pinyin == null) {
                    pinyin = this.pinyinConverter.getPinyin(app);
                    this.pinyinCache.put(label, pinyin);
                }
                List<ShortcutInfo> group = groups.get(pinyin);
                if (group == null) {
                    group = new ArrayList<>();
                    groups.put(pinyin, group);
                }
                // Apps with identical pinyin keep their input order within a group because they
                // are appended.
                group.add(app);
            }
            // The list is cleared and refilled, so the caller must pass a mutable list.
            apps.clear();
            for (Map.Entry<String, List<ShortcutInfo>> entry : groups.entrySet()) {
                apps.addAll(entry.getValue());
            }
            return;
        }
        Collections.sort(apps, this.adapter);
    }
}
