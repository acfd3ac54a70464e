/*
 * Wraps the platform FingerprintManager behind FingerprintCompat as a lazily created process-wide
 * singleton. Each operation first checks the fingerprint permission and that the service was
 * obtained, so a missing permission or service yields false or does nothing instead of throwing.
 * authenticate stores a fresh CancellationSignal as shared state and forwards platform results to
 * the caller's FingerprintCallback. cancelAuthentication acts on that stored signal, so it only
 * reaches the most recent authenticate call.
 */
package com.miui.home.launcher.compat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;

import com.miui.home.launcher.allapps.hideapps.FingerprintCallback;

public final class FingerprintCompatImpl extends FingerprintCompat {
    private static FingerprintCompatImpl sInstance;
    /**
     * Replaced by each authenticate call and cleared after a successful cancel; replacing it drops
     * the handle to any earlier session.
     */
    private CancellationSignal mCancellationSignal = null;
    private Context mContext;
    private FingerprintManager mFingerprintManager;

    @TargetApi(Build.VERSION_CODES.M)
    private FingerprintCompatImpl(Context context) {
        this.mFingerprintManager = null;
        // The application context is kept so the singleton does not hold the caller's activity.
        this.mContext = context.getApplicationContext();
        this.mFingerprintManager = (FingerprintManager) context.getApplicationContext().getSystemService("fingerprint");
    }

    /**
     * The context from the first call is the one kept; later arguments are ignored.
     */
    public static synchronized FingerprintCompatImpl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FingerprintCompatImpl(context);
        }
        return sInstance;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public final boolean isHardwareDetected() {
        // Without the permission or the service this reports false instead of throwing.
        return ActivityCompat.checkSelfPermission(this.mContext, "android.permission.USE_FINGERPRINT") == PackageManager.PERMISSION_GRANTED && this.mFingerprintManager != null && this.mFingerprintManager.isHardwareDetected();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public final boolean hasEnrolledFingerprints() {
        // Unlike isHardwareDetected, any exception here is printed and turned into false.
        try {
            return ActivityCompat.checkSelfPermission(this.mContext, "android.permission.USE_FINGERPRINT") == PackageManager.PERMISSION_GRANTED && this.mFingerprintManager != null && this.mFingerprintManager.hasEnrolledFingerprints();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public final void authenticate(final FingerprintCallback callback) {
        // Created before the permission check, so a later cancelAuthentication has a signal even
        // when no session was started; in that case the callback receives no call.
        this.mCancellationSignal = new CancellationSignal();
        if (ActivityCompat.checkSelfPermission(this.mContext, "android.permission.USE_FINGERPRINT") == PackageManager.PERMISSION_GRANTED && this.mFingerprintManager != null) {
            // No crypto object, flags 0 and a null handler, so callback delivery is left to the
            // platform default.
            this.mFingerprintManager.authenticate(null, this.mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    callback.onVerifySuccess();
                }

                @Override
                public final void onAuthenticationFailed() {
                    // A rejected finger does not end the session; the platform keeps listening
                    // after this call.
                    callback.onWrongFingerprint();
                }

                @Override
                public final void onAuthenticationError(int errMsgId, CharSequence errString) {
                    super.onAuthenticationError(errMsgId, errString);
                    // 7: too many attempts, 9: locked out permanently
                    if (errMsgId == 7 || errMsgId == 9) {
                        // Any other error code produces no callback.
                        callback.onNoMoreAttempts();
                    }
                }
            }, null);
        }
    }

    @Override
    public final void cancelAuthentication() {
        // A signal that was already cancelled is left in the field rather than cleared.
        if (this.mCancellationSignal != null && !this.mCancellationSignal.isCanceled()) {
            this.mCancellationSignal.cancel();
            this.mCancellationSignal = null;
        }
    }
}
