package com.mi.android.pocolauncher.assistant.cards.cricket.bean;

import android.support.annotation.Keep;

/**
 * Envelope of every sports-feed reply: head.time (epoch milliseconds) and the encrypted data.
 */
@Keep
public class CricketResponse {
    private Head head;
    private String data;

    public Head getHead() {
        return head;
    }

    public String getData() {
        return data;
    }

    @Keep
    public static class Head {
        private String time;

        public String getTime() {
            return time;
        }
    }
}
