/*
 * Keeps two child views of a ViewAnimator, shows one of them by page number and remembers which
 * one is showing, so asking for the current page again does nothing. reset() stops the current
 * child's animation and sets a one-shot flag, and the next showPage then switches with no in or
 * out animation.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewAnimator;

import com.miui.home.launcher.allapps.hideapps.HideAppsContentView;
import com.miui.home.launcher.allapps.hideapps.HideAppsSelectView;

/**
 * Switches the hidden-apps content between its two pages: page 0 is the hidden-apps list, page 1
 * the app selection. After reset() the next switch happens without the in and out animations.
 */
public class HideAppsContentSwitcher extends ViewAnimator {
    public HideAppsContentView contentView;
    public HideAppsSelectView selectView;
    /**
     * -1 matches neither page, so the first showPage(0) or showPage(1) always switches.
     */
    public int currentPage = -1;
    private boolean skipAnimation;

    public HideAppsContentSwitcher(Context context) {
        super(context);
    }

    public HideAppsContentSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void showPage(int page) {
        if (page == this.currentPage) {
            return;
        }
        // Any page other than 0 selects the selection view.
        View target = page == 0 ? this.contentView : this.selectView;
        Animation in = getInAnimation();
        Animation out = getOutAnimation();
        if (this.skipAnimation) {
            setInAnimation(null);
            setOutAnimation(null);
        }
        setDisplayedChild(indexOfChild(target));
        // The saved animations are put back after the switch, so only that one switch skips them.
        setInAnimation(in);
        setOutAnimation(out);
        this.skipAnimation = false;
        this.currentPage = page;
    }

    public final void reset() {
        View current = getCurrentView();
        if (current != null) {
            current.clearAnimation();
        }
        this.skipAnimation = true;
    }
}
