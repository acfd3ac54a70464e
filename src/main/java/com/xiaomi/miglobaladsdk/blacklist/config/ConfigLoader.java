/*
 * Fetches the blacklist keyword config from a remote endpoint and hands it to BlacklistConfig,
 * which stores it and notifies observers. init must run once before anything else, since it
 * creates the config and parser the other methods use and registers a receiver that calls
 * checkConfig on each connectivity change. checkConfig sends a request only when none is running,
 * 10 seconds have passed since the last one, the network is up and the stored cache has expired.
 * An empty response schedules delayed retries, at most three within 30 minutes, while loadAsync
 * reads the stored config on a background task.
 */
package com.xiaomi.miglobaladsdk.blacklist.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.zeus.logger.Log2;
import com.xiaomi.miglobaladsdk.AdError2;
import com.xiaomi.utils.HttpUtils;
import com.mi.android.globallauncher.commonlib.util.NetworkUtils2;
import com.xiaomi.utils.TaskExecutor;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConfigLoader {
    private static final Long DEFAULT_VERSION = -1L;
    private static final String DEFAULT_CLIENT_INFO = "alpha";
    protected static final String DEFAULT_REQUEST_URL = "https://globalapi.ad.example/filter/text";
    /**
     * Sent as the appKey query parameter on every request.
     */
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static long RETRY_DELAY_MS = 60 * 1000;
    /**
     * After MAX_RETRIES retries, further retries are refused until this long has passed since the
     * last one.
     */
    private static long RETRY_WINDOW_MS = 30 * 60 * 1000;
    private static int MAX_RETRIES = 3;
    /**
     * Minimum gap between two requests started by checkConfig.
     */
    private static long MIN_INTERVAL_MS = 10 * 1000;

    private AtomicBoolean initialized = new AtomicBoolean(false);
    private final Object lock = new Object();
    /**
     * 0 until the first request, which shouldRequest treats as no interval to wait for.
     */
    private long lastRequestTime;
    /**
     * True from the start of a request until its response or failure is handled; while true,
     * checkConfig sends nothing.
     */
    private boolean requesting;
    private int retryCount;
    private long lastRetryTime;
    private BlacklistConfig config;
    private ResponseParser parser;
    private Context context;

    private static volatile ConfigLoader instance = null;

    private ConfigLoader() {
    }

    /**
     * A second call returns without changes, so the first context is kept and only one receiver is
     * registered.
     */
    public void init(final Context context) {
        synchronized (this.lock) {
            Log2.info("MiAdBlacklistConfig", "MiConfigLoader init");
            if (this.initialized.get()) {
                Log2.info("MiAdBlacklistConfig", "MiConfigLoader has been inited");
                return;
            }
            this.context = context;
            this.config = new BlacklistConfig(this.context);
            this.parser = new ResponseParser();
            registerNetworkReceiver();
            this.initialized.set(true);
        }
    }

    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.context.registerReceiver(new NetworkReceiver(), intentFilter);
    }

    /**
     * Double-checked locking on the volatile field creates one instance; it stays unusable until
     * init runs.
     */
    public static ConfigLoader getInstance() {
        if (instance == null) {
            synchronized (ConfigLoader.class) {
                if (instance == null) {
                    instance = new ConfigLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Reads storage on the executor thread and calls the callback from that thread.
     */
    public void loadAsync(final ConfigCallback configCallback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log2.info("MiAdBlacklistConfig", "asyncLoadConfig");
                notifyCallback(configCallback, config.loadConfig());
            }
        });
    }

    /**
     * A null callback is skipped; a null config is reported as error 10012 through onLoadFailed.
     */
    private void notifyCallback(ConfigCallback configCallback, ConfigData configData) {
        if (configCallback != null) {
            if (configData == null) {
                Log2.info("MiAdBlacklistConfig", "onCallback failed");
                configCallback.onLoadFailed(10012);
                return;
            }
            Log2.info("MiAdBlacklistConfig", "onCallback success");
            configCallback.onLoadSuccess(configData);
        }
    }

    public void checkConfig() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log2.info("MiAdBlacklistConfig", "check config!");
                if (shouldRequest()) {
                    requesting = true;
                    lastRequestTime = System.currentTimeMillis();
                    requestRemoteConfig();
                }
            }
        });
    }

    /**
     * Trace: a request at time T blocks calls up to T + 10,000 ms; the first call after that
     * passes if no request is running, the network is up and the cache has expired.
     */
    private boolean shouldRequest() {
        if (this.requesting) {
            Log2.info("MiAdBlacklistConfig", "last http url is loading");
        }
        long currentTimeMillis = System.currentTimeMillis();
        boolean outOfInterval = true;
        if (this.lastRequestTime != 0 && this.lastRequestTime + MIN_INTERVAL_MS >= currentTimeMillis) {
            outOfInterval = false;
        }
        if (!outOfInterval) {
            Log2.info("MiAdBlacklistConfig", "must be out of interval");
        }
        return !this.requesting && outOfInterval && isNetworkAvailable() && this.config.isCacheExpired();
    }

    private boolean isNetworkAvailable() {
        return NetworkUtils2.isNetworkAvailable(this.context);
    }

    private void requestRemoteConfig() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log2.info("MiAdBlacklistConfig", "start to request url");
                Map buildParams = buildParams();
                // Both outcomes go through onResponseData; a failure passes null, which leads to a
                // retry.
                HttpUtils.request(DEFAULT_REQUEST_URL + '?' + buildQuery(buildParams), null, null, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(int i, HashMap<String, String> hashMap, InputStream inputStream, String str, int contentLength) {
                        onResponseData(HttpUtils.readString(inputStream, str));
                    }

                    @Override
                    public void onFailure(int i, AdError2 error) {
                        onResponseData((String) null);
                    }
                });
            }
        });
    }

    /**
     * Keys and values are URL-encoded as UTF-8 and joined as key=value pairs with '&' in the map's
     * iteration order; UTF-8 is a standard charset, so the RuntimeException is not expected.
     */
    private String buildQuery(Map<String, String> map) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        try {
            for (Map.Entry entry : map.entrySet()) {
                if (!first) {
                    stringBuilder.append('&');
                }
                stringBuilder.append(URLEncoder.encode((String) entry.getKey(), "UTF-8"));
                stringBuilder.append('=');
                stringBuilder.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
                first = false;
            }
            return stringBuilder.toString();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + stringBuilder, e);
        }
    }

    private void onResponseData(final String str) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // requesting is cleared before the response is handled so that a retry's
                // checkConfig can start a new request.
                requesting = false;
                handleResponse(str);
            }
        });
    }

    /**
     * Sends the stored version so the server can compare it; any negative version is sent as -1,
     * so -5 becomes "-1".
     */
    private Map<String, String> buildParams() {
        Map hashMap = new HashMap();
        long version = this.config.getVersion();
        hashMap.put("clientInfo", DEFAULT_CLIENT_INFO);
        hashMap.put("appKey", APP_KEY);
        StringBuilder sb = new StringBuilder();
        if (version < 0) {
            version = DEFAULT_VERSION;
        }
        sb.append(version);
        hashMap.put("version", sb.toString());
        return hashMap;
    }

    /**
     * A null observer is ignored; otherwise it is registered on BlacklistConfig and called after
     * each accepted update.
     */
    public void addObserver(Observer observer) {
        if (observer == null) {
            return;
        }
        synchronized (this.lock) {
            Log2.info("MiAdBlacklistConfig", "add observer");
            this.config.addObserver(observer);
        }
    }

    /**
     * Any non-empty body resets the retry count, even if parsing yields nothing; a null or empty
     * body schedules a retry.
     */
    private void handleResponse(String str) {
        Log2.info("MiAdBlacklistConfig", "handleResponse");
        if (TextUtils.isEmpty(str)) {
            scheduleRetry();
        } else {
            Log2.info("MiAdBlacklistConfig", "request retry : success reset times");
            this.retryCount = 0;
            applyConfig(this.parser.parse(str));
        }
    }

    /**
     * After RETRY_DELAY_MS the retry counts itself and calls checkConfig, which still applies
     * every condition in shouldRequest. Once three retries have run, a fourth within 30 minutes of
     * the last is refused; after that window the count starts over. Any exception while scheduling
     * is logged and no retry is made.
     */
    private void scheduleRetry() {
        try {
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (retryCount >= MAX_RETRIES) {
                        if (lastRetryTime + RETRY_WINDOW_MS > System.currentTimeMillis()) {
                            Log2.info("MiAdBlacklistConfig", "request retry : can't retry more than 3 times in 30 minutes!");
                            return;
                        }
                        retryCount = 0;
                        Log2.info("MiAdBlacklistConfig", "request retry : timeout reset times");
                    }
                    checkConfig();
                    retryCount++;
                    lastRetryTime = System.currentTimeMillis();
                    Log2.info("MiAdBlacklistConfig", "request retry : " + retryCount);
                }
            }, RETRY_DELAY_MS);
        } catch (Exception e) {
            Log2.info("MiAdBlacklistConfig", "request retry exception " + e.getMessage());
        }
    }

    /**
     * A null or empty parse result is dropped without touching storage, so the cache stays expired
     * and the next checkConfig can request again.
     */
    private void applyConfig(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        Log2.info("MiAdBlacklistConfig", "response parsed success");
        this.config.updateConfig(map);
    }

    /**
     * Each connectivity-change broadcast calls checkConfig, whose own checks decide whether a
     * request is sent.
     */
    class NetworkReceiver extends BroadcastReceiver {
        private NetworkReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                    Log2.info("MiAdBlacklistConfig", "MiConfigLoader network status change");
                    checkConfig();
                }
            }
        }
    }
}
