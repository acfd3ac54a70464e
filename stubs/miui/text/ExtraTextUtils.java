// Stand-in for the host ROM's text helpers, which no registry serves here: formats sizes as the platform does.
package miui.text;

import android.content.Context;
import android.text.format.Formatter;

public class ExtraTextUtils {
    public static String formatShortFileSize(Context context, long sizeBytes) {
        return Formatter.formatShortFileSize(context, sizeBytes);
    }
}
