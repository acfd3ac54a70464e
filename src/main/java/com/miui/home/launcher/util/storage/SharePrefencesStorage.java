/*
 * Opens a private SharedPreferences file by name through SystemUtil's base context and exposes it
 * as a String-to-String Storage; the StoageMode field starts at COMMIT, and callers may switch it
 * to APPLY.
 */
package com.miui.home.launcher.util.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.mi.android.globallauncher.commonlib.SystemUtil;

public final class SharePrefencesStorage extends Storage<String, String> {
    public StoageMode mStorageMode = StoageMode.COMMIT;
    public SharedPreferences mSharedPreferences;

    private SharePrefencesStorage(String name, byte b) {
        this.mSharedPreferences = SystemUtil.getNormalBaseContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharePrefencesStorage(String name) {
        this(name, (byte) 0);
    }

    public enum StoageMode {
        COMMIT,
        APPLY
    }
}
