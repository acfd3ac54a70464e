package com.mi.android.newsflow.network;

import android.support.annotation.Keep;

/**
 * Envelope of the news API reply. data is the base64 text of the AES-encrypted docs; the status
 * salt (epoch milliseconds) is the start of the decryption IV.
 */
@Keep
public final class NewsResponse {
    public Status status;
    public String data;

    @Keep
    public static final class Status {
        public int code;
        public long salt;
    }
}
