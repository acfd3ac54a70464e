package com.miui.home.launcher;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.badge.BadgeInfo;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.gadget.CellSpan;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.pageindicators.PageIndicator;
import com.miui.home.launcher.util.DefaultCallbackHolder;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.PackageUserKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The home screen: a pager of CellScreens, one per screen id the loader binds (screenIds in screen
 * order, screenTypes by id), each holding a CellLayout page. The loader places items through
 * addInScreen; the workspace finds free cells, keeps the default screen, turns pages, shows the
 * page indicator, takes drops of dragged items and moves the pages in and out of edit mode.
 */
public class Workspace extends DragableScreenView implements DragPreview, DropTarget.DropAnnouncement, CellContainer,
        ThemeUtils.ThemeAware, DragController.DragStateListener, DragController.CancelListener {
    private static final String TAG = "Launcher.Workspace";
    private static final float EDIT_MODE_SCALE = 0.9f;

    /** How the workspace stands next to the drawer. */
    public enum State {
        NORMAL, NORMAL_HIDDEN, OVERVIEW, SPRING_LOADED
    }

    /**
     * A free place for an item. A screen id of Long.MAX_VALUE means none is known yet while the
     * pages are still loading; the item's retry runs when they are done.
     */
    public static final class CellPosition {
        public final long screenId;
        public final int cellX;
        public final int cellY;

        CellPosition(long screenId, int cellX, int cellY) {
            this.screenId = screenId;
            this.cellX = cellX;
            this.cellY = cellY;
        }
    }

    Launcher launcher;
    DragController dragController;
    /** The pressed cell a drag from the workspace started with. */
    CellLayout.CellInfo dragInfo;
    /** A long press was already answered (the locked-layout toast): the gesture does nothing more. */
    boolean longClickConsumed;
    /** Raw y of the last touch down. */
    float lastDownY;
    public final ArrayList<Long> screenIds = new ArrayList<>();
    public final HashMap<Long, Integer> screenTypes = new HashMap<>();
    public long defaultScreenId = -1L;
    public long lastScreenId = -1L;
    State workspaceState = State.NORMAL;
    /** The items shown on the pages. */
    final HashSet<ItemInfo> itemRegistry = new HashSet<>();
    public boolean inEditingMode;
    private final DefaultCallbackHolder groupStateHolder = new DefaultCallbackHolder();
    private final ArrayList<Runnable> pendingRetries = new ArrayList<>();
    private WorkspaceThumbnailView thumbnailView;
    private PageIndicator pageIndicator;
    private int previousTransitionType;
    private Runnable editingFinishRunnable;
    private boolean inTransition;
    private boolean loading = true;
    private int[] dropCell;
    /** The icon under the drop point that a dragged icon would make a folder with. */
    private View groupTarget;
    private int[] newFolderCell;

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScreenLayoutMode(0);
        setScrollWholeScreen(true);
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        setScreenTransitionType(DefaultPrefManager.sInstance.getTransformationType());
        previousTransitionType = getScreenTransitionType();
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setThumbnailView(WorkspaceThumbnailView thumbnailView) {
        this.thumbnailView = thumbnailView;
    }

    /** Takes the page indicator from the drag layer; its dots follow the pages. */
    public void attachDragLayer(DragLayer dragLayer) {
        View indicator = dragLayer.findViewById(R.id.page_indicator);
        if (indicator instanceof PageIndicator) {
            pageIndicator = (PageIndicator) indicator;
            setScreenIndicator(pageIndicator);
        }
    }

    public PageIndicator getPageIndicator() {
        return pageIndicator;
    }

    public View getScreenIndicator() {
        return pageIndicator;
    }

    /** Told when the items of the current page change, so the group target can check again. */
    public DefaultCallbackHolder getGroupFuncionStateChangeObserverable() {
        return groupStateHolder;
    }

    // ---- screens ----

    /**
     * Brings the pages in line with screenIds: pages of screens no longer listed go, new screens
     * get an empty page, and the pages follow the list's order.
     */
    public void resetScreens() {
        HashMap<Long, CellScreen> existing = new HashMap<>();
        for (int i = 0; i < getScreenCount(); i++) {
            CellScreen screen = getCellScreen(i);
            existing.put(screen.getCellLayout().getScreenId(), screen);
        }
        long currentId = getCurrentScreenId();
        removeAllViewsInLayout();
        for (Long id : screenIds) {
            CellScreen screen = existing.remove(id);
            Integer type = screenTypes.get(id);
            if (screen == null) {
                screen = new CellScreen(getContext(), id, type != null ? type : 0);
                int top = LauncherUtils3.getStatusBarHeight(getContext());
                int bottom = LauncherConfig.getCellHeight() + getResources().getDimensionPixelSize(R.dimen.slide_bar_height);
                screen.getCellLayout().setPadding(0, top, 0, bottom);
                screen.getCellLayout().setEditMode(inEditingMode);
            } else if (type != null) {
                screen.getCellLayout().setScreenType(type);
            }
            addView(screen);
        }
        for (CellScreen removed : existing.values()) {
            for (int i = 0; i < removed.getCellLayout().getChildCount(); i++) {
                itemRegistry.remove(CellLayout.getItemInfo(removed.getCellLayout().getChildAt(i)));
            }
        }
        loading = true;
        int index = getScreenIndexById(currentId);
        setCurrentScreen(Math.max(0, index));
        requestLayout();
        if (thumbnailView != null && thumbnailView.getVisibility() == VISIBLE) {
            thumbnailView.refresh();
        }
    }

    /** Orders the screens by their stored order (one entry per screen id) and builds their pages. */
    public void setScreenOrders(ArrayList<Integer> orders) {
        final HashMap<Long, Integer> orderById = new HashMap<>();
        for (int i = 0; i < screenIds.size() && i < orders.size(); i++) {
            orderById.put(screenIds.get(i), orders.get(i));
        }
        Collections.sort(screenIds, (a, b) -> Integer.compare(orderOf(orderById, a), orderOf(orderById, b)));
        if (!screenIds.isEmpty()) {
            lastScreenId = screenIds.get(screenIds.size() - 1);
        }
        resetScreens();
    }

    private static int orderOf(HashMap<Long, Integer> orders, Long id) {
        Integer order = orders.get(id);
        return order != null ? order : Integer.MAX_VALUE;
    }

    public CellScreen getCellScreen(int index) {
        View screen = getScreen(index);
        return screen instanceof CellScreen ? (CellScreen) screen : null;
    }

    public CellScreen getScreenAt(int index) {
        return getCellScreen(index);
    }

    public View getScreenView(int index) {
        return getScreen(index);
    }

    public CellLayout getCellLayout(int index) {
        CellScreen screen = getCellScreen(index);
        return screen != null ? screen.getCellLayout() : null;
    }

    public CellLayout getCellLayoutAt(int index) {
        return getCellLayout(index);
    }

    public CellLayout getCellLayoutById(long screenId) {
        return getCellLayout(getScreenIndexById(screenId));
    }

    public CellLayout getCurrentCellLayout() {
        return getCellLayout(currentScreen);
    }

    public int getScreenIndexById(long screenId) {
        for (int i = 0; i < getScreenCount(); i++) {
            CellLayout layout = getCellLayout(i);
            if (layout != null && layout.getScreenId() == screenId) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfScreen(long screenId) {
        return getScreenIndexById(screenId);
    }

    public long getScreenIdAt(int index) {
        CellLayout layout = getCellLayout(index);
        return layout != null ? layout.getScreenId() : -1L;
    }

    public long getScreenIdByIndex(int index) {
        return getScreenIdAt(index);
    }

    public long getCurrentScreenId() {
        return getScreenIdAt(currentScreen);
    }

    public int getCurrentScreenType() {
        CellLayout layout = getCurrentCellLayout();
        return layout != null ? layout.getScreenType() : 0;
    }

    /** The first screen after the current one, going round, whose type differs from it. */
    public int getNextTypeScreenIndex() {
        int type = getCurrentScreenType();
        for (int k = 1; k < getScreenCount(); k++) {
            int index = (currentScreen + k) % getScreenCount();
            if (getCellLayout(index).getScreenType() != type) {
                return index;
            }
        }
        return currentScreen;
    }

    public boolean isScreenVisible(long screenId) {
        return screenIds.contains(screenId);
    }

    public boolean isScreenEnabled(long screenId) {
        return getCellLayoutById(screenId) != null;
    }

    /** Whether the screen is an ordinary page of the home screen (not a special one). */
    public boolean isWorkspaceScreen(long screenId) {
        CellLayout layout = getCellLayoutById(screenId);
        return layout != null && layout.getScreenType() != 2;
    }

    public int getDefaultScreenIndex() {
        return Math.max(0, getScreenIndexById(defaultScreenId));
    }

    public boolean isDefaultScreenShowing() {
        return currentScreen == getDefaultScreenIndex();
    }

    public void moveToDefaultScreen() {
        snapToScreen(getDefaultScreenIndex());
    }

    /** Makes the screen the default one and stores it where the launcher reads it back. */
    public void setDefaultScreenId(long screenId) {
        defaultScreenId = screenId;
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putLong("pref_default_screen", screenId).apply();
        if (launcher != null) {
            launcher.getWorldReadablePreferences().edit().putLong("pref_default_screen", screenId).apply();
        }
    }

    public void setCurrentScreenById(long screenId) {
        int index = getScreenIndexById(screenId);
        if (index >= 0) {
            setCurrentScreen(index);
        }
    }

    /** Scrolls to the screen of an item being located. */
    public void startWorkspaceScrollAnim(int index) {
        snapToScreen(index);
    }

    /** A dragged item hovering a page thumbnail opens that page. */
    public void showCellScreen(CellScreen screen) {
        int index = indexOfChild(screen);
        if (index >= 0) {
            snapToScreen(index);
        }
    }

    @Override
    public void onScreenSelected(int screen) {
        super.onScreenSelected(screen);
        groupStateHolder.notifyCallback();
        if (launcher != null) {
            launcher.updateStatusBarClock();
            // The gadgets of the page turned to start now, as those of the page shown at the start did.
            CellLayout layout = getCellLayout(screen);
            for (int i = 0; layout != null && i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof Gadget) {
                    ((Gadget) layout.getChildAt(i)).onStart();
                    notifyGadgetAdded((CellSpan) layout.getChildAt(i).getTag());
                }
            }
        }
    }

    // ---- items ----

    /** Puts an item view on the page of the screen, at its item's cell. */
    public void addInScreen(View child, long screenId, boolean animate) {
        CellLayout layout = getCellLayoutById(screenId);
        if (layout == null) {
            Log.w(TAG, "addInScreen: no page for screen " + screenId + ", item " + child.getTag());
            return;
        }
        layout.addItemView(child, animate);
        applyTitleColor(child);
        if (child.getTag() instanceof ItemInfo) {
            itemRegistry.add((ItemInfo) child.getTag());
        }
        if (screenId == getCurrentScreenId()) {
            groupStateHolder.notifyCallback();
        }
    }

    /** Puts an item view on the page of the given screen id (the loader binds items this way too). */
    public void addInCurrentScreen(View child, long screenId, boolean animate) {
        addInScreen(child, screenId, animate);
    }

    /** Puts a configured widget on its page; while the launcher is busy it appears without fading in. */
    public void addWidgetView(View hostView, boolean locked) {
        ItemInfo info = (ItemInfo) hostView.getTag();
        if (!canPlaceItem(info)) {
            // The place chosen before the widget was configured has been taken meanwhile.
            CellPosition position = findEmptyCell(info, null);
            if (position == null) {
                Log.w(TAG, "addWidgetView: no room for " + info);
                return;
            }
            info.screenId = position.screenId;
            info.cellX = position.cellX;
            info.cellY = position.cellY;
            FolderHelper.moveItemInDatabase(getContext(), info, -100L, info.screenId, info.cellX, info.cellY);
        }
        addInCurrentScreen(hostView, info.screenId, !locked);
    }

    public void removeWidgetView(AppWidgetItem item) {
        View view = item.hostView;
        if (view != null && view.getParent() instanceof CellLayout) {
            ((CellLayout) view.getParent()).removeChildView(view, true);
        }
        itemRegistry.remove(item);
    }

    /** Takes the view of the item off its page. */
    public void removeItem(ItemInfo item) {
        View view = findViewForItem(item);
        if (view != null && view.getParent() instanceof CellLayout) {
            ((CellLayout) view.getParent()).removeChildView(view, true);
        }
        itemRegistry.remove(item);
        groupStateHolder.notifyCallback();
    }

    /** Takes an item view off its page while the item moves elsewhere. */
    public void removeItemView(View view) {
        if (view != null && view.getParent() instanceof CellLayout) {
            ((CellLayout) view.getParent()).removeChildView(view, false);
            groupStateHolder.notifyCallback();
        }
    }

    private View findViewForItem(ItemInfo item) {
        if (item instanceof ShortcutInfo && ((ShortcutInfo) item).getBuddyIcon() != null) {
            return ((ShortcutInfo) item).getBuddyIcon();
        }
        for (int i = 0; i < getScreenCount(); i++) {
            CellLayout layout = getCellLayout(i);
            for (int j = 0; j < layout.getChildCount(); j++) {
                if (layout.getChildAt(j).getTag() == item) {
                    return layout.getChildAt(j);
                }
            }
        }
        return null;
    }

    /** Whether the item fits at its own screen and cell. */
    public boolean canPlaceItem(ItemInfo item) {
        CellLayout layout = getCellLayoutById(item.screenId);
        return layout != null && layout.canPlace(item);
    }

    /**
     * A free place for the item: on its own screen first (near its cell), then on the other
     * screens in order. Null when the pages are full.
     */
    public CellPosition findEmptyCell(ItemInfo item, Runnable retry) {
        int own = getScreenIndexById(item.screenId);
        for (int k = -1; k < getScreenCount(); k++) {
            int index = k < 0 ? own : k;
            if (index < 0 || (k >= 0 && k == own)) {
                continue;
            }
            CellLayout layout = getCellLayout(index);
            if (layout.getScreenType() == 2) {
                continue;
            }
            int[] cell = index == own ? layout.findVacantCell(item.cellX, item.cellY, item.spanX, item.spanY)
                    : layout.findVacantCell(0, 0, item.spanX, item.spanY);
            if (cell != null) {
                return new CellPosition(layout.getScreenId(), cell[0], cell[1]);
            }
        }
        if (loading && retry != null) {
            pendingRetries.add(retry);
            return new CellPosition(Long.MAX_VALUE, -1, -1);
        }
        return null;
    }

    /** A gadget on the current screen (added, or its page turned to) while the launcher runs resumes right away. */
    public void notifyGadgetAdded(CellSpan cellSpan) {
        View view = findViewForItem(cellSpan);
        if (view instanceof Gadget && launcher != null && !launcher.isPaused) {
            ((Gadget) view).onResume();
        }
    }

    /** Shows the notification count of the changed packages on their icons, and its sum on their folders, on the pages and the hotseat. */
    public void updateIconBadges(Set<PackageUserKey> keys, Map<PackageUserKey, BadgeInfo> badges) {
        for (int i = 0; i <= getScreenCount(); i++) {
            ViewGroup layout = i < getScreenCount() ? getCellLayout(i) : launcher.hotSeats;
            for (int j = 0; j < layout.getChildCount(); j++) {
                View child = layout.getChildAt(j);
                if (child instanceof ShortcutIcon && child.getTag() instanceof ShortcutInfo) {
                    ShortcutInfo info = (ShortcutInfo) child.getTag();
                    if (updateUnreadCount(info, keys, badges)) {
                        ((ShortcutIcon) child).setBadgeVisible(info.unreadCount != null);
                        ((ShortcutIcon) child).setMessage(info.unreadCount, true);
                    }
                } else if (child instanceof FolderIcon) {
                    FolderInfo folder = ((FolderIcon) child).getFolderInfo();
                    for (ShortcutInfo item : folder.items) {
                        updateUnreadCount(item, keys, badges);
                    }
                    launcher.updateFolderBadge(folder);
                    ((FolderIcon) child).updatePreview();
                }
            }
        }
    }

    /** The item's unread count becomes its app's notification count, when its app is among the keys. */
    private static boolean updateUnreadCount(ShortcutInfo info, Set<PackageUserKey> keys, Map<PackageUserKey, BadgeInfo> badges) {
        PackageUserKey key = info.getTargetComponent() == null ? null : PackageUserKey.fromLauncherItem(info);
        if (key == null || !keys.contains(key)) {
            return false;
        }
        BadgeInfo badge = badges == null ? null : badges.get(key);
        info.unreadCount = badge == null ? null : String.valueOf(badge.getNotificationCount());
        return true;
    }

    /** Redraws the icon of every view that shows the shortcut. */
    public static void updateShortcutIcon(ShortcutInfo item, Drawable drawable) {
        item.setIcon(drawable);
        ShortcutIcon icon = item.getBuddyIcon();
        if (icon != null) {
            icon.setIcon(drawable, null);
        }
    }

    /** A folder can take part in grouping when one of its items can, as a single icon can. */
    public static boolean isFolderGroupable(FolderInfo folderInfo) {
        if (folderInfo != null) {
            for (ShortcutInfo item : folderInfo.items) {
                if (item.groupState.canGroup) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Notes the cell of the folder put last on the current page: the one that grouping has just made. */
    public void updateFolderCells() {
        CellLayout layout = getCurrentCellLayout();
        newFolderCell = null;
        for (int i = 0; layout != null && i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof FolderIcon) {
                ItemInfo info = (ItemInfo) layout.getChildAt(i).getTag();
                newFolderCell = new int[]{info.cellX, info.cellY};
            }
        }
    }

    /** The cell noted by updateFolderCells, null when the page has no folder. */
    public int[] getNewFolderCell() {
        return newFolderCell;
    }

    /** Turns to the folder's page and gives it focus. */
    public void focusFolder(FolderIcon icon) {
        if (icon == null || !(icon.getParent() instanceof CellLayout)) {
            return;
        }
        int index = getScreenIndexById(((CellLayout) icon.getParent()).getScreenId());
        if (index >= 0 && index != currentScreen) {
            snapToScreen(index);
        }
        icon.requestFocus();
    }

    /** Lays every page out again for the current grid. */
    public void refreshCellLayouts() {
        for (int i = 0; i < getScreenCount(); i++) {
            CellLayout layout = getCellLayout(i);
            if (layout.cellCountX != LauncherConfig.getCellCountX() || layout.cellCountY != LauncherConfig.getCellCountY()) {
                layout.setGridSize(LauncherConfig.getCellCountX(), LauncherConfig.getCellCountY());
            }
            layout.requestLayout();
        }
    }

    /** The loader placed every item: items that waited for a free place get their retry. */
    public void finishBinding() {
        loading = false;
        ArrayList<Runnable> retries = new ArrayList<>(pendingRetries);
        pendingRetries.clear();
        for (Runnable retry : retries) {
            retry.run();
        }
        updateEditingState();
        updateIndicator();
        groupStateHolder.notifyCallback();
    }

    public boolean isLoading() {
        return loading;
    }

    // ---- states ----

    public State getState() {
        return workspaceState;
    }

    public void setState(State state) {
        workspaceState = state;
    }

    public boolean isInTransition() {
        return inTransition;
    }

    public boolean isIdle() {
        return !isScrolling() && !inTransition;
    }

    /**
     * Enters (states 8 and 9) or leaves (state 7) edit mode. In state 8 the pages shrink a little;
     * immediate changes the size at once instead of animating it.
     */
    public void setEditMode(int state, boolean immediate) {
        inEditingMode = state != 7;
        updateEditingState();
        float scale = state == 8 ? EDIT_MODE_SCALE : 1f;
        animate().cancel();
        if (immediate || (getScaleX() == scale && getScaleY() == scale)) {
            setScaleX(scale);
            setScaleY(scale);
            finishEditingTransition();
            return;
        }
        inTransition = true;
        animate().scaleX(scale).scaleY(scale).setDuration(300L).withEndAction(this::finishEditingTransition).start();
    }

    private void finishEditingTransition() {
        inTransition = false;
        Runnable runnable = editingFinishRunnable;
        editingFinishRunnable = null;
        if (runnable != null) {
            runnable.run();
        }
    }

    /** Runs once the next edit mode change has finished. */
    public void setEditingStateChangeFinishRunnable(Runnable runnable) {
        editingFinishRunnable = runnable;
    }

    /** Gives every page, and so every icon on it, the current edit mode. */
    public void updateEditingState() {
        for (int i = 0; i < getScreenCount(); i++) {
            getCellLayout(i).setEditMode(inEditingMode);
        }
    }

    /** The transition effect panel closed: the effect shown now is the one in force. */
    public void setTransitionEffectEditingMode() {
        previousTransitionType = getScreenTransitionType();
    }

    public int getPreviousScreenTransitionType() {
        return previousTransitionType;
    }

    /** The widget list takes the place of the pages: they settle on the current one for its drops. */
    public void prepareWidgetThumbnails() {
        setCurrentScreen(currentScreen);
        for (int i = 0; i < getScreenCount(); i++) {
            getCellLayout(i).clearPreview();
        }
    }

    public void onLauncherStart() {
        if (getScreenTransitionType() == previousTransitionType) {
            int type = DefaultPrefManager.sInstance.getTransformationType();
            setScreenTransitionType(type);
            previousTransitionType = type;
        }
        updateIndicator();
    }

    /** The launcher went to the background: a page turn under way ends on its page at once. */
    public void onLauncherStop() {
        if (isScrolling()) {
            setCurrentScreen(currentScreen);
        }
        for (int i = 0; i < getScreenCount(); i++) {
            getCellLayout(i).getOnLongClickAgent().cancelLongPress();
        }
    }

    /** While the pages are half transparent they are drawn as one layer, so they fade as a whole. */
    public void onAlphaChanged() {
        float alpha = getAlpha();
        int layerType = alpha > 0f && alpha < 1f ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE;
        if (getLayerType() != layerType) {
            setLayerType(layerType, null);
        }
    }

    @Override
    public void onThemeChanged() {
        for (int i = 0; i < getScreenCount(); i++) {
            CellLayout layout = getCellLayout(i);
            for (int j = 0; j < layout.getChildCount(); j++) {
                applyTitleColor(layout.getChildAt(j));
            }
        }
    }

    /** Icon titles are dark over a light wallpaper and light with a shadow otherwise. */
    static void applyTitleColor(View view) {
        boolean dark = ThemeUtils.isDarkMode();
        if (view instanceof ShortcutIcon) {
            ((ShortcutIcon) view).setTitleColorMode(dark, false, 0);
        } else if (view instanceof ItemIcon) {
            TextView title = ((ItemIcon) view).getTitle();
            if (title != null) {
                title.setTextColor(dark ? Color.BLACK : Color.WHITE);
            }
        }
    }

    /** The wallpaper follows the pages: its x offset is the scroll's share of the whole width. */
    public void updateWallpaperOffsetImmediately() {
        IBinder token = getWindowToken();
        if (token == null || getScreenCount() == 0) {
            return;
        }
        int range = (getScreenCount() - 1) * screenWidth;
        float offset = range > 0 ? Math.max(0f, Math.min(1f, getScrollX() / (float) range)) : 0.5f;
        WallpaperManager manager = WallpaperManager.getInstance(getContext());
        manager.setWallpaperOffsetSteps(getScreenCount() > 1 ? 1f / (getScreenCount() - 1) : 1f, 0f);
        manager.setWallpaperOffsets(token, offset, 0.5f);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateWallpaperOffsetImmediately();
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastDownY = ev.getRawY();
            longClickConsumed = false;
        } else if (longClickConsumed) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean canDragTo(int screen, int x, int y) {
        CellLayout layout = getCellLayout(screen);
        return layout != null && !DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn();
    }

    // ---- drag and drop ----

    @Override
    public void onDragStart(DragObject dragObject) {
        dropCell = null;
        // An app dragged out of the drawer is dropped on the pages: the drawer gives way to them.
        if (launcher.isAllAppsVisible()) {
            launcher.showWorkspace(true);
        }
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        for (int i = 0; i < getScreenCount(); i++) {
            getCellLayout(i).clearPreview();
        }
        dragInfo = null;
        dropCell = null;
        groupTarget = null;
    }

    /** A drag over the pages was cancelled: no cell is previewed any more. */
    @Override
    public void onCancel() {
        for (int i = 0; i < getScreenCount(); i++) {
            getCellLayout(i).clearPreview();
        }
    }

    @Override
    public boolean isDropEnabled() {
        return getVisibility() == VISIBLE && !DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn();
    }

    @Override
    public View getHitView() {
        return this;
    }


    /** The drop point, in the current page's coordinates. */
    private float[] toPagePoint(DragObject dragObject, CellLayout layout) {
        View screen = (View) layout.getParent();
        return new float[]{dragObject.x - (screen.getLeft() - getScrollX()) - layout.getLeft(),
                dragObject.y - screen.getTop() - layout.getTop()};
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        ItemInfo info = dragObject.getDragInfo();
        CellLayout layout = getCurrentCellLayout();
        if (info == null || layout == null || layout.getScreenType() == 2) {
            dropCell = null;
            return false;
        }
        float[] point = toPagePoint(dragObject, layout);
        groupTarget = findGroupTarget(layout, point, dragObject);
        dropCell = groupTarget != null ? new int[]{((ItemInfo) groupTarget.getTag()).cellX, ((ItemInfo) groupTarget.getTag()).cellY}
                : layout.findNearestVacantCell(point[0], point[1], info.spanX, info.spanY);
        return dropCell != null;
    }

    /**
     * An icon dragged over another icon's cell would make a folder with it, over a folder's cell join that folder; an
     * icon of the same drag (one that has just landed) is no target.
     */
    private static View findGroupTarget(CellLayout layout, float[] point, DragObject dragObject) {
        layout.pointToCell(point[0], point[1], layout.tmpCellXY);
        View view = layout.occupiedCells[layout.tmpCellXY[0]][layout.tmpCellXY[1]];
        return dragObject.getDragInfo() instanceof ShortcutInfo
                && (view instanceof FolderIcon || view != null && view.getTag() instanceof ShortcutInfo)
                && !Arrays.asList(dragObject.dragInfos).contains(view.getTag()) ? view : null;
    }

    /** The folder icon under the dragged icon takes it. */
    @Override
    public DropTarget getDropTargetDelegate(DragObject dragObject) {
        CellLayout layout = getCurrentCellLayout();
        View view = layout == null ? null : findGroupTarget(layout, toPagePoint(dragObject, layout), dragObject);
        return view instanceof FolderIcon ? (FolderIcon) view : null;
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
        dragObject.onEnterDropTarget();
    }

    @Override
    public void onDragOver(DragObject dragObject) {
        CellLayout layout = getCurrentCellLayout();
        ItemInfo info = dragObject.getDragInfo();
        if (layout != null && info != null && dropCell != null) {
            layout.showPreview(dropCell[0], dropCell[1], info.spanX, info.spanY);
        }
    }

    @Override
    public void onDragExit(DragObject dragObject) {
        for (int i = 0; i < getScreenCount(); i++) {
            getCellLayout(i).clearPreview();
        }
    }

    /**
     * Drops the current item at the free cell found for it: a view of the workspace moves there,
     * an item from elsewhere is placed there by the launcher, a new widget is bound first.
     */
    @Override
    public boolean onDrop(DragObject dragObject) {
        ItemInfo info = dragObject.getDragInfo();
        CellLayout layout = getCurrentCellLayout();
        if (info == null || layout == null || dropCell == null) {
            return false;
        }
        long screenId = layout.getScreenId();
        int cellX = dropCell[0];
        int cellY = dropCell[1];
        // The folder that an item before it in this drop made takes the next item, as getDropTargetDelegate hands it.
        if (groupTarget instanceof FolderIcon) {
            return ((FolderIcon) groupTarget).onDrop(dragObject);
        }
        if (groupTarget != null) {
            return groupWithIcon(dragObject, layout, groupTarget);
        }
        View view = findViewForItem(info);
        boolean fromWorkspace = info.container == -100L && view != null
                && (view.getParent() == null || view.getParent() instanceof CellLayout);
        if (fromWorkspace) {
            if (view.getParent() instanceof CellLayout) {
                ((CellLayout) view.getParent()).removeChildView(view, false);
            }
            info.screenId = screenId;
            info.cellX = cellX;
            info.cellY = cellY;
            FolderHelper.moveItemInDatabase(getContext(), info, -100L, screenId, cellX, cellY);
            addInScreen(view, screenId, false);
        } else if (info instanceof PendingAppWidgetItem) {
            info.screenId = screenId;
            info.cellX = cellX;
            info.cellY = cellY;
            launcher.addPendingWidget((PendingAppWidgetItem) info);
        } else {
            launcher.addItemAtCell(info, screenId, -100L, cellX, cellY, null);
            view = findViewForItem(info);
        }
        // The drag view flies to the item's view, which shows when it lands.
        if (view != null && view.getParent() instanceof CellLayout && !dragObject.dropAnimationHandled) {
            view.setVisibility(INVISIBLE);
            dragObject.getDragView().setTargetView(view);
        }
        layout.clearPreview();
        dropCell = null;
        return true;
    }

    /** The dragged icon and the icon it was dropped on become a folder in that icon's cell. */
    private boolean groupWithIcon(DragObject dragObject, CellLayout layout, View target) {
        ShortcutInfo targetInfo = (ShortcutInfo) target.getTag();
        ShortcutInfo info = (ShortcutInfo) dragObject.getDragInfo();
        FolderIcon icon = launcher.addFolderIcon(layout.getScreenId(), targetInfo.cellX, targetInfo.cellY);
        launcher.groupIntoFolder(icon.getFolderInfo(), false, target, new ShortcutInfo[]{targetInfo, info},
                new CellContainer[]{this, dragObject.getDragSource()});
        itemRegistry.remove(targetInfo);
        itemRegistry.remove(info);
        addInScreen(icon, layout.getScreenId(), false);
        icon.updatePreview();
        dragObject.getDragView().setTargetView(icon);
        layout.clearPreview();
        groupTarget = null;
        dropCell = null;
        return true;
    }

    @Override
    public void onDropEnd() {
        CellLayout layout = getCurrentCellLayout();
        if (layout != null) {
            layout.finishDrop();
        }
    }

    @Override
    public DropAnnouncement getOnDropAnnounce() {
        return this;
    }

    /** "screen, row, column" of where the dropped item went. */
    @Override
    public String getDropAnnounce(DragObject dragObject) {
        ItemInfo info = dragObject.getDragInfo();
        if (info == null) {
            return "";
        }
        return getResources().getString(R.string.workspace_drop_announce, getScreenIndexById(info.screenId) + 1, info.cellY + 1, info.cellX + 1);
    }

    /**
     * A drag from the workspace ended somewhere: a cancelled one puts the views back, one taken by
     * another target (a folder, the hotseat, the drop bar) leaves the pages without its views.
     */
    @Override
    public void onDropCompleted(DropTarget target, DragObject dragObject) {
        if (target == this) {
            return;
        }
        boolean putBack = target == null || dragObject.isCancelled();
        for (int i = 0; i < dragObject.getItemCount(); i++) {
            ItemInfo info = dragObject.getDragInfoAt(i);
            if (dragObject.getSourceContainerAt(i) != this || info == null) {
                continue;
            }
            View view = findViewForItem(info);
            if (view == null) {
                continue;
            }
            CellLayout layout = view.getParent() instanceof CellLayout ? (CellLayout) view.getParent() : null;
            if (putBack || dragObject.isLeftToSource(i)) {
                // The view takes its cells again and shows once the drag view has flown back to it.
                if (layout == null) {
                    addInScreen(view, info.screenId, false);
                } else if (layout.draggingView == view) {
                    layout.draggingView = null;
                    layout.updateOccupiedCells();
                }
                view.setVisibility(INVISIBLE);
                dragObject.dragViews[i].setTargetView(view);
            } else if (layout != null && (info.container != -100L || layout.getScreenId() != info.screenId)) {
                // The item left its page: its view goes. A view that a page thumbnail put on the item's new page stays.
                layout.removeChildView(view, false);
                itemRegistry.remove(info);
            }
        }
        if (putBack) {
            dragObject.onDropFinished();
        }
        groupStateHolder.notifyCallback();
    }
}
