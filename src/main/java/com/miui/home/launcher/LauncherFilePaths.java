/*
 * Holds fixed content URIs of the launcher settings provider for favorites, packages and screens,
 * and a package name picked at class load. It also has helpers that build per-item favorites URIs
 * and paths of text files in the app's database directory. Every member is static and the class
 * keeps no state of its own.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

public final class LauncherFilePaths {

    public interface FavoritesColumns extends BaseColumns {
    }

    public static final class Favorites implements FavoritesColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.ltv.android.oklauncher.launcher.settings/favorites");

        public static final String getHotseatName() {
            return "hotseat";
        }

        /**
         * The argument is appended directly to the favorites URI text, so any separator must
         * already be in it; String.valueOf turns a null argument into "null".
         */
        public static Uri getContentUriByPath(String str) {
            return Uri.parse("content://com.ltv.android.oklauncher.launcher.settings/favorites" + String.valueOf(str));
        }

        /**
         * Appends a slash and the id, so id 42 gives a URI ending in favorites/42.
         */
        public static Uri getContentUriById(long j) {
            return Uri.parse("content://com.ltv.android.oklauncher.launcher.settings/favorites/" + String.valueOf(j));
        }
    }

    public static final class FashionGallery {
        /**
         * Chosen once, when the class is initialized; later changes to
         * SystemUtil.isInternationalBuild() are not picked up.
         */
        public static final String PACKAGE = com.mi.android.globallauncher.commonlib.SystemUtil.isInternationalBuild() ? 
"com.miui.android.fashiongallery" : "com.mfashiongallery.emag";
    }

    public static final class Packages implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.ltv.android.oklauncher.launcher.settings/packages");
    }

    /**
     * Resolves the name inside the app's database directory through Context.getDatabasePath; no
     * file is created here.
     */
    public static String getRemovedComponentInfoPath(Context context) {
        return context.getDatabasePath("removed_component_info.txt").getAbsolutePath();
    }

    public static String getDownloadInstallInfoPath(Context context) {
        return context.getDatabasePath("download_install_info.txt").getAbsolutePath();
    }

    public static final class Screens implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.ltv.android.oklauncher.launcher.settings/screens");
    }
}
