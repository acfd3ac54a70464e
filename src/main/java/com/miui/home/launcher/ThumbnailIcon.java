/*
 * Icon view that tints itself with the folder foreground mask colour while pressed, by tracking
 * the pressed state and painting the mask over what the superclass drew.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.StateSet;

import com.miui.home.R;
import com.miui.launcher.views.IconView;

public class ThumbnailIcon extends IconView {
    /**
     * Package-visible switch, true by default; false turns the pressed tint off.
     */
    boolean drawMask;
    private int foregroundMaskColor;
    private boolean isPressed;

    public ThumbnailIcon(final Context context) {
        super(context);
        this.drawMask = true;
        this.isPressed = false;
    }

    public ThumbnailIcon(final Context context, final AttributeSet set) {
        super(context, set);
        this.drawMask = true;
        this.isPressed = false;
    }

    public ThumbnailIcon(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
        this.drawMask = true;
        this.isPressed = false;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        foregroundMaskColor = getResources().getColor(R.color.folder_foreground_mask);
    }

    protected void drawableStateChanged() {
        // Redraws only when the pressed state actually flips, not on every drawable-state change.
        final boolean stateSet = StateSet.stateSetMatches(PRESSED_STATE_SET, getDrawableState());
        if (isPressed != stateSet) {
            isPressed = stateSet;
            invalidate();
        }
        super.drawableStateChanged();
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        if (drawMask && isPressed) {
            // SRC_ATOP paints the mask only over pixels already drawn, so the transparent area
            // around the icon stays untouched.
            canvas.drawColor(foregroundMaskColor, PorterDuff.Mode.SRC_ATOP);
        }
        canvas.restore();
    }
}
