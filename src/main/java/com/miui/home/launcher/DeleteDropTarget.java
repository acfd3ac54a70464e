/*
 * Drop target that removes dragged launcher items and labels itself remove or cancel depending on
 * what is dragged. Workspace thumbnails are refused. When a drop completes, a scene screen takes
 * the whole drop if one exists; otherwise each dragged item from the workspace, a folder or the
 * hotseat is torn down by item type and passed to the uninstall dialog proxy's finishDrop. Tapping
 * the target while items are selected drags them all onto this target.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.gadget.CellSpan;
import com.miui.home.launcher.gadget.Gadget;

import java.util.Iterator;

public class DeleteDropTarget extends ButtonDropTarget {
    public DeleteDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTag("DeleteDropTarget");
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.mActiveColor = this.getResources().getColor(R.color.delete_target_hover_tint);
        this.setDrawable(R.integer.remove);
        this.setText(R.string.remove_drop_target_label);
    }

    @Override
    public final void onDragStart(DragObject dragObject) {
        // Base setup runs first, then the label is chosen for the dragged item.
        super.onDragStart(dragObject);
        this.setTextBasedOnDragSource(dragObject);
    }

    @Override
    protected final void onDropTargetClick() {
        Launcher launcher = this.mLauncher;
        if (!launcher.bindingMap.isEmpty()) {
            // Passes this bar's delete target so the selected items are dragged here with no
            // source view.
            launcher.dragSelectedItems((View) null, true, launcher.dropTargetBar.getDeleteDropTarget());
        }

    }

    @Override
    protected final boolean canDrop(DragObject d) {
        // Workspace thumbnails are refused; any other drag source can drop here.
        return !(d.getDragSource() instanceof WorkspaceThumbnailView);
    }

    @Override
    protected final boolean canAcceptItems(ShortcutInfo[] items) {
        return true;
    }

    public void setTextBasedOnDragSource(DragObject d) {
        // Thumbnail drags and an empty label leave the text unchanged.
        if (!(d.getDragSource() instanceof WorkspaceThumbnailView)) {
            if (!TextUtils.isEmpty(this.getText())) {
                ItemInfo item = d.getDragInfo();
                // Remove applies only to a saved item (id not -1) that is neither a system app
                // shortcut nor a pending widget; e.g. a null item or a system app shows cancel.
                boolean uninstall = item != null && (!(item instanceof ShortcutInfo) || !((ShortcutInfo) item).isSystemApp) && !(item instanceof PendingAppWidgetItem) && item.id != -1L;
                if (!uninstall) {
                    this.setText(android.R.string.cancel);
                } else {
                    this.setText(R.string.remove_drop_target_label);
                }
            }

        }
    }

    @Override
    public final void onDropCompleted(DragObject d) {
        // A scene screen handles the delete itself and none of the per-item steps below run.
        if (mLauncher.hasSceneScreen()) {
            mLauncher.getSceneScreen().onDeleteDrop();
        } else {
            // Each drag view index selects its source container and drag info; sources other than
            // the workspace, a folder or the hotseat are skipped.
            int count = d.dragViews.length;

            for(int i = 0; i < count; ++i) {
                CellContainer container = d.getSourceContainerAt(i);
                if (container instanceof Workspace || container instanceof Folder || container instanceof HotSeats) {
                    final ItemInfo info = d.getDragInfoAt(i);
                    CellContainer dropContainer = d.getSourceContainerAt(i);
                    DragView view = d.dragViews[i];
                    if (info != null) {
                        // Item type 2 is a folder: it is unregistered, its workspace cell is
                        // refilled, and each shortcut inside goes through finishDrop instead of
                        // the folder itself.
                        if (info.itemType == 2) {
                            FolderInfo folder = (FolderInfo) info;
                            FolderHelper.onFolderRemoved(this.mLauncher, folder);
                            this.mLauncher.removeFolderInfo(folder);
                            if (dropContainer instanceof Workspace) {
                                this.mLauncher.fillEmptyCell((ItemInfo) folder);
                            }

                            Iterator iterator = folder.items.iterator();

                            while(iterator.hasNext()) {
                                ShortcutInfo appInfo = (ShortcutInfo)iterator.next();
                                this.mDropTargetBar.getUninstallDialogProxy().finishDrop(appInfo, dropContainer, true);
                            }
                        } else {
                            // Item type 4 is an app widget: it leaves the pending list, drops its
                            // host view and frees its widget id when a scene helper exists.
                            if (info.itemType == 4) {
                                AppWidgetItem appWidget = (AppWidgetItem)info;
                                this.mLauncher.pendingItems.remove(appWidget);
                                appWidget.hostView = null;
                                IconLayoutHelper iconLayoutHelper = this.mLauncher.sceneHelper;
                                if (iconLayoutHelper != null) {
                                    iconLayoutHelper.deleteAppWidgetId(appWidget.appWidgetId);
                                }

                                this.mDropTargetBar.getUninstallDialogProxy().finishDrop(info, dropContainer, true);
                            } else {
                                // Item type 5 is a gadget; the callback checks the type again
                                // before acting.
                                if (info.itemType == 5) {
                                    // Gadgets are torn down only once the drag view has been removed.
                                    view.setOnRemoveCallback(new Runnable() {
                                        @Override
                                        public void run() {
                                            Launcher launcher = DeleteDropTarget.this.mLauncher;
                                            ItemInfo item = info;
                                            if (item.itemType == 5) {
                                                Gadget gadget = null;
                                                // The gadget is matched by tag equality with the
                                                // dropped item; the first match is used.
                                                Iterator iterator = launcher.gadgets.iterator();

                                                while(iterator.hasNext()) {
                                                    Gadget gadget1 = (Gadget)iterator.next();
                                                    if (gadget1.getTag().equals(item)) {
                                                        gadget = gadget1;
                                                        break;
                                                    }
                                                }

                                                if (gadget != null) {
                                                    launcher.gadgets.remove(gadget);
                                                    gadget.onStop();
                                                    gadget.onDestroy();
                                                    int appWidgetId = ((CellSpan)item).appWidgetId;
                                                    // An id of -1 means there is no app widget id to
                                                    // free.
                                                    if (appWidgetId != -1) {
                                                        launcher.sceneHelper.deleteAppWidgetId(appWidgetId);
                                                    }
                                                }

                                                // The item leaves the workspace even when no
                                                // matching gadget was found.
                                                launcher.workspace.removeItem(item);
                                            }
                                        }
                                    });
                                }
                                // Reached for gadgets and every type other than 2 and 4.
                                this.mDropTargetBar.getUninstallDialogProxy().finishDrop(info, dropContainer, true);
                            }
                        }

                        // Runs for every non-null item, whatever its type.
                        info.onRemoved();
                    }
                }
            }

        }
    }

    @Override
    public final void onHidden() {
        super.onHidden();
        // Resets the label so a cancel label chosen during the drag does not carry over.
        this.setText(R.string.remove_drop_target_label);
    }

    /**
     * Nothing to undo when a drag is cancelled.
     */
    @Override
    public final void onDragCancelled() {
    }

    @Override
    public View getHitView() {
        return this;
    }

    /**
     * Returns no delegate for any drag.
     */
    @Override
    public final com.miui.home.launcher.DragPreview getDropTargetDelegate(DragObject d) {
        return null;
    }
}
