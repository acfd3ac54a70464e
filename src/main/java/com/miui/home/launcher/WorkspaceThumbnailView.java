package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.miui.home.R;

/**
 * The page overview of edit mode (state 10): a strip with a live thumbnail of every page, the
 * current page framed. Tapping a thumbnail turns the workspace to that page and closes the strip;
 * an item dragged over a thumbnail is dropped onto that page (the thumbnail under the finger takes
 * the drop), and the strip turns while the drag rests at its edges.
 */
public class WorkspaceThumbnailView extends DragableScreenView implements DragPreview, ThemeUtils.ThemeAware, View.OnClickListener {
    public boolean isOpen;
    private Workspace workspace;
    private DragController dragController;
    private final LayoutInflater inflater;
    private final int thumbnailWidth;
    private final int thumbnailHeight;

    public WorkspaceThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkspaceThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
        thumbnailWidth = getResources().getDimensionPixelSize(R.dimen.default_screen_preview_thumbnail_view_width);
        thumbnailHeight = getResources().getDimensionPixelSize(R.dimen.default_screen_preview_thumbnail_view_height);
        setScrollWholeScreen(true);
        setScreenLayoutMode(3);
        setFixedGap(getResources().getDimensionPixelSize(R.dimen.editing_entry_thumbnail_view_gap));
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setResource(Workspace workspace) {
        this.workspace = workspace;
    }

    /** Opens or closes the strip with the animation; opening builds the thumbnails anew. */
    public void setShown(boolean shown, Animation animation) {
        isOpen = shown;
        if (shown) {
            refresh();
            setVisibility(VISIBLE);
        }
        if (animation != null) {
            startAnimation(animation);
        }
        if (!shown) {
            setVisibility(INVISIBLE);
        }
    }

    /** One thumbnail per page of the workspace, in page order, on the current page's strip page. */
    public void refresh() {
        removeAllViews();
        if (workspace == null) {
            return;
        }
        for (int i = 0; i < workspace.getScreenCount(); i++) {
            CellScreen cellScreen = workspace.getCellScreen(i);
            if (cellScreen == null) {
                continue;
            }
            ThumbnailContainerBorder border = (ThumbnailContainerBorder) inflater.inflate(R.layout.workspace_preview_item, this, false);
            ThumbnailContainer thumbnail = border.getThumbnailContainer();
            thumbnail.setLayoutParams(new FrameLayout.LayoutParams(thumbnailWidth, thumbnailHeight));
            thumbnail.setCellLayoutThumbnail(cellScreen, thumbnailWidth, thumbnailHeight, border);
            thumbnail.setTag(cellScreen.getCellLayout().getScreenId());
            thumbnail.setContentDescription(getResources().getString(R.string.content_description_workspace_thumbnail_item, String.valueOf(i + 1)));
            thumbnail.setOnClickListener(this);
            thumbnail.setIsCurrentScreen(i == workspace.getCurrentScreenIndex(), false);
            addView(border);
        }
        ThemeUtils.applyTheme(this);
        setCurrentScreen(workspace.getCurrentScreenIndex());
    }

    public ThumbnailContainer getThumbnail(int index) {
        View child = getScreen(index);
        return child instanceof ThumbnailContainerBorder ? ((ThumbnailContainerBorder) child).getThumbnailContainer() : null;
    }

    @Override
    public void onClick(View view) {
        if (!isOpen || workspace == null || dragController != null && dragController.isDragging()) {
            return;
        }
        long screenId = (Long) view.getTag();
        workspace.setCurrentScreenById(screenId);
        for (int i = 0; i < getScreenCount(); i++) {
            ThumbnailContainer thumbnail = getThumbnail(i);
            if (thumbnail != null) {
                thumbnail.setIsCurrentScreen(thumbnail == view);
            }
        }
        Launcher.getLauncher(getContext()).setThumbnailVisible(false);
    }

    @Override
    public void onThemeChanged() {
        ThemeUtils.applyTheme(this);
    }

    // ---- drop target: the thumbnail under the drag takes the drop ----

    @Override
    public boolean isDropEnabled() {
        return isOpen && isShown();
    }

    @Override
    public View getHitView() {
        return this;
    }

    @Override
    public DropTarget getDropTargetDelegate(DragObject dragObject) {
        // The drag position is local to this view.
        int x = dragObject.x + getScrollX();
        int y = dragObject.y + getScrollY();
        for (int i = 0; i < getScreenCount(); i++) {
            View border = getScreen(i);
            ThumbnailContainer thumbnail = getThumbnail(i);
            if (thumbnail != null && x >= border.getLeft() && x < border.getRight() && y >= border.getTop() && y < border.getBottom()) {
                return thumbnail;
            }
        }
        return null;
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        return false;
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
    }

    @Override
    public void onDragOver(DragObject dragObject) {
    }

    @Override
    public void onDragExit(DragObject dragObject) {
    }

    @Override
    public boolean onDrop(DragObject dragObject) {
        return false;
    }

}
