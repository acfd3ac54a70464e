// Stand-in for the client of the vendor ad system app's feedback (dislike) window, which no registry serves here:
// the window lives in that system app, which this host does not have, so no window is shown and no reason is
// reported back.
package com.xiaomi.ad.feedback;

import android.content.Context;
import android.util.Log;

public class DislikeManagerV2 {
    private static final String TAG = "DislikeManagerV2";
    private static DislikeManagerV2 instance;

    public static synchronized DislikeManagerV2 getInstance(Context context) {
        if (instance == null) {
            instance = new DislikeManagerV2();
        }
        return instance;
    }

    public void showDislikeWindow(Object dislikeInfo, String packageName, String configKey, String adPassback) {
        Log.w(TAG, "no feedback window on this host; dislike of " + packageName + " not shown");
    }
}
