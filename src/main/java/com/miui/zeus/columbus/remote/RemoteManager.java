package com.miui.zeus.columbus.remote;

import com.mi.android.globallauncher.commonlib.net.ServerAddress;
import com.miui.zeus.columbus.common.SdkConfig;

/**
 * The ad server's address; the staging server is used while SdkConfig.USE_STAGING is set, and the
 * launcher.server setting (ServerAddress) replaces either.
 */
public class RemoteManager {
    private static final String HOST = "https://api.ad-server.example/v3/ads";
    private static final String HOST_STAGING = "https://test.ad-server.example/v3/ads";

    public static String getHost() {
        return ServerAddress.rewrite(SdkConfig.USE_STAGING ? HOST_STAGING : HOST);
    }
}
