package com.xiaomi.miglobaladsdk.blacklist.config;

/** Result of reading the stored blacklist config. */
public interface ConfigCallback {
    void onLoadSuccess(ConfigData configData);

    void onLoadFailed(int errorCode);
}
