package com.miui.home.settings.iconpack;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.miui.home.R;
import com.miui.home.launcher.MainApplication;

/**
 * Utility class to retrieve application information (labels, icons...).
 */
public final class AppInfoUtils {

  /**
   * Gets the application label from its package name.
   *
   * @param packageName the package name.
   * @return the application label.
   */
  public static String getAppLabel(final String packageName) {
    try {
		// The launcher's own package reports the localized "system" label instead of its app
		// label.
		if ("com.ltv.android.oklauncher".equals(packageName))
		{
			return MainApplication.getInstance().getResources().getString(R.string.system_text);
		}
      final PackageManager pm = MainApplication.getInstance().getPackageManager();
      final ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
      return appInfo.loadLabel(pm).toString();
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // An empty string is returned for a package that is not installed.
    return "";
  }

  /**
   * Gets the application icon from its package name.
   *
   * @param packageName the package name.
   * @return the application icon.
   */
  public static Drawable getAppIcon(final String packageName) {
    try {
      final PackageManager pm = MainApplication.getInstance().getPackageManager();
      final ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
      // The application icon is returned, not the icon of any particular activity.
      return appInfo.loadIcon(pm);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // Null is returned for a package that is not installed, and the preview cell then shows no
    // image.
    return null;
  }
}
