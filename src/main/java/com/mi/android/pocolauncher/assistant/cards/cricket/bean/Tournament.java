/*
 * Carries a tournament's name and slug and passes them between Android components as a Parcelable.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * One tournament the user can pick as favourite. The slug is the series sent with match requests.
 */
@Keep
public class Tournament implements Parcelable {
    /**
     * Rebuilds a Tournament through the Parcel constructor; Android looks this field up by name.
     */
    public static final Creator<Tournament> CREATOR = new Creator<Tournament>() {
        @Override
        public Tournament createFromParcel(Parcel in) {
            return new Tournament(in);
        }

        @Override
        public Tournament[] newArray(int size) {
            return new Tournament[size];
        }
    };

    private String tournamentName;
    private String tournamentSlug;

    public Tournament() {
    }

    /**
     * Name first, then slug, the same order writeToParcel uses; swapping either side would swap
     * the two values.
     */
    protected Tournament(Parcel in) {
        tournamentName = in.readString();
        tournamentSlug = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tournamentName);
        dest.writeString(tournamentSlug);
    }

    @Override
    public int describeContents() {
        // Zero, since only strings are written.
        return 0;
    }

    public String getTournamentName() {
        return tournamentName;
    }

    public String getTournamentSlug() {
        return tournamentSlug;
    }
}
