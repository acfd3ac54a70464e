package com.miui.home.launcher.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.launcher.util.ActionCallback;

/**
 * Base of the unlock pads shown by PasswordUnlockMediator: the hidden-apps pages drive a pad
 * through these calls without knowing its kind. Input is switched on the pad's LockPatternView.
 */
public abstract class CommonLinearLayout extends LinearLayout {
    public CommonLinearLayout(Context context) {
        super(context);
    }

    public abstract void setApplockUnlockCallback(ActionCallback actionCallback);

    public abstract void setLightMode(boolean lightMode);

    public abstract void setDisplayMode(LockPatternView.DisplayMode displayMode);

    public abstract void showError();

    public abstract void hideError();

    public abstract void resetPattern();

    public abstract void resetPatternDelayed();

    public void enableInput() {
        LockPatternView patternView = findViewById(R.id.lockPattern);
        if (patternView != null) {
            patternView.enableInput();
        }
    }

    public void disableInput() {
        LockPatternView patternView = findViewById(R.id.lockPattern);
        if (patternView != null) {
            patternView.disableInput();
        }
    }
}
