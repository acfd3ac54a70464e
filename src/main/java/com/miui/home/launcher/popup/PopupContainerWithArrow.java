/*
 * getDragOptions is the entry point on a long press. showForIcon opens a popup only for an app
 * icon whose item supports shortcuts, only when the popup manager exists and only when no popup is
 * already open. populateAndShow inflates one row for each item PopupPopulator lists, adds the card
 * to the drag layer, places it next to the icon and fades it in. It then fills the rows on a pool
 * thread, handing the task a main-looper handler. When notifications change,
 * updateNotificationHeader refreshes the notification row, and isSatisfied and onDragStart are the
 * start-condition hooks the icon's drag uses.
 */
package com.miui.home.launcher.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.home.launcher.AbstractFloatingView;
import com.miui.home.launcher.ItemIcon;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.drag.DragOptions;
import com.miui.home.launcher.notification.NotificationInfo;
import com.miui.home.launcher.notification.NotificationItemView;
import com.miui.home.launcher.notification.NotificationKeyItem;
import com.miui.home.launcher.notification.NotificationKeyResolver;
import com.miui.home.launcher.shortcuts.DeepShortcutManager;
import com.miui.home.launcher.shortcuts.DeepShortcutView;
import com.miui.home.launcher.util.PackageUserKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;

/**
 * The long-press popup of an app icon: its newest notification, its deep shortcuts and the system
 * shortcuts, in a card with an arrow pointing at the icon. The icon's drag waits until the finger
 * has moved far enough; when it starts, the popup closes.
 */
public class PopupContainerWithArrow extends AbstractFloatingView implements DragOptions.StartCondition {
    /**
     * Set by showForIcon right after construction; populateAndShow and hide both use it, so it
     * must be set before either runs.
     */
    public Launcher launcher;
    private ItemIcon originalIcon;
    private NotificationItemView notificationItemView;
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int arrowSize;
    /**
     * Written by placeNextToIcon and read by dispatchDraw; true when the card sits below the icon.
     */
    private boolean arrowPointsUp;
    /**
     * The x of the arrow tip in the card's own coordinates, measured from its left edge.
     */
    private float arrowX;

    public PopupContainerWithArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        // This one value sizes the arrow, the gap to the icon and the card's corner radius; at
        // density 3 it is 24 px.
        arrowSize = (int) (8 * getResources().getDisplayMetrics().density);
        arrowPaint.setColor(0xFFFFFFFF);
    }

    public static PopupContainerWithArrow getOpen(Launcher launcher) {
        return (PopupContainerWithArrow) getOpenView(launcher, TYPE_POPUP_CONTAINER_WITH_ARROW);
    }

    /**
     * Opens the popup of a long-pressed icon and gives the options of its drag: the drag starts
     * only once the finger moved, which closes the popup. Icons without a popup drag at once.
     */
    public static DragOptions getDragOptions(View view) {
        DragOptions options = new DragOptions();
        // Showing the popup is a side effect of asking for drag options; when there is no popup,
        // the options are returned without a start condition.
        PopupContainerWithArrow popup = showForIcon(view);
        if (popup != null) {
            options.startCondition = popup;
        }
        return options;
    }

    private static PopupContainerWithArrow showForIcon(View view) {
        Launcher launcher = Launcher.getLauncher(view.getContext());
        // The type checks come before the casts below, and an open popup blocks a second one.
        if (!(view instanceof ItemIcon) || !(view.getTag() instanceof ShortcutInfo) || launcher.popupManager == null
                || getOpen(launcher) != null) {
            return null;
        }
        ShortcutInfo info = (ShortcutInfo) view.getTag();
        if (!DeepShortcutManager.supportsShortcuts(info)) {
            return null;
        }
        PopupContainerWithArrow popup = new PopupContainerWithArrow(launcher, null);
        popup.launcher = launcher;
        popup.populateAndShow((ItemIcon) view, info);
        return popup;
    }

    private void populateAndShow(ItemIcon icon, ShortcutInfo info) {
        originalIcon = icon;
        PopupManager popupManager = launcher.popupManager;
        List<String> ids = popupManager.getShortcutIdsForItem(info);
        List<NotificationKeyItem> notificationKeys = popupManager.getNotificationKeysForItem(info);
        List<PopupItemDescriptor> systemShortcuts = popupManager.getSystemShortcuts();
        // The items fix the order of the rows and the layout each row inflates; the rows get their
        // content later, off this thread.
        PopupPopulator.Item[] items = PopupPopulator.buildItems(launcher, ids, notificationKeys, systemShortcuts);
        List<DeepShortcutView> shortcutViews = new ArrayList<>();
        List<View> systemShortcutViews = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(launcher);
        for (PopupPopulator.Item item : items) {
            // The card is passed as parent only for layout params; rows are then added by hand in
            // item order.
            View row = inflater.inflate(item.layoutId, this, false);
            addView(row);
            if (item == PopupPopulator.Item.NOTIFICATION) {
                notificationItemView = (NotificationItemView) row;
            } else if (item == PopupPopulator.Item.SHORTCUT) {
                shortcutViews.add((DeepShortcutView) row);
            } else {
                systemShortcutViews.add(row);
            }
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(arrowSize);
        setBackground(background);
        // Wrap-content both ways; the size used for placement comes from the measure in
        // placeNextToIcon.
        launcher.dragLayer.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Marks the card as showing so that a later hide acts on it.
        isShowing = true;
        placeNextToIcon();
        setAlpha(0.0f);
        animate().alpha(1.0f).setDuration(150).start();
        // Loading shortcuts and notifications runs on the shared pool, so it does not hold up the
        // main thread; the main-looper handler lets the task reach the views back on that thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new FutureTask<Object>(PopupPopulator.createPopulateTask(launcher, info,
                new Handler(Looper.getMainLooper()), this, ids, shortcutViews, notificationKeys, notificationItemView,
                systemShortcuts, systemShortcutViews)));
    }

    /**
     * Above the icon when there is room, else below it; centred on the icon but kept on screen.
     */
    private void placeNextToIcon() {
        ViewGroup dragLayer = launcher.dragLayer;
        // Measured with AT_MOST so the card knows its size before layout, at most the drag layer's
        // size.
        measure(MeasureSpec.makeMeasureSpec(dragLayer.getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(dragLayer.getHeight(), MeasureSpec.AT_MOST));
        int[] iconLocation = new int[2];
        int[] layerLocation = new int[2];
        originalIcon.getIcon().getLocationOnScreen(iconLocation);
        dragLayer.getLocationOnScreen(layerLocation);
        // Screen positions become drag-layer coordinates by subtracting the layer's own screen
        // offset.
        int iconLeft = iconLocation[0] - layerLocation[0];
        int iconTop = iconLocation[1] - layerLocation[1];
        int iconWidth = originalIcon.getIcon().getWidth();
        // Centred on the icon, then clamped inside the layer: with a layer 1080 wide, a card 600
        // wide and the icon centre at 1000, x = max(0, min(700, 480)) = 480.
        int x = Math.max(0, Math.min(iconLeft + iconWidth / 2 - getMeasuredWidth() / 2, dragLayer.getWidth() - getMeasuredWidth()));
        int y = iconTop - getMeasuredHeight() - arrowSize;
        // A negative y means the card would stick out above the layer, so it flips below the icon
        // and the arrow points up at the icon.
        arrowPointsUp = y < 0;
        if (arrowPointsUp) {
            y = iconTop + originalIcon.getIcon().getHeight() + arrowSize;
        }
        setX(x);
        setY(y);
        // Measured from the clamped left edge, so the arrow still points at the icon when the card
        // is pushed aside; in the example, 1000 - 480 = 520.
        arrowX = iconLeft + iconWidth / 2f - x;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The arrow sits just outside the card, so the card's parent must not clip it.
        Path arrow = new Path();
        // The base lies on the edge facing the icon and the tip lies arrowSize beyond it: either
        // the top edge up to -arrowSize, or the bottom edge down to the height plus arrowSize.
        float base = arrowPointsUp ? 0 : getHeight();
        float tip = arrowPointsUp ? -arrowSize : getHeight() + arrowSize;
        arrow.moveTo(arrowX - arrowSize, base);
        arrow.lineTo(arrowX, tip);
        arrow.lineTo(arrowX + arrowSize, base);
        arrow.close();
        canvas.drawPath(arrow, arrowPaint);
    }

    /**
     * The notifications of apps in keys changed: the notification row follows.
     */
    public void updateNotificationHeader(Set<PackageUserKey> keys) {
        // There is nothing to update when the card has no notification row or the icon no longer
        // holds a shortcut item.
        if (notificationItemView == null || !(originalIcon.getTag() instanceof ShortcutInfo)) {
            return;
        }
        ShortcutInfo info = (ShortcutInfo) originalIcon.getTag();
        // Only changes to this icon's app and user matter.
        if (!keys.contains(PackageUserKey.fromLauncherItem(info))) {
            return;
        }
        List<NotificationInfo> infos = new ArrayList<>();
        // Re-reads the keys from the popup manager and resolves them to the notifications still
        // showing; while the listener is disconnected the list is empty and the row hides.
        for (StatusBarNotification sbn : NotificationKeyResolver.getNotificationsForKeys(launcher.popupManager.getNotificationKeysForItem(info))) {
            infos.add(new NotificationInfo(launcher, sbn));
        }
        notificationItemView.applyNotificationInfos(infos);
    }

    @Override
    public void hide(boolean animated) {
        // A second call returns at once, so the card is removed only once.
        if (!isShowing) {
            return;
        }
        isShowing = false;
        if (animated) {
            // Removal waits for the 150 ms fade to end; isShowing is already false, so calls made
            // during the fade return early.
            animate().alpha(0.0f).setDuration(150).withEndAction(() -> launcher.dragLayer.removeView(this)).start();
        } else {
            launcher.dragLayer.removeView(this);
        }
    }

    @Override
    public boolean isOfType(int type) {
        // A bit test, so a query that combines several types matches when this type is among them.
        return (type & TYPE_POPUP_CONTAINER_WITH_ARROW) != 0;
    }

    @Override
    public int getLogContainerType() {
        return TYPE_POPUP_CONTAINER_WITH_ARROW;
    }

    /**
     * The drag of the icon starts once the finger moved 16 dp.
     */
    @Override
    public boolean isSatisfied(double distance) {
        // The distance is compared with 16 dp in pixels; at density 3, the drag starts only after
        // more than 48 px.
        return distance > 16 * getResources().getDisplayMetrics().density;
    }

    @Override
    public void onDragStart(boolean started) {
        // Only a drag that actually started closes the card, and it closes with the fade.
        if (started) {
            hide(true);
        }
    }
}
