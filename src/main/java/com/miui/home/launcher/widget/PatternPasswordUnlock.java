/*
 * A pattern-lock panel that inflates one of two layouts and turns drawn patterns into events on an
 * ActionCallback. In security-center style the drawn pattern is converted to a string and passed
 * to the callback, which does the checking. Otherwise the string is hashed with md5 and compared
 * with the stored lock password, and the callback is told of success or failure. The other methods
 * pass display state on to the LockPatternView. The listener calls unlockCallback directly, so
 * setApplockUnlockCallback has to supply it before the first touch.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.launcher.compat.LockPatternStringCompat;
import com.miui.home.launcher.util.ActionCallback;
import com.miui.home.launcher.util.CryptoUtils;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.LauncherUtils3;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import miui.securitycenter.applicationlock.MiuiLockPatternUtilsWrapper;

public class PatternPasswordUnlock extends CommonLinearLayout {
    private LockPatternView lockPatternView;
    private ActionCallback unlockCallback;
    private Context context;
    private boolean securityCenterStyle;
    private Runnable resetRunnable;

    public PatternPasswordUnlock(Context context, boolean securityCenterStyle) {
        super(context);
        this.securityCenterStyle = securityCenterStyle;
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);

        if (securityCenterStyle) {
            inflate(this.context, R.layout.hideappslock_pattern_password_securitycenter, this);
        } else {
            inflate(this.context, R.layout.hideappslock_pattern_password, this);
        }

        lockPatternView = findViewById(R.id.lockPattern);
        // On MIUI the tactile-feedback setting comes from the system lock-pattern utilities; on
        // other systems feedback is always on.
        lockPatternView.setTactileFeedbackEnabled(  LauncherUtils3.isMiuiSystem() ?
                (new MiuiLockPatternUtilsWrapper(this.context).isTactileFeedbackEnabled() ) :  true );

        // Posted by resetPatternDelayed; the listener removes it when a new pattern starts or the
        // pattern is cleared, so a pending reset cannot wipe a drawing in progress.
        resetRunnable = () -> {
            clearPattern();
        };

        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                lockPatternView.removeCallbacks(resetRunnable);
                unlockCallback.onPatternStart();
                if (securityCenterStyle) {
                    // Only the security-center style also reports the in-progress state.
                    unlockCallback.onPatternInProgress();
                }
            }

            @Override
            public void onPatternCleared() {
                unlockCallback.onPatternCleared();
                lockPatternView.removeCallbacks(resetRunnable);
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> cellList) {
                // The cleared event is reported in both styles before the pattern is judged.
                unlockCallback.onPatternCleared();
                if (securityCenterStyle) {
                    unlockCallback.onPasswordEntered(LockPatternStringCompat.create().patternToString(cellList));
                } else {
                    String patternPassword = LockPatternStringCompat.create().patternToString(cellList);
                    // patterns shorter than three cells are ignored
                    if (patternPassword.length() >= 3) {
                        boolean pass = false;
                        try {
                            // If hashing throws, pass stays false, so the callback receives
                            // onUnlockFailed.
                            pass = CryptoUtils.md5(patternPassword).equals(HideAppsUtils.getLockPassword());
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        if (pass) {
                            unlockCallback.onUnlockSucceeded();
                        } else {
                            unlockCallback.onUnlockFailed();
                        }
                    }
                }
            }
        });
        setFocusableInTouchMode(true);
    }

    @Override
    public void setApplockUnlockCallback(ActionCallback actionCallback) {
        // A null argument is ignored, and any callback already set is kept.
        if (actionCallback != null) {
            unlockCallback = actionCallback;
        }
    }

    private void clearPattern() {
        lockPatternView.clearPattern();
    }

    @Override
    public final void showError() {
        // Sets the error flag directly on the pattern view; hideError clears it again.
        lockPatternView.showingError = true;
    }

    @Override
    public final void resetPattern() {
        lockPatternView.clearPattern();
    }

    @Override
    public void setLightMode(boolean lightMode) {
        lockPatternView.setLightMode(lightMode);
    }

    public void setAppPage(boolean isSetAppPage) {
        lockPatternView.setAppPage(isSetAppPage);
    }

    @Override
    public final void hideError() {
        lockPatternView.showingError = false;
    }

    @Override
    public void setDisplayMode(LockPatternView.DisplayMode inProgress) {
        lockPatternView.setDisplayMode(inProgress);
    }

    public void setDistancePoints(int marginHorizontalStartPoints, int marginHorizontalEndPoints) {
        lockPatternView.setDistancePoints(marginHorizontalStartPoints, marginHorizontalEndPoints);
    }

    @Override
    public final void resetPatternDelayed() {
        lockPatternView.removeCallbacks(resetRunnable);
        // Removing the runnable first keeps at most one reset pending; the pattern clears after
        // 2000 ms.
        lockPatternView.postDelayed(resetRunnable, 2000);
    }


}
