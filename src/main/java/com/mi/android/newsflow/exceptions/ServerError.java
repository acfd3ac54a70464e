package com.mi.android.newsflow.exceptions;

/**
 * The news server answered, but with a bad status or no usable data. Unchecked, since it is thrown
 * inside Rx functions and consumers.
 */
public class ServerError extends RuntimeException {

    public ServerError(String message) {
        super(message);
    }
}
