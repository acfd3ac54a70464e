// Stand-in for the host ROM's extra settings API, which no registry serves here: its system and global values live
// in the platform's settings tables (this host keeps one table, for the user the app runs as); there is no cloud
// settings data and no force-touch hardware.
package android.provider;

import android.content.ContentResolver;
import android.content.Context;

public final class MiuiSettings {
    public static final class SettingsCloudData {
        public static boolean getCloudDataBoolean(ContentResolver resolver, String module, String key,
                boolean defaultValue) {
            return defaultValue;
        }

        public static long getCloudDataLong(ContentResolver resolver, String module, String key, long defaultValue) {
            return defaultValue;
        }
    }

    public static final class Global {
        public static boolean getBoolean(ContentResolver resolver, String name) {
            return Settings.Global.getInt(resolver, name, 0) != 0;
        }
    }

    public static final class System {
        public static boolean putString(ContentResolver resolver, String name, String value) {
            return Settings.System.putString(resolver, name, value);
        }

        public static String getString(ContentResolver resolver, String name) {
            return Settings.System.getString(resolver, name);
        }

        public static boolean putBoolean(ContentResolver resolver, String name, boolean value) {
            return Settings.System.putInt(resolver, name, value ? 1 : 0);
        }

        public static boolean getBoolean(ContentResolver resolver, String name, boolean defaultValue) {
            return Settings.System.getInt(resolver, name, defaultValue ? 1 : 0) != 0;
        }

        public static boolean putBooleanForUser(ContentResolver resolver, String name, boolean value, int userId) {
            return putBoolean(resolver, name, value);
        }

        public static boolean getBooleanForUser(ContentResolver resolver, String name, boolean defaultValue,
                int userId) {
            return getBoolean(resolver, name, defaultValue);
        }
    }

    public static final class ForceTouch {
        public static boolean isEnabled(Context context) {
            return false;
        }
    }
}
