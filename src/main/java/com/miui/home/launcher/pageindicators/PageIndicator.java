package com.miui.home.launcher.pageindicators;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.miui.home.launcher.config.FeatureFlags;

/**
 * The workspace's page indicator: a centred row of one dot per page (filled in by the workspace, a
 * tap on a dot turns to that page) and, when the drawer opens by pulling up, the caret above them.
 */
public class PageIndicator extends LinearLayout {
    private final CaretDrawable caretDrawable;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setWillNotDraw(false);
        caretDrawable = new CaretDrawable(context);
        caretDrawable.setCallback(this);
    }

    public CaretDrawable getCaretDrawable() {
        return caretDrawable;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = caretDrawable.getIntrinsicWidth();
        int height = caretDrawable.getIntrinsicHeight();
        int left = (getWidth() - width) / 2;
        caretDrawable.setBounds(left, 0, left + width, height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (FeatureFlags.enableBackup) {
            caretDrawable.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
        return who == caretDrawable || super.verifyDrawable(who);
    }
}
