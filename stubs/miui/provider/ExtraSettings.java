// Stand-in for the host ROM's extra settings, which no registry serves here: its secure values live in the
// platform's secure settings table.
package miui.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public class ExtraSettings {
    public static class Secure {
        public static int getInt(ContentResolver resolver, String name, int defaultValue) {
            return Settings.Secure.getInt(resolver, name, defaultValue);
        }

        public static int getInt(ContentResolver resolver, String name) throws Settings.SettingNotFoundException {
            return Settings.Secure.getInt(resolver, name);
        }
    }
}
