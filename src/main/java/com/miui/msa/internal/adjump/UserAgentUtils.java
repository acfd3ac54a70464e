package com.miui.msa.internal.adjump;

import android.content.Context;
import android.webkit.WebSettings;

/** The user agent a browser on this device would send, so redirects resolve as they would there. */
public class UserAgentUtils {
    private static final String TAG = "UserAgentUtils";

    /** Falls back to the VM's http.agent, and then to "", when the WebView cannot answer. */
    public static String getDefaultUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            MLog.e(TAG, "getDefaultUserAgent", e);
        }
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "";
    }
}
