package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.miui.home.launcher.shortcuts.PinItemRequestCompat;

/**
 * Puts a shortcut that an app asked to pin onto the home screen: the request is accepted, then
 * the shortcut is placed in a free cell of the running launcher.
 */
public final class InstallShortcutReceiver {
    private static final String TAG = "InstallShortcutReceiver";

    private InstallShortcutReceiver() {
    }

    /**
     * intent launches the shortcut, packageName is the app that owns it and itemType the item type
     * stored for it. Nothing is placed when the request is refused or no launcher is running.
     */
    public static void install(Context context, PinItemRequestCompat request, Intent intent, String packageName, int itemType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || request == null || !request.isValid() || !request.accept()) {
            return;
        }
        android.content.pm.ShortcutInfo shortcut = (android.content.pm.ShortcutInfo) request.invokeMethod("getShortcutInfo");
        Intent data = new Intent();
        data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        if (shortcut != null) {
            CharSequence label = shortcut.getShortLabel() != null ? shortcut.getShortLabel() : shortcut.getLongLabel();
            data.putExtra(Intent.EXTRA_SHORTCUT_NAME, label == null ? null : label.toString());
            Bitmap icon = loadIcon(context, shortcut);
            if (icon != null) {
                data.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> addToWorkspace(data, packageName, itemType));
    }

    private static void addToWorkspace(Intent data, String packageName, int itemType) {
        Launcher launcher = MainApplication.getLauncher();
        if (launcher == null) {
            Log.w(TAG, "no launcher to place the pinned shortcut");
            return;
        }
        View view = launcher.addShortcutFromIntent(data);
        // The new item is stored as a plain shortcut first; its type and owner are written after.
        if (view != null && view.getTag() instanceof ShortcutInfo) {
            ShortcutInfo info = (ShortcutInfo) view.getTag();
            info.itemType = itemType;
            info.sourcePackage = packageName;
            FolderHelper.updateItemInDatabase(launcher, info);
        }
    }

    private static Bitmap loadIcon(Context context, android.content.pm.ShortcutInfo shortcut) {
        try {
            LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            Drawable drawable = launcherApps.getShortcutIconDrawable(shortcut, context.getResources().getDisplayMetrics().densityDpi);
            if (drawable == null) {
                return null;
            }
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            int w = Math.max(1, drawable.getIntrinsicWidth());
            int h = Math.max(1, drawable.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Exception e) {
            // Only the default launcher may read shortcut icons.
            Log.w(TAG, "no icon for pinned shortcut", e);
            return null;
        }
    }
}
