/*
 * Draws a live CellScreen scaled down inside an image view and acts as a drop target for items
 * dragged over that thumbnail. setCellLayoutThumbnail or setContent must run first, because they
 * store the screen, its cell layout, the launcher and the border that onDraw, the drag callbacks
 * and buildDrawingCache read. A drag hovering over the thumbnail highlights the border and, after
 * a delay, switches the workspace to that screen. A drop puts the item into a cell the cell layout
 * finds for it and writes the move to the database.
 */
package com.miui.home.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils3;

@SuppressLint("AppCompatCustomView")
public class ThumbnailContainer extends ImageView implements DragPreview, DragPreview.DropAnnouncement {
    private CellScreen cellScreen;
    private CellLayout cellLayout;
    private Launcher launcher;
    /**
     * Scratch buffer that receives this view's position relative to the drag layer during a drop.
     */
    private float[] location;
    /**
     * Fit scale and centring offsets from the real screen to the thumbnail; setContent is the only
     * writer and sets scaleY equal to scale.
     */
    private float scale;
    private float scaleY;
    private float offsetX;
    private float offsetY;
    /**
     * Screen width and height minus the bottom inset: the area fitted into the thumbnail. onDraw
     * uses half of each as the drawing pivot.
     */
    private float contentWidth;
    private float contentHeight;
    /**
     * Starts true so the first drawing-cache build happens even during a drag; see
     * buildDrawingCache.
     */
    private boolean forceRebuildCache;
    private boolean needsDropAnimation;
    private ThumbnailContainerBorder border;
    /**
     * Posted on drag enter and removed on drag exit, so the workspace switches only after a drag
     * stays over the thumbnail for 500 ms.
     */
    private Runnable enterWorkspaceRunnable;

    public ThumbnailContainer(Context context) {
        super(context);
        this.forceRebuildCache = true;
        this.location = new float[2];
        this.enterWorkspaceRunnable = new Runnable() {
            @Override
            public final void run() {
                Workspace workspace = MainApplication.getLauncher().workspace;
                // Does nothing while the workspace is already in a transition, so no screen change
                // starts mid-animation; the other two constructors build the same runnable.
                if (!workspace.isInTransition()) {
                    workspace.showCellScreen(ThumbnailContainer.this.cellScreen);
                }
            }
        };
    }

    public ThumbnailContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        forceRebuildCache = true;
        location = new float[2];
        enterWorkspaceRunnable = new Runnable() {
            @Override
            public final void run() {
                final Workspace workspace = MainApplication.getLauncher().workspace;
                if (!workspace.isInTransition()) {
                    workspace.showCellScreen(ThumbnailContainer.this.cellScreen);
                }
            }
        };
    }

    public ThumbnailContainer(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        forceRebuildCache = true;
        location = new float[2];
        enterWorkspaceRunnable = new Runnable() {
            @Override
            public final void run() {
                final Workspace workspace = MainApplication.getLauncher().workspace;
                if (!workspace.isInTransition()) {
                    workspace.showCellScreen(ThumbnailContainer.this.cellScreen);
                }
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cellScreen != null) {
            canvas.translate(offsetX, offsetY);
            canvas.scale(scale, scaleY);
            // The cell layout's pivot moves to the centre of the fitted content for this draw
            // only. It is restored right after, together with the thumbnail flag, so the live
            // workspace keeps its own pivot and drawing mode.
            cellLayout.setIsDrawingInThumbnailView(true);
            final float pivotX = cellLayout.getPivotX();
            final float pivotY = cellLayout.getPivotY();
            cellLayout.setPivotX(contentWidth / 2.0f);
            cellLayout.setPivotY(contentHeight / 2.0f);
            cellScreen.draw(canvas);
            cellLayout.setPivotX(pivotX);
            cellLayout.setPivotY(pivotY);
            cellLayout.setIsDrawingInThumbnailView(false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setCellLayoutThumbnail(CellScreen cellScreen, int thumbnailWidth, int thumbnailHeight, View view) {
        // Fits the screen inside the thumbnail with one scale and centres it along the axis with
        // spare room. Example: a 1080 x 2340 screen with a 60 px inset gives content of 1080 x
        // 2280. A 270 x 600 thumbnail then gives widthScale 0.25 and heightScale about 0.263, so
        // fitScale is 0.25 and the else branch runs, with xOffset 0 and yOffset (600 - 570) / 2 =
        // 15. The view must be a ThumbnailContainerBorder or the cast throws.
        contentWidth = cellScreen.getWidth();
        contentHeight = cellScreen.getHeight() - LauncherConfig.getScreenBottomInset();
        final float widthScale = thumbnailWidth / contentWidth;
        final float heightScale = thumbnailHeight / contentHeight;
        final float fitScale = Math.min(widthScale, heightScale);
        float yOffset;
        float xOffset;
        if (fitScale == heightScale) {
            yOffset = 0.0f;
            xOffset = (thumbnailWidth - contentWidth * fitScale) / 2.0f;
        }
        else {
            xOffset = 0.0f;
            yOffset = (thumbnailHeight - contentHeight * fitScale) / 2.0f;
        }
        setContent(cellScreen, fitScale, xOffset, yOffset, (ThumbnailContainerBorder)view);
    }

    public CellScreen getContent() {
        return cellScreen;
    }

    public void setContent(CellScreen cellScreen, float scale, float offsetX, float offsetY, ThumbnailContainerBorder border) {
        this.cellScreen = cellScreen;
        cellLayout = this.cellScreen.getCellLayout();
        this.scale = scale;
        scaleY = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        launcher = MainApplication.getLauncher();
        this.border = border;
    }

    public void setIsCurrentScreen(boolean isCurrentScreen) {
        setIsCurrentScreen(isCurrentScreen, true);
    }

    public void setIsCurrentScreen(boolean isCurrentScreen, boolean animate) {
        // border is set only by setContent, so this and setOnDragOverScreen need it to have run.
        border.setIsCurrentScreen(isCurrentScreen, animate);
    }

    public void setOnDragOverScreen(boolean isDragOver) {
        border.setOnDragOverScreen(isDragOver);
    }

    @Override
    public View getHitView() {
        return this;
    }

    @Override
    public final DragPreview getDropTargetDelegate(DragObject dragObject) {
        return null;
    }

    @Override
    public DropAnnouncement getOnDropAnnounce() {
        return this;
    }

    @Override
    public final boolean isDropEnabled() {
        return true;
    }

    @Override
    public final void onDragOver(DragObject dragObject) {
    }

    @Override
    public final boolean acceptDrop(DragObject dragObject) {
        // Every drop is accepted here; onDrop itself refuses one by returning false.
        return true;
    }

    @Override
    public final void onDragEnter(DragObject dragObject) {
        setOnDragOverScreen(true);
        if (!launcher.isFolderOpen()) {
            // The delayed screen switch is skipped while a folder is open.
            postDelayed(enterWorkspaceRunnable, 500L);
        }
        // highlightCell gets false when the layout reports an available cell and findCellForDrop
        // finds one, and true otherwise.
        if (cellLayout.isCellAvailable(dragObject) && cellLayout.findCellForDrop(dragObject) != null) {
            cellLayout.highlightCell(dragObject, false);
        }
        else {
            cellLayout.highlightCell(dragObject, true);
        }
        cellLayout.refreshPreview();
        Launcher launcher = MainApplication.getLauncher();
        if (launcher != null) {
            // The announcement reads this screen's 1-based position, built in
            // getDragEnterAnnounce.
            final int indexOfScreen = launcher.workspace.indexOfScreen(cellLayout.getScreenId());
            LauncherUtils3.announceForAccessibility(() -> ThumbnailContainer.this.getDragEnterAnnounce(indexOfScreen));
        }
    }

    @Override
    public final void onDragExit(DragObject dragObject) {
        setOnDragOverScreen(false);
        removeCallbacks(enterWorkspaceRunnable);
        cellLayout.clearPreview();
    }

    public final void onDragExitWorkspace(DragObject dragObject) {
        cellLayout.resetPreview();
    }

    @Override
    public final boolean onDrop(DragObject dragObject) {
        // Refuses up front when the page has fewer empty cells than items being dragged; for
        // example, 3 items on a page with 2 free cells returns false.
        if (cellLayout.getEmptyCellsNum() < dragObject.getItemCount()) {
            return false;
        }
        // A single item is always placed; several only when one of them is not on this page yet.
        needsDropAnimation = true;
        if (dragObject.hasMultipleItems()) {
            needsDropAnimation = false;
            for (int i = 0; i < dragObject.dragInfos.length; ++i) {
                final ItemInfo item = dragObject.getDragInfoAt(i);
                if (item != null && (cellLayout.getScreenId() != item.screenId || -100L != item.container)) {
                    needsDropAnimation = true;
                    break;
                }
            }
        }
        // When several items all already sit on this page there is nothing to move, so the drop is
        // refused.
        if (!needsDropAnimation) {
            return false;
        }
        final DragView dragView = dragObject.getDragView();
        final ItemInfo dragInfo = dragObject.getDragInfo();
        // dropIndex is reset to 0 before findCellForDrop is asked for a cell; a null answer
        // refuses the drop before the item's position is touched.
        dragObject.dropIndex = 0;
        final int[] forDrop = cellLayout.findCellForDrop(dragObject);
        if (forDrop == null) {
            return false;
        }
        dragInfo.cellX = forDrop[0];
        dragInfo.cellY = forDrop[1];
        dragInfo.screenId = cellLayout.getScreenId();
        dragView.setDropTarget(this);
        dragView.setFakeTargetMode();
        // The drag view shrinks toward the thumbnail's total scale, which is the fit scale times
        // the cell layout's own scale. Its pivot is its top-left corner, so the target location
        // below names that corner.
        dragView.setTargetScale(scale * cellLayout.getScaleX());
        dragView.setDragVisualizeOffset(0, 0);
        dragView.setPivotY(0.0f);
        dragView.setPivotX(0.0f);
        final int cellX = forDrop[0];
        final int cellY = forDrop[1];
        final ItemInfo dragInfo2 = dragObject.getDragInfo();
        float[] targetLocation;
        if (dragInfo2 == null) {
            targetLocation = null;
        }
        else {
            final CellLayout.CellParams cellParams = new CellLayout.CellParams();
            cellLayout.setupLayoutParam(cellX, cellY, dragInfo2, false, cellParams);
            LauncherUtils3.computeLocation(this, launcher.dragLayer, this.location, true, true);
            final float[] containerPos = new float[2];
            final float cellScaleX = scale * cellLayout.getScaleX();
            final float cellScaleY = scaleY * cellLayout.getScaleY();
            // The target is this view's drag-layer position, plus the fit offset, plus the cell
            // position times both scales, plus a correction for the cell layout being scaled about
            // the pivot onDraw uses. Example: scale 0.25, layout scaleX 0.9 and screen width 1080
            // add (1 - 0.9) / 2 x 0.25 x 1080 = 13.5 px. The Y term reduces to (1 - layout scaleY)
            // x contentHeight / 2 x scaleY.
            containerPos[0] = (location[0] + offsetX) + cellParams.x * cellScaleX + (1.0f + -cellLayout.getScaleX()) / 2.0f * scale * cellScreen.getWidth();
            containerPos[1] = location[1] + offsetY + cellParams.y * cellScaleY + (1.0f + -cellLayout.getScaleY()) * (contentHeight / 2.0f / cellScreen.getHeight()) * scaleY * cellScreen.getHeight();
            targetLocation = containerPos;
        }
        dragView.setTargetLocation(targetLocation);
        // Only a fixed set of item types is placed here, and type 2 only when its id is not -1;
        // any other item makes the drop return false.
        if (dragInfo.itemType != 0 && dragInfo.itemType != 1 && dragInfo.itemType != 14 && dragInfo.itemType != 11 && dragInfo.itemType != 4 && dragInfo.itemType != 5 && (dragInfo.itemType != 2 || dragInfo.id == -1L)) {
            return false;
        }
        View targetView = dragObject.getDragView().getContent();
        // A shortcut is unbound from its old icon and a folder loses its folderIcon, then
        // launcher.createItemIcon builds a fresh view in this cell layout; other items reuse the
        // drag view's content.
        if (dragObject.getDragInfo() instanceof ShortcutInfo) {
            ((ShortcutInfo)dragObject.getDragInfo()).bindView((ShortcutIcon) null, (ViewGroup) null);
            targetView = launcher.createItemIcon(cellLayout, dragInfo);
        }
        else if (dragObject.getDragInfo() instanceof FolderInfo) {
            ((FolderInfo)dragObject.getDragInfo()).folderIcon = null;
            targetView = launcher.createItemIcon(cellLayout, dragInfo);
        }
        final CellLayout cellLayout = this.cellLayout;
        // Both the view's item and the database row move to container -100 at the chosen screen
        // and cell, the same container value the multi-item check compares against.
        CellLayout.getItemInfo(targetView).container = -100L;
        FolderHelper.moveItemInDatabase(launcher, dragInfo, -100L, dragInfo.screenId, dragInfo.cellX, dragInfo.cellY);
        final CellLayout.CellParams cellParams2 = (CellLayout.CellParams)targetView.getLayoutParams();
        cellParams2.dragged = false;
        cellParams2.needsLayout = true;
        // A fresh view is added with its params; a view that still has a parent is laid out again
        // and registered through addItemView instead.
        if (targetView.getParent() == null) {
            cellLayout.addView(targetView, -1, cellParams2);
        }
        else {
            targetView.requestLayout();
            cellLayout.addItemView(targetView, false);
        }
        if (targetView instanceof ShortcutIcon) {
            ((ShortcutIcon)targetView).setEditMode(cellLayout.editHelper.isEditing());
        }
        // The placed view fades in over 300 ms using the cell layout's interpolator.
        targetView.setAlpha(0.0f);
        targetView.animate().alpha(1.0f).setDuration(300L).setInterpolator(cellLayout.interpolator);
        dragView.setOnRemoveCallback(new Runnable() {
            @Override
            public final void run() {
                dragInfo.onDragViewRemoved();
            }
        });
        return true;
    }

    @Override
    public final void onDropEnd() {
        cellLayout.finishDrop();
    }

    private String getDragEnterAnnounce(final int screenIndex) {
        return getResources().getString(R.string.announce_for_drag_enter_workspace_thumbnail, new Object[] { screenIndex + 1 });
    }

    @Override
    public final String getDropAnnounce(final DragObject dragObject) {
        final Launcher launcher = MainApplication.getLauncher();
        if (launcher != null) {
            return launcher.workspace.getDropAnnounce(dragObject);
        }
        // With no launcher, the announcement is an empty string.
        return "";
    }

    @Override
    public void buildDrawingCache(final boolean frozen) {
        // While a drag is in progress the cached drawing is kept unless a rebuild was forced. Each
        // forced rebuild clears the flag, so one force covers exactly one build.
        if (!launcher.dragController.isDragging() || forceRebuildCache) {
            super.buildDrawingCache(frozen);
            forceRebuildCache = false;
        }
    }

    public void setForceRebuildCache(final boolean forceRebuildCache) {
        this.forceRebuildCache = forceRebuildCache;
    }
}
