/*
 * Loads app, package and folder icons from the package manager and resources, falling back to
 * default icons, and badges icons for other users. Per-user badge bitmaps are cached in a map
 * behind the instance lock. The default folder drawable is cached in a static field shared by all
 * instances. Icon pack support runs through an IconCache: setWorkHandler must come first,
 * parseIconPack then runs on that handler's thread and installs the parsed pack, and loadItemIcon
 * asks the cache for icons asynchronously and applies them to shortcuts.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.miui.home.R;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.graphics.IconBadger;
import com.miui.home.launcher.graphics.LauncherIcons;
import com.miui.home.launcher.icon.IconCache;
import com.miui.home.launcher.icon.IconPack;
import com.miui.home.launcher.util.CollectionUtils2;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.settings.iconpack.IconPackManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class IconLoader {
    final Context context;
    final PackageManager packageManager;
    /**
     * Fixed at 0 here; it is the density passed to getDrawableForDensity.
     */
    private final int density;
    public Drawable defaultIcon;
    static Drawable defaultBadgeIcon;
    static Drawable defaultFolderIcon;
    /**
     * Holds one badge bitmap per user and is read and filled only inside the synchronized
     * getUserBadge.
     */
    private final HashMap<UserHandle, Bitmap> userBadgeCache = new HashMap<>();
    public HashSet<String> packageSet = new HashSet<>();
    private IconCacheState iconPackState;
    private Handler workHandler;
    private int backgroundPixel;
    private int maskColor;
    /**
     * Read by isDefaultIcon together with maskColor, backgroundPixel, iconWidth and iconHeight;
     * while maskPixels is null, that check always answers true.
     */
    private int[] maskPixels;
    private int iconWidth;
    private int iconHeight;
    IconCache iconPackCache;

    public IconLoader(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.defaultIcon = this.packageManager.getDefaultActivityIcon();
        this.density = 0;
        this.packageSet = new HashSet<>();
        LauncherUtils3.isLiteMode();
        this.iconPackState = new IconCacheState();
        this.iconPackCache = new IconCache();
    }

    public final void setWorkHandler(Handler workHandler) {
        this.workHandler = workHandler;
        // The cache gets the same handler, so its asynchronous loads are tied to the work thread.
        this.iconPackCache.setHandler(workHandler);
    }

    public static final Drawable getFolderIcon(Context context) {
        // The drawable is loaded once from the first caller's context and then handed to every
        // caller, so all callers share one Drawable instance.
        if (defaultFolderIcon != null) {
            return defaultFolderIcon;
        }
        LauncherUtils3.isLiteMode();
        if (defaultFolderIcon == null) {
            defaultFolderIcon = context.getResources().getDrawable(R.drawable.icon_folder);
        }
        return defaultFolderIcon;
    }

    public final Drawable getActivityIcon(ComponentName componentName, ResolveInfo resolveInfo) {
        // A missing argument gives null rather than a fallback icon.
        if (resolveInfo == null || componentName == null) {
            return null;
        }
        Drawable icon = resolveInfo.activityInfo.loadIcon(this.packageManager);
        if (!isDefaultIcon(icon)) {
            LauncherUtils3.isLiteMode();
        }
        return icon;
    }

    public final synchronized Bitmap getUserBadge(UserHandle user) {
        // The first request for a user badges the system default app icon for that user; later
        // calls return the cached bitmap.
        if (!this.userBadgeCache.containsKey(user)) {
            Drawable unbadged = getDefaultAppIcon();
            Context context = this.context;
            this.userBadgeCache.put(user, LauncherIcons.createBadgedIconBitmap(unbadged, user, context, 26));
        }
        return this.userBadgeCache.get(user);
    }

    private Drawable getDefaultAppIcon() {
        return loadDrawableForDensity(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }

    private Drawable loadDrawableForDensity(Resources resources, int resId) {
        Drawable d = null;
        try {
            // A missing resource falls through to the system default app icon. An
            // ArithmeticException triggers one retry at the fixed density 480, and if that also
            // fails, the default icon is used.
            d = resources.getDrawableForDensity(resId, this.density);
        } catch (Resources.NotFoundException ignored) {
        } catch (ArithmeticException ignored) {
            try {
                d = resources.getDrawableForDensity(resId, 480);
            } catch (Exception ignored2) {
            }
        }
        return d != null ? d : getDefaultAppIcon();
    }

    // Returns false only when the bitmap matches the stored mask pixels.
    private boolean isDefaultIcon(Drawable body) {
        // Anything that is not a plain bitmap, or a check that cannot run, counts as not matching.
        if (!(body instanceof BitmapDrawable)) {
            return true;
        }
        if (!Launcher.isShowOnlyAppsMode() || this.maskPixels == null) {
            return true;
        }

        try {
            int width = body.getIntrinsicWidth();
            int height = body.getIntrinsicHeight();
            if (!(width == this.iconWidth && height == this.iconHeight)) {
                return true;
            }

            Bitmap bitmap = ((BitmapDrawable) body).getBitmap();
            // All four corners must equal maskColor, and the centre must be the background pixel
            // or fully transparent, before the pixel scan starts.
            if (bitmap.getPixel(0, 0) == this.maskColor
                    && bitmap.getPixel(width - 1, 0) == this.maskColor
                    && bitmap.getPixel(0, height - 1) == this.maskColor
                    && bitmap.getPixel(width - 1, height - 1) == this.maskColor) {
                int centerPixel = bitmap.getPixel(width / 2, height / 2);
                if (centerPixel != this.backgroundPixel && centerPixel != 0) {
                    return true;
                }

                // getPixels with stride width fills the array row by row, so pixel (x, y) sits at
                // x + y × width; in a 4-pixel-wide icon, (1, 2) is at index 9.
                int[] pixels = new int[(width * height)];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                boolean emptyIcon = true;
                // A fully transparent middle row also yields false, without any comparison against
                // the mask.
                int j = height / 2;
                for (int i = 0; i < width; i++) {
                    if (pixels[(i) + (j * width)] != 0) {
                        emptyIcon = false;
                        break;
                    }
                }
                if (emptyIcon) {
                    return false;
                }

                // j is reused as the row index, and the first pixel that differs from the mask
                // ends the scan with true.
                for (int i = 0; i < width; i++) {
                    for (j = 0; j < height; j++) {
                        if (pixels[(i) + (j * width)] != this.maskPixels[(i) + (j * width)]) {
                            return true;
                        }
                    }
                }
                return false;
            }
        } catch (Exception ignored) {
            return true;
        }
        // Reached when any corner differs from maskColor, which counts as not matching.
        return true;
    }

    public final Drawable loadActivityIcon(ActivityInfo info) {
        Resources resources = null;
        try {
            resources = this.packageManager.getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (resources != null) {
            // An unknown package, or an activity without an icon resource, gives the system
            // default app icon.
            int id = info.getIconResource();
            if (id != 0) {
                return loadDrawableForDensity(resources, id);
            }
        }
        return getDefaultAppIcon();
    }

    public final Drawable loadPackageIcon(String packageName, UserHandle userHandle) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        Drawable icon = null;
        // The first launcher activity of the package supplies the icon. Without any, the
        // application's own icon is tried, and the default activity icon is the last fallback.
        List<LauncherActivityInfo> intents = LauncherAppsCompat.getInstance(this.context).getActivityList(packageName, userHandle);
        if (!CollectionUtils2.isCollectionEmpty(intents)) {
            LauncherActivityInfo info = intents.get(0);
            if (info != null) {
                icon = info.getIcon(0);
            }
        } else {
            ApplicationInfo appInfo = LauncherAppsCompat.getInstance(this.context).getApplicationInfo(packageName, 8388608, userHandle);
            if (appInfo != null) {
                icon = appInfo.loadIcon(this.packageManager);
            }
        }
        if (icon == null) {
            icon = this.defaultIcon;
        }

        Context context = this.context;
        // Below Lollipop the icon is returned unbadged; from Lollipop on, the package manager adds
        // the user badge.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return icon;
        }
        // Badging draws on the bitmap, so icons of other users get a private copy.
        if (icon instanceof BitmapDrawable && !android.os.Process.myUserHandle().equals(userHandle)) {
            Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
            icon = new BitmapDrawable(context.getResources(), bitmap.copy(bitmap.getConfig(), true));
        }
        return context.getPackageManager().getUserBadgedIcon(icon, userHandle);
    }

    public final void loadItemIcon(ShortcutInfo info, boolean loadOnlyDefaultIcon) {
        // Nothing happens without an enabled icon pack or when only the default icon is wanted, so
        // the shortcut keeps its current icon.
        if (!IconPackManager.isIconPackEnabled()) {
            return;
        }

        if (loadOnlyDefaultIcon) {
            return;
        }
        // The result arrives later through the subscriber. A null drawable leaves the shortcut
        // unchanged; otherwise the icon is set and then badged.
        this.iconPackCache.loadIconAsync(info.getTargetComponent()).subscribe(drawable -> applyIcon(info, drawable));
    }

    private static void applyIcon(ShortcutInfo info, Drawable drawable) {
        if (drawable != null) {
            info.setIcon(drawable);
            IconBadger.applyBadge(info);
        }
    }

    public final void reloadIconPack() {
        if (IconPackManager.isIconPackEnabled()) {
            String packageName = IconPackManager.getIconPackPackageName();
            // If the chosen pack's package is no longer installed, the stored icon pack preference
            // is reset.
            if (!LauncherUtils3.isPackageInstalled(this.context, packageName)) {
                IconPackManager.getInstance();
                IconPackManager.resetIconPackPref();
            }
        }
    }

    final void checkWorkThread() {
        // Throws when called off the work handler's looper, and needs setWorkHandler to have run
        // first.
        if (Looper.myLooper() != this.workHandler.getLooper()) {
            throw new RuntimeException("the method must run on work thread");
        }
    }

    public final void parseIconPack() {
        checkWorkThread();
        if (!IconPackManager.isIconPackEnabled()) {
            return;
        }
        Log.i("Launcher.IconLoader", " parse icon resource..");
        String packageName = IconPackManager.getIconPackPackageName();
        // Success installs the parsed pack; failure shows a short toast.
        IconPackManager.getInstance().observeIconPack(this.context, packageName)
                .subscribe(this::applyIconPack, this::showParseError);
    }

    private void applyIconPack(IconPack iconPack) {
        this.iconPackCache.iconPack = iconPack;

        IconCache cache = this.iconPackCache;
        // Clearing the drawable cache stops icons from the previous pack from being served after
        // the switch.
        cache.drawableCache.clear();
        cache.paint = new Paint();
        cache.paint.setAntiAlias(true);
    }

    private void showParseError(Throwable error) {
        Resources resources = this.context.getResources();
        Toast.makeText(this.context, resources.getString(R.string.icon_pack_parse_error), Toast.LENGTH_SHORT).show();
    }
}
