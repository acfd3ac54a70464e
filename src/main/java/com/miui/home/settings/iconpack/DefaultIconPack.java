/*
 * Picks the five apps shown in each row of the icon pack preview. resolveComponents first asks the
 * system which activity handles a set of intents: alarm, calendar insert, app market, settings and
 * calculator for the primary row, and dial, SMS, web browsing, image picking and camera for the
 * secondary row. Any slot left unresolved is then filled from a hard-coded default list, but only
 * if that exact activity is installed. Remaining gaps are filled from a shared static pool of
 * installed maps and media apps. The pool is consumed as slots take from it, so the primary and
 * secondary rows never receive the same pool app.
 */
package com.miui.home.settings.iconpack;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;

import com.miui.home.launcher.util.LauncherUtils3;

import java.util.ArrayList;

/** @see IconPackManager */
public final class DefaultIconPack extends IconPackManager {

  /** 5 tool applications that can be used as shortcut. */
  private static final ComponentName[] toolComponents = {
    new ComponentName("com.google.android.deskclock", "com.android.deskclock.DeskClock"),
    new ComponentName(
        "com.google.android.calendar", "com.google.android.calendar.AllInOneCalendarActivity"),
    new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"),
    new ComponentName("com.android.settings", "com.android.settings.Settings"),
    new ComponentName("com.google.android.calculator", "com.android.calculator2.Calculator")
  };

  /** 5 communication applications that can be used as shortcut. */
  private static final ComponentName[] communicationComponents = {
    new ComponentName(
        "com.google.android.dialer",
        "com.google.android.dialer.extensions.GoogleDialtactsActivity"),
    new ComponentName(
        "com.google.android.apps.messaging",
        "com.google.android.apps.messaging.ui.ConversationListActivity"),
    new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main"),
    new ComponentName("com.google.android.apps.photos", "com.google.android.apps.photos.home.HomeActivity"),
    new ComponentName("com.android.camera", "com.android.camera.Camera")
  };

  /** 5 maps and media applications that can be used as shortcut. */
  private static final ComponentName[] mediaComponents = {
    new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"),
    new ComponentName("com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail"),
    new ComponentName("com.google.android.music", "com.android.music.activitymanagement.TopLevelActivity"),
    new ComponentName(
        "com.google.android.youtube", "com.google.android.apps.youtube.app.WatchWhileActivity"),
    new ComponentName(
        "com.google.android.videos", "com.google.android.apps.play.movies.mobile.usecase.home.RootActivity"),
  };

  /** Contains the available media applications on the boards. */
  private static ArrayList<ComponentName> installedComponents;

  public DefaultIconPack() {
    super();
  }

  @Override
  protected final ComponentName[] getPrimaryComponents() {
    // Type 0 selects the tool intents and tool defaults; the secondary row uses type 1.
    return resolveComponents(0);
  }

  @Override
  protected final ComponentName[] getSecondaryComponents() {
    return resolveComponents(1);
  }

  /**
   * Three passes over the same five-slot array, each filling only what the previous pass left
   * null. Example: if no app handles the calculator intent, slot 4 stays null after
   * fillComponents. fillFromDefaults then uses the default calculator component if it is
   * installed; otherwise fillFromInstalled puts the first pooled media app there, such as the maps
   * activity when installed. The returned array can still hold nulls when every pass fails.
   */
  private static ComponentName[] resolveComponents(final int appsType) {
	final ComponentName[] components = new ComponentName[5];

	if (fillComponents(components, appsType)) {
	  return components;
	}

	if (fillFromDefaults(components, appsType)) {
	  return components;
	}

	return fillFromInstalled(components);
  }

  /**
   * Returns true only when all five intents resolve; an appsType other than 0 or 1 leaves every
   * slot null, so the later passes fill the whole array.
   */
  private static boolean fillComponents(final ComponentName[] components, final int appsType) {
    if (!hasFiveSlots(components)) {
      return false;
    }

    switch (appsType) {
      case 0:
        return fillToolComponents(components);
      case 1:
        return fillCommunicationComponents(components);
      default:
        return false;
    }
  }
  
  /**
   * Each slot gets whatever LauncherUtils3.resolveActivity returns for its intent; a null result
   * marks the slot for the later passes.
   */
  private static boolean fillToolComponents(final ComponentName[] components) {
    // resolve the clock application.
    components[0] = LauncherUtils3.resolveActivity(new Intent(AlarmClock.ACTION_SET_ALARM));
    
    // resolve the calendar application.
    final Intent calendar = new Intent(Intent.ACTION_INSERT);
    // The event MIME type limits the match to calendar apps that can insert an event.
    calendar.setType("vnd.android.cursor.item/event");
    components[1] = LauncherUtils3.resolveActivity(calendar);

    // resolve the play store application.
    final Intent assetViewer = new Intent();
    assetViewer.setAction(Intent.ACTION_MAIN);
    assetViewer.addCategory(
        Intent.CATEGORY_APP_MARKET);
    components[2] = LauncherUtils3.resolveActivity(assetViewer);

    // resolve the settings application.
    components[3] = LauncherUtils3.resolveActivity(new Intent(Settings.ACTION_SETTINGS));

    // resolve the calculator application.
    final Intent calculator = new Intent(Intent.ACTION_MAIN);
    calculator.addCategory(Intent.CATEGORY_APP_CALCULATOR);
    components[4] = LauncherUtils3.resolveActivity(calculator);

    // if one of the application is not available on this device.
    for (ComponentName component : components) {
      // One unresolved slot is enough to report failure, but the slots that did resolve stay
      // filled for the next pass.
      if (component == null) {
        return false;
      }
    }

    return true;
  }

  /**
   * Fills the components slots of {@code components} thanks to the {@code defaultApplications}
   * list.
   */
  private static boolean fillFromDefaults(
	  final ComponentName[] components, final int appsType) {
    // gets the default applications list, depending on the apps type.
    final ComponentName[] defaultApplications;
    // Any appsType other than 0 falls back to the communication list, whose order matches
    // fillCommunicationComponents slot by slot.
    if (appsType == 0) {
      defaultApplications = toolComponents;
    } else {
      defaultApplications = communicationComponents;
    }

    boolean isFull = true;

    // fills the unresolved slots.
    for (int i = 0; i < toolComponents.length; i++) {
      // Slots already resolved by intent are kept; a null slot takes the default at the same
      // index, and only when that exact activity is installed.
      if (components[i] == null) {
        if (isActivityInstalled(defaultApplications[i])) {
          components[i] = defaultApplications[i];
        } else {
          components[i] = null;
          isFull = false;
        }
      }
    }

    return isFull;
  }

  /** Fills the components slots with the installed media applications on the board. */
  private static ComponentName[] fillFromInstalled(final ComponentName[] components) {
    // Reads the pool head on every pass but removes it only when it is placed, so an unused head
    // stays for the next empty slot or the next row.
    for (int i = 0; i < toolComponents.length; i++) {
      final ComponentName next = nextInstalledComponent();
      if (components[i] == null && next != null) {
        components[i] = next;
        removeFirstInstalled();
      }
    }
    return components;
  }

  private static boolean fillCommunicationComponents(final ComponentName[] components) {
    components[0] = LauncherUtils3.resolveActivity(new Intent(Intent.ACTION_DIAL));

    final Uri messageUri = Uri.parse("smsto:");
    final Intent message = new Intent(Intent.ACTION_SENDTO, messageUri);
    components[1] = LauncherUtils3.resolveActivity(message);

    final Intent browser = new Intent(Intent.ACTION_VIEW);
    browser.addCategory(Intent.CATEGORY_BROWSABLE);
    browser.setData(Uri.parse("http://"));
    components[2] = LauncherUtils3.resolveActivity(browser);

    components[3] = LauncherUtils3.resolveActivity(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));

    components[4] = LauncherUtils3.resolveActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));

    for (ComponentName component : components) {
      if (component == null) {
        return false;
      }
    }

    return true;
  }

  /**
   * Built lazily on first use and never rebuilt, so apps installed later are not added; it keeps
   * the order of mediaComponents.
   */
  private static void loadInstalledComponents() {
    installedComponents = new ArrayList<>();
    for (ComponentName mediaComponent : mediaComponents) {
      if (isActivityInstalled(mediaComponent)) {
        installedComponents.add(mediaComponent);
      }
    }
  }

  private static ComponentName nextInstalledComponent() {
    if (installedComponents == null) {
      loadInstalledComponents();
    }
    if (installedComponents.size() > 0) {
      return installedComponents.get(0);
    }
    return null;
  }

  /**
   * Consumes the head so the next empty slot, in this row or the other, gets the next installed
   * media app.
   */
  private static void removeFirstInstalled() {
    if (installedComponents.size() > 0) {
      installedComponents.remove(0);
    }
  }

  /**
   * resolveComponents, the only caller, passes a new five-element array, so this check passes for
   * every call shown.
   */
  private static boolean hasFiveSlots(final ComponentName[] apps) {
    return apps.length == 5;
  }
}
