/*
 * Holds a static registry of assistant cards as SettingItems, built once in the static
 * initializer. Its queries split that registry by per-card status read from CardStatusUtils.
 * getAddedItems returns visible cards sorted by the key order loaded from SettingOrderManager.
 * getAddedNotItems returns cards that are not disabled, not on and available, and getHiddenItems
 * returns disabled cards. findByPrefKey scans the same list.
 */
package com.mi.android.pocolauncher.assistant.cards.settings;

import android.content.Context;
import android.text.TextUtils;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.util.CardStatusUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public final class SettingCardManager {
    /**
     * Public and mutable. Registration order in the static block is the iteration order of every
     * query below.
     */
    public static ArrayList<SettingItem> cardItems = new ArrayList<>();

    static {
        // Each card's id is its CARD_SOURCE_ID ordinal. The id is the fallback sort key in
        // getAddedItems and is how CardSettingsActivity recognizes the shortcuts card.
        CARD_SOURCE_ID card = CARD_SOURCE_ID.FUNCTION;
        addCard(card.ordinal(), null, R.string.ms_shortcuts, R.string.ms_shortcuts_summery, R.string.ms_shortcuts_summery, "key_shortcuts", R.drawable.ms_m_shortcuts,0, R.drawable.ms_m_shortcuts);
        // Calls ending in false register cards without a detail page, so their manage button shows
        // "added" once they are on. The nine-argument form defaults that flag to true.
        addCard(CARD_SOURCE_ID.NOTEBOARD.ordinal(), null, R.string.ms_note, R.string.ms_setting_note_brief, R.string.ms_setting_note_brief, "key_note", R.drawable.ms_m_note, R.drawable.ms_iv_setting_card_brief_note, R.drawable.ms_l_note, false);
        addCard(CARD_SOURCE_ID.GAME.ordinal(), null, R.string.ms_game, R.string.ms_game_brief, R.string.ms_game_brief, "key_game", R.drawable.ms_m_games, R.drawable.ms_ic_settings_card_brief_games, R.drawable.ms_l_games, false);
        addCard(CARD_SOURCE_ID.OLA_TRIP.ordinal(), null, R.string.ms_ola_trip, R.string.ms_ola_trip_brief, R.string.ms_ola_trip_content_detail, "key_ola_trip", R.drawable.ms_m_ola, R.drawable.ms_iv_setting_card_brief_ola, R.drawable.ms_l_ola);
        addCard(CARD_SOURCE_ID.UTILITIES.ordinal(), null, R.string.ms_utilities, R.string.ms_utilities_apps_bref, R.string.ms_utilities_apps_bref, "key_utilities", R.drawable.ms_m_utilities, R.drawable.ms_ic_settings_card_brief_utilities,R.drawable.ms_l_utilities, false);
        addCard(CARD_SOURCE_ID.STOCK.ordinal(), null, R.string.ms_stock, R.string.ms_setting_stock_brief_list, R.string.ms_setting_stock_brief, "key_stock", R.drawable.ms_m_stock_red,R.drawable.ms_iv_setting_card_brief_stock_red, R.drawable.ms_l_stock_red);
        addCard(CARD_SOURCE_ID.TRAIN_PNR.ordinal(), null, R.string.ms_train_pnr_card_title, R.string.ms_train_pnr_setting_brief, R.string.ms_train_pnr_setting_brief_detail, "key_train_pnr", R.drawable.ms_icon_train_pnr, R.drawable.ms_ic_settings_card_brief_train_pnr, R.drawable.ms_icon_train_pnr, false);

        // The calendar card is registered only on MIUI, and it is the only card given a package
        // name.
        if (SystemUtil.isMiuiSystem()) {
            addCard(CARD_SOURCE_ID.AGENDA_ASSISTANT.ordinal(), "com.android.calendar", R.string.ms_calendar, R.string.ms_agenda_setting_brief, R.string.ms_agenda_setting_brief_detail, "key_agenda_assistant",
                    R.drawable.ms_m_calendar_normal, R.drawable.ms_iv_setting_card_brief_calendar, R.drawable.ms_l_calendar);
        }
        addCard(CARD_SOURCE_ID.CRICKET_MATCH.ordinal(), null, R.string.ms_cricket_title, R.string.ms_setting_cricket_match_brief, R.string.ms_setting_cricket_match_detail, "key_cricket_match", R.drawable.ms_icon_cricket, R.drawable.ms_iv_setting_card_brief_cricket, R.drawable.ms_icon_cricket, false);
        addCard(CARD_SOURCE_ID.NEWSFLOW.ordinal(), null, R.string.ms_cricket_news_label, R.string.ms_setting_news_birf, R.string.ms_setting_news_birf, "key_newsflow", R.drawable.ms_m_news, R.drawable.ms_iv_setting_card_brief_news,R.drawable.ms_l_news, false);
        addCard(CARD_SOURCE_ID.SECURITY_CENTER.ordinal(), null, R.string.ms_security, R.string.ms_security_brief, R.string.ms_security_brief, "key_security_center", R.drawable.ms_ic_title_security, R.drawable.ms_ic_security_center_biref, R.drawable.ms_ic_title_security, false);
        addCard(CARD_SOURCE_ID.TWITTER.ordinal(), null, R.string.ms_news_flow, R.string.ms_news_flow, R.string.ms_news_flow_brief, "key_twitter", R.drawable.ms_ic_twitter, R.drawable.ms_news_flow_biref, R.drawable.ms_ic_twitter,false);
    }

    private static void addCard(int id, String pkg, int titleId, int summeryId, int descId, String key, int iconIndex, int briefScreenshot, int resIconId) {
        addCard(id, pkg, titleId, summeryId, descId, key, iconIndex, briefScreenshot, resIconId, true);
    }

    private static void addCard(int id, String pkg, int titleId, int summeryId, int descId, String key, int iconIndex, int briefScreenshot, int resIconId, boolean hasDetailPage) {
        SettingItem settingItem = new SettingItem(id, pkg, titleId, summeryId, descId, key, false, iconIndex, briefScreenshot, resIconId, hasDetailPage);
        cardItems.add(settingItem);
    }

    public static SettingItem findByPrefKey(String prefKey) {
        // Linear scan that returns the first card whose key matches, or null when none does.
        Iterator it = cardItems.iterator();
        while (it.hasNext()) {
            SettingItem settingItem = (SettingItem) it.next();
            if (TextUtils.equals(settingItem.getPrefKey(), prefKey)) {
                return settingItem;
            }
        }
        return null;
    }

    public static ArrayList<SettingItem> getAddedItems(Context c) {
        ArrayList<SettingItem> addedItems = new ArrayList();
        Iterator it = cardItems.iterator();
        while (it.hasNext()) {
            SettingItem settingItem = (SettingItem) it.next();
            // Membership in the added list is decided by isCardVisible alone.
            if (CardStatusUtils.isCardVisible(c, settingItem.getPrefKey())) {
                addedItems.add(settingItem);
            }
        }
        new StringBuilder("getAddedSettingItem = ").append(addedItems);
        SettingOrderManager.getInstance();
        final ArrayList orderedKeys = SettingOrderManager.loadOrder();
        // Sort by the saved key order; cards missing from it fall back to their id
        Collections.sort(addedItems, new Comparator() {
            @Override
            public final int compare(Object first, Object second) {
                SettingItem item1 = (SettingItem) first;
                SettingItem item2 = (SettingItem) second;
                int index1 = orderedKeys.indexOf(item1.getPrefKey());
                int index2 = orderedKeys.indexOf(item2.getPrefKey());
                // Example: with stored keys [key_stock, key_note] and visible cards note, stock
                // and game, stock (index 0) sorts before note (index 1), and game, which is not
                // stored, sorts after both. Two unstored cards compare by id.
                if (index1 >= 0 && index2 >= 0) {
                    return index1 - index2;
                }
                if (index1 == -1 && index2 == -1) {
                    return item1.getId() - item2.getId();
                }
                // Exactly one of the two cards is stored, and the stored one always sorts first.
                return index1 == -1 ? 1 : -1;
            }
        });
        return addedItems;
    }

    public static ArrayList<SettingItem> getHiddenItems(Context c) {
        ArrayList<SettingItem> hiddenItems = new ArrayList();
        Iterator it = cardItems.iterator();
        while (it.hasNext()) {
            SettingItem resInfoItem = (SettingItem) it.next();
            // A card counts as hidden when CardStatusUtils reports it disabled.
            if (CardStatusUtils.isCardDisabled(c, resInfoItem.getPrefKey())) {
                hiddenItems.add(resInfoItem);
            }
        }
        new StringBuilder("getHiddenSettingItem = ").append(hiddenItems);
        return hiddenItems;
    }

    public static ArrayList<SettingItem> getAddedNotItems(Context c) {
        ArrayList<SettingItem> notAddedItems = new ArrayList();
        Iterator it = cardItems.iterator();
        while (it.hasNext()) {
            SettingItem settingItem = (SettingItem) it.next();
            // A card is listed only when it is not disabled, not on, and available, so a card that
            // is off and unavailable appears in neither this list nor the hidden one.
            if (!CardStatusUtils.isCardDisabled(c, settingItem.getPrefKey())) {
                if (!CardStatusUtils.isCardOn(c, settingItem.getPrefKey()) && CardStatusUtils.isCardAvailable(c, settingItem.getPrefKey())) {
                    notAddedItems.add(settingItem);
                }
            }
        }
        new StringBuilder("getAddedNotSettingItem = ").append(notAddedItems);
        return notAddedItems;
    }

    /**
     * Ordinals serve as card ids, so reordering these constants changes the fallback sort and
     * which card is treated as the shortcuts card.
     */
    public enum CARD_SOURCE_ID {
        FUNCTION,
        APP_RECOMMENT,
        SECURITY_CENTER,
        GAME,
        NOTEBOARD,
        UTILITIES,
        OLA_TRIP,
        AGENDA_ASSISTANT,
        TRAIN_PNR,
        STOCK,
        CRICKET_MATCH,
        NEWSFLOW,
        TWITTER
    }
}
