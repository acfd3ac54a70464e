/*
 * Hosts an app widget on the launcher and splits touches between the widget's own views and the
 * launcher's long-press, click and drag handling. onInterceptTouchEvent passes each event to a
 * LongPressHelper and a SecondaryClickDetector. It records the down time for quick-tap clicks and
 * registers with the drag layer, whose touch-complete callback drops a pending long press. A
 * keyboard mode, entered with Enter and left with Escape or by focusing the host, lets focus move
 * among the widget's children. Each layout rescans the tree for AdapterViews, which changes how
 * the drag layer may intercept touches.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RemoteViews;

import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.UiUtils;
import com.miui.home.launcher.util.ViewState;
import com.miui.home.launcher.util.ViewStateSaver;
import com.miui.launcher.views.LauncherWidgetHostView;

import java.util.ArrayList;

public class LauncherAppWidgetHostView extends LauncherWidgetHostView implements View.OnLongClickListener, DragLayer.TouchCompleteListener, LongPressDetector.VersionTagProvider, FrameHelper.Host, ViewState {
    private boolean skipNextAutoLayoutAnimation;
    private boolean enableAutoLayoutAnimation;
    /**
     * Set after each layout by a recursive search of the children. When true, a down outside the
     * normal state stops the drag layer from intercepting, and onLongClick allows interception
     * again.
     */
    private boolean hasAdapterView;
    private final long clickTimeout;
    private LongPressHelper touchHelper;
    /**
     * Read in onAttachedToWindow and stays 0 until the view is first attached.
     */
    private float touchSlop;
    private final SecondaryClickDetector gestureHelper;
    /**
     * True while the keyboard navigates inside the widget; it drives descendant focusability, the
     * selected state and whether unhandled focus moves are swallowed.
     */
    private boolean keyboardFocused;
    /**
     * Wall-clock time of the last intercepted down, compared on up against a 300 ms quick-tap
     * window.
     */
    private long touchDownTime;
    private Launcher launcher;
    /**
     * Kept here instead of being passed to View, so it is called only from the quick-tap path in
     * onInterceptTouchEvent.
     */
    private android.view.View.OnClickListener clickListener;
    private ViewStateSaver widgetHelper;
    private LayoutInflater layoutInflater;
    private float scaleToFit;

    public LauncherAppWidgetHostView(final Context context, final Launcher launcher) {
        super(context);
        this.skipNextAutoLayoutAnimation = false;
        this.enableAutoLayoutAnimation = true;
        this.hasAdapterView = false;
        this.clickTimeout = 300L;
        this.scaleToFit = 1.0f;
        // The string is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.layoutInflater = (LayoutInflater)context.getSystemService("layout_inflater");
        this.touchHelper = new LongPressHelper(this, this);
        this.launcher = launcher;
        this.gestureHelper = new SecondaryClickDetector(new ViewLongClickHandler(this), this);
        this.widgetHelper = new ViewStateSaver(this);
        // 2 and 0 are View.LAYER_TYPE_HARDWARE and View.LAYER_TYPE_NONE.
        this.setLayerType(UiUtils.hardwareLayerEnabled ? 2 : 0, null);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.touchSlop = (float)ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
    }

    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rescanned after every layout, so a child tree replaced by an update is picked up.
        this.hasAdapterView = this.hasAdapterView((ViewGroup)this);
    }

    protected View getErrorView() {
        return this.layoutInflater.inflate(R.layout.appwidget_error, (ViewGroup)this, false);
    }

    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        switch (ev.getAction()) {
            // A down first cancels any long press left pending from an earlier gesture, before the
            // new checks start.
            case 0:
                this.touchHelper.cancelLongPress();
                break;
        }
        // Once the long press has fired, this event and every later event of the gesture are taken
        // away from the children.
        if (this.touchHelper.pressHandled) {
            this.touchHelper.cancelLongPress();
            return true;
        }
        // If the secondary-click detector consumes the event, the gesture is intercepted and no
        // long press may follow.
        if (this.gestureHelper.onTouchEvent(ev)) {
            this.touchHelper.cancelLongPress();
            return true;
        }
        switch (ev.getAction()) {
            case 0: {
                final Launcher mainLauncher = MainApplication.getLauncher();
                if (null != mainLauncher) {
                    final DragLayer dragLayer = mainLauncher.dragLayer;
                    // Outside the normal state, a widget containing an AdapterView keeps the drag
                    // layer from intercepting, so its own views keep receiving the gesture.
                    if (this.hasAdapterView && !this.launcher.isInNormalState()) {
                        dragLayer.requestDisallowInterceptTouchEvent(true);
                    }
                    // A long-press check is posted only when no secondary press is active.
                    if (!this.gestureHelper.secondaryPressed) {
                        this.touchHelper.postCheckForLongPress();
                    }
                    // Registers this view as the drag layer's touch-complete listener; its
                    // callback here is cancelPendingTouch.
                    dragLayer.setTouchCompleteListener(this);
                    this.touchDownTime = System.currentTimeMillis();
                    break;
                }
                break;
            }
            case 3: {
                this.touchHelper.cancelLongPress();
                break;
            }
            case 1: {
                // A down-to-up span under 300 ms counts as a click: down at 1000 and up at 1250
                // fires it, but up at 1300 does not. The event still reaches the children, because
                // false is returned.
                if ((System.currentTimeMillis() - this.touchDownTime < 300L) && this.clickListener != null) {
                    this.clickListener.onClick((View)this);
                }
                this.touchHelper.cancelLongPress();
                break;
            }
            case 2: {
                // Moving outside the bounds widened by touchSlop drops the long press.
                if (!LauncherUtils3.pointInView(this, ev.getX(), ev.getY(), this.touchSlop)) {
                    this.touchHelper.cancelLongPress();
                    break;
                }
                break;
            }
        }
        // Each case that is not consumed returns false, so children still get the event.
        return false;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        this.touchHelper.cancelLongPress();
    }

    @Override
    public Object getVersionTag() {
        // The window attach count grows with each attach, so a tag captured earlier no longer
        // matches after the view is detached and reattached.
        return this.getWindowAttachCount();
    }

    public void setEnableAutoLayoutAnimation(final boolean enable) {
        this.enableAutoLayoutAnimation = enable;
    }

    public void setSkipNextAutoLayoutAnimation(final boolean enable) {
        this.skipNextAutoLayoutAnimation = enable;
    }

    @Override
    public boolean getSkipNextAutoLayoutAnimation() {
        return this.skipNextAutoLayoutAnimation;
    }

    @Override
    public final boolean isEnableAutoLayoutAnimation() {
        return this.enableAutoLayoutAnimation;
    }

    public boolean doSetFrame(final int left, final int top, final int right, final int bottom) {
        return FrameHelper.setFrame(this, left, top, right, bottom);
    }

    public void updateAppWidget(final RemoteViews remoteViews) {
        super.updateAppWidget(remoteViews);
        // Only a lone root child is adjusted. Its margins are zeroed so the widget content fills
        // the host frame.
        if (this.getChildCount() != 1) {
            return;
        }
        final View childAt = this.getChildAt(0);
        if (null == childAt) {
            return;
        }
        if (childAt.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)childAt.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            childAt.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
            childAt.requestLayout();
        }
    }

    @Override
    public final void saveAndHide() {
        this.widgetHelper.saveAndHide();
    }

    @Override
    public final void restore() {
        this.widgetHelper.restore();
    }

    public void setScaleToFit(final float scaleToFit) {
        this.scaleToFit = scaleToFit;
        this.setScaleX(scaleToFit);
        this.setScaleY(scaleToFit);
    }

    /**
     * Depth-first search. The group itself is checked first, then each ViewGroup child
     * recursively; plain Views are skipped.
     */
    private boolean hasAdapterView(final ViewGroup viewGroup) {
        if (viewGroup instanceof AdapterView) {
            return true;
        }
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            final View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup && this.hasAdapterView((ViewGroup)child)) {
                return true;
            }
        }
        return false;
    }

    public float getScaleToFit() {
        return this.scaleToFit;
    }

    /**
     * Re-allows drag-layer interception before performing the long click, undoing the down-time
     * disallow for AdapterView widgets.
     */
    public boolean onLongClick(final View v) {
        if (this.hasAdapterView) {
            Launcher.getLauncher(this.getContext()).dragLayer.requestDisallowInterceptTouchEvent(false);
        }
        v.performLongClick();
        return true;
    }

    @Override
    public void buildDrawingCache(final boolean e) {
    }

    @Override
    public boolean overrideSetFrame() {
        return true;
    }

    @Override
    public FrameHelper.GhostView getGhostView() {
        return null;
    }

    @Override
    public void setGhostView(final FrameHelper.GhostView ghostView) {
    }

    @Override
    public final void cancelPendingTouch() {
        // A long press that has already fired is left alone; only one still pending is cancelled.
        if (!this.touchHelper.pressHandled) {
            this.touchHelper.cancelLongPress();
        }
    }

    /**
     * Only tidies up the long press. Returning false means this view never consumes touches
     * itself.
     */
    public boolean onTouchEvent(final MotionEvent ev) {
        switch (ev.getAction()) {
            case 1:
            case 3: {
                this.touchHelper.cancelLongPress();
                break;
            }
            case 2: {
                if (!LauncherUtils3.pointInView(this, ev.getX(), ev.getY(), this.touchSlop)) {
                    this.touchHelper.cancelLongPress();
                    break;
                }
                break;
            }
        }
        return false;
    }

    public int getDescendantFocusability() {
        // The values equal ViewGroup.FOCUS_BEFORE_DESCENDANTS in keyboard mode and
        // FOCUS_BLOCK_DESCENDANTS otherwise, so children take focus only in keyboard mode.
        if (this.keyboardFocused) {
            return 131072;
        }
        return 393216;
    }

    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Escape released in keyboard mode leaves the mode and returns focus to the host.
        if (this.keyboardFocused && event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE && event.getAction() == KeyEvent.ACTION_UP) {
            this.keyboardFocused = false;
            this.requestFocus();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Tracking on Enter down lets onKeyUp require isTracking, so an Enter up with no matching
        // down here is passed on.
        if (!this.keyboardFocused && keyCode == KeyEvent.KEYCODE_ENTER) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (event.isTracking() && !this.keyboardFocused && keyCode == KeyEvent.KEYCODE_ENTER) {
            this.keyboardFocused = true;
            // 2 is View.FOCUS_FORWARD. The host is removed, so only focusable children are
            // counted.
            final ArrayList<View> focusables = this.getFocusables(2);
            focusables.remove(this);
            // With no focusable child the mode is undone and the key goes to super. With one child
            // it is clicked or focused. With two or more the first one gets focus.
            switch (focusables.size()) {
                default: {
                    focusables.get(0).requestFocus();
                    return true;
                }
                case 0: {
                    this.keyboardFocused = false;
                    break;
                }
                case 1: {
                    if (this.getTag() instanceof AppWidgetItem) {
                        final AppWidgetItem tag = (AppWidgetItem)this.getTag();
                        // For a 1×1 widget with a single focusable child, that child is clicked
                        // directly and keyboard mode is left at once.
                        if (tag.spanX == 1 && tag.spanY == 1) {
                            focusables.get(0).performClick();
                            this.keyboardFocused = false;
                            return true;
                        }
                    }
                    focusables.get(0).requestFocus();
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    protected void onFocusChanged(final boolean gainFocus, final int direction, final Rect previouslyFocusedRect) {
        if (gainFocus) {
            // The host itself gaining focus always ends keyboard mode.
            this.keyboardFocused = false;
            this.setSelected(false);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    public void requestChildFocus(final View child, final View focused) {
        super.requestChildFocus(child, focused);
        // The host shows as selected only in keyboard mode with a focused child, and that child is
        // made non-focusable in touch mode.
        this.setSelected(this.keyboardFocused && null != focused);
        if (null != focused) {
            focused.setFocusableInTouchMode(false);
        }
    }

    public void clearChildFocus(final View child) {
        super.clearChildFocus(child);
        this.setSelected(false);
    }

    public boolean dispatchUnhandledMove(final View focused, final int direction) {
        // In keyboard mode, moves that find no target are consumed, so focus does not leave the
        // widget.
        return this.keyboardFocused;
    }

    public void setOnClickListener(final android.view.View.OnClickListener l) {
        // Replaces View's listener handling; see the quick-tap check in onInterceptTouchEvent.
        this.clickListener = l;
    }
}
