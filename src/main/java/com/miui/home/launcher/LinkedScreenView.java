/*
 * Joins this paged screen view to an optional previous and next ScreenView, so scrolling past
 * either end slides into the neighbouring view. scrollTo moves the neighbours in step with its own
 * scroll. When the scroll lands exactly on a linked position, it hides this view, shifts it off by
 * one screen width and opens the neighbour at its nearest screen. scrollByDirection reaches those
 * positions through a linear animator whose duration grows with distance.
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

/**
 * 带有关联的左右屏幕.
 */
public class LinkedScreenView extends DragableScreenView {

    protected ScreenView nextView;
    protected ScreenView prevView;

    /**
     * Runs from 0 to 1; each update scrolls to animStartX + animDistance * ratio. For example,
     * start 1000, distance 500 and ratio 0.4 give scrollTo(1200).
     */
    protected ValueAnimator scrollAnimator = ValueAnimator.ofFloat(0, 1);
    protected int animStartX, animDistance;

    public LinkedScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkedScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scrollAnimator.setInterpolator(new LinearInterpolator());
        scrollAnimator.setDuration(500);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float) animation.getAnimatedValue();
                scrollTo((int) (animStartX + animDistance * ratio), 0);
            }
        });
    }

    public void setNextView(ScreenView screenView) {
        this.nextView = screenView;
        setHasSuffixLinkedScreen(this.nextView != null);

        // Whole-screen scrolling is switched on whenever a link is set, even if it is set to null.
        setScrollWholeScreen(true);
    }

    public void setPreView(ScreenView screenView) {
        this.prevView = screenView;
        setHasPrefixLinkedScreen(this.prevView != null);

        setScrollWholeScreen(true);
    }

    @Override
    public void scrollTo(int x, int y) {
        // The next view appears once it is less than one screen width away. For example, with
        // suffix position 3000, width 1000 and x 2400, it is drawn 600 px to the right.
        if (nextView != null && this.suffixLinkedScrollX - x < this.screenWidth) {
            nextView.setVisibility(VISIBLE);
            nextView.setTranslationX(this.suffixLinkedScrollX - x);
        }

        if (prevView != null && this.prefixLinkedScrollX - x > -this.screenWidth) {
            prevView.setVisibility(VISIBLE);
            prevView.setTranslationX(this.prefixLinkedScrollX - x);
        }

        // The base call updates scrollX before the handoff checks read it.
        super.scrollTo(x, y); // call for set scrollX
        // Only an exact match hands over: this view hides and moves one screen left, the scroller
        // moves back by a screen, and the next view starts at its first screen. The animator's
        // final frame lands exactly on this value.
        if (x == this.suffixLinkedScrollX && this.hasSuffixLinkedScreen) {
            setVisibility(INVISIBLE);
            this.scroller.startScroll(getScrollX(), 0, -this.screenWidth, 0);
            setTranslationX(-this.screenWidth);
            nextView.setCurrentScreen(0);
        }

        // The mirror case hands over to the previous view's last screen.
        if (x == this.prefixLinkedScrollX && this.hasPrefixLinkedScreen) {
            setVisibility(INVISIBLE);
            this.scroller.startScroll(getScrollX(), 0, this.screenWidth, 0);
            setTranslationX(this.screenWidth);
            prevView.setCurrentScreen(prevView.getScreenCount() - 1);
        }
    }

    @Override
    protected final void scrollByDirection(int currScrollX, int direction) {
        int currentScreenIndex = this.currentScreen;
        // In right-to-left layouts the step is negated, so direction 1 and 2 still mean previous
        // and next on screen.
        int scrollByScreen = LauncherConfig.isLayoutRtl() ? -this.screensPerPage : this.screensPerPage;
        if (direction == 1 && this.currentScreen >= 0) {
            currentScreenIndex = this.currentScreen - scrollByScreen;
        } else if (direction == 2) {
            currentScreenIndex = this.currentScreen + scrollByScreen;
        } else if (direction != 3) {
            currentScreenIndex = computeSnapScreen(scrollByScreen);
        }

        // Going past the first screen animates to the prefix position for 500 ms per screen width.
        // For example, a distance of -500 with a width of 1000 takes 250 ms.
        if (currentScreenIndex < 0 && hasPrefixLinkedScreen) {
            animStartX = getScrollX();
            animDistance = prefixLinkedScrollX - getScrollX();
            int duration = (int) (-animDistance / (float) screenWidth * 500);
            scrollAnimator.setDuration(duration);
            scrollAnimator.start();
            return;
        } else if (currentScreenIndex >= getScreenCount() && hasSuffixLinkedScreen) {
            animStartX = getScrollX();
            animDistance = suffixLinkedScrollX - getScrollX();
            int duration = (int) (animDistance / (float) screenWidth * 500);
            scrollAnimator.setDuration(duration);
            scrollAnimator.start();
            return;
        }

        super.scrollByDirection(currScrollX, direction);
    }

    @Override
    protected final void startLinkedAnimation(int startX, int startY, int deltaX, int deltaY, int duration) {
        animStartX = startX;
        animDistance = deltaX;
        scrollAnimator.setDuration(duration);
        scrollAnimator.start();
    }

    public final boolean scrollToNext2() {
        if (getVisibility() != VISIBLE) {
            return false;
        }

        int nextIndex = currentScreen + screensPerPage;
        if (nextIndex >= getScreenCount() && nextView != null) {
            // The animated path applies only when a suffix link is flagged; otherwise the base
            // handling runs.
            scrollByDirection(getScrollX(), 2);
        } else {
            snapToScreen(nextIndex, 0, true);
        }
        return true;
    }
}
