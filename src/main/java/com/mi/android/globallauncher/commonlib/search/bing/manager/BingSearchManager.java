package com.mi.android.globallauncher.commonlib.search.bing.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.config.ConfigKeys;
import com.mi.android.globallauncher.commonlib.config.RemoteConfig;
import com.mi.android.globallauncher.commonlib.net.ServerAddress;
import com.mi.android.globallauncher.commonlib.search.bing.api.BingSearchApi;
import com.mi.android.globallauncher.commonlib.search.bing.bean.BingKeyWordModel;
import com.mi.android.globallauncher.commonlib.search.bing.bean.BingPostBody;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.UUID;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Talks to the trending-words service: fetches hot keywords, reports which set was seen and
 * which word was clicked, and fetches suggestions for typed words. Results are delivered on the
 * main thread.
 */
public enum BingSearchManager {
    INSTANCE;

    private static final String TAG = "BingSearchManager";
    private static final String BASE_URL = "https://trending.bing.example/";
    private static final String APP_ID = "launcher";
    /**
     * Same form as the suggestion URL of the search engine list: query and language.
     */
    private static final String SUGGESTION_URL = "https://www.bing.example/osjson.aspx?query=%s&language=%s";

    private BingSearchApi api;
    /**
     * Set id of the last trending response; seen reports of the shown words use it.
     */
    private String setId;
    private String deviceId;

    BingSearchManager() {
        api = new Retrofit.Builder().baseUrl(ServerAddress.rewrite(BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(BingSearchApi.class);
    }

    /**
     * Whether the popular-words section is switched on by the remote config.
     */
    public final boolean cloundConfigEnable() {
        return RemoteConfig.mInstance.getBoolean(ConfigKeys.bingPopularWordsSwitchKey);
    }

    public final String getSetId() {
        return setId;
    }

    public final Disposable queryHotKeyWords(Consumer<BingKeyWordModel> onResult, Consumer<Throwable> onError) {
        return api.postTrending(APP_ID, getMarket(), createBody(null, null))
                .subscribeOn(Schedulers.io())
                .doOnNext(this::keepSetId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResult, onError);
    }

    private void keepSetId(BingKeyWordModel model) {
        if (model != null && !TextUtils.isEmpty(model.setid)) {
            setId = model.setid;
        }
    }

    public final void reportSeen(String setId) {
        api.postSeenFeedback(APP_ID, getMarket(), createBody(setId, null))
                .subscribeOn(Schedulers.io())
                .subscribe(BingSearchManager::ignoreResult, e -> logError("reportSeen", e));
    }

    public final void reportClick(String setId, String itemId) {
        api.postClickFeedback(APP_ID, getMarket(), createBody(setId, itemId))
                .subscribeOn(Schedulers.io())
                .subscribe(BingSearchManager::ignoreResult, e -> logError("reportClick", e));
    }

    /**
     * The result has the form [query, [word, ...]].
     */
    public final Disposable getSuggestion(String keyword, Consumer<Object[]> onResult) {
        String url = ServerAddress.rewrite(String.format(SUGGESTION_URL, Uri.encode(keyword), getMarket()));
        return api.fetchByUrl(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResult, e -> logError("getSuggestion", e));
    }

    private BingPostBody createBody(String setId, String itemId) {
        BingPostBody body = new BingPostBody();
        body.deviceid = getDeviceId();
        body.setid = setId;
        body.itemid = itemId;
        return body;
    }

    /**
     * Language and country of the default locale, such as "en-IN".
     */
    private static String getMarket() {
        Locale locale = Locale.getDefault();
        if (TextUtils.isEmpty(locale.getCountry())) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * A random id made once and kept in the preferences, so the service can tell devices apart
     * without a hardware id.
     */
    private synchronized String getDeviceId() {
        if (deviceId == null) {
            SharedPreferences prefs = SystemUtil.getNormalBaseContext()
                    .getSharedPreferences("bing_search", Context.MODE_PRIVATE);
            deviceId = prefs.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", deviceId).apply();
            }
        }
        return deviceId;
    }

    private static void ignoreResult(Object result) {
    }

    private static void logError(String what, Throwable e) {
        Log.w(TAG, what + " failed", e);
    }
}
