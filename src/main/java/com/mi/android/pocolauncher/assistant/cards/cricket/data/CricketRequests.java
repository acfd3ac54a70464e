package com.mi.android.pocolauncher.assistant.cards.cricket.data;

import android.content.Context;
import android.net.Uri;

import com.mi.android.globallauncher.commonlib.net.ServerAddress;

import java.util.Locale;

/**
 * Builds the sports-feed address of a cricket request.
 */
public final class CricketRequests {
    private static final String BASE_URL = "http://sports-feed.example/";

    private CricketRequests() {
    }

    /**
     * action is "ACTION_GET_CRICKET_MATCH_LIST" (matches of the series) or
     * "ACTION_GET_CRICKET_TOURNAMENT_LIST" (the tournaments to choose from). For example the match
     * list of "featured" is http://sports-feed.example/cricket/match_list?series=featured&lang=en.
     */
    public static String buildRequest(Context context, String action, String series) {
        String path = "ACTION_GET_CRICKET_TOURNAMENT_LIST".equals(action) ? "cricket/tournament_list" : "cricket/match_list";
        return Uri.parse(ServerAddress.rewrite(BASE_URL) + path).buildUpon()
                .appendQueryParameter("series", series)
                .appendQueryParameter("lang", Locale.getDefault().getLanguage())
                .build().toString();
    }
}
