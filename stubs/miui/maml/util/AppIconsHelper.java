// Stand-in for the host ROM's MAML theme engine (themed app icons), which no registry serves here: this host has no
// icon theme, so there is no themed icon for any app.
package miui.maml.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

public class AppIconsHelper {
    public static Drawable getIconDrawable(Context context, String packageName, String className, long time,
            UserHandle user) {
        return null;
    }

    public static Drawable getIconDrawable(Context context, String packageName, String className, long time) {
        return null;
    }

    public static void clearCache() {
    }
}
