/*
 * Holds the match list of one reply; getMatches returns that list itself, null until set.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Decrypted match-list reply.
 */
@Keep
public class AllMatch {
    private List<Match> matches;

    public List<Match> getMatches() {
        return matches;
    }
}
