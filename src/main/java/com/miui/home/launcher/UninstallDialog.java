/*
 * A uninstall dialog that gathers dragged shortcuts as icons in a DeleteIconContainer. Its title
 * and message depend on the number of icons and on their XSpace status. Icons enter through
 * acceptDragItem and setIcon, and leave through detachAllIcons or
 * DeleteIconContainer.getIconIndex. Each add or remove calls refreshOrDismiss, which either
 * rewrites the texts or asks dialogHost to hide the dialog once the container is empty. The frame
 * height is held by setFrameHeight and applied in correctFrame, a short random shake can run on
 * the container, and button clicks go to the listener.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.system.XSpaceUtils;
import com.miui.launcher.views.LauncherFrameLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Random;

public class UninstallDialog extends LauncherFrameLayout {
    DeleteIconContainer iconContainer;
    ValueAnimator animator;
    UninstallDialogProxy dialogHost;
    Launcher launcher;
    private final String tag = getClass().getSimpleName();
    private UninstallDialogListener clickListener;
    private TextView titleView;
    private TextView descriptionView;
    private View messagesView;
    private View buttonsView;
    private int layoutHeight = 0;
    private int frameHeight = 0;
    /**
     * This is computed at construction and added once to the top padding in onFinishInflate.
     */
    private int topPadding = LauncherUtils3.shouldPadForStatusBar() ? LauncherUtils3.getStatusBarHeight(mContext) : 0;

    public UninstallDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        launcher = Launcher.getLauncher(context);
    }

    /**
     * Uses the height from the last correctFrame call.
     */
    public int getLayoutHeight() {
        return layoutHeight;
    }

    @Override
    public Rect correctFrame(int left, int top, int right, int bottom) {
        // The full laid-out height is kept, but the returned frame is cut to frameHeight. For
        // example, top 100, bottom 900 and frameHeight 400 give layoutHeight 800 and a frame
        // bottom of 500.
        layoutHeight = bottom - top;
        return new Rect(left, top, right, frameHeight + top);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.description_text);
        iconContainer = (DeleteIconContainer) findViewById(R.id.delete_icon_container);
        iconContainer.setScreenLayoutMode(2);
        iconContainer.setEnableReverseDrawingMode(true);
        // DeleteIconContainer uses this back reference to call refreshOrDismiss after it removes
        // an icon.
        iconContainer.dialog = this;

        messagesView = findViewById(R.id.messages);
        buttonsView = findViewById(R.id.buttons);

        // The 0 to 1 values are not read; every frame of the 200 ms run only picks a new random
        // offset.
        animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(200L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                Random random = new Random();
                // (r - 0.5) lies in [-0.5, 0.5), so the offset stays within ±2.5% of the size. A
                // 200 px wide container moves at most about 5 px.
                iconContainer.setTranslationX((random.nextFloat() - 0.5f) * ((float) iconContainer.getWidth()) * 0.05f);
                iconContainer.setTranslationY((random.nextFloat() - 0.5f) * ((float) iconContainer.getHeight()) * 0.05f);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                // The offset is reset at the end so the container does not stay shifted.
                iconContainer.setTranslationX(0.0f);
                iconContainer.setTranslationY(0.0f);
            }
        });
        setPadding(
                getPaddingLeft(),
                getPaddingTop() + topPadding,
                getPaddingRight(),
                getPaddingBottom()
        );
        findViewById(R.id.btnCancel).setOnClickListener(v -> {
            onCancelClicked(v);
        });
        findViewById(R.id.btnOk).setOnClickListener(v -> {
            onOkClicked(v);
        });
    }

    @SensorsDataInstrumented
    private void onCancelClicked(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // With no listener set, a click is only tracked.
        if (clickListener != null) {
            clickListener.onCancel();
        }
    }

    @SensorsDataInstrumented
    private void onOkClicked(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        if (clickListener != null) {
            clickListener.onConfirm();
        }
    }

    public void setUninstallDialogBtnClick(UninstallDialogListener clickListener) {
        this.clickListener = clickListener;
    }

    public final void setFrameHeight(int height) {
        this.frameHeight = height;
        // setFrame is called directly, so the new height applies without waiting for layout.
        super.setFrame(getLeft(), getTop(), getRight(), getTop() + this.frameHeight);
    }

    public final boolean acceptDragItem(ItemInfo item, DragView dragView) {
        // Only ShortcutInfo items get an icon. For any other item the method returns false and
        // leaves the drag view's target unset.
        ItemIcon icon = item instanceof ShortcutInfo ? this.launcher.createItemIcon(this.iconContainer, item) : null;
        if (icon != null) {
            setIcon(icon);
            dragView.setTargetView(icon);
            return true;
        }
        return false;
    }

    private void updateTitleAndMessage() {
        // This is reached only through refreshOrDismiss with at least one icon. The label comes
        // from the first icon, and any tag that is not a ShortcutInfo is read as a
        // PendingAppWidgetItem.
        ItemIcon icon = (ItemIcon) iconContainer.getScreen(0);
        int screenCount = iconContainer.getScreenCount();
        CharSequence label = icon.getTag() instanceof ShortcutInfo ? ((ShortcutInfo) icon.getTag()).getLabel(mContext) : LabelHelper.getLabel(mContext, ((PendingAppWidgetItem) icon.getTag()).providerInfo.provider.getPackageName(), ((PendingAppWidgetItem) icon.getTag()).providerInfo.getProfile());
        // With several icons the title is a plural built from the count. The message changes if
        // any shortcut has an XSpace copy.
        if (screenCount > 1) {
            titleView.setText(getContext().getResources().getQuantityString(R.plurals.uninstall_dialog_title_multi_format, screenCount, Integer.valueOf(screenCount)));
            if (hasXSpaceItems()) {
                descriptionView.setText(R.string.uninstall_with_xspace_dialog_message);
                return;
            } else {
                descriptionView.setText(R.string.uninstall_dialog_message);
                return;
            }
        } else if (screenCount == 1) {
            // With one icon the default texts are set first. They are then replaced for an
            // XSpace-user shortcut, or only the message changes when the package also has an
            // XSpace app.
            titleView.setText(String.format(mContext.getString(R.string.uninstall_dialog_title_format), label));
            descriptionView.setText(R.string.uninstall_dialog_message);
            if (icon.getTag() instanceof ShortcutInfo) {
                ShortcutInfo itemInfo = (ShortcutInfo) icon.getTag();
                if (XSpaceUtils.isXSpaceUser(itemInfo.getUser())) {
                    titleView.setText(String.format(mContext.getResources().getString(R.string.uninstall_xspace_dialog_title_format), label));
                    descriptionView.setText(R.string.uninstall_xspace_dialog_message);
                    return;
                } else if (XSpaceUtils.hasXSpaceApp(mContext, itemInfo.getPackageName())) {
                    descriptionView.setText(R.string.uninstall_with_xspace_dialog_message);
                    return;
                } else {
                    return;
                }
            }
            return;
        }
        return;
    }

    final boolean hasXSpaceItems() {
        for (int i = 0; i < iconContainer.getScreenCount(); i++) {
            ItemIcon icon = (ItemIcon) iconContainer.getScreen(i);
            if ((icon.getTag() instanceof ShortcutInfo)) {
                ShortcutInfo itemInfo = (ShortcutInfo) icon.getTag();
                // The loop returns true at the first non-XSpace shortcut whose package has an
                // XSpace app. Widget items are skipped.
                if (!XSpaceUtils.isXSpaceUser(itemInfo.getUser()) && XSpaceUtils.hasXSpaceApp(mContext, itemInfo.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setIcon(ItemIcon icon) {
        // Title, shadow and badge are hidden so only the bare icon shows in the dialog.
        icon.setIsHideTitle(true);
        icon.setIsHideShadow(true);
        if (icon instanceof ShortcutIcon) {
            ((ShortcutIcon) icon).setBadgeVisible(false);
        }
        iconContainer.addView(icon);
        // Refreshing after each add keeps the title in step with the new count.
        refreshOrDismiss();
    }

    public int getUninstallItemCount() {
        return iconContainer.getScreenCount();
    }

    public final void refreshOrDismiss() {
        if (iconContainer.getScreenCount() > 0) {
            updateTitleAndMessage();
        } else {
            // When the last icon is gone, the dialog asks its host to hide it instead of updating
            // the texts.
            this.dialogHost.setShown(false, true);
        }
    }

    public final View[] detachAllIcons() {
        DeleteIconContainer screenView = this.iconContainer;
        // The views are copied before removeAllScreens, so the caller still gets every detached
        // icon.
        View[] views = new View[screenView.getScreenCount()];
        for (int i = 0; i < screenView.getScreenCount(); i++) {
            views[i] = screenView.getScreen(i);
        }
        screenView.removeAllScreens();
        return views;
    }

    public void setContentAlpha(float alpha) {
        messagesView.setAlpha(alpha);
        buttonsView.setAlpha(alpha);
    }

    public ViewGroup getIconContainer() {
        return iconContainer;
    }

    public interface UninstallDialogListener {
        void onConfirm();

        void onCancel();
    }

    public static class DeleteIconContainer extends ScreenView implements Launcher.ShortcutIndexProvider {
        public UninstallDialog dialog;

        public DeleteIconContainer(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public DeleteIconContainer(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public final int getIconIndex(ShortcutIcon shortcutIcon) {
            // The index is read before removal. Removing the icon then triggers a text refresh, or
            // a dismiss if it was the last icon.
            int indexOfChild = indexOfChild(shortcutIcon);
            removeView(shortcutIcon);
            this.dialog.refreshOrDismiss();
            return indexOfChild;
        }
    }
}
