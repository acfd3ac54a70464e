package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.R;
import com.miui.home.launcher.pending.ProgressShortcutInfo;
import com.miui.home.launcher.util.BitmapUtils;
import com.miui.launcher.utils.MamlUtils;

/**
 * Icon view of a shortcut or app: the item's icon and title, with the install progress of a
 * pending app, the check box of the select mode, the outline of a selected folder item and the
 * looping dots of a recommendation that is still loading.
 */
public class ShortcutIcon extends ItemIcon implements FrameHelper.Host {
    /**
     * Off while no folder is open, which stops every running loading-dot loop.
     */
    public static boolean loadingAnimationEnabled = false;
    public boolean loadingAnimationStopped = true;
    private boolean editMode;
    private boolean selectMode;
    private boolean checked;
    private boolean outline;
    private boolean badgeVisible = true;
    private boolean skipNextAutoLayoutAnimation;
    private FrameHelper.GhostView ghostView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect iconRect = new Rect();

    public ShortcutIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates layoutId (whose root is a ShortcutIcon) for parent without attaching it, sizes its
     * icon and binds info to it.
     */
    public static ShortcutIcon create(int layoutId, Launcher launcher, ViewGroup parent, ShortcutInfo info) {
        ShortcutIcon icon = (ShortcutIcon) LayoutInflater.from(launcher).inflate(layoutId, parent, false);
        // The icon takes the launcher's icon size, which follows the size chosen in the settings.
        icon.iconImageView.getLayoutParams().width = LauncherConfig.getIconWidth();
        icon.iconImageView.getLayoutParams().height = LauncherConfig.getIconHeight();
        icon.updateInfo(launcher, info);
        return icon;
    }

    public static void setEnableLoadingAnim(boolean enabled) {
        loadingAnimationEnabled = enabled;
    }

    /**
     * A loading dot lights up over 200 ms...
     */
    public static ObjectAnimator createDotStartAnimator(View dot) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(dot, "alpha", dot.getAlpha(), 1.0f);
        animator.setDuration(200);
        return animator;
    }

    /**
     * ...and dims back to its resting alpha over 400 ms.
     */
    public static ObjectAnimator createDotEndAnimator(View dot) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(dot, "alpha", 1.0f, dot.getAlpha());
        animator.setDuration(400);
        return animator;
    }

    /**
     * Hands the light from one loading dot to the next: when a dot has lit up it dims again and
     * the next dot lights up, until the icon stops loading or loading animations are turned off.
     */
    public static final class DotAnimationListener extends AnimatorListenerAdapter {
        private final ShortcutIcon icon;
        private final Animator endAnimator;
        private final Animator nextStartAnimator;

        public DotAnimationListener(ShortcutIcon icon, Animator endAnimator, Animator nextStartAnimator) {
            this.icon = icon;
            this.endAnimator = endAnimator;
            this.nextStartAnimator = nextStartAnimator;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (loadingAnimationEnabled && !icon.loadingAnimationStopped) {
                endAnimator.start();
                nextStartAnimator.start();
            }
        }
    }

    /**
     * Binds info to this view: tag, title, icon, unread count and progress. The item then knows
     * this view as its icon view.
     */
    public void updateInfo(Launcher launcher, ShortcutInfo info) {
        setTag(info);
        info.iconView = this;
        updateTitle();
        setIcon(info.loadIcon(getContext(), launcher == null ? null : launcher.iconLoader, false), null);
        setContentDescription(info.getTitle(getContext()));
        setMessage(info.isMessageHidden ? null : info.unreadCount, false);
    }

    /**
     * Shows the item's current icon again, for example after its drawable was reloaded.
     */
    public void refreshIcon() {
        if (getTag() instanceof ShortcutInfo) {
            setIcon(((ShortcutInfo) getTag()).getIcon(getContext()), null);
        }
    }

    /**
     * The badge, when given, is drawn over the icon's bottom right quarter.
     */
    public void setIcon(Drawable icon, Drawable badge) {
        if (iconImageView == null) {
            return;
        }
        if (icon != null && badge != null) {
            LayerDrawable layers = new LayerDrawable(new Drawable[]{icon, badge});
            int w = icon.getIntrinsicWidth();
            int h = icon.getIntrinsicHeight();
            layers.setLayerInset(1, w / 2, h / 2, 0, 0);
            icon = layers;
        }
        iconImageView.setImageDrawable(icon);
    }

    public void updateTitle() {
        if (titleView != null && getTag() instanceof ShortcutInfo) {
            titleView.setText(((ShortcutInfo) getTag()).getTitle(getContext()));
        }
    }

    public void showTitle() {
        updateTitle();
        setIsHideTitle(false);
    }

    public void setTextColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    /**
     * A non-zero color wins; otherwise dark mode gives dark text without shadow and light mode
     * white text with a shadow, unless noShadow is set.
     */
    public void setTitleColorMode(boolean darkMode, boolean noShadow, int color) {
        if (titleView == null) {
            return;
        }
        titleView.setTextColor(color != 0 ? color : (darkMode ? Color.BLACK : Color.WHITE));
        setIsHideShadow(darkMode || noShadow);
    }

    public void setBoldMode(boolean bold) {
        if (titleView != null) {
            titleView.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    /**
     * In edit mode the icon can be picked up with a long press; with the layout locked it can't.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOutLineShortcutIcon(boolean outline) {
        this.outline = outline;
        invalidate();
    }

    public void setBadgeVisible(boolean visible) {
        this.badgeVisible = visible;
        invalidate();
    }

    @Override
    protected boolean isMessageVisible() {
        return badgeVisible && super.isMessageVisible();
    }

    /**
     * On a home screen page a moved icon slides to its new cell (FrameHelper).
     */
    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return FrameHelper.setFrame(this, left, top, right, bottom);
    }

    @Override
    public boolean overrideSetFrame() {
        return true;
    }

    @Override
    public boolean superSetFrame(int left, int top, int right, int bottom) {
        return super.setFrame(left, top, right, bottom);
    }

    @Override
    public boolean isEnableAutoLayoutAnimation() {
        return getParent() instanceof CellLayout;
    }

    @Override
    public boolean getSkipNextAutoLayoutAnimation() {
        return skipNextAutoLayoutAnimation;
    }

    @Override
    public void setSkipNextAutoLayoutAnimation(boolean skip) {
        this.skipNextAutoLayoutAnimation = skip;
    }

    @Override
    public FrameHelper.GhostView getGhostView() {
        return ghostView;
    }

    @Override
    public void setGhostView(FrameHelper.GhostView ghostView) {
        this.ghostView = ghostView;
    }

    public int getDefaultLayerType() {
        return View.LAYER_TYPE_NONE;
    }

    /**
     * The view that holds the icon image, which is the image itself when it sits right in this
     * view.
     */
    public View getIconContainer() {
        View parent = (View) iconImageView.getParent();
        return parent == this ? iconImageView : parent;
    }

    public void resetScale() {
        View container = getIconContainer();
        container.setScaleX(1.0f);
        container.setScaleY(1.0f);
    }

    public void setIconVisibility(int visibility) {
        iconImageView.setVisibility(visibility);
    }

    /**
     * Before a drag the icon drops its pressed look, so the drag bitmap shows it at rest.
     */
    public void prepareForDrag() {
        setPressed(false);
        loadingAnimationStopped = true;
    }

    public void refreshProgress() {
        invalidate();
    }

    /**
     * Passes a back-home animation event ("back_home_start", "back_home_finish",
     * "back_home_cancel") on to an animated icon drawable.
     */
    public void onBackHomeEvent(String event) {
        MamlUtils.notifyBackHome(iconImageView.getDrawable(), event);
    }

    /**
     * After the back-home animation, shows the item's normal icon again in place.
     */
    public void restoreIconState() {
        setIconVisibility(VISIBLE);
        setTranslationX(0.0f);
        setTranslationY(0.0f);
        refreshIcon();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        loadingAnimationStopped = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (iconImageView == null) {
            return;
        }
        iconRect.set(0, 0, iconImageView.getWidth(), iconImageView.getHeight());
        offsetDescendantRectToMyCoords(iconImageView, iconRect);
        Object tag = getTag();
        if (tag instanceof ProgressShortcutInfo && ((ProgressShortcutInfo) tag).progressState != -5) {
            Bitmap bitmap = BitmapUtils.drawableToBitmap(iconImageView.getDrawable());
            if (bitmap != null) {
                canvas.save();
                canvas.translate(iconRect.left, iconRect.top);
                canvas.scale(((float) iconRect.width()) / bitmap.getWidth(), ((float) iconRect.height()) / bitmap.getHeight());
                ProgressIconPainter.drawProgress(canvas, bitmap, ((ProgressShortcutInfo) tag).progressPercent);
                canvas.restore();
            }
        }
        if (outline) {
            float density = getResources().getDisplayMetrics().density;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(new RectF(iconRect), 8 * density, 8 * density, paint);
        }
        if (selectMode) {
            Drawable box = getResources().getDrawable(checked ? R.drawable.itemicon_checkbox_select : R.drawable.itemicon_checkbox_normal);
            int size = iconRect.width() / 3;
            box.setBounds(iconRect.right - size, iconRect.bottom - size, iconRect.right, iconRect.bottom);
            box.draw(canvas);
        }
    }
}
