package com.mi.android.pocolauncher.assistant.cards.cricket.bean;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns the data of a sports-feed reply back into JSON text. data is base64 of AES/CBC/PKCS5; the
 * IV is head.time followed by "000" (16 bytes for a 13-digit time), as for the news-flow replies.
 */
public final class DecryptResponse {
    // AES key for decrypting server responses
    private static final String CRICKET_CONTENT_SECRET = "CRICKET_KEY_HERE";

    private final String time;
    private final String data;

    public DecryptResponse(String time, String data) {
        this.time = time;
        this.data = data;
    }

    /**
     * Null when the data is empty or cannot be decrypted.
     */
    public String parseData() {
        if (TextUtils.isEmpty(data) || time == null) {
            return null;
        }
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(CRICKET_CONTENT_SECRET.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec((time + "000").getBytes()));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
