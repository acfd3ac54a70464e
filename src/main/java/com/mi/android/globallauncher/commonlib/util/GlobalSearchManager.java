/*
 * Opens the in-app search screen by action, limited to the caller's own package; any launch
 * exception is swallowed and the method always returns -1.
 */
package com.mi.android.globallauncher.commonlib.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

public final class GlobalSearchManager {

    public static int startSearchActivity(Context context) {
        try {
            final Intent intent = new Intent("com.mi.android.globallauncher.assistant.search");
            intent.setPackage(context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
        }
        return -1;
    }

    /**
     * Keep stops code shrinking from removing or renaming this holder's members.
     */
    @Keep
    public static class SearchConfig {
        public int key;
        public String pkg;
        public String url;
    }
}
