package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.R;
import com.miui.home.launcher.indicator.IndicatorController;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Icon of a folder on the workspace or hotseat: the folder background with the icons of its first
 * nine items in a 3x3 grid, the folder title, the summed unread count and the new-install dot.
 * An app or shortcut dropped on it joins the folder.
 */
public class FolderIcon extends ItemIcon implements DropTarget {
    private static final int PREVIEW_COLUMNS = 3;
    private FolderInfo folderInfo;
    private Launcher launcher;
    private boolean showIndicator;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static FolderIcon create(Launcher launcher, ViewGroup parent, FolderInfo info) {
        FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(R.layout.folder_icon, parent, false);
        // The folder takes the launcher's icon size, as the app icons beside it do.
        icon.iconImageView.getLayoutParams().width = LauncherConfig.getIconWidth();
        icon.iconImageView.getLayoutParams().height = LauncherConfig.getIconHeight();
        icon.launcher = launcher;
        icon.folderInfo = info;
        icon.setTag(info);
        info.folderIcon = icon;
        icon.updatePreview();
        info.updateIconState();
        return icon;
    }

    public FolderInfo getFolderInfo() {
        return folderInfo;
    }

    /**
     * Redraws title and preview from the folder's current items, in rank order.
     */
    public void updatePreview() {
        titleView.setText(folderInfo.getDisplayTitle(getContext()));
        setContentDescription(titleView.getText());
        Drawable background = IconLoader.getFolderIcon(getContext());
        int size = background.getIntrinsicWidth() > 0 ? background.getIntrinsicWidth()
                : (int) (48 * getResources().getDisplayMetrics().density);
        Bitmap preview = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(preview);
        drawInBounds(canvas, background, 0, 0, size);
        ArrayList<ShortcutInfo> items;
        synchronized (folderInfo) {
            items = new ArrayList<>(folderInfo.items);
        }
        Collections.sort(items, (a, b) -> Integer.compare(a.rank, b.rank));
        // The items sit inside a 15% margin; each one takes 80% of its cell. With size 144 the
        // margin is 21, a cell 34 and an item 27 pixels.
        float margin = size * 0.15f;
        float cell = (size - 2 * margin) / PREVIEW_COLUMNS;
        int itemSize = (int) (cell * 0.8f);
        for (int i = 0; i < items.size() && i < PREVIEW_COLUMNS * PREVIEW_COLUMNS; i++) {
            Drawable icon = items.get(i).loadIcon(getContext(), launcher.iconLoader, false);
            if (icon != null) {
                int left = (int) (margin + (i % PREVIEW_COLUMNS) * cell + (cell - itemSize) / 2);
                int top = (int) (margin + (i / PREVIEW_COLUMNS) * cell + (cell - itemSize) / 2);
                drawInBounds(canvas, icon, left, top, itemSize);
            }
        }
        iconImageView.setImageBitmap(preview);
    }

    /**
     * Draws a shared drawable at a place and puts its own bounds back afterwards.
     */
    private static void drawInBounds(Canvas canvas, Drawable drawable, int left, int top, int size) {
        Rect old = drawable.copyBounds();
        drawable.setBounds(left, top, left + size, top + size);
        drawable.draw(canvas);
        drawable.setBounds(old);
    }

    /**
     * The view that shows item in the open folder, or null when the folder isn't open.
     */
    public View findViewWithTagForChildren(ShortcutInfo item) {
        if (launcher == null || !launcher.isFolderOpen() || launcher.folderCling.getFolderInfo() != folderInfo) {
            return null;
        }
        return launcher.folderCling.getFolder().getContent().findViewWithTag(item);
    }

    /**
     * The dot beside the title that marks a folder holding a new recommendation.
     */
    public void showIndicator(boolean show) {
        showIndicator = show;
        invalidate();
    }

    /**
     * While its folder is open the icon fades out, so the open folder seems to grow from it.
     */
    public void setOpened(boolean opened) {
        iconImageView.animate().alpha(opened ? 0.0f : 1.0f).setDuration(Folder.OPEN_ANIM_DURATION).start();
    }

    /** While a folder is open over the pages, its own grid takes the drops. */
    @Override
    public boolean isDropEnabled() {
        return !launcher.isFolderOpen();
    }

    @Override
    public View getHitView() {
        return this;
    }

    /** Apps and shortcuts can go into the folder, as into the open one. */
    @Override
    public boolean acceptDrop(DragObject dragObject) {
        return FolderCling.canHold(dragObject.getDragInfo());
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
        dragObject.onEnterDropTarget();
    }

    @Override
    public void onDragOver(DragObject dragObject) {
    }

    @Override
    public void onDragExit(DragObject dragObject) {
    }

    /** The item leaves where it came from and joins the folder; the drag view flies into the icon. */
    @Override
    public boolean onDrop(DragObject dragObject) {
        launcher.groupIntoFolder(folderInfo, false, this, new ShortcutInfo[]{(ShortcutInfo) dragObject.getDragInfo()},
                new CellContainer[]{dragObject.getDragSource()});
        updatePreview();
        launcher.updateFolderBadge(folderInfo);
        dragObject.getDragView().setTargetView(this);
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showIndicator && titleView != null && titleView.getVisibility() == VISIBLE) {
            float radius = 3 * getResources().getDisplayMetrics().density;
            indicatorPaint.setColor(IndicatorController.InstanceHolder.getInstance().indicatorColor);
            float textWidth = titleView.getPaint().measureText(titleView.getText().toString());
            float cx = titleView.getLeft() + (titleView.getWidth() - textWidth) / 2 - radius * 2;
            canvas.drawCircle(Math.max(radius, cx), titleView.getTop() + titleView.getHeight() / 2f, radius, indicatorPaint);
        }
    }
}
