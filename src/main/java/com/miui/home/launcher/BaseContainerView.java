package com.miui.home.launcher;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.home.R;

/**
 * Overlay container shown over the workspace with a circular reveal (the app drawer): the reveal
 * view (R.id.reveal_view) carries the growing panel background, the content view
 * (R.id.main_content) the panel itself.
 */
public class BaseContainerView extends FrameLayout {
    protected Drawable revealDrawable = new ColorDrawable();
    private View revealView;
    private View contentView;

    public BaseContainerView(Context context) {
        this(context, null);
    }

    public BaseContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(R.id.main_content);
        revealView = findViewById(R.id.reveal_view);
    }

    /** Insets the panel background by the given paddings on the reveal view. */
    public void updateBackground(int left, int top, int right, int bottom) {
        revealView.setBackground(new InsetDrawable(revealDrawable, left, top, right, bottom));
    }

    /** Sets the panel background colour carried by the reveal view. */
    public final void setRevealDrawableColor(int color) {
        ((ColorDrawable) revealDrawable).setColor(color);
        invalidate();
    }

    public final View getContentView() {
        return contentView;
    }

    public final View getRevealView() {
        return revealView;
    }
}
