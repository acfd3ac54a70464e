/*
 * Builds a static catalogue of assistant cards once, when the class loads. Each CardInfo pairs a
 * Key ordinal with a layout, a tag, an optional title and icon, and the view class to show. Every
 * card goes into sources in the order it is added, and the search and settings cards also go into
 * pinnedSources. Callers read the fixed cards from getPinnedSources and the rest from
 * getOrderedSources, which removes the pinnedSources entries from sources.
 */
package com.mi.android.pocolauncher.assistant.manager;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.calendar.ui.AgendaAssistantCardView;
import com.mi.android.pocolauncher.assistant.cards.cricket.ui.NewCricketCardView;
import com.mi.android.pocolauncher.assistant.cards.game.ui.view.GameCard;
import com.mi.android.pocolauncher.assistant.cards.news.NewsCard;
import com.mi.android.pocolauncher.assistant.cards.newsflow.ui.NewsFlowCardView;
import com.mi.android.pocolauncher.assistant.cards.note.ui.NoteCardView;
import com.mi.android.pocolauncher.assistant.cards.ola.OlaCardView;
import com.mi.android.pocolauncher.assistant.cards.pnr.ui.TrainPnrCardView;
import com.mi.android.pocolauncher.assistant.cards.searchview.ui.SearchCardView;
import com.mi.android.pocolauncher.assistant.cards.securitycenter.ui.SecurityCenterCardView;
import com.mi.android.pocolauncher.assistant.cards.settings.SettingsCardView;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortCutCardView;
import com.mi.android.pocolauncher.assistant.cards.utilities.ui.UtilitiesCardView;
import com.mi.android.pocolauncher.assistant.model.CardInfo;
import com.mi.android.pocolauncher.assistant.stock.view.StockCardView;

import java.util.ArrayList;
import java.util.List;

public final class CardManager {
    /**
     * All fourteen cards in the order they were added, which differs from the Key order; the one
     * static list is shared by every caller.
     */
    private static List<CardInfo> sources;
    /**
     * Holds the same CardInfo objects as sources for the search and settings cards; being in this
     * list is separate from the CardInfo.pinned flag, which both of these cards leave false.
     */
    private static List<CardInfo> pinnedSources;

    /**
     * Card keys are these ordinals, so reordering or inserting constants shifts every key after
     * that point: SEARCH is 0 and SETTINGS is 14. APP_RECOMMENT has no card in the catalogue.
     */
    public enum Key {
        SEARCH,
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
        TWITTER,
        SETTINGS
    }

    static {
        sources = new ArrayList<CardInfo>();
        pinnedSources = new ArrayList<CardInfo>();
        sources.clear();
        pinnedSources.clear();
        // Builder fields start at 0, null and false, so any title or icon left unset stays 0.
        CardInfo.Builder builder = new CardInfo.Builder();
        builder.key = Key.SEARCH.ordinal();
        builder.layoutId = R.layout.ms_card_search_view;
        builder.tag = "key_search";
        builder.cardClass = SearchCardView.class;
        // This one object goes into both lists; getOrderedSources removes by equals, which
        // CardInfo does not override, so only this same object matches.
        CardInfo searchCard = builder.build();
        sources.add(searchCard);
        pinnedSources.add(searchCard);

        // A new builder for each card keeps flags such as pinned or expandable from carrying over
        // to the next card.
        builder = new CardInfo.Builder();
        builder.key = Key.FUNCTION.ordinal();
        builder.layoutId = R.layout.ms_card_shotcut_view;
        builder.tag = "key_shortcuts";
        builder.titleRes = R.string.ms_shortcuts;
        builder.cardClass = ShortCutCardView.class;
        builder.iconRes = R.drawable.ms_s_shortcut;
        // This sets only the flag on the CardInfo; it does not add the card to pinnedSources.
        builder.pinned = true;
        sources.add(builder.build());

        builder = new CardInfo.Builder();
        builder.key = Key.GAME.ordinal();
        builder.layoutId = R.layout.ms_game_card_view;
        builder.tag = "key_game";
        builder.titleRes = R.string.ms_game;
        builder.cardClass = GameCard.class;
        builder.iconRes = R.drawable.ms_game;
        builder.pinned = true;
        sources.add(builder.build());

        builder = new CardInfo.Builder();
        builder.key = Key.NOTEBOARD.ordinal();
        builder.layoutId = R.layout.ms_card_note_view;
        builder.tag = "key_note";
        builder.titleRes = R.string.ms_note;
        builder.cardClass = NoteCardView.class;
        builder.iconRes = R.drawable.ms_s_note;
        // Only the note and agenda cards set expandable.
        builder.expandable = true;
        sources.add(builder.build());

        builder = new CardInfo.Builder();
        builder.key = Key.OLA_TRIP.ordinal();
        builder.layoutId = R.layout.ms_card_view_cab;
        builder.tag = "key_ola_trip";
        builder.titleRes = R.string.ms_ola_trip;
        builder.cardClass = OlaCardView.class;
        builder.pinned = true;
        builder.iconRes = R.drawable.ms_ic_ola;
        sources.add(builder.build());

        builder = new CardInfo.Builder();
        builder.key = Key.UTILITIES.ordinal();
        builder.layoutId = R.layout.ms_card_utilities_view;
        builder.tag = "key_utilities";
        builder.titleRes = R.string.ms_utilities;
        builder.cardClass = UtilitiesCardView.class;
        builder.iconRes = R.drawable.ms_ic_utilities;
        // Only the utilities card sets hidden.
        builder.hidden = true;
        sources.add(builder.build());

        builder = new CardInfo.Builder();
        builder.key = Key.STOCK.ordinal();
        builder.layoutId = R.layout.ms_card_stock_view;
        builder.tag = "key_stock";
        builder.titleRes = R.string.ms_stock;
        builder.cardClass = StockCardView.class;
        builder.iconRes = R.drawable.ms_stock_card_icon_green;
        builder.pinned = true;
        sources.add(builder.build());

        builder = new CardInfo.Builder();
        builder.key = Key.TRAIN_PNR.ordinal();
        builder.layoutId = R.layout.ms_card_view_train_pnr;
        builder.tag = "key_train_pnr";
        builder.titleRes = R.string.ms_train_pnr_card_title;
        builder.cardClass = TrainPnrCardView.class;
        builder.iconRes = R.drawable.ms_icon_train_pnr;
        sources.add(builder.build());

        builder = new CardInfo.Builder();
        builder.key = Key.AGENDA_ASSISTANT.ordinal();
        builder.layoutId = R.layout.ms_card_calendar;
        builder.tag = "key_agenda_assistant";
        builder.titleRes = R.string.ms_agenda_assistant;
        builder.cardClass = AgendaAssistantCardView.class;
        builder.expandable = true;
        // Explicitly false, which is also the builder default.
        builder.pinned = false;
        sources.add(builder.build());

        builder = new CardInfo.Builder();
        builder.key = Key.CRICKET_MATCH.ordinal();
        builder.layoutId = R.layout.ms_card_view_new_cricket;
        builder.tag = "key_cricket_match";
        builder.titleRes = R.string.ms_cricket_title;
        builder.cardClass = NewCricketCardView.class;
        builder.iconRes = R.drawable.ms_icon_cricket;
        builder.pinned = true;
        sources.add(builder.build());

        // No title or icon is set, so titleRes and iconRes stay 0.
        builder = new CardInfo.Builder();
        builder.key = Key.NEWSFLOW.ordinal();
        builder.layoutId = R.layout.ms_news_card_view;
        builder.tag = "key_newsflow";
        builder.cardClass = NewsCard.class;
        sources.add(builder.build());

        builder = new CardInfo.Builder();
        builder.key = Key.SECURITY_CENTER.ordinal();
        builder.layoutId = R.layout.ms_card_view_security_center;
        builder.titleRes = R.string.ms_security;
        builder.tag = "key_security_center";
        builder.iconRes = R.drawable.ms_ic_title_security;
        builder.cardClass = SecurityCenterCardView.class;
        sources.add(builder.build());

        builder = new CardInfo.Builder();
        builder.key = Key.TWITTER.ordinal();
        builder.layoutId = R.layout.ms_card_view_news_flow;
        builder.titleRes = R.string.ms_news_flow;
        builder.tag = "key_twitter";
        builder.iconRes = R.drawable.ms_ic_twitter;
        builder.cardClass = NewsFlowCardView.class;
        sources.add(builder.build());

        builder = new CardInfo.Builder();
        builder.key = Key.SETTINGS.ordinal();
        builder.layoutId = R.layout.ms_setting_card_view;
        builder.tag = "key_settings";
        builder.cardClass = SettingsCardView.class;
        // Like the search card, this object is shared by both lists, so the removal in
        // getOrderedSources can find it.
        CardInfo settingsCard = builder.build();
        sources.add(settingsCard);
        pinnedSources.add(settingsCard);
    }

    /**
     * 获取去除固定卡片后的卡片列表
     *
     * @return cards in ordered
     */
    public static List<CardInfo> getOrderedSources() {
        // tmp is the static sources list itself, not a copy, so the removals below change sources;
        // a second call finds nothing left to remove and returns the same twelve cards.
        List<CardInfo> tmp = sources;
        for (CardInfo item :
                pinnedSources) {
            tmp.remove(item);
        }
        return tmp;
    }

    /**
     * Returns the static list directly, so any change a caller makes is seen by every later
     * caller.
     */
    public static List<CardInfo> getPinnedSources() {
        return pinnedSources;
    }
}
