/*
 * Lays out its child views side by side as screens and turns between them by moving its own scroll
 * position. onLayout places the screens and derives minScrollX, maxScrollX and the linked
 * positions; getScreenScrollX, clampScroll and canScroll rely on these, so before the first layout
 * nothing can be scrolled. A touch goes from onInterceptTouchEvent or onTouchEvent through
 * handleTouchDown, handleTouchMove and handleTouchUp. The release picks a direction from the
 * finger's speed, and scrollByDirection passes it to snapToScreen, which starts the Scroller.
 * computeScroll then moves the pages each frame, and every scroll change reapplies the transition
 * effect. currentScreen is shared by all these steps and by the indicator dots, which are
 * refreshed when screens are added, removed or selected.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.miui.home.R;
import com.miui.home.launcher.transition.TransitionEffects;

/**
 * Horizontal pager whose children are its screens. In layout modes 0 and 1 a screen is one page
 * wide (divided by the visible item count); in the other modes (thumbnail strips, the uninstall
 * icon row) each screen keeps its measured width, screens follow each other with a fixed gap and a
 * row narrower than the page is centred. A drag scrolls, a release snaps to the nearest screen (to
 * the page with scrollWholeScreen) and a fling turns one page. An optional indicator row gets one
 * dot per screen; a tap on a dot turns to that screen.
 */
public class ScreenView extends ViewGroup {
    /**
     * REST means no drag moves the pages, so a tap can still reach the click listener. SCROLLING
     * means the active pointer, or a secondary pointer during a drag, drives the scroll position.
     */
    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;
    /**
     * Marks that no pointer is tracked; handleTouchUp then skips the fling check.
     */
    private static final int INVALID_POINTER = -1;
    /**
     * Milliseconds between automatic page turns in bannerMode.
     */
    private static final long BANNER_INTERVAL = 5000L;

    protected final Context mContext;
    /**
     * During an animated snap this already holds the target screen, not the screen being left.
     */
    protected int currentScreen;
    /** Screen a snap is heading to, -1 when no snap runs. */
    protected int nextScreen = -1;
    /**
     * Never below 1, because setVisibleItemCount clamps it. It divides the page width in the fill
     * modes and is the step of every page turn.
     */
    protected int screensPerPage = 1;
    /** Width of one page: the view without its horizontal padding. */
    protected int screenWidth;
    /**
     * Drives every animated snap; computeScroll reads it on each frame.
     */
    protected final Scroller scroller;
    protected int activePointerId = INVALID_POINTER;
    /**
     * Either flag widens the range in clampScroll by one page and makes canScroll true even with a
     * single screen.
     */
    protected boolean hasPrefixLinkedScreen;
    protected boolean hasSuffixLinkedScreen;
    /** Scroll positions at which a linked neighbour view is fully shown. */
    protected int prefixLinkedScrollX;
    protected int suffixLinkedScrollX;
    /** A banner turns to the next screen by itself while shown. */
    protected boolean bannerMode;
    /** Faded out when the view is hidden: the indicator row. */
    View fadingView;
    ViewGroup indicatorContainer;
    private int touchState = TOUCH_STATE_REST;
    /**
     * With this set, snaps land only on multiples of screensPerPage.
     */
    private boolean scrollWholeScreen;
    /**
     * Modes 0 and 1 are the fill modes (see isFillMode); any other value gets the gap and centred
     * layout.
     */
    private int screenLayoutMode;
    /**
     * Only one level is kept. Going from mode 0 to 2 and calling exit returns to 0; calling exit
     * again returns to 2.
     */
    private int previousLayoutMode;
    /**
     * Ignored in the fill modes, where onLayout uses a gap of 0.
     */
    private int fixedGap;
    private int screenTransitionType = TransitionEffects.TYPE_CLASSIC;
    private boolean pushGestureEnabled;
    /**
     * Base snap time in milliseconds, used by the distance-based and velocity-based timings in
     * snapToScreen.
     */
    private int snapDuration = 300;
    /**
     * Both are set by onLayout; before the first layout both are 0.
     */
    private int minScrollX;
    private int maxScrollX;
    /**
     * Keeps the fraction that the integer scroll steps leave out, so slow drags still add up.
     */
    private float lastMotionX;
    private float downMotionX;
    private float downMotionY;
    private float secondaryLastX;
    /**
     * Absolute horizontal speed in pixels per second at the last release; only page-turning snaps
     * use it.
     */
    private int flingVelocity;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    /**
     * Reposts itself after every run, whether it turned a page or not, so turning stops only
     * through scheduleBanner's conditions or a detach.
     */
    private final Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            // Skipped while hidden, while dragged or with a single screen. The modulo wraps
            // around: with 3 screens, screen 2 goes to (2 + 1) % 3 = 0.
            if (bannerMode && isShown() && getScreenCount() > 1 && touchState == TOUCH_STATE_REST) {
                snapToScreen((currentScreen + 1) % getScreenCount());
            }
            scheduleBanner();
        }
    };

    public ScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // A fling needs four times the platform's minimum fling speed to turn a page.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        // Lets screens scrolled into the padding area still draw there.
        setClipToPadding(false);
    }

    // ---- screens ----

    public int getScreenCount() {
        return getChildCount();
    }

    public View getScreen(int index) {
        return getChildAt(index);
    }

    public void removeAllScreens() {
        removeAllViews();
    }

    public int getCurrentScreenIndex() {
        return currentScreen;
    }

    public View getCurrentScreen() {
        return getChildAt(currentScreen);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Each add or remove keeps currentScreen valid and the dot count equal to the screen
        // count.
        onScreenCountChanged();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        onScreenCountChanged();
    }

    /** Keeps the current screen inside the screens left and the indicator in step with them. */
    public void onScreenCountChanged() {
        int count = getScreenCount();
        // With 5 screens on screen 4, removing one leaves count 4, so current becomes 3; removing
        // all leaves 0.
        if (currentScreen >= count) {
            currentScreen = Math.max(0, count - 1);
        }
        updateIndicator();
    }

    /** Called whenever another screen becomes the current one. */
    public void onScreenSelected(int screen) {
        // An override that skips super leaves the dots showing the old screen.
        updateIndicator();
    }

    // ---- settings ----

    /** Draws the screens last to first, so the first screen is on top where they overlap. */
    public void setEnableReverseDrawingMode(boolean enabled) {
        // Only while enabled does the framework ask getChildDrawingOrder for the order.
        setChildrenDrawingOrderEnabled(enabled);
        invalidate();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // With 3 children, drawing position 0 draws child 2 and position 2 draws child 0, so child
        // 0 comes last.
        return childCount - 1 - drawingPosition;
    }

    public void setScrollWholeScreen(boolean scrollWholeScreen) {
        this.scrollWholeScreen = scrollWholeScreen;
    }

    public void setVisibleItemCount(int count) {
        // A count of 0 or less becomes 1, which also keeps the division in onMeasure away from
        // zero.
        screensPerPage = Math.max(1, count);
        requestLayout();
    }

    public void setFixedGap(int gap) {
        fixedGap = gap;
        requestLayout();
    }

    public void setScreenLayoutMode(int mode) {
        // Setting the current mode again changes nothing, previousLayoutMode included.
        if (mode != screenLayoutMode) {
            previousLayoutMode = screenLayoutMode;
            screenLayoutMode = mode;
            requestLayout();
        }
    }

    public int getScreenLayoutMode() {
        return screenLayoutMode;
    }

    /** Goes back to the layout mode used before the current one was set. */
    public void exitScreenLayoutMode() {
        setScreenLayoutMode(previousLayoutMode);
    }

    /** With the push gesture the pages can be pulled a little past both ends and spring back. */
    public void setPushGestureEnabled(boolean enabled) {
        pushGestureEnabled = enabled;
    }

    public void setScreenTransitionType(int type) {
        screenTransitionType = type;
        // Every child is reset first, so properties set by the old effect do not carry into the
        // new one.
        for (int i = 0; i < getChildCount(); i++) {
            TransitionEffects.reset(getChildAt(i));
        }
        applyTransitionEffect();
    }

    public int getScreenTransitionType() {
        return screenTransitionType;
    }

    public void setScreenSnapDuration(int duration) {
        snapDuration = duration;
    }

    /** The longest a snap takes, when it crosses several screens. */
    public int getScreenSnapMaxDuration() {
        // With the default 300 ms this is 600 ms.
        return snapDuration * 2;
    }

    protected void setHasPrefixLinkedScreen(boolean hasLinked) {
        hasPrefixLinkedScreen = hasLinked;
    }

    protected void setHasSuffixLinkedScreen(boolean hasLinked) {
        hasSuffixLinkedScreen = hasLinked;
    }

    public int getTouchState() {
        return touchState;
    }

    public boolean isScrolling() {
        // True while a snap animates or a drag holds the pages.
        return !scroller.isFinished() || touchState != TOUCH_STATE_REST;
    }

    private boolean isFillMode() {
        return screenLayoutMode == 0 || screenLayoutMode == 1;
    }

    // ---- layout ----

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // In the fill modes the width is overridden by onMeasure anyway.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Set on every measure; it stays 0 until the first measure, which applyTransitionEffect
        // and snapToScreen check for.
        screenWidth = width - getPaddingLeft() - getPaddingRight();
        int childHeight = height - getPaddingTop() - getPaddingBottom();
        // Integer division drops the remainder: 1080 pixels with 3 screens per page gives 360
        // each, and 1000 gives 333.
        int fillWidth = screenWidth / screensPerPage;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isFillMode()) {
                child.measure(MeasureSpec.makeMeasureSpec(fillWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            } else {
                // AT_MOST caps each screen at one page wide and the available height, while the
                // child's own layout params pick its size within that.
                measureChild(child, MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST));
            }
        }
        // A strip whose height wraps its content (the edit mode's entries) is as tall as its tallest item.
        if (getLayoutParams() != null && getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            int tallest = 0;
            for (int i = 0; i < getChildCount(); i++) {
                tallest = Math.max(tallest, getChildAt(i).getMeasuredHeight());
            }
            // This replaces the height from the measure spec, so the padding is added back around
            // the tallest screen.
            height = tallest + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // Right to left, the last child is placed leftmost and the first child ends up rightmost.
        boolean rtl = LauncherConfig.isLayoutRtl();
        int gap = isFillMode() ? 0 : fixedGap;
        int total = 0;
        for (int i = 0; i < count; i++) {
            // The total counts gaps only between screens: 3 screens 200 wide with a gap of 20 give
            // 640.
            total += getChildAt(i).getMeasuredWidth() + (i > 0 ? gap : 0);
        }
        // A narrower row is centred: a page of 1000 and a total of 640 put the first screen 180
        // pixels in. A wider row starts at the padding.
        int left = getPaddingLeft() + (isFillMode() ? 0 : Math.max(0, (screenWidth - total) / 2));
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int p = 0; p < count; p++) {
            View child = getChildAt(rtl ? count - 1 - p : p);
            // Outside the fill modes each screen is centred vertically in the space between the
            // paddings.
            int top = getPaddingTop() + (isFillMode() ? 0 : (availableHeight - child.getMeasuredHeight()) / 2);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth() + gap;
        }
        minScrollX = 0;
        // After the loop, left - gap is the right edge of the last screen. Four fill screens of
        // 1080 on a 1080 view without padding give 4320 - 1080 = 3240.
        maxScrollX = Math.max(0, left - gap - (getWidth() - getPaddingRight()));
        // A linked neighbour sits one page past either end of the range.
        prefixLinkedScrollX = minScrollX - screenWidth;
        suffixLinkedScrollX = maxScrollX + screenWidth;
        // The view jumps back onto the current screen only when idle, so a layout during a drag or
        // a snap does not snatch the pages.
        if (scroller.isFinished() && touchState == TOUCH_STATE_REST) {
            scrollTo(getScreenScrollX(currentScreen), 0);
        }
        applyTransitionEffect();
    }

    /** Scroll position that shows the given screen at the start of the page. */
    protected int getScreenScrollX(int index) {
        if (getChildCount() == 0) {
            return 0;
        }
        // The index is clamped to the screens present. Left to right, the screen's left edge meets
        // the left padding; right to left, its right edge meets the visible right edge.
        View child = getChildAt(Math.max(0, Math.min(index, getChildCount() - 1)));
        int x = LauncherConfig.isLayoutRtl() ? child.getRight() - (getWidth() - getPaddingRight())
                : child.getLeft() - getPaddingLeft();
        // For a centred row narrower than the page, maxScrollX is 0, so every screen maps to 0.
        return Math.max(minScrollX, Math.min(x, maxScrollX));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every scroll change, from a drag or a snap frame alone, reapplies the transition effect.
        applyTransitionEffect();
    }

    private void applyTransitionEffect() {
        if (!isFillMode() || screenWidth == 0 || TransitionEffects.getName(screenTransitionType).equals("none")) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The offset is 0 for a screen at the page start, 1 for one a page to the right and -1
            // for one to the left. With width 1080, left 2160 and scroll 1080 it is 1.
            float offset = (child.getLeft() - getPaddingLeft() - getScrollX()) / (float) child.getWidth();
            TransitionEffects.apply(child, screenTransitionType, offset);
        }
    }

    // ---- scrolling ----

    public void setCurrentScreen(int index) {
        int count = getScreenCount();
        // With no screens, min(index, -1) followed by max(0, …) gives 0.
        int screen = Math.max(0, Math.min(index, count - 1));
        // A running snap is stopped so its later frames do not overwrite this jump.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        nextScreen = -1;
        boolean changed = screen != currentScreen;
        currentScreen = screen;
        scrollTo(getScreenScrollX(screen), 0);
        // Without a change of screen, only the dots are refreshed.
        if (changed) {
            onScreenSelected(screen);
        } else {
            updateIndicator();
        }
    }

    public void snapToScreen(int whichScreen) {
        snapToScreen(whichScreen, 0, true);
    }

    /**
     * Turns to the screen (to its page with scrollWholeScreen). A fling velocity shortens the
     * snap; without animate the pages jump there.
     */
    public void snapToScreen(int whichScreen, int velocity, boolean animate) {
        int count = getScreenCount();
        if (count == 0) {
            return;
        }
        int screen = Math.max(0, Math.min(whichScreen, count - 1));
        if (scrollWholeScreen) {
            // Rounds down to the page start: with 3 per page, screen 5 becomes 3.
            screen -= screen % screensPerPage;
        }
        if (!animate) {
            setCurrentScreen(screen);
            return;
        }
        boolean changed = screen != currentScreen;
        // currentScreen moves at the start of the animation, so the dots and listeners react
        // before the pages arrive.
        currentScreen = screen;
        nextScreen = screen;
        int delta = getScreenScrollX(screen) - getScrollX();
        int duration;
        if (velocity > 0) {
            // Time is distance divided by speed, kept between 100 ms and snapDuration. Moving 1080
            // pixels at 5400 px/s takes 200 ms.
            duration = Math.max(100, Math.min(snapDuration, (int) (1000f * Math.abs(delta) / velocity)));
        } else {
            // Without velocity, time scales with the pages crossed, at least half of snapDuration.
            // With 300 ms, half a page takes 150 ms and three pages would take 900 ms, capped at
            // 600.
            float pages = screenWidth > 0 ? Math.abs(delta) / (float) screenWidth : 1f;
            duration = Math.min(getScreenSnapMaxDuration(), (int) (snapDuration * Math.max(0.5f, pages)));
        }
        // Any previous snap is stopped so the new one starts from the current scroll position.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        startLinkedAnimation(getScrollX(), 0, delta, 0, duration);
        if (changed) {
            onScreenSelected(screen);
        }
    }

    /** Runs the scroll of a snap; subclasses with linked neighbours move those along. */
    protected void startLinkedAnimation(int startX, int startY, int deltaX, int deltaY, int duration) {
        scroller.startScroll(startX, startY, deltaX, deltaY, duration);
        // The invalidate gets computeScroll called, which moves the pages frame by frame.
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Requesting another frame keeps computeScroll running until the scroller reports it
            // is done.
            postInvalidateOnAnimation();
        } else if (nextScreen != -1) {
            // The first frame after the scroller finishes marks that no snap is running.
            nextScreen = -1;
        }
    }

    /** The screen nearest to the current scroll, rounded to a page of scrollByScreen screens. */
    protected int computeSnapScreen(int scrollByScreen) {
        int best = currentScreen;
        int bestDistance = Integer.MAX_VALUE;
        // The step counts in whole pages only with scrollWholeScreen. It is negative right to
        // left, hence the absolute value.
        int page = scrollWholeScreen ? Math.max(1, Math.abs(scrollByScreen)) : 1;
        for (int i = 0; i < getScreenCount(); i += page) {
            int distance = Math.abs(getScreenScrollX(i) - getScrollX());
            // The strict comparison makes a tie go to the lower index.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    /**
     * Ends a drag: direction 1 turns back a page (the finger went right), 2 forward, 3 stays on
     * the current screen, anything else snaps to the nearest screen.
     */
    protected void scrollByDirection(int currScrollX, int direction) {
        // Right to left, a finger moving right reveals the next screen, so the step's sign flips.
        int step = LauncherConfig.isLayoutRtl() ? -screensPerPage : screensPerPage;
        int target;
        if (direction == 1) {
            target = currentScreen - step;
        } else if (direction == 2) {
            target = currentScreen + step;
        } else if (direction == 3) {
            target = currentScreen;
        } else {
            target = computeSnapScreen(step);
        }
        // Only a page turn passes the fling speed, so its snap follows the finger; a stay or a
        // nearest-screen snap is timed by distance.
        snapToScreen(target, direction == 1 || direction == 2 ? flingVelocity : 0, true);
    }

    public void scrollToPrevious() {
        snapToScreen(currentScreen - screensPerPage);
    }

    public void scrollToNext() {
        snapToScreen(currentScreen + screensPerPage);
    }

    /** Turns towards the screen shown on the left: the previous one, the next one right to left. */
    public void scrollLeft() {
        if (LauncherConfig.isLayoutRtl()) {
            scrollToNext();
        } else {
            scrollToPrevious();
        }
    }

    public void scrollRight() {
        if (LauncherConfig.isLayoutRtl()) {
            scrollToPrevious();
        } else {
            scrollToNext();
        }
    }

    /** Whether a touch can move the pages: only when they are wider than one page. */
    public boolean canScroll() {
        // It depends on the range from onLayout, so it is false before the first layout.
        return maxScrollX > minScrollX || hasPrefixLinkedScreen || hasSuffixLinkedScreen;
    }

    /** Whether a drag at (x, y) may turn the pages to the screen. */
    public boolean canDragTo(int screen, int x, int y) {
        // Always true here; an override can refuse a target, which makes onEnterScrollArea report
        // false.
        return true;
    }

    private int clampScroll(int x) {
        int low = hasPrefixLinkedScreen ? prefixLinkedScrollX : minScrollX;
        int high = hasSuffixLinkedScreen ? suffixLinkedScrollX : maxScrollX;
        // With the push gesture, a third of a page is allowed past each end. With a page of 1080
        // and no linked screens, the range is -360 to maxScrollX + 360.
        int overscroll = pushGestureEnabled ? screenWidth / 3 : 0;
        return Math.max(low - overscroll, Math.min(x, high + overscroll));
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without screens or room to scroll, every event goes to the children.
        if (getScreenCount() == 0 || !canScroll()) {
            return false;
        }
        int action = ev.getActionMasked();
        // Once a drag runs, moves are taken without further checks.
        if (action == MotionEvent.ACTION_MOVE && touchState == TOUCH_STATE_SCROLLING) {
            return true;
        }
        // The down event is tracked too, so the tracker starts at the first touch.
        trackVelocity(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(ev, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(ev, ev.findPointerIndex(activePointerId));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleTouchUp(ev, ev.findPointerIndex(activePointerId));
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPrimaryPointerUp(ev);
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent, and the child under the
        // finger receives a cancel.
        return touchState == TOUCH_STATE_SCROLLING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down intercepted while the pages moved was already handled there.
                if (touchState != TOUCH_STATE_SCROLLING) {
                    handleTouchDown(ev, 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(ev, ev.findPointerIndex(activePointerId));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_STATE_REST) {
                    // A tap reaches the click listener.
                    super.onTouchEvent(ev);
                }
                // A release or cancel always ends the drag, and the gesture is consumed.
                handleTouchUp(ev, ev.findPointerIndex(activePointerId));
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                onPrimaryPointerUp(ev);
                break;
        }
        if (touchState == TOUCH_STATE_REST) {
            // While resting, the framework's own handling provides press state, long press and
            // click.
            super.onTouchEvent(ev);
        }
        return true;
    }

    public void handleTouchDown(MotionEvent ev, int pointerIndex) {
        downMotionX = lastMotionX = ev.getX(pointerIndex);
        downMotionY = ev.getY(pointerIndex);
        activePointerId = ev.getPointerId(pointerIndex);
        // A touch catches pages that are still moving.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            // Catching moving pages starts a drag at once, with no slop to cross.
            touchState = canScroll() ? TOUCH_STATE_SCROLLING : TOUCH_STATE_REST;
        } else {
            touchState = TOUCH_STATE_REST;
        }
    }

    public void handleTouchMove(MotionEvent ev, int pointerIndex) {
        // A negative index means the tracked pointer is not part of this event.
        if (pointerIndex < 0) {
            return;
        }
        float x = ev.getX(pointerIndex);
        if (touchState == TOUCH_STATE_REST) {
            float dx = Math.abs(x - downMotionX);
            // The move must pass the slop and be more horizontal than vertical. With a slop of 8,
            // dx 10 and dy 4 start a drag, while dx 10 and dy 12 leave the gesture to others.
            if (dx > touchSlop && dx > Math.abs(ev.getY(pointerIndex) - downMotionY) && canScroll()) {
                touchState = TOUCH_STATE_SCROLLING;
                // Starting from the current point keeps the pages from jumping by the slop
                // distance.
                lastMotionX = x;
                // A drag cancels the long press and the pressed look, and parents may no longer
                // take the gesture.
                cancelLongPress();
                setPressed(false);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            return;
        }
        if (touchState == TOUCH_STATE_SCROLLING) {
            // Only whole pixels are scrolled. From 100.0 to 97.4 the delta is 2 and lastMotionX
            // becomes 98.0, so the 0.6 left over counts on the next move.
            int delta = (int) (lastMotionX - x);
            lastMotionX -= delta;
            scrollTo(clampScroll(getScrollX() + delta), 0);
        }
    }

    public void handleTouchUp(MotionEvent ev, int pointerIndex) {
        if (touchState == TOUCH_STATE_SCROLLING) {
            int direction = 0;
            // A positive velocity means the finger moved right. If minFlingVelocity is 800, then
            // 1200 px/s turns back, -1200 turns forward, and -300 snaps to the nearest screen.
            if (velocityTracker != null && activePointerId != INVALID_POINTER) {
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity(activePointerId);
                flingVelocity = (int) Math.abs(velocity);
                if (velocity > minFlingVelocity) {
                    direction = 1;
                } else if (velocity < -minFlingVelocity) {
                    direction = 2;
                }
            }
            // Resting before the snap leaves only the scroller to keep isScrolling true.
            touchState = TOUCH_STATE_REST;
            scrollByDirection(getScrollX(), direction);
        }
        touchState = TOUCH_STATE_REST;
        activePointerId = INVALID_POINTER;
        if (velocityTracker != null) {
            // The tracker is recycled at every release; trackVelocity obtains a new one on the
            // next event.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void onPrimaryPointerUp(MotionEvent ev) {
        int index = ev.getActionIndex();
        if (ev.getPointerId(index) == activePointerId) {
            // Only indexes 0 and 1 are considered: tracking moves to whichever of the two stayed
            // down.
            int newIndex = index == 0 ? 1 : 0;
            lastMotionX = ev.getX(newIndex);
            activePointerId = ev.getPointerId(newIndex);
            if (velocityTracker != null) {
                // Clearing drops the lifted finger's motion from the next velocity.
                velocityTracker.clear();
            }
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    // ---- turning pages while something is dragged over the view ----

    public boolean onEnterScrollArea(int x, int y, int direction) {
        // Direction 0 with left to right, or 1 with right to left, heads towards lower indexes.
        boolean towardsStart = (direction == 0) != LauncherConfig.isLayoutRtl();
        int target = towardsStart ? currentScreen - screensPerPage : currentScreen + screensPerPage;
        // The target must exist and canDragTo must allow it.
        return canScroll() && target >= 0 && target < getScreenCount() && canDragTo(target, x, y);
    }

    public void onExitScrollArea() {
        // Entering arms nothing here; the drag controller owns the pending page turn.
    }

    public void onSecondaryPointerDown(MotionEvent event, int pointerId) {
        int index = event.findPointerIndex(pointerId);
        if (index >= 0) {
            // A second finger starts scrolling at once, with no slop check.
            secondaryLastX = event.getX(index);
            touchState = TOUCH_STATE_SCROLLING;
        }
    }

    public void onSecondaryPointerMove(MotionEvent event, int pointerId) {
        int index = event.findPointerIndex(pointerId);
        if (index >= 0 && touchState == TOUCH_STATE_SCROLLING) {
            // The same whole-pixel stepping as handleTouchMove carries the fraction over.
            int delta = (int) (secondaryLastX - event.getX(index));
            secondaryLastX -= delta;
            scrollTo(clampScroll(getScrollX() + delta), 0);
        }
    }

    public void onSecondaryPointerUp(MotionEvent event, int pointerId) {
        if (touchState == TOUCH_STATE_SCROLLING) {
            touchState = TOUCH_STATE_REST;
            // Direction 0 snaps to the nearest screen; a second finger never flings.
            scrollByDirection(getScrollX(), 0);
        }
    }

    // ---- indicator ----

    /** Uses the container as this pager's indicator row: one dot per screen. */
    public void setScreenIndicator(ViewGroup container) {
        indicatorContainer = container;
        // The same container also serves as the view that onHide fades.
        fadingView = container;
        updateIndicator();
    }

    protected void updateIndicator() {
        ViewGroup container = indicatorContainer;
        if (container == null) {
            return;
        }
        int count = getScreenCount();
        // Surplus dots are removed from the end.
        while (container.getChildCount() > count) {
            container.removeViewAt(container.getChildCount() - 1);
        }
        int size = getResources().getDimensionPixelSize(R.dimen.page_indicator_dot_size);
        int gap = getResources().getDimensionPixelSize(R.dimen.page_indicator_dot_gap);
        // New dots are white ovals with equal side margins and a bottom margin.
        while (container.getChildCount() < count) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(0xFFFFFFFF);
            dot.setBackground(shape);
            dot.setOnClickListener(new IndicatorClickListener(this));
            MarginLayoutParams params = new MarginLayoutParams(size, size);
            params.leftMargin = params.rightMargin = gap;
            params.bottomMargin = gap;
            container.addView(dot, params);
        }
        for (int i = 0; i < count; i++) {
            View dot = container.getChildAt(i);
            boolean current = i == currentScreen;
            dot.setSelected(current);
            // The current dot is fully opaque, the others at 40 percent. The dot of a GONE screen
            // is gone as well.
            dot.setAlpha(current ? 1f : 0.4f);
            dot.setVisibility(getScreen(i).getVisibility() == GONE ? GONE : VISIBLE);
        }
    }

    /** A tap on the dot at the index turns to that screen; -1 is a view outside the row. */
    void handleIndicatorClick(int index) {
        // An index outside the screens is ignored.
        if (index >= 0 && index < getScreenCount()) {
            snapToScreen(index);
        }
    }

    /** The view is being hidden: its indicator fades out. */
    public void onHide() {
        // Only a visible indicator is faded, over 200 ms.
        if (fadingView != null && fadingView.getVisibility() == VISIBLE) {
            fadingView.animate().alpha(0f).setDuration(200L).setListener(new FadingViewHider(this)).start();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && visibility == VISIBLE && fadingView != null) {
            // Becoming visible cancels a fade started by onHide and drops its listener, then
            // restores full alpha and visibility.
            fadingView.animate().cancel();
            fadingView.animate().setListener(null);
            fadingView.setAlpha(1f);
            fadingView.setVisibility(VISIBLE);
        }
        // This also fires when an ancestor's visibility changes; scheduleBanner checks only this
        // view's own visibility.
        scheduleBanner();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleBanner();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching removes any pending banner turn.
        removeCallbacks(bannerRunnable);
    }

    private void scheduleBanner() {
        // Any pending run is removed first, so at most one is queued.
        removeCallbacks(bannerRunnable);
        if (bannerMode && getVisibility() == VISIBLE && isAttachedToWindow()) {
            postDelayed(bannerRunnable, BANNER_INTERVAL);
        }
    }
}
