package com.mi.android.newsflow.exceptions;

/**
 * A news request failed while the device had no connection. Views show the network-error text for
 * it instead of the server-error text.
 */
public class NetworkError extends RuntimeException {

    public NetworkError(Throwable cause) {
        super(cause);
    }

    /**
     * Wraps the failure that was seen while offline, keeping it as the cause.
     */
    public static NetworkError create(Throwable cause) {
        return new NetworkError(cause);
    }
}
