/*
 * Loads fonts from the assets fonts folder and keeps each successfully loaded Typeface in a static
 * Hashtable keyed by font name, so later calls skip the asset load.
 */
package com.miui.home.launcher.util.typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public final class TypefaceCache {
    private static Hashtable<String, Typeface> cache = new Hashtable();

    public static Typeface getTypeface(Context context, String fontName) {
        Typeface typeface = cache.get(fontName);
        // A failed load is never cached, so each later call retries it. The caller gets
        // Typeface.DEFAULT, never null. A null fontName makes Hashtable.get throw
        // NullPointerException.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            } catch (Exception e) {
                Log.e("FontUtils", "createFromAsset ERROR:" + e.getMessage());
            }
            if (typeface != null) {
                cache.put(fontName, typeface);
            }
        }
        if (typeface == null) {
            return Typeface.DEFAULT;
        }
        return typeface;
    }
}
