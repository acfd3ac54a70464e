// Stand-in for the host ROM's device-feature table, which no registry serves here: this host declares no device
// features, so every lookup gives the caller's default.
package miui.util;

public class FeatureParser {
    public static boolean getBoolean(String name, boolean defaultValue) {
        return defaultValue;
    }

    public static float getFloat(String name, float defaultValue) {
        return defaultValue;
    }
}
