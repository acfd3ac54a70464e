package com.mi.android.pocolauncher.assistant.cards.cricket.receiver;

import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Match;

import java.util.List;

public interface MatchListReceiver extends CricketReceiver {
    /**
     * Milliseconds between two refreshes while a match is live.
     */
    void setPollingGap(long pollingGap);

    /**
     * matches is null when the reply could not be parsed; live tells whether one of them is live.
     */
    void onMatchListReceived(List<Match> matches, String series, boolean live);
}
