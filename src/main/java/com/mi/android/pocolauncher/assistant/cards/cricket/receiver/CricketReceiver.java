package com.mi.android.pocolauncher.assistant.cards.cricket.receiver;

/**
 * Receives the outcome of a cricket request through CricketResultRelay.
 */
public interface CricketReceiver {
    /**
     * A result with data has arrived; delivery of the list follows.
     */
    void onRequestStarted();

    void onRequestError();
}
