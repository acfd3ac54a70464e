/*
 * Declares the fingerprint operations callers use and picks an implementation. When
 * LauncherUtils3.FINGERPRINT_SUPPORTED is set, it uses the platform-backed singleton; otherwise it
 * uses a singleton whose methods do nothing and report false.
 */
package com.miui.home.launcher.compat;

import android.content.Context;

import com.miui.home.launcher.allapps.hideapps.FingerprintCallback;
import com.miui.home.launcher.util.LauncherUtils3;

public abstract class FingerprintCompat {
    public abstract void authenticate(FingerprintCallback fingerprintCallback);

    public abstract boolean hasEnrolledFingerprints();

    public abstract boolean isHardwareDetected();

    public abstract void cancelAuthentication();

    public static FingerprintCompat getInstance(Context context) {
        // The flag is read on each call, but both branches return process-wide singletons, so
        // repeated calls give the same object.
        if (LauncherUtils3.FINGERPRINT_SUPPORTED) {
            return FingerprintCompatImpl.getInstance(context);
        }
        return NoopFingerprintCompat.getInstance();
    }
}
