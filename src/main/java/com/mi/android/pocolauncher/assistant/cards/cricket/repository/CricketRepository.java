/*
 * Fetches match and tournament lists from a remote feed with Retrofit and delivers them to a
 * CricketResultRelay. Each async method runs a blocking fetch-and-decrypt on the computation
 * scheduler and then, on the Android main thread, either stores the raw response in SharedPrefs,
 * parses it and dispatches code 200 with a Bundle, or dispatches 599 on any error. The
 * Retrofit-backed API is created once in the private constructor and shared by both pipelines.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.repository;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.mi.android.pocolauncher.assistant.cards.cricket.bean.CricketResponse;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.DecryptResponse;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Match;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Tournament;
import com.mi.android.pocolauncher.assistant.cards.cricket.data.CricketApi;
import com.mi.android.pocolauncher.assistant.cards.cricket.data.CricketRequests;
import com.mi.android.pocolauncher.assistant.cards.cricket.receiver.CricketResultRelay;
import com.mi.android.pocolauncher.assistant.cards.cricket.util.CricketUtils;
import com.mi.android.pocolauncher.assistant.util.Logger;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;

public class CricketRepository
{
    private static volatile CricketRepository instance;
    private CricketApi api;
    private final String logTag = CricketRepository.class.getSimpleName();

    private CricketRepository()
    {
        OkHttpClient client = new OkHttpClient.Builder().build();
        // One OkHttpClient and Gson converter serve every request; request paths come from
        // CricketRequests and are resolved against this base URL.
        api = new Retrofit.Builder().baseUrl("http://sports-feed.example/")
                .client(client)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build()
                .create(CricketApi.class);
    }

    public static CricketRepository getInstance()
    {
        if (instance == null)
            synchronized (CricketRepository.class)
            {

                if (instance == null)
                    instance = new CricketRepository();
            }

        return instance;
    }

    /**
     * Returns the subscription so the caller can dispose it; once disposed, no result or error
     * reaches the relay.
     */
    public final Disposable fetchMatchesAsync(final Context context, final String request, final String series,
                                     final CricketResultRelay resultRelay)
    {
        return Observable.fromCallable((Callable<String>) () -> requestMatches(context, request, series))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<String>) response -> deliverMatches(context, series, resultRelay, request, response),
                        throwable -> onMatchError(resultRelay, throwable));

    }

    private String requestMatches(Context context, String request, String series)
    {
        String data = fetchAndDecrypt(
                CricketRequests.buildRequest(context, request, series));
        // A failed fetch or an empty payload yields null, which the chain passes to the error
        // callback instead of the success path.
        return data;
    }


    /**
     * Runs on the main thread. The decrypted string is cached under the match-list key and the
     * requested series is saved as the favorite, so getFavoriteSeries returns it next time; the
     * list is then parsed and checked for a live match.
     */
    private void deliverMatches(Context context, String series, final CricketResultRelay resultRelay, String request,
                                String response) throws Exception
    {
        SharedPrefs.putString("cricket_match_list", response);
        SharedPrefs.putString("key_fav_series", series);
        List<Match> matches = CricketUtils.parseMatchList(response);
        boolean hasLiveMatch = CricketUtils.hasLiveMatch(matches);
        postMatchList(resultRelay, request, matches, series, hasLiveMatch);
    }

    /**
     * The Bundle keys set here ("list", "live_match", "tournament", plus "request") are the ones
     * CricketResultRelay reads for code 200. The list is cast to ArrayList, so parseMatchList has
     * to yield an ArrayList or null.
     */
    private void postMatchList(final CricketResultRelay resultRelay, final String requestString,
                               List<Match> matches, String tournamentId, boolean hasLiveMatch) throws Exception
    {
        if (resultRelay != null)
        {
            Bundle bundle = new Bundle();
            bundle.setClassLoader(Match.class.getClassLoader());
            bundle.putString("request", requestString);
            bundle.putParcelableArrayList("list", (ArrayList) matches);
            bundle.putBoolean("live_match", hasLiveMatch);
            bundle.putString("tournament", tournamentId);
            resultRelay.dispatchResult(200, bundle);
            return;
        }
        // With no relay the exception leaves the success consumer; RxJava then routes it to
        // onMatchError, which also does nothing for a null relay.
        throw new Exception("result is null");
    }

    private static void onMatchError(CricketResultRelay resultRelay, Throwable throwable)
    {
        if (resultRelay != null)
        {
            resultRelay.dispatchResult(599, null);
        }
    }

    /**
     * Same scheduling as fetchMatchesAsync; the request is always built with the favorite series.
     */
    public final Disposable fetchTournamentsAsync(final Context context, final String request,
                                         final CricketResultRelay resultRelay)
    {
        return Observable.fromCallable((Callable<String>) () -> requestTournaments(context, request))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<String>) response -> deliverTournaments(context, resultRelay, request, response),
                        throwable -> onTournamentError(resultRelay, throwable));
    }

    private String requestTournaments(Context context, String request)
    {
        String result = fetchAndDecrypt(CricketRequests.buildRequest(context, request,
                CricketUtils.getFavoriteSeries()));
        return result;
    }

    /**
     * A null response becomes an exception so nothing is cached; unlike the match path, no series
     * is saved here.
     */
    private void deliverTournaments(Context context, final CricketResultRelay resultRelay, String request, String response)
            throws Exception
    {
        if (response == null)
        {
            throw new Exception("result is null");
        }
        SharedPrefs.putString("cricket_tournament_list", response);
        List<Tournament> tournaments = CricketUtils.parseTournamentList(response);
        postTournamentList(resultRelay, request, tournaments);
    }

    /**
     * Unlike postMatchList, a null relay is ignored without an exception. Only "request" and
     * "list" are set, and "list" is all the relay reads for a TournamentReceiver.
     */
    private void postTournamentList(final CricketResultRelay resultRelay,
                                    final String requestString, List<Tournament> tournaments)
    {
        if (resultRelay != null)
        {
            Bundle bundle = new Bundle();
            bundle.setClassLoader(Tournament.class.getClassLoader());
            bundle.putString("request", requestString);
            bundle.putParcelableArrayList("list", (ArrayList) tournaments);
            resultRelay.dispatchResult(200, bundle);
        }
    }

    private static void onTournamentError(CricketResultRelay resultRelay, Throwable throwable)
    {
        if (resultRelay != null)
        {
            resultRelay.dispatchResult(599, null);
        }
    }

    /**
     * Blocking call, so it must run off the main thread, as both Rx chains arrange. Returns null
     * when the call throws IOException, the HTTP status is unsuccessful, or the data field is
     * empty; otherwise the data is decrypted with the header time through DecryptResponse and the
     * parsed string returned.
     */
    private String fetchAndDecrypt(String url)
    {
        Response response = null;
        try
        {
            response = api.fetch(url).execute();
        } catch (IOException exception)
        {
            Logger.logError(logTag, "Exception while performing fetchAndGetDecryptedData");
        }
        if (response != null && response.raw().isSuccessful())
        {

            CricketResponse cricketResponse = (CricketResponse) response.body();
            if (!TextUtils.isEmpty(cricketResponse.getData()))
            {
                return new DecryptResponse(cricketResponse.getHead().getTime(),
                        cricketResponse.getData()).parseData();
            }
        }
        return null;
    }
}
