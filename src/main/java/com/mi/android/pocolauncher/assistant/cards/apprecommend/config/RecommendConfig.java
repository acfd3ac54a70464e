package com.mi.android.pocolauncher.assistant.cards.apprecommend.config;

import android.content.Context;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;

/**
 * Settings of the app-recommend card: whether the app store is enabled, and what its "more"
 * button opens in the store.
 */
public final class RecommendConfig {
    private static volatile RecommendConfig instance;

    public Context context;
    public boolean storeEnabled;

    private RecommendConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RecommendConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (RecommendConfig.class) {
                if (instance == null) {
                    instance = new RecommendConfig(context);
                }
            }
        }
        return instance;
    }

    /**
     * The remote "more" target of the user's region, as the card stored it; empty until then.
     */
    public String getRecommendPackage() {
        return SharedPrefs.getString("app_recommend_more_deep_link" + SystemUtil.getRegion(), "");
    }
}
