/*
 * Identifies the device maker from Build fields: isMiui checks the display string and the
 * manufacturer, and getPhoneBrand maps the brand string to a PhoneBrand value that isVivo compares
 * against.
 */
package com.mi.android.globallauncher.commonlib.util;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public final class DeviceInfoUtils {

    public enum PhoneBrand {
        XIAOMI, VIVO, SAMSUNG, HUAWEI, HONOR, UNKNOWN
    }

    /**
     * Either test alone is enough; both ignore case and skip a null field.
     */
    public static boolean isMiui() {
        if (Build.DISPLAY != null && Build.DISPLAY.toUpperCase(Locale.ROOT).contains("MIUI")) {
            return true;
        }

        if (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            return true;
        }

        return false;
    }

    public static PhoneBrand getPhoneBrand() {
        PhoneBrand brand = PhoneBrand.UNKNOWN;
        String buildBrand = Build.BRAND;
        if (TextUtils.isEmpty(buildBrand)) {
            return brand;
        }

        // Lower-cased with the root locale and matched by substring in a fixed order, so the first
        // listed name found wins and anything unmatched stays UNKNOWN.
        buildBrand = buildBrand.toLowerCase(Locale.ROOT);

        if (buildBrand.contains("vivo")) {
            brand = PhoneBrand.VIVO;
        } else if (buildBrand.contains("xiaomi")) {
            brand = PhoneBrand.XIAOMI;
        } else if (buildBrand.contains("samsung")) {
            brand = PhoneBrand.SAMSUNG;
        } else if (buildBrand.contains("huawei")) {
            brand = PhoneBrand.HUAWEI;
        } else if (buildBrand.contains("honor")) {
            brand = PhoneBrand.HONOR;
        }

        return brand;
    }

    public static boolean isVivo() {
        return (getPhoneBrand() == PhoneBrand.VIVO);
    }
}
