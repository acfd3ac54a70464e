package com.miui.home.launcher.allapps.hideapps;

// Receives the outcome of a fingerprint authentication
public interface FingerprintCallback {

    void onVerifySuccess();

    void onWrongFingerprint();

    void onNoMoreAttempts();

}
