/*
 * A container that builds a pattern unlock view on request and adds it as a full-size child. A
 * boolean read from its styled attributes at construction chooses the security-center layout for
 * that view. getUnlockView returns null until showUnlockView has run.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.miui.home.R;

public class PasswordUnlockMediator extends LinearLayout {
    private CommonLinearLayout unlockView;
    private boolean useSecurityCenter;
    private Context context;

    public PasswordUnlockMediator(Context context) {
        this(context, null);
    }

    public PasswordUnlockMediator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordUnlockMediator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PasswordUnlockMediatorAttrs);
        // Reads index 0 of the styleable array, defaulting to false when the attribute is absent.
        useSecurityCenter = a.getBoolean(0, false);
        a.recycle();
    }

    public final void showUnlockView() {
        // Every call creates and adds a new unlock view; earlier instances stay in the layout.
        createUnlockView();
        unlockView.setVisibility(VISIBLE);
        addView(unlockView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public CommonLinearLayout getUnlockView() {
        return unlockView;
    }

    private void createUnlockView() {
        unlockView = new PatternPasswordUnlock(context, useSecurityCenter);
    }
}
