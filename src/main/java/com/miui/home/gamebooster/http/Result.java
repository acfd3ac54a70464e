package com.miui.home.gamebooster.http;

/**
 * Answer of the game center server: a head with the status and the time the answer was made, and
 * the encoded data (see ResponseDecoder).
 */
public class Result {
    private Head head;
    private String data;

    public Head getHead() {
        return head;
    }

    public String getData() {
        return data;
    }

    public static class Head {
        /**
         * 0 when the request succeeded.
         */
        private int code;
        private String msg;
        private long time;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public long getTime() {
            return time;
        }
    }
}
