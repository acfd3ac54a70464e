/*
 * Holds the tournament list of one reply; getTournaments returns that list itself, null until set.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Decrypted tournament-list reply.
 */
@Keep
public class AllTournaments {
    private List<Tournament> tournaments;

    public List<Tournament> getTournaments() {
        return tournaments;
    }
}
