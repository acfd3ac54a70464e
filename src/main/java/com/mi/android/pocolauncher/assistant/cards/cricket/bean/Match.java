/*
 * Carries one match's thirteen text fields and lets them pass between Android components as a
 * Parcelable. writeToParcel writes the fields in one fixed order, and the Parcel constructor reads
 * them back in that same order, so the two must change together. The getters only return the
 * stored values; nothing here checks or converts them.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * One match of the favourite series, as sent by the sports feed. status is "pre", "live" or the
 * state of a finished match; flags are file names under the flag CDN.
 */
@Keep
public class Match implements Parcelable {
    /**
     * Android finds this field by name to rebuild Match objects from a Parcel; createFromParcel
     * goes through the Parcel constructor, and newArray only makes an empty array of the given
     * size.
     */
    public static final Creator<Match> CREATOR = new Creator<Match>() {
        @Override
        public Match createFromParcel(Parcel in) {
            return new Match(in);
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };

    private String status;
    private String description;
    private String event;
    private String t1_key;
    private String t2_key;
    private String t1_score;
    private String t2_score;
    private String t1_flag;
    private String t2_flag;
    private String result;
    private String formatted_date;
    private String link;
    private String short_name;

    public Match() {
    }

    /**
     * Reads each field in the order writeToParcel wrote it. A field added in only one of the two
     * places shifts every later value, so result, for example, would be read into formatted_date.
     */
    protected Match(Parcel in) {
        status = in.readString();
        description = in.readString();
        event = in.readString();
        t1_key = in.readString();
        t2_key = in.readString();
        t1_score = in.readString();
        t2_score = in.readString();
        t1_flag = in.readString();
        t2_flag = in.readString();
        result = in.readString();
        formatted_date = in.readString();
        link = in.readString();
        short_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(description);
        dest.writeString(event);
        dest.writeString(t1_key);
        dest.writeString(t2_key);
        dest.writeString(t1_score);
        dest.writeString(t2_score);
        dest.writeString(t1_flag);
        dest.writeString(t2_flag);
        dest.writeString(result);
        dest.writeString(formatted_date);
        dest.writeString(link);
        dest.writeString(short_name);
    }

    /**
     * Zero, because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getEvent() {
        return event;
    }

    public String getT1_key() {
        return t1_key;
    }

    public String getT2_key() {
        return t2_key;
    }

    public String getT1_score() {
        return t1_score;
    }

    public String getT2_score() {
        return t2_score;
    }

    public String getT1_flag() {
        return t1_flag;
    }

    public String getT2_flag() {
        return t2_flag;
    }

    public String getResult() {
        return result;
    }

    public String getFormatted_date() {
        return formatted_date;
    }

    public String getLink() {
        return link;
    }

    public String getShort_name() {
        return short_name;
    }
}
