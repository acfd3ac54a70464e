/*
 * Static helpers for the cricket card: reading the favorite series from SharedPrefs, opening the
 * web view or the settings screen, parsing cached JSON into match and tournament lists, and
 * checking for live matches and same-day timestamps. Parse failures are logged and returned as
 * null instead of being thrown.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mi.android.globallauncher.commonlib.util.GsonUtils;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.AllMatch;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.AllTournaments;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Match;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Tournament;
import com.mi.android.pocolauncher.assistant.cards.cricket.ui.CricketSettingActivity;
import com.mi.android.pocolauncher.assistant.ui.WebViewActivity;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.util.Logger;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;

import java.util.Calendar;
import java.util.List;

public class CricketUtils
{
    private final static String logTag = "a";

    private CricketUtils()
    {

    }

    public static boolean isCardEnabled()
    {
        return AssistHolderController.getInstance().miniScreenShown;
    }

    /**
     * An absent or empty stored value falls back to "featured", so callers always receive a
     * non-empty series.
     */
    public static String getFavoriteSeries()
    {
        String series = SharedPrefs.getString("key_fav_series", "");
        if (TextUtils.isEmpty(series))
        {
            series = "featured";
        }
        return series;
    }

    public static void openWebPage(Context context, String title, String url)
    {
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openSettings(Context context)
    {
        context.startActivity(new Intent(context, CricketSettingActivity.class));
    }

    /**
     * A null list gives false; the first match whose status equals "live" in any letter case gives
     * true.
     */
    public static boolean hasLiveMatch(List<Match> matches)
    {
        if (matches == null)
            return false;
        for (Match match : matches)
        {
            if (match.getStatus().equalsIgnoreCase("live"))
            {
                return true;
            }
        }
        return false;
    }

    public static List<Match> parseMatchList(String json)
    {
        AllMatch allMatch = null;
        try
        {
            allMatch = GsonUtils.fromJson(json, AllMatch.class);
        } catch (Exception e)
        {
            Logger.logError(logTag, "error parsing match list");
        }
        // Null both when parsing throws and when it yields no object; callers check for null
        // before use.
        return allMatch != null ? allMatch.getMatches() : null;
    }

    public static List<Tournament> parseTournamentList(String tournamentListString)
    {
        AllTournaments allTournaments = null;
        try
        {
            allTournaments = GsonUtils.fromJson(tournamentListString, AllTournaments.class);
        } catch (Exception e)
        {
            Logger.logError(logTag, "Error parsing tournament list");
        }
        return allTournaments != null ? allTournaments.getTournaments() : null;
    }

    /**
     * Calendar fields 1 and 6 are YEAR and DAY_OF_YEAR, so this tests for the same year and day of
     * year in the default time zone. Example: "0" is the epoch and gives false, and a non-numeric
     * string is logged and gives false.
     */
    public static boolean isToday(String timeMillis)
    {
        try
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(timeMillis));
            Calendar now = Calendar.getInstance();
            if (calendar.get(1) == now.get(1) && calendar.get(6) == now.get(6))
            {
                return true;
            }
            return false;
        } catch (NumberFormatException e)
        {
            Logger.logError(logTag, e.toString());
            return false;
        }
    }

    /**
     * True only when the intent is non-null, has extras, and those extras contain
     * "key_fav_series".
     */
    public static boolean hasFavoriteSeriesExtra(Intent intent)
    {
        return (intent == null
                || intent.getExtras() == null
                || !intent.getExtras().containsKey("key_fav_series")) ? false : true;
    }
}
