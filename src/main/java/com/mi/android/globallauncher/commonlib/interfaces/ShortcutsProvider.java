/*
 * Declares what a shortcut source offers: a map of ShortcutsMode objects keyed by string, lookups
 * of one shortcut's title, icon or existence, two lists of components, and launching a shortcut.
 */
package com.mi.android.globallauncher.commonlib.interfaces;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.UserHandle;

import java.util.HashMap;
import java.util.List;

/**
 * {@link ShortcutsProvider} supplies app shortcuts and starts them.
 */
public interface ShortcutsProvider {

  HashMap<String, ShortcutsMode> getAllShortcutsMode();

  /**
   * Each single-shortcut method identifies a shortcut by package name, shortcut id and user handle
   * together.
   */
  String getShortcutTitle(String packageName, String shortcutId, UserHandle myUserHandle);

  Bitmap getShortcutBitmap(String packageName, String shortcutId, UserHandle myUserHandle);

  List<ComponentName> getFilterApps();

  List<ComponentName> getHiddenApps();

  boolean hasShorcutItem(String packageName, String shortcutId, UserHandle myUserHandle);

  void startShortcut(Context context, String packageName, String shortcutId, UserHandle myUserHandle);
}
