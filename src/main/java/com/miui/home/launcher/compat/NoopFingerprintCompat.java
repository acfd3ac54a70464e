/*
 * Fingerprint support for devices where it is switched off. It is a lazily created singleton whose
 * authenticate and cancel do nothing and whose checks report false, so callers see no hardware and
 * no enrolled fingerprints.
 */
package com.miui.home.launcher.compat;

import com.miui.home.launcher.allapps.hideapps.FingerprintCallback;

public final class NoopFingerprintCompat extends FingerprintCompat {
    private static NoopFingerprintCompat sInstance;

    public static synchronized NoopFingerprintCompat getInstance() {
        if (sInstance == null) {
            sInstance = new NoopFingerprintCompat();
        }
        return sInstance;
    }

    private NoopFingerprintCompat() {
    }

    @Override
    public final void authenticate(FingerprintCallback callback) {
    }

    @Override
    public final boolean isHardwareDetected() {
        return false;
    }

    @Override
    public final boolean hasEnrolledFingerprints() {
        return false;
    }

    @Override
    public final void cancelAuthentication() {
    }
}
