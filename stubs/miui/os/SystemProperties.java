// Stand-in for the host ROM's system-property reader, which no registry serves here: reads the platform's system
// properties.
package miui.os;

public class SystemProperties {
    public static String get(String key, String defaultValue) {
        return android.os.SystemProperties.get(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return android.os.SystemProperties.getInt(key, defaultValue);
    }
}
