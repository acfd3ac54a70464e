// Stand-in for the host ROM's theme icon styler, which no registry serves here: this host has no icon theme, so the
// styled icon is the drawable itself, drawn into a bitmap.
package miui.content.res;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class IconCustomizer {
    /** Size for a drawable without one of its own, in dp. */
    private static final int DEFAULT_ICON_SIZE_DP = 48;

    public static BitmapDrawable generateIconStyleDrawable(Drawable drawable) {
        Resources res = Resources.getSystem();
        int fallback = (int) (DEFAULT_ICON_SIZE_DP * res.getDisplayMetrics().density + 0.5f);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return new BitmapDrawable(res, bitmap);
    }

    /** Without a theme the option changes nothing. */
    public static BitmapDrawable generateIconStyleDrawable(Drawable drawable, boolean option) {
        return generateIconStyleDrawable(drawable);
    }
}
