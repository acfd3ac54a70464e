/*
 * Tells a caller that a card's CardInfo is ready.
 */
package com.mi.android.pocolauncher.assistant.model;

public interface CardCallback<T> {
    void onCardReady(CardInfo cardInfo);
}
