/*
 * Persists the blacklist version, last-modified time and cache time as longs in shared
 * preferences, and the keyword list as a text file in the app's files directory.
 */
package com.xiaomi.miglobaladsdk.blacklist.config;

import android.content.Context;

import com.xiaomi.utils.FileUtil;
import com.xiaomi.utils.SharedPrefsHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

class BlacklistStorage {
    private static final String PREF_NAME = "MiAdBlacklistConfig";
    private static final String PREF_KEY_VERSION = "version";
    private static final String PREF_KEY_LASTMODIFIED = "lastmodified";
    private static final String PREF_KEY_CACHETIME = "cacheTime";
    /**
     * 43,200,000 ms is 12 hours.
     */
    public static final Long DEFAULT_CACHE_TIME = 43200000L;
    private static final String FILE_KEYWORDS = PREF_NAME;

    private Context context;

    BlacklistStorage(Context context) {
        this.context = context;
    }

    /**
     * A new helper is created for each call; this object holds no preference state.
     */
    private SharedPrefsHelper getPrefs() {
        return new SharedPrefsHelper(PREF_NAME);
    }

    void setVersion(long version) {
        getPrefs().putLong(PREF_KEY_VERSION, version);
    }

    void setLastModified(long lastModified) {
        getPrefs().putLong(PREF_KEY_LASTMODIFIED, lastModified);
    }

    void setCacheTime(long cacheTime) {
        getPrefs().putLong(PREF_KEY_CACHETIME, cacheTime);
    }

    long getVersion() {
        // -1 means no version has been stored.
        return getPrefs().getLong(PREF_KEY_VERSION, -1L);
    }

    long getLastModified() {
        // -1 means no update has been stamped, which BlacklistConfig treats as an expired cache.
        return getPrefs().getLong(PREF_KEY_LASTMODIFIED, -1L);
    }

    long getCacheTime() {
        return getPrefs().getLong(PREF_KEY_CACHETIME, DEFAULT_CACHE_TIME.longValue());
    }

    /**
     * A null string leaves the old file in place; otherwise the file is deleted, recreated and
     * filled with the string's bytes in the platform default charset. An IOException is printed
     * and not rethrown, so callers cannot tell that the write failed.
     */
    void saveKeywords(String str) {
        if (str == null) {
            return;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(str.getBytes());
        try {
            String filePath = getFilePath();
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileUtil.saveInputStreamToFile(byteArrayInputStream, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    String loadKeywords() {
        return FileUtil.readStringFromFile(new File(getFilePath()));
    }

    private String getFilePath() {
        return context.getFilesDir() + "/" + FILE_KEYWORDS;
    }
}
