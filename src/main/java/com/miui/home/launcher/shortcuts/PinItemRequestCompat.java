package com.miui.home.launcher.shortcuts;

import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Wraps the platform's pin-item request (LauncherApps.PinItemRequest, API 26) by reflection, so
 * the code also loads on older platforms. Request type 1 is a shortcut, 2 an app widget.
 */
public final class PinItemRequestCompat {
    private static final String EXTRA_PIN_ITEM_REQUEST = "android.content.pm.extra.PIN_ITEM_REQUEST";
    private final Parcelable request;

    private PinItemRequestCompat(Parcelable request) {
        this.request = request;
    }

    /**
     * Null when the intent carries no pin request.
     */
    public static PinItemRequestCompat from(Intent intent) {
        Parcelable request = intent == null ? null : intent.getParcelableExtra(EXTRA_PIN_ITEM_REQUEST);
        return request == null ? null : new PinItemRequestCompat(request);
    }

    public final int getRequestType() {
        Object type = invokeMethod("getRequestType");
        return type instanceof Integer ? (Integer) type : 0;
    }

    public final boolean isValid() {
        return Boolean.TRUE.equals(invokeMethod("isValid"));
    }

    public final boolean accept() {
        return Boolean.TRUE.equals(invokeMethod("accept"));
    }

    /**
     * Calls a no-argument method of the wrapped request; null when it fails.
     */
    public final Object invokeMethod(String methodName) {
        try {
            Method method = request.getClass().getDeclaredMethod(methodName);
            return method.invoke(request);
        } catch (Exception e) {
            Log.e("PinItemRequestCompat", "Error calling " + methodName, e);
            return null;
        }
    }
}
