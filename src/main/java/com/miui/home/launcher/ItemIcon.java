/*
 * Holds the base icon view: onFinishInflate finds the icon and title children, and dispatchDraw
 * paints its overlays over the icon's area after the children are drawn. Each setter stores its
 * flag or text and updates the title or invalidates the view, so the next draw applies the change.
 * Pressed state and the message drive the two overlays, and both are measured against the icon
 * image's bounds in this view's coordinates.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;

/**
 * Base of the launcher's icon views: an icon image above a title, inflated from a layout that
 * holds R.id.icon_icon and R.id.icon_title. It draws the pressed mask over the icon and a message
 * bubble (an unread count) at the icon's top right corner.
 */
public abstract class ItemIcon extends LinearLayout {
    /**
     * Set in onFinishInflate; null when the layout has no R.id.icon_icon.
     */
    public ImageView iconImageView;
    protected TextView titleView;
    private boolean isHideTitle;
    private boolean isHideShadow;
    private boolean isHideTouchMask;
    /**
     * Null while the bubble is hidden; setMessage turns empty text into null, so it is never
     * empty.
     */
    private String message;
    private final Paint messagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw so drawing allocates no new Rect.
     */
    private final Rect tmpRect = new Rect();

    /**
     * The host the icons report to; the launcher activity implements it.
     */
    public interface Callback {
    }

    public ItemIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setWillNotDraw(false);
        messagePaint.setTextAlign(Paint.Align.CENTER);
        // Ten scaled pixels: with a scaledDensity of 3 the bubble text is 30px.
        messagePaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 10);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconImageView = (ImageView) findViewById(R.id.icon_icon);
        titleView = (TextView) findViewById(R.id.icon_title);
        if (titleView != null) {
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            setTitleShadow(getContext(), titleView, getResources().getColor(R.color.icon_title_text_shadow));
        }
    }

    /**
     * Gives a title the shadow that keeps it readable on any wallpaper; a color of 0 removes it.
     */
    public static void setTitleShadow(Context context, TextView title, int color) {
        if (color == 0) {
            title.setShadowLayer(0, 0, 0, 0);
        } else {
            // A 2dp blur shifted 1px down; at density 3 the radius is 6px.
            title.setShadowLayer(context.getResources().getDisplayMetrics().density * 2, 0, 1, color);
        }
    }

    public ImageView getIcon() {
        return iconImageView;
    }

    public TextView getTitle() {
        return titleView;
    }

    /**
     * The icon image's bounds on screen.
     */
    public Rect getIconLocation() {
        int[] location = new int[2];
        iconImageView.getLocationOnScreen(location);
        // For example, an icon at screen point (100, 200) sized 96 by 96 gives the rect (100, 200,
        // 196, 296).
        return new Rect(location[0], location[1], location[0] + iconImageView.getWidth(),
                location[1] + iconImageView.getHeight());
    }

    public boolean getIsHideTitle() {
        return isHideTitle;
    }

    public void setIsHideTitle(boolean hide) {
        isHideTitle = hide;
        if (titleView != null) {
            // INVISIBLE keeps the title's space, so the icon does not move when the title hides.
            titleView.setVisibility(hide ? INVISIBLE : VISIBLE);
        }
    }

    public void setIsHideShadow(boolean hide) {
        isHideShadow = hide;
        if (titleView != null) {
            setTitleShadow(getContext(), titleView, hide ? 0 : getResources().getColor(R.color.icon_title_text_shadow));
        }
    }

    public boolean getIsHideTouchMask() {
        return isHideTouchMask;
    }

    public void setIsHideTouchMask(boolean hide) {
        isHideTouchMask = hide;
        invalidate();
    }

    /**
     * Shows text in the message bubble; null or empty hides it. The animate flag pops the bubble
     * in by scaling the icon briefly.
     */
    public void setMessage(String text, boolean animate) {
        String old = message;
        message = TextUtils.isEmpty(text) ? null : text;
        // Only new, different text pops the bubble; setting the same text again just redraws.
        if (animate && message != null && !TextUtils.equals(old, message) && iconImageView != null) {
            iconImageView.setScaleX(1.1f);
            iconImageView.setScaleY(1.1f);
            // The icon starts at 110% and shrinks back to full size over 200ms.
            iconImageView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
        invalidate();
    }

    public String getMessage() {
        return message;
    }

    protected boolean isMessageVisible() {
        return message != null;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws so the pressed mask appears or clears as the pressed state changes.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the mask and bubble land on top of the icon.
        super.dispatchDraw(canvas);
        if (iconImageView == null) {
            return;
        }
        tmpRect.set(0, 0, iconImageView.getWidth(), iconImageView.getHeight());
        // Turns the icon's own bounds into this view's coordinates for the overlays.
        offsetDescendantRectToMyCoords(iconImageView, tmpRect);
        if (isPressed() && !isHideTouchMask) {
            canvas.save();
            canvas.clipRect(tmpRect);
            // SRC_ATOP tints only pixels already drawn, so the mask follows the icon's shape
            // inside the clip.
            canvas.drawColor(getResources().getColor(R.color.folder_foreground_mask), PorterDuff.Mode.SRC_ATOP);
            canvas.restore();
        }
        if (isMessageVisible()) {
            // At least the text size, or half the text width plus 4; with size 30 and a 34px-wide
            // "99", max(30, 21) gives 30.
            float radius = Math.max(messagePaint.getTextSize(), messagePaint.measureText(message) / 2 + 4);
            float cx = tmpRect.right - radius / 2;
            // The center sits half a radius in from the icon's top-right corner, so the circle
            // reaches past the icon's edge.
            float cy = tmpRect.top + radius / 2;
            messagePaint.setColor(Color.RED);
            canvas.drawCircle(cx, cy, radius, messagePaint);
            messagePaint.setColor(Color.WHITE);
            // Ascent is negative and descent positive, so this offset centres the text vertically
            // on cy.
            canvas.drawText(message, cx, cy - (messagePaint.descent() + messagePaint.ascent()) / 2, messagePaint);
        }
    }
}
