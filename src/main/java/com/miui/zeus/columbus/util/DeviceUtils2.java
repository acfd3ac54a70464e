package com.miui.zeus.columbus.util;

import android.content.Context;

import com.miui.zeus.utils.system.SystemPropertiesHelper;
import com.xiaomi.utils.Commons;

/** Device facts sent with ad requests. */
public class DeviceUtils2 {
    /** International ROM builds name their device "..._global". */
    public static boolean isInternational() {
        return SystemPropertiesHelper.get("ro.product.mod_device", "").contains("_global");
    }

    /** The advertising id may be sent unless the region asks for consent that was not given. */
    public static boolean isGaidAllowed(Context context) {
        return Commons.isAdEnableInEURegion(context);
    }
}
