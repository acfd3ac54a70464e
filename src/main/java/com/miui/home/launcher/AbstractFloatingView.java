package com.miui.home.launcher;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A view that floats over the launcher on its drag layer, such as the long-press popup. At most
 * one of each type is showing; Back and the launcher's state changes close them.
 */
public abstract class AbstractFloatingView extends LinearLayout {
    /**
     * Type bits that isOfType tests.
     */
    public static final int TYPE_POPUP_CONTAINER_WITH_ARROW = 1;
    public static final int TYPE_ALL = 0xFFFF;
    protected boolean isShowing;

    public AbstractFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Closes the view; animated, it leaves the drag layer after its exit animation.
     */
    public abstract void hide(boolean animated);

    public abstract boolean isOfType(int type);

    /**
     * The container type that analytics of this view report.
     */
    public abstract int getLogContainerType();

    /**
     * The part of the view that takes touches; touches outside it close the view.
     */
    public View getHitView() {
        return this;
    }

    /**
     * The topmost showing view of the drag layer whose type matches type; null when none shows.
     */
    public static AbstractFloatingView getOpenView(Launcher launcher, int type) {
        if (launcher == null || launcher.dragLayer == null) {
            return null;
        }
        ViewGroup dragLayer = launcher.dragLayer;
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof AbstractFloatingView) {
                AbstractFloatingView view = (AbstractFloatingView) child;
                if (view.isShowing && view.isOfType(type)) {
                    return view;
                }
            }
        }
        return null;
    }

    public static void closeAllOpenViews(Activity activity) {
        closeAllOpenViews(activity, true);
    }

    public static void closeAllOpenViews(Activity activity, boolean animated) {
        AbstractFloatingView view;
        while ((view = getOpenView((Launcher) activity, TYPE_ALL)) != null) {
            view.hide(animated);
            // A view whose hide only starts its exit animation counts as closed from now on.
            view.isShowing = false;
        }
    }

    /**
     * Closes the topmost open view, as Back does; false when none was open.
     */
    public static boolean closeOpenView(Activity activity) {
        AbstractFloatingView view = getOpenView((Launcher) activity, TYPE_ALL);
        if (view == null) {
            return false;
        }
        view.hide(true);
        return true;
    }
}
