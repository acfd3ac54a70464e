package com.miui.zeus.columbus.remote;

/** What a server call gave: the parsed answer in host, or else an error. */
public class RemoteResult<T> {
    public final T host;
    public final ErrorInfo error;

    RemoteResult(T host, ErrorInfo error) {
        this.host = host;
        this.error = error;
    }

    public static class ErrorInfo {
        private final int mErrorCode;
        private final String mErrorMessage;

        ErrorInfo(int errorCode, String errorMessage) {
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }
    }
}
