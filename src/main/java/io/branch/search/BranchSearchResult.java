/*
 * Pairs a search request with the app results found for it and a session ID. The Parcel round trip
 * carries only the request and the app list, so a result rebuilt from a parcel has a null
 * sessionId.
 */
package io.branch.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BranchSearchResult implements Parcelable {
    public static final Creator<BranchSearchResult> CREATOR = new Creator<BranchSearchResult>() {
        @Override // android.os.Parcelable.Creator
        public final BranchSearchResult[] newArray(int i) {
            return new BranchSearchResult[i];
        }

        @Override // android.os.Parcelable.Creator
        public final BranchSearchResult createFromParcel(Parcel parcel) {
            return new BranchSearchResult(parcel, (byte) 0);
        }
    };
    public final List<BranchAppResult> apps;
    public final BranchSearchRequest request;
    private String sessionId;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    BranchSearchResult(Parcel parcel, byte b) {
        this(parcel);
    }

    /**
     * apps starts as an empty mutable list that callers fill after construction.
     */
    BranchSearchResult(BranchSearchRequest branchSearchRequest, String str) {
        this.request = branchSearchRequest;
        this.sessionId = str;
        this.apps = new ArrayList();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        // writeParcelable records the class name, which is why readParcelable is given
        // BranchSearchRequest's class loader to rebuild it.
        parcel.writeParcelable(this.request, i);
        parcel.writeTypedList(this.apps);
    }

    /**
     * sessionId is not read here and stays null.
     */
    private BranchSearchResult(Parcel parcel) {
        this.request = (BranchSearchRequest) parcel.readParcelable(BranchSearchRequest.class.getClassLoader());
        this.apps = parcel.createTypedArrayList(BranchAppResult.CREATOR);
    }
}
