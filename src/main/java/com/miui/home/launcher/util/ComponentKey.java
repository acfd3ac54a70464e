/*
 * Identifies an app component for one user, for use as a map or set key and for passing between
 * components as a Parcelable. Each constructor substitutes the calling process's user for a
 * missing one and rejects a null component name. The hash code is computed once from the component
 * and user and cached, so equals and hashCode stay consistent only while those fields change
 * through updateFromAppInfo. Keys round-trip as text through toString, which writes
 * component#serial, and through the string constructor.
 */
package com.miui.home.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.os.UserHandle;
import android.support.annotation.Keep;

import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.util.UserManagerCompat;

import java.util.Arrays;

@Keep
public class ComponentKey implements Parcelable {
    /**
     * Creator the Parcelable framework uses to rebuild keys through the Parcel constructor below.
     */
    public static final Creator<ComponentKey> CREATOR = new Creator() {
        public final Object[] newArray(int size) {
            return new ComponentKey[size];
        }

        public final Object createFromParcel(Parcel in) {
            return new ComponentKey(in);
        }
    };
    public ComponentName componentName;
    public UserHandle user;
    /**
     * Cached Arrays.hashCode of component and user. It is recomputed wherever both fields are set,
     * and carried through the parcel as-is.
     */
    private int mHashCode;

    public ComponentKey(ComponentName componentName, UserHandle user) {
        MainThreadChecks.checkNotNull(componentName);
        this.componentName = componentName;
        if (user == null) {
            user = Process.myUserHandle();
        }
        this.user = user;
        this.mHashCode = Arrays.hashCode(new Object[]{componentName, user});
    }

    /**
     * The key of a whole package (an empty class name), for data kept per package.
     */
    public ComponentKey(String packageName, UserHandle user) {
        this(new ComponentName(packageName, ""), user);
    }

    /**
     * Retargets this key in place, for example to reuse one instance as a lookup key. It follows
     * the same null-user fallback as the constructor and refreshes the cached hash.
     */
    public void updateFromAppInfo(ShortcutInfo info2) {
        MainThreadChecks.checkNotNull(info2.componentName);
        this.componentName = info2.componentName;
        UserHandle user = info2.getUser() == null ? Process.myUserHandle() : info2.getUser();
        this.user = user;
        this.mHashCode = Arrays.hashCode(new Object[]{this.componentName, this.user});
    }

    // Parses a flattened component name, optionally followed by '#' and the user serial number.
    public ComponentKey(Context context, String componentKeyStr) {
        // Splits at '#', the same separator toString writes. A serial number that maps to no known
        // user falls back to the current user. A tail that is not a number makes Long.valueOf
        // throw NumberFormatException.
        int delimiterIndex = componentKeyStr.indexOf(35);
        if (delimiterIndex != -1) {
            String component = componentKeyStr.substring(0, delimiterIndex);
            Long u = Long.valueOf(componentKeyStr.substring(delimiterIndex + 1));
            this.componentName = ComponentName.unflattenFromString(component);
            UserHandle user = UserManagerCompat.getInstance(context).getUserForSerialNumber(u.longValue());
            if (user == null) {
                user = Process.myUserHandle();
            }
            this.user = user;
        } else {
            this.componentName = ComponentName.unflattenFromString(componentKeyStr);
            this.user = Process.myUserHandle();
        }
        MainThreadChecks.checkNotNull(this.componentName);
        this.mHashCode = Arrays.hashCode(new Object[]{this.componentName, this.user});
    }

    /**
     * Leaves every field null and the hash 0. Such a key equals no other key except itself.
     */
    public ComponentKey() {
    }

    public int hashCode() {
        return this.mHashCode;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ComponentKey that = (ComponentKey) o;
        // Equal only when the other key has a non-null component and user and both match this
        // key's values.
        if (!(that.componentName == null || that.user == null || !that.componentName.equals(this.componentName) || !that.user.equals(this.user))) {
            return true;
        }
        return false;
    }

    public String toString() {
        // Writes the form the string constructor parses: the flattened component name, '#', then
        // the user's serial number.
        return this.componentName.flattenToString() + '#' + UserManagerCompat.getInstance(MainApplication.getInstance()).getSerialNumber(this.user);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.componentName, flags);
        dest.writeParcelable(this.user, flags);
        // The hash is sent along so the Parcel constructor can restore it without recomputing. The
        // read order there must match this write order.
        dest.writeInt(this.mHashCode);
    }

    protected ComponentKey(Parcel in) {
        this.componentName = (ComponentName) in.readParcelable(ComponentName.class.getClassLoader());
        this.user = (UserHandle) in.readParcelable(UserHandle.class.getClassLoader());
        this.mHashCode = in.readInt();
    }
}
