/*
 * Enum singleton that holds the Retrofit client for the autosuggest endpoint, plus helpers that
 * build its request bodies and a boolean flag set through setBranchOpen. The client is built once,
 * the first time the enum is used. Gson converts bodies and responses, and calls subscribe on the
 * RxJava io scheduler, so callers of getSearchApi() need not choose a scheduler.
 */
package com.miui.home.launcher.search.manager;

import com.google.gson.Gson;
import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.net.ServerAddress;

import io.reactivex.Scheduler;

import java.util.HashMap;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public enum SearchManager {
    sInstance;

    private SearchApi mSearchApi;
    /**
     * Stays false until setBranchOpen(true) is called.
     */
    private boolean mBranchOpen = false;

    SearchManager() {
        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .baseUrl(ServerAddress.rewrite("https://vulcan.branch.io/v1/"))
                        .client(new OkHttpClient.Builder().build())
                        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(new Gson()));
        Scheduler scheduler = io.reactivex.schedulers.Schedulers.io();
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        mSearchApi =
                builder
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(scheduler))
                        .build()
                        .create(SearchApi.class);
    }

    public final SearchApi getSearchApi() {
        return mSearchApi;
    }

    /**
     * Both body builders put the same key from SystemUtil.getBranchKey() in the map; this one also
     * adds the user's text under "query".
     */
    public final HashMap<String, String> getSearchSuggestionPostBody(final String text) {
        final HashMap<String, String> postBodyMap = new HashMap<String, String>();
        postBodyMap.put("branch_key", SystemUtil.getBranchKey());
        postBodyMap.put("query", text);
        return postBodyMap;
    }

    public final HashMap<String, String> getSearchHintPostBody() {
        final HashMap<String, String> postBodyMap = new HashMap<String, String>();
        postBodyMap.put("branch_key", SystemUtil.getBranchKey());
        return postBodyMap;
    }

    public final void setBranchOpen(final boolean branchOpen) {
        mBranchOpen = branchOpen;
    }

    public final boolean isBranchOpen() {
        return mBranchOpen;
    }
}
