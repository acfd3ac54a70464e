/*
 * A drop-bar button that sends dragged items to uninstall. canDrop rejects workspace thumbnails
 * and accepts anything while a scene screen exists. Otherwise it collects each dragged item's info
 * and asks the uninstall dialog proxy. A completed drop goes to the scene screen or to the proxy,
 * and a click drags the selected items onto this target.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.R;

public class UninstallDropTarget extends ButtonDropTarget {
    public UninstallDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UninstallDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTag("UninstallDropTarget");
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.mActiveColor = getResources().getColor(R.color.uninstall_target_hover_tint);
        setDrawable(R.integer.uninstall);
        setText(R.string.uninstall_drop_target_label);
    }

    @Override
    protected final boolean canDrop(DragObject dragObject) {
        // Dragged workspace thumbnails are never accepted.
        if ((dragObject.getDragSource() instanceof WorkspaceThumbnailView)) {
            return false;
        }
        if (mLauncher.hasSceneScreen()) {
            return true;
        }
        // With no drag info nothing is accepted.
        if (dragObject.getDragInfo() == null) {
            return false;
        } else {
            // There is one info per drag view, read by index, so a multi-item drag is judged as a
            // whole.
            ItemInfo[] itemInfos = new ItemInfo[dragObject.dragViews.length];
            for (int i = 0; i < dragObject.dragViews.length; i++) {
                itemInfos[i] = dragObject.getDragInfoAt(i);
            }
            return this.mDropTargetBar.getUninstallDialogProxy().accepts(itemInfos);
        }
    }

    @Override
    protected final boolean canAcceptItems(ShortcutInfo[] itemInfos) {
        return mDropTargetBar.getUninstallDialogProxy().accepts(itemInfos);
    }

    @Override
    public final void onDragStart(DragObject dragObject) {
        super.onDragStart(dragObject);
        // dropHandled is set as soon as the drag starts, before any drop happens.
        dragObject.dropHandled = true;
    }

    @Override
    public final boolean onDrop(DragObject dragObject) {
        if ((dragObject.getDragSource() instanceof UninstallHoverMarker)) {
            dragObject.getDragSource();
        }
        return super.onDrop(dragObject);
    }

    @Override
    public final DragPreview getDropTargetDelegate(DragObject dragObject) {
        return null;
    }

    @Override
    public final void onDragCancelled() {
    }

    @Override
    protected final void onDropTargetClick() {
        Launcher launcher = this.mLauncher;
        // Items are dragged here only when bindingMap has entries; the uninstall type is set
        // either way.
        if (!launcher.bindingMap.isEmpty()) {
            launcher.dragSelectedItems(null, true, launcher.dropTargetBar.getUninstallDropTarget());
        }
        this.mDropTargetBar.getUninstallDialogProxy().setUninstallType("click_uninstall");
    }

    @Override
    public View getHitView() {
        return this;
    }

    @Override
    public final void onDropCompleted(DragObject dragObject) {
        // With a scene screen the drop is handled there and the proxy is never called.
        if (this.mLauncher.hasSceneScreen()) {
            this.mLauncher.getSceneScreen().onDropToUninstall();
            return;
        }
        this.mDropTargetBar.getUninstallDialogProxy().onDrop(dragObject);
    }

    public interface UninstallHoverMarker {
    }
}
