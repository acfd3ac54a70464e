/*
 * Keeps the blacklist settings in BlacklistStorage, accepts a fetched response only when it is
 * newer and complete, and notifies Observable observers after each accepted update. isCacheExpired
 * tells callers when the stored data is due for a refresh.
 */
package com.xiaomi.miglobaladsdk.blacklist.config;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.Log2;

import java.util.Map;
import java.util.Observable;

class BlacklistConfig extends Observable {
    private static final String TAG = "MiAdBlacklistConfig";
    private BlacklistStorage storage;

    BlacklistConfig(Context context) {
        this.storage = new BlacklistStorage(context);
    }

    ConfigData loadConfig() {
        ConfigData data = new ConfigData();
        data.setVersion(this.storage.getVersion());
        data.setLastModified(this.storage.getLastModified());
        data.setCacheTime(this.storage.getCacheTime());
        data.setKeywords(this.storage.loadKeywords());
        Log2.info(TAG, "syncLoadConfig");
        return data;
    }

    /**
     * The last-modified time is stamped before validation, so even a rejected response restarts
     * the cache window. A missing or unparseable cacheTime stores the 12-hour default.
     */
    void updateConfig(Map<String, String> map) {
        this.storage.setLastModified(System.currentTimeMillis());
        if (!isValidResponse(map)) {
            Log2.info(TAG, "updateAdConfig : remote data is invalid");
            return;
        }
        this.storage.setVersion(parseLongOrDefault(map.get("version"), -1L));
        this.storage.setCacheTime(parseLongOrDefault(map.get("cacheTime"), BlacklistStorage.DEFAULT_CACHE_TIME.longValue()));
        this.storage.saveKeywords(map.get("keywords"));
        Log2.info(TAG, "updateAdConfig");
        notifyAllObservers();
    }

    private void notifyAllObservers() {
        Log2.info(TAG, "notifyAllObservers");
        // setChanged must come first; Observable ignores notifyObservers without it.
        setChanged();
        notifyObservers();
    }

    /**
     * Valid means status 0, message "updated", a version above the stored one and non-empty
     * keywords; with stored version -1 (never saved), remote version 5 passes, and a later
     * response still at 5 fails.
     */
    private boolean isValidResponse(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            int status = parseIntOrDefault(map.get("status"), -1);
            String message = map.get("message");
            String keywords = map.get("keywords");
            long remoteVersion = parseLongOrDefault(map.get("version"), -1L);
            long version = this.storage.getVersion();
            if (status != 0 || !"updated".equals(message) || remoteVersion <= version) {
                return false;
            }
            if (TextUtils.isEmpty(keywords)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * -1 marks a value that was stored as such or never stored. Otherwise the cache expires at
     * lastModified + cacheTime: stamped at 1,000 with the 43,200,000 ms default, it counts as
     * expired from 43,201,000 on.
     */
    boolean isCacheExpired() {
        long lastModified = this.storage.getLastModified();
        long cacheTime = this.storage.getCacheTime();

        if (lastModified == -1 || cacheTime == -1) {
            return true;
        }
        return (lastModified + cacheTime) <= System.currentTimeMillis();
    }

    protected long getVersion() {
        return this.storage.getVersion();
    }

    /**
     * Both parsers return the default for null, empty or non-numeric text instead of throwing.
     */
    private int parseIntOrDefault(String str, int defaultValue) {
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private long parseLongOrDefault(String str, long defaultValue) {
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
