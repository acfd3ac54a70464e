/*
 * Reads and writes the stock preference file and derives the default color scheme from the device
 * region.
 */
package com.mi.android.pocolauncher.assistant.stock.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.util.RegionUtil;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;

public final class StockPreferences {

    public static SharedPreferences getPreferences() {
        return SystemUtil.getNormalBaseContext().getSharedPreferences("com.mi.android.global.stock", Context.MODE_PRIVATE);
    }

    static SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        editor.commit();
    }


    /**
     * Defaults to true, so a flag that was never written, such as stock_first_init on a fresh
     * install, counts as set.
     */
    public static boolean getFlag(String key) {
        return getPreferences().getBoolean(key, true);
    }

    /**
     * Reads the shared app preferences, not the stock file. Without a stored value, regions CN,
     * TW, JP and KR, compared ignoring case, default to 1 and all others to 0.
     */
    public static int getColorSchema(Context context) {
        return SharedPrefs.getInt("stock_color_schema", isChinaRegion(context) ? 1 : 0);
    }

    private static boolean isChinaRegion(Context context) {
        String region = RegionUtil.getRegion(context);
        String str = (new StringBuilder()).append("country = ").append(region).toString();
        return region.equalsIgnoreCase("CN") || region.equalsIgnoreCase("TW") || region.equalsIgnoreCase("JP") || region.equalsIgnoreCase("KR");
    }
}
