package com.miui.home.launcher.graphics;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.util.Log;

import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.shortcuts.ShortcutEntry;

/**
 * Renders icon bitmaps at the launcher's icon size: plain, badged with the user's profile badge,
 * and deep-shortcut icons badged with their app's icon.
 */
public final class LauncherIcons {
    private LauncherIcons() {
    }

    /**
     * icon drawn at the icon size; a null icon gives null.
     */
    private static Bitmap renderIcon(Drawable icon, int size) {
        if (icon == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Drawable drawable = icon.getConstantState() != null ? icon.getConstantState().newDrawable().mutate() : icon;
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A bitmap of an installed shortcut's icon at the icon size, badged for the user of a work
     * profile.
     */
    public static Bitmap createIconBitmap(Context context, Bitmap icon, String title, UserHandle user) {
        if (icon == null) {
            return null;
        }
        Bitmap bitmap = renderIcon(new BitmapDrawable(context.getResources(), icon), LauncherConfig.getIconWidth());
        return user == null ? bitmap : createBadgedIconBitmap(new BitmapDrawable(context.getResources(), bitmap), user, context, Build.VERSION.SDK_INT);
    }

    /**
     * icon at the icon size with user's profile badge; icons of the current user stay unbadged.
     * sdk is the platform level the icon was made for: from O (26) on, adaptive icons are drawn
     * as they are.
     */
    public static Bitmap createBadgedIconBitmap(Drawable icon, UserHandle user, Context context, int sdk) {
        Drawable badged = user == null || user.equals(Process.myUserHandle()) ? icon
                : context.getPackageManager().getUserBadgedIcon(icon, user);
        return renderIcon(badged, LauncherConfig.getIconWidth());
    }

    /**
     * The icon of a deep shortcut; badged, it carries its app's icon at the bottom right corner,
     * and the profile badge of its user. Null when the platform gives no icon.
     */
    public static Bitmap createShortcutIcon(ShortcutEntry entry, Context context, boolean badged) {
        int size = LauncherConfig.getIconWidth();
        Drawable icon;
        try {
            LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            icon = launcherApps.getShortcutIconDrawable(entry.info, context.getResources().getDisplayMetrics().densityDpi);
        } catch (RuntimeException e) {
            Log.e("LauncherIcons", "no icon for shortcut " + entry.info.getId(), e);
            return null;
        }
        Bitmap bitmap = renderIcon(icon, size);
        if (bitmap == null || !badged) {
            return bitmap;
        }
        Canvas canvas = new Canvas(bitmap);
        try {
            Drawable appIcon = context.getPackageManager().getApplicationIcon(entry.info.getPackage());
            int badgeSize = size * 2 / 5;
            appIcon.setBounds(size - badgeSize, size - badgeSize, size, size);
            appIcon.draw(canvas);
        } catch (Exception e) {
            Log.w("LauncherIcons", "no app icon for shortcut " + entry.info.getId());
        }
        return createBadgedIconBitmap(new BitmapDrawable(context.getResources(), bitmap), entry.info.getUserHandle(), context, Build.VERSION.SDK_INT);
    }
}
