/*
 * Holds one settings entry (an id, package name, preference key, resource ids for title, content,
 * image and icons, plus flags) and carries it between Android components as a Parcelable. The two
 * public constructors differ only in the detail-page flag, which the shorter one sets to true. The
 * icon URL, title string and disable flag are only set afterwards through setters. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order. toString yields a
 * one-key JSON object holding just the pref key, which SettingOrderManager parses when it saves
 * the card order.
 */
package com.mi.android.pocolauncher.assistant.cards.settings;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class SettingItem implements Parcelable {

    public static final String FIELD_ID = "id";
    public static final String FIELD_PACKAGENAME = "packageName";
    public static final String FIELD_PREFKEY = "prefKey";
    /**
     * Lets Parcel rebuild items; newArray returns an array of the given size whose slots are all
     * null.
     */
    public static final Parcelable.Creator<SettingItem> CREATOR = new Creator<SettingItem>() {

        @Override
        public final SettingItem[] newArray(int size) {
            return new SettingItem[size];
        }

        @Override
        public final SettingItem createFromParcel(Parcel source) {
            return new SettingItem(source);
        }

    };
    /**
     * Package-private with no setter; SettingOrderManager.toJson sorts items by this value.
     */
    int id;
    private int resTitleId;
    private int resContentId;
    private int resContentDetailId;
    private int resImageId;
    private int resListIconId;
    private int resIconId;
    private String packageName;
    private boolean isDisable;
    private String prefKey;
    private boolean privApp;
    private String iconUrl;
    private String titleStr;
    private boolean hasSettingDetailPage;

    /**
     * Same as the full constructor with hasSettingDetailPage set to true.
     */
    public SettingItem(int id, String packageName, int resTitleId, int resContentId, int resContentDetailId, String prefKey, boolean privApp, int resListIconId, int resImageId, int resIconId) {
        this(id, packageName, resTitleId, resContentId, resContentDetailId, prefKey, privApp, resListIconId, resImageId, resIconId, true);
    }

    public SettingItem(int id, String packageName, int resTitleId, int resContentId, int resContentDetailId, String prefKey, boolean privApp, int resListIconId, int resImageId, int resIconId, boolean hasSettingDetailPage) {
        this.id = id;
        this.resTitleId = resTitleId;
        this.resContentId = resContentId;
        this.resContentDetailId = resContentDetailId;
        this.resImageId = resImageId;
        this.packageName = packageName;
        this.prefKey = prefKey;
        this.privApp = privApp;
        this.resIconId = resIconId;
        this.resListIconId = resListIconId;
        this.hasSettingDetailPage = hasSettingDetailPage;
    }

    public boolean hasSettingDetailPage() {
        return hasSettingDetailPage;
    }

    public void setHasSettingDetailPage(boolean hasSettingDetailPage) {
        this.hasSettingDetailPage = hasSettingDetailPage;
    }

    public int getListIconId() {
        return resListIconId;
    }

    public void setResListIconId(int resListIconId) {
        this.resListIconId = resListIconId;
    }

    public int getResIconId() {
        return resIconId;
    }

    public void setResIconId(int resIconId) {
        this.resIconId = resIconId;
    }

    public int getTitleId() {
        return resTitleId;
    }

    public int getContentId() {
        return resContentId;
    }

    public int getResContentDetailId() {
        return resContentDetailId;
    }

    /**
     * Returns resImageId, the image resource given to the constructor or replaced through
     * setDetailBriefImage.
     */
    public int getDetailBriefImage()  {
        return resImageId;
    }

    public void setDetailBriefImage(int resId) {
        resImageId = resId;
    }

    /**
     * Neither constructor sets this flag, so it is false until setDisable is called or it is read
     * from a Parcel.
     */
    public boolean getDisable() {
        return isDisable;
    }

    public void setDisable(boolean disable) {
        isDisable = disable;
    }

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPrefKey() {
        return prefKey;
    }

    public boolean isPrivApp() {
        return privApp;
    }

    public void setPrefKey(String prefKey) {
        this.prefKey = prefKey;
    }

    @Override
    public String toString() {
        // SettingOrderManager.toJson feeds this string to a JSONObject, and loadOrder reads back
        // its "prefKey" field, so this output must stay a JSON object with that key.
        return "{\"prefKey\":\"" + prefKey + "\"}";
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String url) {
        iconUrl = url;
    }

    public String getTitleStr() {
        return titleStr;
    }

    public void setTitleStr(String str) {
        titleStr = str;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any byte other than 0 turns
     * back into true.
     */
    protected SettingItem(Parcel in) {
        this.id = in.readInt();
        this.resTitleId = in.readInt();
        this.resContentId = in.readInt();
        this.resContentDetailId = in.readInt();
        this.resImageId = in.readInt();
        this.resIconId = in.readInt();
        this.packageName = in.readString();
        this.isDisable = in.readByte() != 0;
        this.prefKey = in.readString();
        this.privApp = in.readByte() != 0;
        this.resListIconId = in.readInt();
        this.hasSettingDetailPage = in.readByte() != 0;
        this.iconUrl = in.readString();
        this.titleStr = in.readString();
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format the Parcel constructor relies on, for example
        // resListIconId comes after privApp rather than beside the other icon ids, so both methods
        // must change together.
        dest.writeInt(this.id);
        dest.writeInt(this.resTitleId);
        dest.writeInt(this.resContentId);
        dest.writeInt(this.resContentDetailId);
        dest.writeInt(this.resImageId);
        dest.writeInt(this.resIconId);
        dest.writeString(this.packageName);
        dest.writeByte((byte) (this.isDisable ? 1 : 0));
        dest.writeString(this.prefKey);
        dest.writeByte((byte) (this.privApp ? 1 : 0));
        dest.writeInt(this.resListIconId);
        dest.writeByte((byte) (this.hasSettingDetailPage ? 1 : 0));
        dest.writeString(this.iconUrl);
        dest.writeString(this.titleStr);
    }
}
