/*
 * A process-wide singleton that picks the active web search engine and turns a keyword into a
 * search URL, then sends it to an activity registered for GLOBAL_SEARCH_WEBVIEW_ACTION. The
 * current engine id is kept in shared preferences and restored by getCurrentSearchEngine.
 * updateConfig must run before startGlobalSearch: it notifies listeners, loads the engine's config
 * array and fills in the encoding and language placeholders. startGlobalSearch then inserts the
 * encoded keyword, and the source tag for engine id 1.
 */
package com.mi.android.pocolauncher.assistant.search.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.search.callback.SearchConfigListener;
import com.mi.android.pocolauncher.assistant.search.bean.SearchEngineBean;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

public enum SearchEngineInfo {
    INSTANCE;

    /**
     * Config array of the active engine, set only by updateConfig. Entry 3 is the search URL
     * template and entry 4 the input encoding; entry 5 also gets encoding and language filled in.
     */
    private String[] mSearchEngineData;

    public final static String PARAMETER_INPUT_ENCODING = "{inputEncoding}";
    public final static String PARAMETER_INPUT_SOURCE = "{source}";
    public final static String PARAMETER_LANGUAGE = "{language}";
    public final static String PARAMETER_SEARCH_TERMS = "{searchTerms}";

    /**
     * Substituted for {source} in engine 1 URLs; updateSearchSourceConfig switches it.
     */
    private String mBingSource = "XIP3";

    private int mCurrSearchEngineId = 0;

    /**
     * Listeners are weak keys, so a listener with no other strong reference drops out even without
     * removeConfigListener.
     */
    private WeakHashMap<SearchConfigListener, Object> iSearchConfigCallbacks = new WeakHashMap<>();

    public final static String GLOBAL_SEARCH_WEBVIEW_ACTION = "com.mi.android.globallauncher.global_webview";

    private String mUrl;

    private int mSearchSource;

    public final List<SearchEngineBean> getSearchEngineData() {
        return SearchEngineProvider.getEngines();
    }

    public final void addConfigListener(SearchConfigListener callback) {
        iSearchConfigCallbacks.put(callback, CONFIG_MARKER);
    }

    public final void removeConfigListener(SearchConfigListener callback) {
        iSearchConfigCallbacks.remove(callback);
    }

    public final SearchEngineBean getSearchEngine(int id) {
        for (SearchEngineBean bean : getSearchEngineData()) {
            if (bean != null && bean.getId() == id) {
                return bean;
            }
        }
        return null;
    }

    public final SearchEngineBean getCurrentSearchEngine() {
        // The stored id overrides the in-memory one. The default 0 matches no engine (the ids are
        // 1, 2 and 4), so a first run takes the fallback below and stores id 1.
        mCurrSearchEngineId = SharedPrefs.getInt("current_search_engines", 0);

        List<SearchEngineBean> engineBeans = getSearchEngineData();
        SearchEngineBean engineBean = getSearchEngine(mCurrSearchEngineId);
        if (engineBean != null) {
            return engineBean;
        } else {
            // Stored engine is unknown: fall back to the first one and persist it
            mCurrSearchEngineId = engineBeans.get(0).getId();
            SharedPrefs.putInt("current_search_engines", mCurrSearchEngineId);
            return engineBeans.get(0);
        }
    }

    public final void updateConfig(Context target, SearchEngineBean engineBean) {
        if (engineBean == null) {
            return;
        }
        mCurrSearchEngineId = engineBean.getId();

        int searchEngineId = mCurrSearchEngineId;
        // Listeners hear the new id before the config array below is loaded.
        for (SearchConfigListener callback : iSearchConfigCallbacks.keySet()) {
            if (callback != null) {
                callback.configChange(searchEngineId);
            }

        }

        mSearchEngineData = target.getResources().getStringArray(engineBean.getConfigRes());

        // An empty encoding defaults to UTF-8 and is written back, so startGlobalSearch encodes
        // with the same charset.
        String encoding = mSearchEngineData[4];
        if (TextUtils.isEmpty(encoding)) {
            encoding = "UTF-8";
            mSearchEngineData[4] = encoding;
        }

        mSearchEngineData[3] = mSearchEngineData[3].replace(PARAMETER_INPUT_ENCODING, encoding);
        mSearchEngineData[5] = mSearchEngineData[5].replace(PARAMETER_INPUT_ENCODING, encoding);

        Locale locale = target.getResources().getConfiguration().locale;
        // Builds a language tag: locale en_US gives "en-US", and a locale with no country gives
        // just "en".
        StringBuilder languageBuilder = new StringBuilder(locale.getLanguage());
        if (!TextUtils.isEmpty(locale.getCountry())) {
            languageBuilder.append('-').append(locale.getCountry());
        }
        String language = languageBuilder.toString();
        mSearchEngineData[3] = mSearchEngineData[3].replace(PARAMETER_LANGUAGE, language);
        mSearchEngineData[5] = mSearchEngineData[5].replace(PARAMETER_LANGUAGE, language);


    }

    public final void updateSearchSourceConfig(int source) {
        mSearchSource = source;
        // Source 2 selects "XIP2"; any other value, 0 included, selects "XIP3".
        if (source == 2) {
            mBingSource = "XIP2";
        } else {
            mBingSource = "XIP3";
        }

    }

    public final int getSearchSource() {
        return mSearchSource;
    }

    /**
     * Needs mSearchEngineData from updateConfig. For example, the keyword "a b" under UTF-8
     * encodes to "a+b", which replaces {searchTerms} in entry 3.
     */
    public final void startGlobalSearch(Context context, String key) {
        Intent intent = new Intent(GLOBAL_SEARCH_WEBVIEW_ACTION);
        String url = mSearchEngineData[3];
        String encodedKey;
        try {
            encodedKey = URLEncoder.encode(key, mSearchEngineData[4]);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to Uri.encode, which percent-encodes as UTF-8.
            encodedKey = Uri.encode(key);
        }
        url = url.replace(PARAMETER_SEARCH_TERMS, encodedKey);

        if (mCurrSearchEngineId == 1) {
            url = url.replace(PARAMETER_INPUT_SOURCE, mBingSource);
        }

        Log.d("SearchEngineInfo", "startGlobalSearch: " + url);


        intent.putExtra("title", key);
        intent.putExtra("url", url);
        // NEW_TASK lets a non-activity context start the activity. Any launch failure, such as no
        // matching activity, is ignored.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    // Placeholder value for the listener set backed by a WeakHashMap
    private static final Object CONFIG_MARKER = new Object();

    static final class SearchEngineProvider {
        private static List<SearchEngineBean> engines = new ArrayList<>();

        /**
         * Fills the shared static list on the first call only, under the class lock. Callers get
         * the live list, and its order decides the fallback in getCurrentSearchEngine.
         */
        public synchronized static List<SearchEngineBean> getEngines() {
            if (engines.isEmpty()) {
                int bingIcon = R.drawable.ms_ic_search_engine_bing;
                engines.add(new SearchEngineBean(1, R.string.ms_bing, bingIcon, bingIcon, R.array.ms_bing));

                int googleIcon = R.drawable.ms_ic_search_engine_google;
                engines.add(new SearchEngineBean(2, R.string.ms_google, googleIcon, googleIcon, R.array.ms_google));


                int yandexIcon = R.drawable.ms_ic_search_engine_yandex;
                engines.add(new SearchEngineBean(4, R.string.ms_yandex, yandexIcon, yandexIcon, R.array.ms_yandex));
            }
            return engines;
        }
    }

}
