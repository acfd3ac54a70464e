package com.miui.launcher.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class ContentProviderUtils {

    /**
     * True when a provider is installed for the uri's authority.
     */
    public static boolean isProviderExists(Context context, Uri uri) {
        return uri != null && uri.getAuthority() != null
                && context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0) != null;
    }

    /**
     * Calls method on the provider at uri and returns its bundle, which may be null. Exceptions
     * from the provider reach the caller.
     */
    public static Bundle getResultFromProvider(Context context, String uri, String method, String arg, Bundle extras) {
        return context.getContentResolver().call(Uri.parse(uri), method, arg, extras);
    }
}
