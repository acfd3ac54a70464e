/*
 * Shows a popup window under an anchor view and reports dismissal to a callback. Subclasses supply
 * the content view, the offsets and an estimated height. show first dismisses any window that is
 * still open, then builds a new PopupWindow. When the estimated height would pass the screen
 * bottom minus the navigation bar, the window is shifted up.
 */
package com.mi.android.newsflow.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mi.android.globallauncher.commonlib.util.DisplayUtils;

public abstract class BasePopup implements Popup<String> {
    /**
     * Replaced on every show call and null until the first one.
     */
    PopupWindow popupWindow;

    protected Context context;

    public PopupCallback<String> callback;

    protected BasePopup(Context context) {
        this.context = context;
    }

    /**
     * Does nothing before the first show or once the window is already closed.
     */
    @Override
    public final void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public final void setCallback(PopupCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    public final void show(View anchor) {
        Context context = anchor.getContext();
        // Closes the previous window before the field is overwritten. Without this, an old window
        // could stay on screen with no reference left to it.
        dismiss();
        popupWindow = new PopupWindow(anchor.getContext());
        View contentView = createView(context);
        popupWindow.setContentView(contentView);

        // Lets the window extend past the screen edges instead of being clamped inside them.
        popupWindow.setClippingEnabled(false);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        // A transparent background together with outside-touchable and focusable lets a tap
        // outside, or the back key, close the window.
        ColorDrawable drawable = new ColorDrawable(0);

        popupWindow.setBackgroundDrawable(drawable);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // Fires for every dismissal, whether it comes from a selection, an outside tap or
        // dismiss().
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });

        int[] anchorBottom = new int[2];
        anchor.getLocationOnScreen(anchorBottom);
        // getLocationOnScreen reports the top-left corner, so this is the anchor's top edge on
        // screen.
        int anchorY = anchorBottom[1];

        // Shift the popup up when it would run past the visible screen bottom
        int popupHeight = getPopupHeight();
        int fullHeight = DisplayUtils.getScreenHeight() - DisplayUtils.getNavigationBarHeight(anchor.getContext());
        // Example: screen 2000 minus navigation bar 100 gives 1900. An anchorY of 1700 plus a
        // height of 300 gives -100, so the popup moves 100px higher. A result of 0 also takes the
        // else branch, which adds nothing.
        int showHeight = fullHeight - (anchorY + popupHeight);

        int offsetY;
        if (showHeight > 0) {
            offsetY = getOffsetY();
        } else {
            offsetY = getOffsetY() + showHeight;
        }

        // Subclasses return -itemWidth here, so the popup's right edge lands on the anchor's
        // horizontal center.
        popupWindow.showAsDropDown(anchor, getOffsetX() + anchor.getWidth() / 2, offsetY);
    }

    /**
     * Called again on every show, so the content reflects the current preferences each time.
     */
    protected abstract View createView(Context context);

    protected abstract int getOffsetY();

    protected abstract int getOffsetX();

    /**
     * Used only for the overflow shift above, not to size the window.
     */
    protected abstract int getPopupHeight();
}
