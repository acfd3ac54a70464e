package com.xiaomi.miglobaladsdk.blacklist.config;

/** The stored blacklist config; its content is the keyword list as the server sent it. */
public class ConfigData {
    private long mVersion;
    private long mLastModified;
    private long mCacheTime;
    private String mKeywords;

    public void setVersion(long version) {
        mVersion = version;
    }

    public void setLastModified(long lastModified) {
        mLastModified = lastModified;
    }

    public void setCacheTime(long cacheTime) {
        mCacheTime = cacheTime;
    }

    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    public String getContent() {
        return mKeywords;
    }
}
