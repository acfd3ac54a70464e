/*
 * Describes one search: the query text plus optional key, country, advertising ID and location,
 * with both result limits set to 5 by default. It serializes to JSON for requests, to Base64 JSON
 * that leaves out the advertising ID, and to a Parcel for passing between processes.
 */
package io.branch.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class BranchSearchRequest implements Parcelable {
    public static final Creator<BranchSearchRequest> CREATOR = new Creator<BranchSearchRequest>() {
        @Override // android.os.Parcelable.Creator
        public final BranchSearchRequest[] newArray(int i) {
            return new BranchSearchRequest[i];
        }

        @Override // android.os.Parcelable.Creator
        public final BranchSearchRequest createFromParcel(Parcel parcel) {
            return new BranchSearchRequest(parcel, (byte) 0);
        }
    };
    public String branchKey;
    public String country;
    public String gaid;
    private int limitAppResults;
    private int limitLinkResults;
    public double latitude;
    public double longitude;
    public final String query;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    BranchSearchRequest(Parcel parcel, byte b) {
        this(parcel);
    }

    /**
     * The only public way to create an instance; branchKey, country, gaid, latitude and longitude
     * are public fields set afterwards.
     */
    public static BranchSearchRequest of(String query) {
        return new BranchSearchRequest(query);
    }

    private BranchSearchRequest(String query) {
        this.query = query;
        this.limitAppResults = 5;
        this.limitLinkResults = 5;
    }

    /**
     * putOpt skips null values, so unset strings are left out, while latitude and longitude are
     * always written, as 0.0 when unset. A NaN or infinite coordinate makes putOpt throw; the
     * exception is swallowed and the keys after it are missing.
     */
    public final JSONObject toJson(boolean excludeGaid) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.putOpt("branch_key", this.branchKey);
            jSONObject.putOpt("country", this.country);
            // With excludeGaid true the advertising ID never enters the JSON.
            if (!excludeGaid) {
                jSONObject.putOpt("gaid", this.gaid);
            }
            jSONObject.putOpt("limit_app_results", Integer.valueOf(this.limitAppResults));
            jSONObject.putOpt("limit_link_results", Integer.valueOf(this.limitLinkResults));
            jSONObject.putOpt("user_latitude", Double.valueOf(this.latitude));
            jSONObject.putOpt("user_longitude", Double.valueOf(this.longitude));
            jSONObject.putOpt("user_query", this.query);
            jSONObject.putOpt("sdk", "discovery-android");
            jSONObject.putOpt("sdk_version", "1.2.6");
            jSONObject.putOpt("os", "ANDROID");
        } catch (JSONException unused) {
        }
        return jSONObject;
    }

    /**
     * Encodes toJson(true), so the advertising ID is never included. Flag 0 is Base64.DEFAULT,
     * which breaks lines every 76 characters and ends with a newline. It returns null only if
     * UTF-8 is unsupported.
     */
    final String toBase64() {
        String encoded;
        String jSONObject = toJson(true).toString();
        try {
            encoded = Base64.encodeToString(jSONObject.getBytes("UTF-8"), 0);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encoded = null;
        }
        return encoded;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.query);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeString(this.gaid);
        parcel.writeInt(this.limitAppResults);
        parcel.writeInt(this.limitLinkResults);
        parcel.writeString(this.country);
        parcel.writeString(this.branchKey);
    }

    private BranchSearchRequest(Parcel parcel) {
        this.query = parcel.readString();
        this.latitude = parcel.readDouble();
        this.longitude = parcel.readDouble();
        this.gaid = parcel.readString();
        this.limitAppResults = parcel.readInt();
        this.limitLinkResults = parcel.readInt();
        this.country = parcel.readString();
        this.branchKey = parcel.readString();
    }
}
