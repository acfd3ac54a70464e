package com.miui.home.gamebooster.http;

import android.util.Base64;

import io.reactivex.ObservableTransformer;

import java.nio.charset.StandardCharsets;

/**
 * Checks the head of a server answer and turns its data back into JSON text.
 */
public final class ResponseDecoder {

    /**
     * An answer without a head, or whose head code is not 0, ends the stream with an error.
     */
    public static ObservableTransformer<Result, Result> createTransformer() {
        return upstream -> upstream.map(result -> {
            Result.Head head = result.getHead();
            if (head == null || head.getCode() != 0) {
                throw new IllegalStateException("server error: " + (head == null ? "no head" : head.getCode() + " " + head.getMsg()));
            }
            return result;
        });
    }

    /**
     * The data is the card list as Base64-encoded UTF-8 JSON text. The time comes with the head
     * and takes no part in the encoding.
     */
    public static String decode(long time, String data) {
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
