package com.mi.android.pocolauncher.assistant.model;

import android.support.annotation.Keep;

import java.util.List;

/**
 * The remote "ms_card_status" config: which cards the cloud switches on or off.
 */
@Keep
public class CardStatusMode {
    public List<CardStatus> cards;

    @Keep
    public static class CardStatus {
        /**
         * Card key, e.g. "key_stock".
         */
        public String cardId;
        public boolean activated;
        /**
         * Where the status applies: 0 everywhere, 1 on the vendor ROM only, 2 elsewhere only.
         */
        public int platform;
    }
}
