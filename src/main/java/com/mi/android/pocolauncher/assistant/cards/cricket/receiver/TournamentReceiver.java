package com.mi.android.pocolauncher.assistant.cards.cricket.receiver;

import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Tournament;

import java.util.List;

public interface TournamentReceiver extends CricketReceiver {
    /**
     * tournaments is null when the reply could not be parsed.
     */
    void onTournamentsLoaded(List<Tournament> tournaments);
}
