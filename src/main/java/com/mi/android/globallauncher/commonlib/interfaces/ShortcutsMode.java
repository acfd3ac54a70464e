/*
 * Parcelable carrier for one app's shortcuts: a title, package name and icon, plus a list of
 * AppShortcutInfo entries, each holding an id, label, launch intent, icon, component and user.
 * Both classes write their fields in a fixed order in writeToParcel and read them back in the same
 * order in their Parcel constructor. The CREATOR fields let Android rebuild them, and the nested
 * list is restored through AppShortcutInfo.CREATOR.
 */
package com.mi.android.globallauncher.commonlib.interfaces;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

public class ShortcutsMode implements Parcelable {

  public String title;
  public String packageName;
  public Bitmap icon;
  public List<AppShortcutInfo> shortcutInfos;

  public ShortcutsMode() {
  }

  /**
   * Reads must follow the order of writeToParcel exactly; swapping two reads would assign data to
   * the wrong fields.
   */
  public ShortcutsMode(Parcel in) {
    title = in.readString();
    packageName = in.readString();
    icon = in.readParcelable(Bitmap.class.getClassLoader());
    // The field has no initializer, so this check always creates a fresh list, which readTypedList
    // then fills.
    if (shortcutInfos == null) {
      shortcutInfos = new ArrayList<>();
    }
    in.readTypedList(shortcutInfos, AppShortcutInfo.CREATOR);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(title);
    dest.writeString(packageName);
    dest.writeParcelable(icon, flags);
    // Written last, after the icon, so the constructor's readTypedList also comes last.
    dest.writeTypedList(shortcutInfos);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<ShortcutsMode> CREATOR = new Creator<ShortcutsMode>() {
    @Override
    public ShortcutsMode createFromParcel(Parcel in) {
      return new ShortcutsMode(in);
    }

    @Override
    public ShortcutsMode[] newArray(int size) {
      return new ShortcutsMode[size];
    }
  };

  public static class AppShortcutInfo implements Parcelable {
    public String id;
    public String shortLabel;
    public Intent intent;
    public Bitmap icon;
    public ComponentName componentName;
    public UserHandle userHandle;

    public AppShortcutInfo() {
    }

    /**
     * Reads userHandle before componentName, matching the write order below rather than the field
     * declaration order.
     */
    public AppShortcutInfo(Parcel in) {
      id = in.readString();
      shortLabel = in.readString();
      intent = in.readParcelable(Intent.class.getClassLoader());
      icon = in.readParcelable(Bitmap.class.getClassLoader());
      userHandle = in.readParcelable(UserHandle.class.getClassLoader());
      componentName = in.readParcelable(ComponentName.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(id);
      dest.writeString(shortLabel);
      dest.writeParcelable(intent, flags);
      dest.writeParcelable(icon, flags);
      dest.writeParcelable(userHandle, flags);
      dest.writeParcelable(componentName, flags);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    public static final Creator<AppShortcutInfo> CREATOR = new Creator<AppShortcutInfo>() {
      @Override
      public AppShortcutInfo createFromParcel(Parcel in) {
        return new AppShortcutInfo(in);
      }

      @Override
      public AppShortcutInfo[] newArray(int size) {
        return new AppShortcutInfo[size];
      }
    };
  }


}
