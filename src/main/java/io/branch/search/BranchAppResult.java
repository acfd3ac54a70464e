/*
 * Holds one app's search result: name, package, URL, top link, score and a list of links, and
 * carries them across processes as a Parcelable. writeToParcel and the private Parcel constructor
 * must keep the same field order, or every later field is read from the wrong bytes.
 */
package io.branch.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BranchAppResult implements Parcelable {
    public static final Creator<BranchAppResult> CREATOR = new Creator<BranchAppResult>() {
        @Override // android.os.Parcelable.Creator
        public final BranchAppResult[] newArray(int i) {
            return new BranchAppResult[i];
        }

        @Override // android.os.Parcelable.Creator
        public final BranchAppResult createFromParcel(Parcel parcel) {
            return new BranchAppResult(parcel, (byte) 0);
        }
    };
    public final List<BranchLinkResult> links;
    public final String name;
    public final String packageName;
    private final float score;
    private final BranchLinkResult topLink;
    public final String url;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * The byte argument is unused; it only gives CREATOR a package-visible way to reach the
     * private Parcel constructor.
     */
    BranchAppResult(Parcel parcel, byte b) {
        this(parcel);
    }

    BranchAppResult(String str, String str2, String str3, BranchLinkResult branchLinkResult, float f, ArrayList<BranchLinkResult> arrayList) {
        this.name = str;
        this.packageName = str2;
        this.url = str3;
        this.topLink = branchLinkResult;
        // The caller's list is stored by reference, so later changes to it show through links.
        this.links = arrayList;
        this.score = f;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeString(this.packageName);
        parcel.writeString(this.url);
        // writeValue also records a type marker, so a null top link survives the round trip and is
        // read back with BranchLinkResult's class loader.
        parcel.writeValue(this.topLink);
        parcel.writeFloat(this.score);
        parcel.writeTypedList(this.links);
    }

    private BranchAppResult(Parcel parcel) {
        this.name = parcel.readString();
        this.packageName = parcel.readString();
        this.url = parcel.readString();
        this.topLink = (BranchLinkResult) parcel.readValue(BranchLinkResult.class.getClassLoader());
        this.score = parcel.readFloat();
        this.links = parcel.createTypedArrayList(BranchLinkResult.CREATOR);
    }
}
