/*
 * A launcher drop-target button that slides down into view when a drag starts that it can accept.
 * While the drag hovers over it, it tints the dragged view and its own label. On a drop it flies
 * the drag view into its icon and then hands off to the subclass. The drag callbacks drive two
 * reusable translation animators and one text-color animator. setDropTargetBar must be called
 * before any show or hide runs, because animateIn, animateOut and the hide listener all use
 * mDropTargetBar. mIsSkipNextDrop links onDrop, onDragExit and onDragEnd across one drop, and
 * subclasses decide acceptance through canDrop and canAcceptItems.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;

import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.view.ButtonDropTargetView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class ButtonDropTarget extends ButtonDropTargetView implements View.OnClickListener, DragController.DragStateListener, ThemeUtils.ThemeAware, DragPreview {
    private AnimatorSet mColorAnimator;
    private ValueAnimator mHideAnimator;
    /**
     * Set in onDrop. While true, onDragExit keeps the tint and onDragEnd only clears the flag and
     * returns.
     */
    protected boolean mIsSkipNextDrop;
    protected final Launcher mLauncher;
    private ValueAnimator mShowAnimator;
    protected DropTargetBar mDropTargetBar;
    /**
     * Added to the top padding in onFinishInflate; it is 0 when LauncherUtils3 reports no top
     * inset.
     */
    private int mTopInset;
    protected ColorStateList mTextColors;
    /**
     * Applied to the drag view and the label on enter; it stays 0 unless a subclass assigns it.
     */
    protected int mActiveColor;

    public ButtonDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mActiveColor = 0;
        // Both animators are built once and reused; animateIn and animateOut set fresh float
        // values before each start.
        mShowAnimator = new ValueAnimator();
        mHideAnimator = new ValueAnimator();
        mLauncher = Launcher.getLauncher(context);
        if (LauncherUtils3.hasTopInset()) {
            mTopInset = LauncherUtils3.getTopInset(getContext());
        } else {
            mTopInset = 0;
        }
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        mShowAnimator.setInterpolator(decelerateInterpolator);
        mShowAnimator.setDuration(300);
        mShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTranslationY((float) animation.getAnimatedValue());
            }
        });
        mHideAnimator.setInterpolator(decelerateInterpolator);
        mHideAnimator.setDuration(300);
        mHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTranslationY((float) animation.getAnimatedValue());
            }
        });
        // Cancelling an Animator also delivers onAnimationEnd, so the cancel in animateIn runs
        // this listener too. That makes the view invisible, which lets animateIn restart the show
        // from -height.
        mHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                setVisibility(View.INVISIBLE);
                onHidden();
                mDropTargetBar.hideIfNoTargetVisible();
            }
        });
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The top padding grows by the inset plus LauncherUtils3's top padding, shifting the label
        // and icon down inside the view.
        setPadding(getPaddingLeft(), getPaddingTop() + mTopInset + LauncherUtils3.getTopPadding(getContext()),
                getPaddingRight(), getPaddingBottom());
        // The inflated color list is remembered so onDragStart and onDragExit can restore it after
        // the active tint.
        mTextColors = getTextColors();
        setVisibility(View.INVISIBLE);
        setOnClickListener(this);
    }

    @Override
    public final void onThemeChanged() {
        ColorStateList style;
        if (ThemeUtils.isDarkMode()) {
            style = ContextCompat.getColorStateList(getContext(), R.color.edit_mode_top_menu_dark);
        } else {
            style = ContextCompat.getColorStateList(getContext(), R.color.edit_mode_top_menu_light);
        }
        // Both the live colors and the remembered list are replaced, so later restores use the
        // current theme's colors.
        setTextColor(style);
        mTextColors = style;
    }

    protected void setDrawable(int resId) {
        setIcon(resId);
    }

    public void setDropTargetBar(DropTargetBar dropTargetBar) {
        mDropTargetBar = dropTargetBar;
    }

    @Override
    public final void onDragEnter(DragObject dragObject) {
        dragObject.onEnterDropTarget();
        dragObject.getDragView().setColor(mActiveColor);
        animateTextColor(mActiveColor);
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    @Override
    public void onDropStart(DragObject dragObject) {
    }

    @Override
    public final void onDragOver(DragObject dragObject) {
    }

    @Override
    public final void onDragExit(DragObject dragObject) {
        // After a drop the flag is still set here, so the drag view keeps its tint while it flies
        // into the icon.
        if (!mIsSkipNextDrop) {
            dragObject.getDragView().setColor(0);
            animateTextColor(mTextColors.getDefaultColor());
        }
    }

    /**
     * Any running color tween is cancelled first. ofArgb with a single value starts from the
     * view's current text color, so a half-finished tint continues smoothly over 120 ms.
     */
    private void animateTextColor(int color) {
        if (mColorAnimator != null) {
            mColorAnimator.cancel();
        }
        mColorAnimator = new AnimatorSet();
        mColorAnimator.setDuration(120);
        mColorAnimator.play(ObjectAnimator.ofArgb(this, "textColor", new int[]{color}));
        mColorAnimator.start();
    }

    @Override
    public void onDragStart(DragObject dragObject) {
        // When any source container is a WorkspaceThumbnailView, the method returns before showing
        // or hiding, leaving the target as it is.
        CellContainer[] parents = dragObject.sourceContainers;
        if (parents != null) {
            for (int i = 0; i < parents.length; i++) {
                if (parents[i] instanceof WorkspaceThumbnailView) {
                    return;
                }
            }
        }
        // A pending tint animation is dropped so it cannot overwrite the colors restored on the
        // next line.
        if (mColorAnimator != null) {
            mColorAnimator.cancel();
            mColorAnimator = null;
        }
        setTextColor(mTextColors);
        if (canDrop(dragObject)) {
            animateIn();
        } else {
            animateOut();
        }
    }

    /**
     * The show only starts when the view is not shown and no show is running, so repeated calls do
     * not restart it. It slides from one full height above (-getHeight()) down to 0, with a 300 ms
     * delay while the edit-mode top menu is shown.
     */
    private void animateIn() {
        if (mHideAnimator.isRunning()) {
            mHideAnimator.cancel();
        }
        if (!isShown() && !mShowAnimator.isRunning()) {
            setTranslationY((float) (-getHeight()));
            setVisibility(View.VISIBLE);
            // The bar's conflicts listener is registered only when the bar's workzone is not
            // currently shown.
            if (!mDropTargetBar.workzone.isShown()) {
                mDropTargetBar.setConflictsListenerRegistered(true);
            }
            mShowAnimator.setFloatValues(new float[]{(float) (-getHeight()), 0.0f});
            mShowAnimator.setStartDelay(mLauncher.isEditModeTopMenuShown() ? 300 : 0);
            mShowAnimator.start();
        }
    }

    private void animateOut() {
        // isStarted also covers the start-delay period, so a show that is still waiting on its 300
        // ms delay is cancelled as well.
        if (mShowAnimator.isStarted()) {
            mShowAnimator.cancel();
        }
        // If the view is not on screen, there is nothing to animate, so it is hidden at once and
        // the bar is asked to hide.
        if (!isShown()) {
            setVisibility(View.INVISIBLE);
            mDropTargetBar.hideIfNoTargetVisible();
        } else if (!mHideAnimator.isRunning()) {
            // Starting from the current translationY means a hide cut short mid-show starts where
            // the view stands.
            mHideAnimator.setFloatValues(new float[]{getTranslationY(), (float) (-getHeight())});
            mHideAnimator.start();
        }
    }

    @Override
    public final boolean isDropEnabled() {
        return true;
    }

    @Override
    public final void onDragEnd(DragObject dragObject) {
        // The first drag end after onDrop is swallowed. The drop animation's callback
        // calls this again once the flag is clear.
        if (mIsSkipNextDrop) {
            mIsSkipNextDrop = false;
            return;
        }
        onDragExit(dragObject);
        mDropTargetBar.onDragExit(dragObject);
        // After a drag ends, the target stays if the launcher still has selected items that this
        // target accepts. With zero selected items, or items it rejects, it slides out.
        if (mLauncher.getSelectedItems().length <= 0 || !canAcceptItems(mLauncher.getSelectedItems())) {
            animateOut();
        } else {
            animateIn();
        }
    }

    public final void onExternalDrop(ShortcutInfo[] items) {
        setTextColor(mTextColors);
        // With no drag running and accepted items, the target shows. Otherwise it hides only when
        // no drag is running or dragInProgress is set; a drag that is running without
        // dragInProgress leaves it as it is.
        if (!mLauncher.dragController.isDragging() && items.length > 0 && canAcceptItems(items)) {
            animateIn();
            return;
        }
        if (!mLauncher.dragController.isDragging() || mLauncher.dragController.dragInProgress) {
            animateOut();
        }
    }

    protected abstract boolean canAcceptItems(ShortcutInfo[] itemInfo2Arr);

    @Override
    public DragPreview.DropAnnouncement getOnDropAnnounce() {
        return null;
    }

    public abstract void onDropCompleted(DragObject dragObject);

    protected abstract void onDropTargetClick();

    public void onHidden() {
    }

    @Override
    public final boolean acceptDrop(DragObject dragObject) {
        return canDrop(dragObject);
    }

    protected abstract boolean canDrop(DragObject dragObject);

    @Override
    public boolean onDrop(final DragObject dragObject) {
        // The method computes where the drag view should land so its center matches this target's
        // icon. For example, a 120x120 drag view and a 60x60 icon at (100, 40) shift the icon rect
        // by (-30, -30) to (70, 10), and the scale is 60/120 = 0.5 when rect is 120 wide.
        DragLayer dragLayer = mLauncher.dragLayer;
        Rect rect = new Rect();
        dragLayer.getViewRectRelativeToSelf(dragObject.getDragView(), rect);
        int dragViewWidth = dragObject.getDragView().getMeasuredWidth();
        int dragViewHeight = dragObject.getDragView().getMeasuredHeight();
        int iconWidth = getIcon().getMeasuredWidth();
        int iconHeight = getIcon().getMeasuredHeight();
        Rect rect2 = new Rect();
        mLauncher.dragLayer.getViewRectRelativeToSelf(this, rect2);
        // Bounds of the icon inside this target, mirrored for RTL layouts
        int left;
        int right;
        if (LauncherUtils3.isRtl(getResources())) {
            right = rect2.right - getPaddingRight();
            left = right - iconWidth;
        } else {
            left = rect2.left + getPaddingLeft();
            right = left + iconWidth;
        }
        // The icon is treated as vertically centered within this view's measured height.
        int top = rect2.top + ((getMeasuredHeight() - iconHeight) / 2);
        rect2.set(left, top, right, top + iconHeight);
        rect2.offset(-((dragViewWidth - iconWidth) / 2), -((dragViewHeight - iconHeight) / 2));
        float scale = ((float) rect2.width()) / ((float) rect.width());
        // The bar and this target both swallow the next drag end, so neither resets before the
        // drop animation finishes.
        mDropTargetBar.skipNextDragEnd();
        mIsSkipNextDrop = true;
        DragView view = dragObject.getDragView();
        // The fly-to-icon setup is applied only if no one else has already taken over the drop
        // animation.
        if (!dragObject.dropAnimationHandled) {
            view.setDropTarget(this);
            view.setFakeTargetMode();
            view.setFadeoutAnimationMode();
            view.setTargetScale(scale);
            view.setTargetLocation(new float[]{(float) rect2.left, (float) rect2.top});
        }
        // Only accepted drops get the callback. Its onDragEnd finds the flag cleared, so it
        // restores the colors and decides visibility from the remaining selection.
        if (dragObject.isDropAccepted()) {
            view.setOnAnimationEndCallback(new Runnable() {
                @Override
                public void run() {
                    ButtonDropTarget.this.onDropCompleted(dragObject);
                    ButtonDropTarget.this.onDragEnd(dragObject);
                }
            });
        }
        // The method reports the drop as handled whether or not it was accepted.
        return true;
    }

    public int getTextColor() {
        return getTextColors().getDefaultColor();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The click is passed to the analytics helper before the subclass action runs.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        onDropTargetClick();
    }
}
