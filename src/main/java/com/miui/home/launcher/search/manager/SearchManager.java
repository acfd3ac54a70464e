package com.miui.home.launcher.search.manager;

import com.google.gson.Gson;
import com.mi.android.globallauncher.commonlib.SystemUtil;

import io.reactivex.n;

import java.util.HashMap;

import okhttp3.v;

import retrofit2.adapter.rxjava2.g;
import retrofit2.m;

/**
 * Enum singleton. The API client is built once, when sInstance is first used.
 */
public enum SearchManager {
    sInstance;

    private SearchApi mSearchApi;
    private boolean mBranchOpen = false;

    SearchManager() {
        m.a builder =
                new m.a()
                        .a("https://vulcan.branch.io/v1/")
                        .a(new v.a().a())
                        .a(new retrofit2.a.a.a(new Gson()));
        // Throws before the client is built if no scheduler is returned.
        n scheduler = io.reactivex.e.a.b();
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        mSearchApi =
                builder
                        .a(new g(scheduler))
                        .a()
                        .a(SearchApi.class);
    }

    public final SearchApi getSearchApi() {
        return mSearchApi;
    }

    public final HashMap<String, String> getSearchSuggestionPostBody(final String text) {
        final HashMap<String, String> postBodyMap = new HashMap<String, String>();
        // Both post bodies carry the branch key, and this one adds the query text. A null text is
        // stored as null, since HashMap accepts null values.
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
        mBranchOpen = false;
    }

    public final boolean isBranchOpen() {
        return mBranchOpen;
    }
}
