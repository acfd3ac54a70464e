package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Values kept encrypted in the assistant's preferences (AesCrypto with the given key), such as the
 * last location fix.
 */
public final class EncryptedPrefs {

    private EncryptedPrefs() {
    }

    public static void putEncrypted(Context context, String key, String value, String encryptKey) {
        SharedPrefs.putString(key, AesCrypto.encrypt(value, encryptKey));
    }

    /**
     * defaultValue when nothing is stored or the stored text cannot be decrypted.
     */
    public static String getEncrypted(Context context, String key, String defaultValue, String encryptKey) {
        String stored = SharedPrefs.getString(key, "");
        if (TextUtils.isEmpty(stored)) {
            return defaultValue;
        }
        String value = AesCrypto.decrypt(stored, encryptKey);
        return value == null ? defaultValue : value;
    }
}
