/*
 * Holds one shortcut-card entry, filled by Gson from JSON, where the keys "package" and "class"
 * map to packageName and className, or rebuilt from a Parcel. The type field picks the kind: 0
 * app, 1 widget, 2 invoking, 3 shortcut, with is-methods for the last three. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.bean;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.UserHandle;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ShortcutItem implements Parcelable {
    /**
     * createFromParcel delegates to the Parcel constructor, so the two stay tied to
     * writeToParcel's field order.
     */
    public static final Creator<ShortcutItem> CREATOR = new Creator<ShortcutItem>() {
        @Override
        public ShortcutItem createFromParcel(Parcel in) {
            return new ShortcutItem(in);
        }

        @Override
        public ShortcutItem[] newArray(int size) {
            return new ShortcutItem[size];
        }
    };
    private String labelResName;
    private String iconResName;
    private String appName;

    private int id;
    @SerializedName("package")
    private String packageName;
    @SerializedName("class")
    private String className;
    private String action;
    public static final int TYPE_APP = 0;
    private static final int TYPE_WIDGET = 1;
    private static final int TYPE_INVOKING = 2;
    public static final int TYPE_SHORTCUT = 3;
    /**
     * The default of 0 means an item with no type set counts as TYPE_APP.
     */
    private int type;

    /**
     * There is no setter, so tag is filled only by Gson or from a Parcel.
     */
    private String tag;
    private String label;
    /**
     * Not written to the Parcel, so a parceled copy comes back with shortcutId null.
     */
    private String shortcutId;

    /**
     * Being transient keeps it out of Gson reading and writing. It is also not parceled, so it is
     * null after either round trip.
     */
    private transient Intent intent;
    private UserHandle userHandle;

    public String getShortcutId() {
        return shortcutId;
    }

    public void setShortcutId(String shortcutId) {
        this.shortcutId = shortcutId;
    }

    public ShortcutItem() {}

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getLabelResName() {
        return labelResName;
    }

    public void setLabelResName(String labelResName) {
        this.labelResName = labelResName;
    }

    public void setIconResName(String iconResName) {
        this.iconResName = iconResName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconResName() {
        return iconResName;
    }

    public String getAppName() {
        return appName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public boolean isInvoking() {
        return type == TYPE_INVOKING;
    }

    public boolean isWidget() {
        return type == TYPE_WIDGET;
    }

    public boolean isShortcut() {
        return type == TYPE_SHORTCUT;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public UserHandle getUserHandle() {
        return userHandle;
    }

    public void setUserHandle(UserHandle userHandle) {
        this.userHandle = userHandle;
    }

    /**
     * The order matches writeToParcel: three strings, id, package, class, action, type, tag,
     * label, then userHandle. A new field must go in the same place in both methods.
     */
    protected ShortcutItem(Parcel in) {
        labelResName = in.readString();
        iconResName = in.readString();
        appName = in.readString();
        id = in.readInt();
        packageName = in.readString();
        className = in.readString();
        action = in.readString();
        type = in.readInt();
        tag = in.readString();
        label = in.readString();
        // UserHandle's class loader is used to unparcel it, and a handle written as null reads
        // back as null.
        userHandle = in.readParcelable(UserHandle.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(labelResName);
        dest.writeString(iconResName);
        dest.writeString(appName);
        dest.writeInt(id);
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeString(action);
        dest.writeInt(type);
        dest.writeString(tag);
        dest.writeString(label);
        dest.writeParcelable(userHandle, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
