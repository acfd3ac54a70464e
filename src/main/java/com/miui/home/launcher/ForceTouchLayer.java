/*
 * Turns a pressure-sensitive press on a launcher shortcut into a two-stage overlay: first a copy
 * of the icon with a pressure circle, then a popup menu of the app's actions.
 * onInterceptTouchEvent records the down point and takes over the gesture once a finger that has
 * not moved presses past the start threshold over an ItemIcon. onTouchEvent then copies the icon,
 * gathers menu items and, past the menu threshold, builds, places and animates the menu. When no
 * items exist, touches are suppressed, the circle zooms out, the icon shakes and the shake's end
 * hides everything. hideMenu and resetState return the shared flags to idle and notify whichever
 * container getTouchedItemIconAndSetListener picked.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Process;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.forcetouch.MenuItem2;
import com.miui.home.launcher.util.Interpolators;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.ShortcutStarter;
import com.miui.launcher.views.LauncherFrameLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class ForceTouchLayer extends LauncherFrameLayout {
    /**
     * Pressure above pressureStart begins the gesture, and pressure at or above pressureMenu opens
     * the menu; between the two, pressure drives the circle's progress.
     */
    private static final float pressureStart = LauncherConfig.FORCE_TOUCH_START_PRESSURE;
    private static final float pressureMenu = LauncherConfig.FORCE_TOUCH_MENU_PRESSURE;
    private ImageView touchIcon;
    private LinearLayout menuLayout;
    /**
     * Number of rows made visible by the last buildMenu; used for the height and pivot when the
     * menu is placed above the icon.
     */
    private int menuItemCount = 0;
    private ForceTouchPressureCircle pressureCircle;
    /**
     * Set once the icon copy is shown; while true, a new ACTION_DOWN does not reset state, so a
     * tap on the open menu keeps it.
     */
    private boolean itemSelected = false;
    private boolean menuShown = false;
    /**
     * Set when the pressed shortcut has no menu items; from then on every event is consumed until
     * hideMenu runs.
     */
    private boolean touchSuppressed = false;
    /**
     * Screen coordinates of the last ACTION_DOWN, or -1 after a reset; used for the movement slop
     * and for the hotseat hit test.
     */
    private float downRawX = -1;
    private float downRawY = -1;
    /**
     * Sticky for the rest of the gesture once the finger strays more than 20 px on either axis,
     * which blocks force touch even if it comes back.
     */
    private boolean hasMoved = false;
    private float iconMargin;
    private float itemHeight;
    private float itemWidth;
    private float iconPadding;
    private Rect hitRect = new Rect();
    /**
     * Top-left of the touched icon in this layer's coordinates, filled by computeLocation and read
     * when placing the copy, circle and menu.
     */
    private float[] iconPosition = new float[2];
    /**
     * Set when this layer intercepts; onTouchEvent only acts on moves and ups while it is true.
     */
    boolean isPressing = false;
    /**
     * Container that owned the touched icon; it gets onMenuShow when the icon is selected and
     * onMenuHide from hideMenu.
     */
    private TouchMenuListener touchTarget = null;
    private Animation shakeAnimation = null;
    /**
     * Makes the first-stage setup run at most once per gesture.
     */
    private boolean pressureTriggered = false;
    private boolean isTouchMoving = false;
    private ArrayList<MenuItem2> menuItems;
    private Launcher launcher;
    private Rect insets = new Rect();

    public ForceTouchLayer(Context context) {
        this(context, null);
    }

    public ForceTouchLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the menu dimensions, takes the launcher from the app state and loads the shake
     * animation with a 60 ms delay; the shake's end listener hides the layer unless the menu is
     * open.
     */
    public ForceTouchLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources resources = context.getResources();
        iconMargin = resources.getDimension(R.dimen.force_touch_menu_margin_icon);
        itemHeight = resources.getDimension(R.dimen.force_touch_menu_item_height);
        itemWidth = resources.getDimension(R.dimen.force_touch_menu_item_width);
        iconPadding = resources.getDimension(R.dimen.force_touch_icon_padding);
        LauncherAppState appState = LauncherAppState.getInstance(MainApplication.getDelegateFrom(context));
        launcher = appState.launcher;
        shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        shakeAnimation.setStartOffset(60);
        shakeAnimation.setAnimationListener(shakeListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        touchIcon = findViewById(R.id.force_touch_icon);
        menuLayout = findViewById(R.id.force_touch_menu);
        pressureCircle = findViewById(R.id.force_touch_pressure_circle);
        // The circle is clickable only while the menu is open (set when the menu appears, cleared
        // in hideMenu), so a tap on it dismisses the menu.
        pressureCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (menuShown) {
                    hideMenu();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Calls onForceTouchStart on the first move of a gesture only; the up clears the flag so
        // the next gesture triggers it again.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && !isTouchMoving) {
            LauncherUtils3.onForceTouchStart();
            isTouchMoving = true;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP && isTouchMoving) {
            isTouchMoving = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hides the icon copy, menu and circle, clears all flags, notifies and forgets touchTarget,
     * and clears each row's icon image.
     */
    public final void hideMenu() {
        touchIcon.setVisibility(GONE);
        menuLayout.setVisibility(GONE);
        pressureCircle.setVisibility(GONE);
        pressureCircle.setClickable(false);
        resetState();
        if (touchTarget != null) {
            touchTarget.onMenuHide();
            touchTarget = null;
        }
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            ImageView menuItemIcon = menuLayout.getChildAt(i).findViewById(R.id.force_touch_item_icon);
            menuItemIcon.setImageResource(0);
        }
    }

    /**
     * Touches no views and not touchTarget, so only hideMenu brings the layer fully back to idle.
     */
    private void resetState() {
        menuShown = false;
        itemSelected = false;
        hasMoved = false;
        menuItems = null;
        downRawX = -1;
        downRawY = -1;
        iconPosition[0] = -1;
        iconPosition[1] = -1;
        isPressing = false;
        touchSuppressed = false;
        pressureTriggered = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Force touch runs only when enabled, the launcher is not in idle state and the minus-one
        // screen is absent or not at index 0; otherwise default frame-layout interception applies.
        if (LauncherConfig.isForceTouchEnabled(getContext())
                && !launcher.isInIdleState()
                && (launcher.minusOneScreen == null || launcher.minusOneScreen.getCurrentScreenIndex() != 0)) {
            // While suppressed, every event is intercepted so onTouchEvent can swallow it until
            // the shake ends.
            if (touchSuppressed) {
                isPressing = false;
                return true;
            }
            if (ev.getAction() == MotionEvent.ACTION_DOWN && !itemSelected) {
                resetState();
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
            }
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // Example: down at (100, 200), move to (115, 222): dy is 22 > 20, so hasMoved
                // stays true for the rest of the gesture.
                hasMoved = hasMoved || Math.abs(ev.getRawX() - downRawX) > 20 || Math.abs(ev.getRawY() - downRawY) > 20;
                // Intercepting here sends the rest of the gesture to onTouchEvent; it needs enough
                // pressure, no movement and an ItemIcon under the press.
                if (ev.getPressure() > pressureStart && !hasMoved && getTouchedItemIconAndSetListener() != null) {
                    isPressing = true;
                    return true;
                }
            }
            // An up that arrives before the menu opened clears any partial state.
            if (ev.getAction() == MotionEvent.ACTION_UP && !menuShown) {
                hideMenu();
            }
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The super result is ignored; this method decides consumption itself.
        super.onTouchEvent(event);
        if (touchSuppressed) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Lifting the finger while suppressed cuts the zoom-out short if the circle allows
                // it.
                if (pressureCircle.zoomOutAnimator.isRunning() && pressureCircle.cancelable) {
                    pressureCircle.zoomOutAnimator.cancel();
                }
            }
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE && isPressing) {
            if (event.getPressure() >= pressureStart) {
                // First stage: runs once per gesture, and only while no icon is selected.
                if (!itemSelected && !pressureTriggered) {
                    View touchView = getTouchedItemIconAndSetListener();
                    if (touchView != null) {
                        // first time show
                        LauncherUtils3.computeLocation((ItemIcon) touchView, this, iconPosition, true, false);
                        // Only shortcut icons get the overlay; any other tag leaves itemSelected
                        // false and nothing is shown.
                        if (touchView instanceof ItemIcon && touchView.getTag() instanceof ShortcutInfo) {
                            touchIcon.setVisibility(VISIBLE);
                            // The bitmap is drawn with title and touch mask hidden, and both flags
                            // are restored afterwards, so the copy shows only the icon image.
                            boolean isHideTitle = ((ItemIcon) touchView).getIsHideTitle();
                            boolean isHideTouchMask = ((ItemIcon) touchView).getIsHideTouchMask();
                            ((ItemIcon) touchView).setIsHideTitle(true);
                            ((ItemIcon) touchView).setIsHideTouchMask(true);
                            touchIcon.setImageBitmap(DragController.createDragBitmap((ItemIcon) touchView));
                            ((ItemIcon) touchView).setIsHideTitle(isHideTitle);
                            ((ItemIcon) touchView).setIsHideTouchMask(isHideTouchMask);
                            touchIcon.setTranslationX(iconPosition[0]);
                            touchIcon.setTranslationY(iconPosition[1]);
                            // The circle is centred on the icon area above the title: for a 200 px
                            // tall view with a 50 px title, 75 px below the view's top.
                            pressureCircle.setCenterXY(iconPosition[0] + touchView.getWidth() / 2,
                                    iconPosition[1] + (touchView.getHeight() - ((ItemIcon) touchView).getTitle().getHeight()) / 2);
                            ShortcutInfo itemInfo = (ShortcutInfo) touchView.getTag();
                            Context context = getContext().getApplicationContext();
                            String packageName = itemInfo.getPackageName();
                            CharSequence title = itemInfo.getTitle(context);
                            String titleStr = title != null ? itemInfo.getTitle(context).toString() : "";
                            // Items the app declares come first; shortcut items only fill the
                            // remaining rows.
                            menuItems = LauncherUtils3.getAppMenuItems(packageName, titleStr, context);

                            // fill space with shortcut
                            if (menuItems == null || menuItems.size() < menuLayout.getChildCount()) {

                                ArrayList<MenuItem2> shortcutMenuItems = LauncherUtils3.getShortcutMenuItems(packageName, titleStr, context);
                                if (menuItems == null) {
                                    menuItems = shortcutMenuItems;
                                } else if (shortcutMenuItems != null) {
                                    // Example: 4 rows, 1 app item and 5 shortcuts gives min(4 - 1,
                                    // 5) = 3 added, 4 in total.
                                    int addMenuNum = Math.min(menuLayout.getChildCount() - menuItems.size(), shortcutMenuItems.size());
                                    for (int i = 0; i < addMenuNum; i++) {
                                        menuItems.add(shortcutMenuItems.get(i));
                                    }
                                }
                            }
                            // An empty list counts as null, so every later check sees "no items"
                            // the same way.
                            if (menuItems != null && menuItems.isEmpty()) {
                                menuItems = null;
                            }
                            pressureCircle.setIsInFolder(launcher.folderCling.isInEditing);
                            pressureCircle.setVisibility(VISIBLE);
                            itemSelected = true;
                            if (touchTarget != null) {
                                touchTarget.onMenuShow();
                            }
                        }
                    }
                    // With nothing to show, the circle runs its pressure animation and
                    // zoomOutListener starts the shake; touchSuppressed swallows the rest of the
                    // gesture.
                    if (menuItems == null && itemSelected) {
                        pressureCircle.setZoomOutAnimatorListenerAdapter(zoomOutListener);
                        pressureCircle.setPressureActive(true);
                        touchSuppressed = true;
                    }
                    pressureTriggered = true;
                }
                // second time
                if (event.getPressure() < pressureMenu && itemSelected && menuItems != null && !menuShown) {
                    pressureCircle.setPressure(event.getPressure(), pressureStart, pressureMenu);
                    return true;
                }
            }
            // Crossing pressureMenu opens the menu once per gesture; the touched view is looked up
            // again to measure it.
            if (event.getPressure() >= pressureMenu && menuItems != null && !menuShown) {
                View touchView = getTouchedItemIconAndSetListener();
                if (menuItems != null && touchView instanceof ItemIcon) {
                    menuLayout.setVisibility(VISIBLE);
                    buildMenu(menuItems);
                    float centerTranslationX;
                    // If the icon image's left edge lies at or right of the layer's middle, the
                    // menu's right edge lines up with the image's right edge and it grows from its
                    // right side; otherwise its left edge lines up with the image's left edge.
                    if (iconPosition[0] + (touchView.getWidth() - ((ItemIcon) touchView).getIcon().getWidth()) / 2 >= getWidth() / 2) {
                        centerTranslationX = iconPosition[0] + touchView.getWidth() / 2 + ((ItemIcon) touchView).getIcon().getWidth() / 2 - itemWidth - iconPadding;
                        menuLayout.setPivotX(itemWidth);
                    } else {
                        centerTranslationX = iconPosition[0] + touchView.getWidth() / 2 - ((ItemIcon) touchView).getIcon().getWidth() / 2 + iconPadding;
                        menuLayout.setPivotX(0);
                    }
                    float centerTranslationY;
                    // If the menu would run past the bottom when placed below the icon, it goes
                    // above, growing upward from its bottom; otherwise it goes below, overlapping
                    // the title's height.
                    if (iconPosition[1] + touchView.getHeight() + iconMargin + itemHeight * menuLayout.getChildCount() > getHeight()) {
                        centerTranslationY = iconPosition[1] - iconMargin - menuItemCount * itemHeight;
                        menuLayout.setPivotY(menuItemCount * itemHeight);
                    } else {
                        centerTranslationY = iconPosition[1] + touchView.getHeight() + iconMargin - ((ItemIcon) touchView).getTitle().getHeight();
                        menuLayout.setPivotY(0);
                    }
                    menuLayout.setTranslationX(centerTranslationX);
                    menuLayout.setTranslationY(centerTranslationY);
                    // Starting from scale 0 lets the 200 ms animation grow the menu out of the
                    // pivot corner next to the icon.
                    menuLayout.setScaleX(0);
                    menuLayout.setScaleY(0);
                    menuLayout.animate()
                            .setInterpolator(Interpolators.CubicInterpolators.easeOutCubic)
                            .scaleX(1).scaleY(1)
                            .setDuration(200)
                            .start();
                    pressureCircle.setClickable(true);
                    pressureCircle.menuShowAnimator.start();
                    pressureCircle.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                            HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                    menuShown = true;
                }
                return true;
            }
        }

        // Lifting the finger before the menu opens cancels everything; once open, the menu stays
        // until the circle is tapped.
        if (event.getAction() == MotionEvent.ACTION_UP && isPressing && !menuShown) {
            hideMenu();
        }
        return false;
    }

    /**
     * Checks, in order, the folder being edited, then the hotseat (tested with the raw down point
     * against its rect on screen), then the current cell layout's CellInfo cell. touchTarget is cleared
     * first and set to whichever container was consulted, even when the view found is not an
     * ItemIcon.
     */
    private ItemIcon getTouchedItemIconAndSetListener() {
        HotSeats hotSeats = this.launcher.hotSeats;
        hotSeats.getGlobalVisibleRect(hitRect);
        FolderCling folderCling = this.launcher.folderCling;
        View touchView = null;
        touchTarget = null;
        if (folderCling.isInEditing) {
            touchView = folderCling.getForceTouchSelectedView();
            touchTarget = folderCling;
        } else if (hitRect.contains((int) downRawX, (int) downRawY)) {
            touchView = hotSeats.getForceTouchSelectedView();
            touchTarget = hotSeats;
        } else {
            CellLayout layout = this.launcher.workspace.getCurrentCellLayout();
            if (layout != null) {
                // The cell recorded in the layout's CellInfo tag is taken as the pressed view.
                touchView = ((CellLayout.CellInfo) layout.getTag()).cell;
                touchTarget = layout;
            }
        }
        if (touchView != null && touchView instanceof ItemIcon) {
            return (ItemIcon) touchView;
        }
        return null;
    }

    /**
     * Hides every row, then fills the first rows up to the item count. Example: 3 items give top,
     * center and bottom backgrounds on rows 0 to 2, further rows stay hidden and menuItemCount
     * ends at 3; a single item gets the one-row background.
     */
    private void buildMenu(ArrayList<MenuItem2> menuItems) {
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            View view = menuLayout.getChildAt(i);
            menuItemCount = 0;
            view.setVisibility(GONE);
        }
        if (menuItems != null && !menuItems.isEmpty()) {
            for (int i = 0; i < menuLayout.getChildCount(); i++) {
                View view = menuLayout.getChildAt(i);
                if (i < menuItems.size()) {
                    final MenuItem2 menuItem = menuItems.get(i);
                    ImageView icon = view.findViewById(R.id.force_touch_item_icon);
                    TextView title = view.findViewById(R.id.force_touch_item_title);
                    TextView desc = view.findViewById(R.id.force_touch_item_desc);
                    icon.setImageDrawable(menuItem.icon);
                    title.setText(menuItem.title);
                    // Rows without a description collapse to the title alone.
                    if (TextUtils.isEmpty(menuItem.desc)) {
                        desc.setVisibility(GONE);
                    } else {
                        desc.setText(menuItem.desc);
                        desc.setVisibility(VISIBLE);
                    }
                    view.setVisibility(VISIBLE);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            // A deep-shortcut intent starts through ShortcutStarter with its
                            // shortcut_id extra for the current user; otherwise intentType selects
                            // activity, broadcast or service, and any other type does nothing.
                            if (menuItem.intent != null) {
                                // A deep shortcut's row starts through LauncherApps, as its icon does.
                                if (menuItem.intent.hasCategory("com.android.launcher3.DEEP_SHORTCUT")) {
                                    ShortcutStarter.startShortcut(getContext(), menuItem.intent.getPackage(),
                                            menuItem.intent.getStringExtra("shortcut_id"), null, null, Process.myUserHandle());
                                } else if (TextUtils.equals("activity", menuItem.intentType)) {
                                    getContext().startActivity(menuItem.intent);
                                } else if (TextUtils.equals("broadcast", menuItem.intentType)) {
                                    getContext().sendBroadcast(menuItem.intent);
                                } else if (TextUtils.equals("service", menuItem.intentType)) {
                                    getContext().startService(menuItem.intent);
                                }
                            }

                        }
                    });
                    if (i == 0) {
                        if (i == menuItems.size() - 1) {
                            view.setBackground(getContext().getResources().getDrawable(R.drawable.force_touch_menu_only_one));
                        } else {
                            view.setBackground(getContext().getResources().getDrawable(R.drawable.force_touch_menu_top));
                        }
                    } else {
                        if (i == menuItems.size() - 1) {
                            view.setBackground(getContext().getResources().getDrawable(R.drawable.force_touch_menu_bottom));
                        } else {
                            view.setBackground(getContext().getResources().getDrawable(R.drawable.force_touch_menu_center));
                        }
                    }
                    menuItemCount++;
                }
            }
        }
    }

    /**
     * True from icon selection until hideMenu.
     */
    public final boolean isActive() {
        return menuShown || itemSelected;
    }

    /**
     * Assigned from folder cling, hotseats or cell layout by getTouchedItemIconAndSetListener.
     */
    interface TouchMenuListener {
        void onMenuShow();

        void onMenuHide();
    }

    private Animation.AnimationListener shakeListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // When the shake ends without a menu, the whole overlay is torn down.
            if (!menuShown) {
                hideMenu();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Runs when the circle's zoom-out ends: shakes the icon, removes all animator listeners so
     * this one does not fire on a later gesture, turns off pressure mode and gives haptic
     * feedback.
     */
    AnimatorListenerAdapter zoomOutListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            touchIcon.startAnimation(shakeAnimation);
            pressureCircle.zoomOutAnimator.removeAllListeners();
            pressureCircle.setPressureActive(false);
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
    };

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        new StringBuilder().append("fitSystemWindows mInsets: ").append(this.insets).append(",insets: ").append(insets);
        // Unchanged insets are skipped; new ones are applied on a later pass through post, and
        // true consumes them.
        if (!this.insets.equals(insets)) {
            post(() -> applyInsets(insets));
        }
        return true;
    }

    /**
     * Stores the insets for the next comparison and passes them to the launcher when one exists.
     */
    private void applyInsets(Rect insets) {
        this.insets.set(insets);
        Launcher launcher = MainApplication.getLauncher();
        if (launcher != null) {
            launcher.onInsetsChanged(insets);
        }
    }
}
