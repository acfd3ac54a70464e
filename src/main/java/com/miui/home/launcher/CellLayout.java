package com.miui.home.launcher;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of the home grid, cellCountX by cellCountY cells. Each child is an item view whose tag
 * is its ItemInfo; its CellParams carry the item's cell and span. cellViews holds, for each cell a
 * child covers, that child; occupiedCells the same without the view being dragged, which is what
 * placement looks at (null is a free cell). The layout shows where a dragged item would land and
 * turns a long press into the launcher's long click, its tag (a CellInfo) telling which cell and
 * which view were pressed.
 */
public class CellLayout extends ViewGroup implements IconContainer, LongPressDetector.VersionTagProvider,
        ForceTouchLayer.TouchMenuListener {
    public int cellCountX;
    public int cellCountY;
    public int totalCells;
    public View[][] cellViews;
    public View[][] occupiedCells;
    final int[] tmpCellXY = new int[2];
    /** The child being dragged away: hidden, its cells free for the drop. */
    View draggingView;
    final EditHelper editHelper = new EditHelper();
    final TimeInterpolator interpolator = new DecelerateInterpolator(1.5f);
    private long screenId = -1L;
    private int screenType;
    private int cellWidth;
    private int cellHeight;
    private final Launcher launcher;
    private final LongPressDetector longPressDetector;
    private Object versionTag = new Object();
    private final CellInfo cellInfo = new CellInfo();
    private boolean drawingInThumbnailView;
    private boolean menuShowing;
    private final int[] previewCell = {-1, -1};
    private int previewSpanX = 1;
    private int previewSpanY = 1;
    private boolean previewFull;
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF previewRect = new RectF();
    /** Child positions taken by prepareFillEmptyCell, to animate the moves afterwards. */
    private final HashMap<View, int[]> fillStartPositions = new HashMap<>();

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        launcher = Launcher.getLauncher(context);
        longPressDetector = new LongPressDetector(this, launcher, this);
        longPressDetector.longClickListener = launcher;
        setGridSize(LauncherConfig.getCellCountX(), LauncherConfig.getCellCountY());
        setTag(cellInfo);
        setWillNotDraw(false);
        setHapticFeedbackEnabled(false);
    }

    /** Takes a new grid size; the children keep their cells and are placed again. */
    public final void setGridSize(int countX, int countY) {
        cellCountX = countX;
        cellCountY = countY;
        totalCells = countX * countY;
        cellViews = new View[countX][countY];
        occupiedCells = new View[countX][countY];
        updateOccupiedCells();
        requestLayout();
    }

    public long getScreenId() {
        return screenId;
    }

    final void setScreenId(long screenId) {
        this.screenId = screenId;
        cellInfo.screenId = screenId;
    }

    public int getScreenType() {
        return screenType;
    }

    final void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public boolean isEmptyScreen() {
        return getChildCount() == 0;
    }

    public static ItemInfo getItemInfo(View view) {
        return (ItemInfo) view.getTag();
    }

    @Override
    public Object getVersionTag() {
        return versionTag;
    }

    public LongPressDetector getOnLongClickAgent() {
        return longPressDetector;
    }

    // ---- cells ----

    public int cellToIndex(int cellX, int cellY) {
        return cellY * cellCountX + cellX;
    }

    public void indexToCell(int index, int[] cell) {
        cell[0] = index % cellCountX;
        cell[1] = index / cellCountX;
    }

    private boolean fits(int cellX, int cellY, int spanX, int spanY) {
        if (cellX < 0 || cellY < 0 || cellX + spanX > cellCountX || cellY + spanY > cellCountY) {
            return false;
        }
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (occupiedCells[x][y] != null) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether the item's span is free at its own cell. */
    final boolean canPlace(ItemInfo info) {
        return fits(info.cellX, info.cellY, info.spanX, info.spanY);
    }

    /**
     * The first free place for the span, searching in reading order from the hint cell and wrapping
     * round; null when the page has none.
     */
    public int[] findVacantCell(int hintX, int hintY, int spanX, int spanY) {
        int start = hintX >= 0 && hintY >= 0 && hintX < cellCountX && hintY < cellCountY ? cellToIndex(hintX, hintY) : 0;
        for (int k = 0; k < totalCells; k++) {
            indexToCell((start + k) % totalCells, tmpCellXY);
            if (fits(tmpCellXY[0], tmpCellXY[1], spanX, spanY)) {
                return new int[]{tmpCellXY[0], tmpCellXY[1]};
            }
        }
        return null;
    }

    /** The free place for the span whose centre is nearest to the point (in this view). */
    final int[] findNearestVacantCell(float x, float y, int spanX, int spanY) {
        int[] best = null;
        double bestDistance = Double.MAX_VALUE;
        CellParams params = new CellParams();
        for (int cellY = 0; cellY < cellCountY; cellY++) {
            for (int cellX = 0; cellX < cellCountX; cellX++) {
                if (fits(cellX, cellY, spanX, spanY)) {
                    params.spanX = spanX;
                    params.spanY = spanY;
                    setupLayoutParam(cellX, cellY, null, LauncherConfig.isLayoutRtl(), params);
                    double distance = Math.hypot(params.x + params.width / 2f - x, params.y + params.height / 2f - y);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = new int[]{cellX, cellY};
                    }
                }
            }
        }
        return best;
    }

    /** The cell under a point of this view. */
    final void pointToCell(float x, float y, int[] cell) {
        int column = cellWidth > 0 ? (int) ((x - getPaddingLeft()) / cellWidth) : 0;
        cell[0] = Math.max(0, Math.min(cellCountX - 1, LauncherConfig.isLayoutRtl() ? cellCountX - 1 - column : column));
        cell[1] = Math.max(0, Math.min(cellCountY - 1, cellHeight > 0 ? (int) ((y - getPaddingTop()) / cellHeight) : 0));
    }

    public int getEmptyCellsNum() {
        int count = 0;
        for (int x = 0; x < cellCountX; x++) {
            for (int y = 0; y < cellCountY; y++) {
                if (occupiedCells[x][y] == null) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Rebuilds both cell maps from the children's items. */
    public void updateOccupiedCells() {
        for (int x = 0; x < cellCountX; x++) {
            for (int y = 0; y < cellCountY; y++) {
                cellViews[x][y] = null;
                occupiedCells[x][y] = null;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            syncParams(child);
            markCells(child);
        }
    }

    private void syncParams(View child) {
        if (child.getTag() instanceof ItemInfo && child.getLayoutParams() instanceof CellParams) {
            ItemInfo info = (ItemInfo) child.getTag();
            CellParams params = (CellParams) child.getLayoutParams();
            params.cellX = info.cellX;
            params.cellY = info.cellY;
            params.spanX = info.spanX;
            params.spanY = info.spanY;
        }
    }

    private void markCells(View child) {
        if (!(child.getLayoutParams() instanceof CellParams)) {
            return;
        }
        CellParams params = (CellParams) child.getLayoutParams();
        for (int x = Math.max(0, params.cellX); x < Math.min(cellCountX, params.cellX + params.spanX); x++) {
            for (int y = Math.max(0, params.cellY); y < Math.min(cellCountY, params.cellY + params.spanY); y++) {
                cellViews[x][y] = child;
                occupiedCells[x][y] = child == draggingView ? null : child;
            }
        }
    }

    // ---- children ----

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        syncParams(child);
        markCells(child);
        if (child.getTag() instanceof ItemInfo) {
            ((ItemInfo) child.getTag()).setCellLayout(this);
        }
        versionTag = new Object();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        for (int x = 0; x < cellCountX; x++) {
            for (int y = 0; y < cellCountY; y++) {
                if (cellViews[x][y] == child) {
                    cellViews[x][y] = null;
                }
                if (occupiedCells[x][y] == child) {
                    occupiedCells[x][y] = null;
                }
            }
        }
        if (child == draggingView) {
            draggingView = null;
        }
        versionTag = new Object();
    }

    /**
     * Puts an item view on this page at its item's cell; a view already here is placed again.
     * With animate it fades in.
     */
    public void addItemView(View view, boolean animate) {
        if (view.getParent() == this) {
            syncParams(view);
            updateOccupiedCells();
            view.requestLayout();
        } else {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            CellParams params = view.getLayoutParams() instanceof CellParams ? (CellParams) view.getLayoutParams() : new CellParams();
            addView(view, -1, params);
        }
        if (view instanceof ShortcutIcon) {
            ((ShortcutIcon) view).setEditMode(isIconEditing());
        }
        if (animate) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(300L).setInterpolator(interpolator);
        }
    }

    /** Takes the view off this page; forever when its item leaves the page for good. */
    public void removeChildView(View view, boolean forever) {
        if (view == draggingView) {
            draggingView = null;
        }
        removeView(view);
        if (forever && view.getTag() instanceof ItemInfo) {
            ((ItemInfo) view.getTag()).setCellLayout(null);
        }
    }

    public void removeChildById(long id) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getTag() instanceof ItemInfo && ((ItemInfo) child.getTag()).id == id) {
                removeChildView(child, true);
            }
        }
    }

    @Override
    public void removeIconView(View icon) {
        removeChildView(icon, true);
    }

    // ---- filling the gap an item leaves ----

    /** Remembers where every child stands before the launcher moves items into a gap. */
    public void prepareFillEmptyCell() {
        fillStartPositions.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            fillStartPositions.put(child, new int[]{child.getLeft(), child.getTop()});
        }
    }

    /** Stores the cells the launcher gave the moved items and lays the page out again. */
    public void commitFillEmptyCell() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof ItemInfo && child.getLayoutParams() instanceof CellParams) {
                ItemInfo info = (ItemInfo) child.getTag();
                CellParams params = (CellParams) child.getLayoutParams();
                if (params.cellX != info.cellX || params.cellY != info.cellY) {
                    FolderHelper.moveItemInDatabase(getContext(), info, info.container, info.screenId, info.cellX, info.cellY);
                    params.needsLayout = true;
                }
            }
        }
        updateOccupiedCells();
        requestLayout();
    }

    /** Posted after commitFillEmptyCell: slides the moved items from where they stood. */
    public static final class FillAnimation implements Runnable {
        private final CellLayout layout;

        public FillAnimation(CellLayout layout) {
            this.layout = layout;
        }

        @Override
        public void run() {
            boolean rtl = LauncherConfig.isLayoutRtl();
            for (Map.Entry<View, int[]> entry : layout.fillStartPositions.entrySet()) {
                View child = entry.getKey();
                if (child.getParent() != layout || !(child.getLayoutParams() instanceof CellParams)) {
                    continue;
                }
                CellParams params = (CellParams) child.getLayoutParams();
                layout.setupLayoutParam(params.cellX, params.cellY, null, rtl, params);
                int dx = entry.getValue()[0] - params.x;
                int dy = entry.getValue()[1] - params.y;
                if (dx != 0 || dy != 0) {
                    child.setTranslationX(dx);
                    child.setTranslationY(dy);
                    child.animate().translationX(0f).translationY(0f).setDuration(300L).setInterpolator(layout.interpolator);
                }
            }
            layout.fillStartPositions.clear();
        }
    }

    // ---- dragging ----

    /** The child starts being dragged: it hides and its cells are free for the drop. */
    public void onDragChild(View child) {
        draggingView = child;
        child.setVisibility(INVISIBLE);
        updateOccupiedCells();
    }

    /** Brings back the dragged child as it was, when the drag is given up. */
    public void resetDragState() {
        if (draggingView != null) {
            draggingView.setVisibility(VISIBLE);
            draggingView = null;
        }
        updateOccupiedCells();
        clearPreview();
    }

    /** A drop on this page ended. */
    public void finishDrop() {
        clearPreview();
        if (draggingView != null && draggingView.getParent() == this) {
            draggingView.setVisibility(VISIBLE);
        }
        draggingView = null;
        updateOccupiedCells();
    }

    /** Whether the page can take every dragged item. */
    public boolean isCellAvailable(DragObject dragObject) {
        return screenType != 2 && getEmptyCellsNum() >= dragObject.getItemCount();
    }

    /** The cell the current dragged item would take, near the shown preview; null if none. */
    public int[] findCellForDrop(DragObject dragObject) {
        ItemInfo info = dragObject.getDragInfo();
        int spanX = info != null ? info.spanX : 1;
        int spanY = info != null ? info.spanY : 1;
        return findVacantCell(previewCell[0], previewCell[1], spanX, spanY);
    }

    /** Shows where the dragged item would land; full marks a page that can't take it. */
    public void highlightCell(DragObject dragObject, boolean full) {
        ItemInfo info = dragObject.getDragInfo();
        previewSpanX = info != null ? info.spanX : 1;
        previewSpanY = info != null ? info.spanY : 1;
        previewFull = full;
        int[] cell = full ? null : findCellForDrop(dragObject);
        previewCell[0] = cell != null ? cell[0] : full ? 0 : -1;
        previewCell[1] = cell != null ? cell[1] : full ? 0 : -1;
        if (full) {
            previewSpanX = cellCountX;
            previewSpanY = cellCountY;
        }
        invalidate();
    }

    /** Shows the preview at a cell of the page (the workspace's drag over). */
    final void showPreview(int cellX, int cellY, int spanX, int spanY) {
        if (previewCell[0] != cellX || previewCell[1] != cellY || previewFull) {
            previewCell[0] = cellX;
            previewCell[1] = cellY;
            previewSpanX = spanX;
            previewSpanY = spanY;
            previewFull = false;
            invalidate();
        }
    }

    public void refreshPreview() {
        invalidate();
    }

    public void clearPreview() {
        previewCell[0] = previewCell[1] = -1;
        previewFull = false;
        invalidate();
    }

    /** The drag left the workspace: no cell is previewed any more. */
    public void resetPreview() {
        clearPreview();
    }

    public void setIsDrawingInThumbnailView(boolean drawing) {
        drawingInThumbnailView = drawing;
    }

    /**
     * Fills params with the cell, the span (the item's, when given) and the pixel frame of that
     * place; rtl counts the columns from the right.
     */
    public void setupLayoutParam(int cellX, int cellY, ItemInfo info, boolean rtl, CellParams params) {
        params.cellX = cellX;
        params.cellY = cellY;
        if (info != null) {
            params.spanX = info.spanX;
            params.spanY = info.spanY;
        }
        int width = cellWidth > 0 ? cellWidth : LauncherConfig.getScreenWidth() / cellCountX;
        int height = cellHeight > 0 ? cellHeight : LauncherConfig.getCellHeight();
        int column = rtl ? cellCountX - cellX - params.spanX : cellX;
        params.width = params.spanX * width;
        params.height = params.spanY * height;
        params.x = getPaddingLeft() + column * width;
        params.y = getPaddingTop() + cellY * height;
    }

    /** The size of a span in dp, as min and max width and height for a widget. */
    public Rect cellSpansToRect(int spanX, int spanY, Rect rect) {
        float density = getResources().getDisplayMetrics().density;
        int width = cellWidth > 0 ? cellWidth : LauncherConfig.getScreenWidth() / cellCountX;
        int height = cellHeight > 0 ? cellHeight : LauncherConfig.getCellHeight();
        int widthDp = (int) (spanX * width / density);
        int heightDp = (int) (spanY * height / density);
        if (rect == null) {
            rect = new Rect();
        }
        rect.set(widthDp, heightDp, widthDp, heightDp);
        return rect;
    }

    // ---- edit mode ----

    final void setEditMode(boolean editing) {
        editHelper.editing = editing;
        boolean iconEditing = isIconEditing();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ShortcutIcon) {
                ((ShortcutIcon) getChildAt(i)).setEditMode(iconEditing);
            }
        }
        invalidate();
    }

    /** Icons show their edit controls in edit mode, unless the layout is locked. */
    private boolean isIconEditing() {
        return editHelper.editing && !DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn();
    }

    /** Whether the page is in edit mode. */
    static final class EditHelper {
        boolean editing;

        boolean isEditing() {
            return editing;
        }
    }

    // ---- touch ----

    /** A force touch menu opened over one of the icons: no long press drags while it is up. */
    @Override
    public void onMenuShow() {
        menuShowing = true;
        longPressDetector.cancelLongPress();
    }

    @Override
    public void onMenuHide() {
        menuShowing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            updateCellInfo(ev.getX(), ev.getY());
        }
        // After a long press the rest of the gesture is swallowed.
        if (!menuShowing && longPressDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Keeps the gesture on an empty cell, so the long press there can be timed; a double tap there locks.
        launcher.timerLockHelper.onInterceptTouch(ev);
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN || super.onTouchEvent(ev);
    }

    private void updateCellInfo(float x, float y) {
        View hit = null;
        Rect frame = new Rect();
        for (int i = getChildCount() - 1; i >= 0 && hit == null; i--) {
            View child = getChildAt(i);
            child.getHitRect(frame);
            if (child.getVisibility() == VISIBLE && frame.contains((int) x, (int) y)) {
                hit = child;
            }
        }
        cellInfo.cell = hit;
        cellInfo.container = -100L;
        cellInfo.screenId = screenId;
        if (hit != null && hit.getLayoutParams() instanceof CellParams) {
            CellParams params = (CellParams) hit.getLayoutParams();
            cellInfo.cellX = params.cellX;
            cellInfo.cellY = params.cellY;
            cellInfo.spanX = params.spanX;
            cellInfo.spanY = params.spanY;
        } else {
            pointToCell(x, y, tmpCellXY);
            cellInfo.cellX = tmpCellXY[0];
            cellInfo.cellY = tmpCellXY[1];
            cellInfo.spanX = 1;
            cellInfo.spanY = 1;
        }
        setTag(cellInfo);
    }

    // ---- measure, layout, draw ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        cellWidth = (width - getPaddingLeft() - getPaddingRight()) / cellCountX;
        cellHeight = (height - getPaddingTop() - getPaddingBottom()) / cellCountY;
        boolean rtl = LauncherConfig.isLayoutRtl();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellParams params = (CellParams) child.getLayoutParams();
            setupLayoutParam(params.cellX, params.cellY, null, rtl, params);
            child.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellParams params = (CellParams) child.getLayoutParams();
            if (!params.dragged) {
                child.layout(params.x, params.y, params.x + params.width, params.y + params.height);
                params.needsLayout = false;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (previewCell[0] >= 0 && !drawingInThumbnailView) {
            CellParams params = new CellParams();
            params.spanX = Math.min(previewSpanX, cellCountX - previewCell[0]);
            params.spanY = Math.min(previewSpanY, cellCountY - previewCell[1]);
            setupLayoutParam(previewCell[0], previewCell[1], null, LauncherConfig.isLayoutRtl(), params);
            previewRect.set(params.x, params.y, params.x + params.width, params.y + params.height);
            previewRect.inset(cellWidth / 16f, cellHeight / 16f);
            previewPaint.setColor(previewFull ? 0x40FF3B30 : 0x33FFFFFF);
            float radius = getResources().getDisplayMetrics().density * 8;
            canvas.drawRoundRect(previewRect, radius, radius, previewPaint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof CellParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new CellParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CellParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new CellParams();
    }

    /** Where a pressed spot or view is on the page. */
    public static final class CellInfo {
        public View cell;
        public int cellX = -1;
        public int cellY = -1;
        public int spanX = 1;
        public int spanY = 1;
        public long container = -100L;
        public long screenId = -1L;
    }

    /** A child's cell and span, and the pixel frame worked out from them. */
    public static final class CellParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int spanX = 1;
        public int spanY = 1;
        public int x;
        public int y;
        /** The view follows a drag and is not placed by the layout. */
        public boolean dragged;
        /** The cell changed and the view still has to be placed there. */
        public boolean needsLayout;

        public CellParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }
    }
}
