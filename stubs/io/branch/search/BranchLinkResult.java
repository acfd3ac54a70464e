// Stand-in for the Branch discovery search SDK's deep-link result, which no registry serves here: one link of an
// app result, with its title, picture, app icon and click-tracking address, and the three ways of opening it
// (the app through its uri scheme, the web link, the app's store page).
package io.branch.search;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class BranchLinkResult implements Parcelable {
    public static final Creator<BranchLinkResult> CREATOR = new Creator<BranchLinkResult>() {
        @Override
        public BranchLinkResult createFromParcel(Parcel parcel) {
            return new BranchLinkResult(parcel);
        }

        @Override
        public BranchLinkResult[] newArray(int size) {
            return new BranchLinkResult[size];
        }
    };

    public final String name;
    public final String imageUrl;
    public final String appIconUrl;
    public final String clickTrackingUrl;
    final String packageName;
    final String uriScheme;
    final String webLink;

    BranchLinkResult(String packageName, JSONObject json) {
        this.name = json.optString("name");
        this.imageUrl = json.optString("image_url");
        this.appIconUrl = json.optString("app_icon_url");
        this.clickTrackingUrl = json.optString("click_tracking_link");
        this.packageName = packageName;
        this.uriScheme = json.optString("uri_scheme");
        this.webLink = json.optString("web_link");
    }

    private BranchLinkResult(Parcel parcel) {
        this.name = parcel.readString();
        this.imageUrl = parcel.readString();
        this.appIconUrl = parcel.readString();
        this.clickTrackingUrl = parcel.readString();
        this.packageName = parcel.readString();
        this.uriScheme = parcel.readString();
        this.webLink = parcel.readString();
    }

    /**
     * Opens the link in its app through the uri scheme; false when there is none or no app takes it.
     */
    public boolean openApp(Context context) {
        if (TextUtils.isEmpty(uriScheme)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriScheme));
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        return start(context, intent);
    }

    /**
     * Opens the web link; false when there is none.
     */
    public boolean openWeb(Context context) {
        if (TextUtils.isEmpty(webLink)) {
            return false;
        }
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(webLink)));
    }

    /**
     * Opens the app's store page; false without a package name.
     */
    public boolean openStore(Context context) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    private static boolean start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(imageUrl);
        parcel.writeString(appIconUrl);
        parcel.writeString(clickTrackingUrl);
        parcel.writeString(packageName);
        parcel.writeString(uriScheme);
        parcel.writeString(webLink);
    }
}
