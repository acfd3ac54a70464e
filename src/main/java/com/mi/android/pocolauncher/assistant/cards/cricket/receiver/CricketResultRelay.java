/*
 * Routes a result code and Bundle from the repository to whichever CricketReceiver was last set,
 * choosing the callback by the code and by the receiver's subtype. Code 599 reports an error, 100
 * passes a polling gap to a MatchListReceiver, and 200 announces the start and then unpacks a
 * match or tournament list; any other code, or a null receiver, is dropped.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.receiver;

import android.os.Bundle;

import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Match;
import com.mi.android.pocolauncher.assistant.cards.cricket.bean.Tournament;

import java.util.ArrayList;

public class CricketResultRelay
{
    private final String logTag = CricketResultRelay.class.getSimpleName();
    /**
     * Null after setReceiver(null), which turns dispatchResult into a no-op; the settings screen
     * clears it on pause.
     */
    private CricketReceiver receiver;

    public final void setReceiver(CricketReceiver receiver)
    {
        "setReceiver: ".concat(String.valueOf(receiver));
        this.receiver = receiver;
    }

    public final void dispatchResult(int resultCode, Bundle bundle)
    {
        if (receiver == null)
            return;

        if (resultCode == 599)
        {
            receiver.onRequestError();
            return;
        }

        if (resultCode == 100 &&
                (receiver instanceof MatchListReceiver))
        {
            long delay = bundle.getLong("polling_gap");
            ((MatchListReceiver) receiver).setPollingGap(delay);
            return;
        }

        if (resultCode == 200 && bundle != null)
        {
            receiver.onRequestStarted();

            if (receiver instanceof MatchListReceiver)
            {
                // The class loader must be set before reading the Parcelable list so Match objects
                // can be unparcelled; tournaments set their own loader below.
                bundle.setClassLoader(Match.class.getClassLoader());
                ArrayList<Match> matchList = bundle.getParcelableArrayList("list");
                String series = bundle.getString("tournament");
                boolean isLiveMatch = bundle.getBoolean("live_match");
                ((MatchListReceiver) receiver).onMatchListReceived(matchList, series, isLiveMatch);
            }
            else if (receiver instanceof TournamentReceiver)
            {
                bundle.setClassLoader(Tournament.class.getClassLoader());
                ArrayList<Tournament> tournaments = bundle.getParcelableArrayList("list");
                ((TournamentReceiver) receiver).onTournamentsLoaded(tournaments);
            }
        }

    }
}
