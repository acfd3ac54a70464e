/*
 * A list of widget previews that serves as a drag source. setLauncher builds the adapter and must
 * run before refresh, which loads the rows into the adapter and attaches it. A long press on a
 * widget cell moves the launcher to state 7 and drags the cell's preview drawable from its
 * on-screen spot, scaled by 1.1. A click instead passes the cell to the drag controller's
 * startDragTo with the workspace as target. Both paths stop with a notice when the
 * lock-screen-cells setting is on.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.miui.home.launcher.CellContainer;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragObject;
import com.miui.home.launcher.DragPreview;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils3;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 总屏小部件列表
 */
public class WidgetThumbnailView extends ListView implements View.OnLongClickListener, View.OnClickListener, CellContainer {
    private Launcher launcher;
    private Context context;
    public WidgetListAdapter adapter;
    private DragController dragController;

    public WidgetThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOnLongClickListener(this);
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        // The adapter receives this view twice along with the launcher; until this runs,
        // setScreenType has no effect.
        adapter = new WidgetListAdapter(context, this, this.launcher,  this);
    }

    @Override
    public boolean onLongClick(View v) {
        if (!(v instanceof WidgetCell)) {
            return false;
        }
        // When cells are locked, the press is consumed with a notice and no drag begins.
        if(DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn()) {
            LauncherUtils3.notifyCellsLocked(getContext());
            return true;
        }
        final WidgetCell widgetCell = (WidgetCell) v;
        Drawable drawable = widgetCell.preview.getDrawable();
        // Without a drawable there is nothing to drag, so the press is not consumed.
        if (drawable == null) {
            return false;
        }
        ItemInfo itemInfo = (ItemInfo) widgetCell.getTag();
        Rect drawableOldBounds = drawable.copyBounds();

        widgetCell.preview.getLocationOnScreen(location);
        int cellViewLeft = location[0];
        int cellViewTop = location[1];

        RectF transformBounds = new RectF();
        Matrix imageViewMatrix = widgetCell.preview.getImageMatrix();
        // Maps the drawable's bounds through the preview's image matrix to get the size and offset
        // it is drawn at. For example, bounds of 100 by 50 under a 2x matrix map to 200 by 100, so
        // after the 1.1 scale the drag drawable is 220 by 110.
        imageViewMatrix.mapRect(transformBounds, new RectF(drawableOldBounds));

        float scale = 1.1f;
        drawable.setBounds(0, 0, (int) (transformBounds.width() * scale), (int) (transformBounds.height() * scale));
        // The drag starts at the preview's screen position plus the mapped offset, which is where
        // the image was drawn.
        int dragX = (int) (cellViewLeft + transformBounds.left);
        int dragY = (int) (cellViewTop + transformBounds.top);
        // The runnable switches to state 9 only if a drag is still in progress when it runs.
        launcher.setLauncherState(7,new Runnable() {
            @Override
            public void run() {
                if (dragController.isDragging()) {
                    launcher.setState(9);
                }
            }
        });
        dragController.startDragDrawable(drawable, false,
                itemInfo.getItemInfo(), dragX, dragY, 0,
                this);
        // Puts the original bounds back on the drawable once startDragDrawable has returned.
        drawable.setBounds(drawableOldBounds);

        launcher.setThumbnailVisible(false);
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        if (!(v instanceof WidgetCell)) {
            return;
        }
        if(DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn()) {
            LauncherUtils3.notifyCellsLocked(getContext());
            return;
        }
        // Replaces the cell's tag with the value from getItemInfo before the drag starts.
        v.setTag(((ItemInfo) v.getTag()).getItemInfo());
        launcher.dragController.startDragTo(new View[]{v}, new CellContainer[]{this},
                launcher.workspace, 2, 0);
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    private float cameraDistance = 0;

    @Override
    public void setCameraDistance(float cameraDistance) {
        // Skips the super call when the distance has not changed.
        if(cameraDistance != this.cameraDistance) {
            this.cameraDistance = cameraDistance;
            super.setCameraDistance(this.cameraDistance);
        }
    }



    public final void refresh() {
        adapter.bindRows(adapter.loadWidgetRows());
        setAdapter(adapter);
    }


    public long getContainerId() {
        return 0;
    }

    public void setScreenType(int screenType) {
        if (adapter != null)  {
            adapter.filterMode = screenType;
        }
    }

    @Override
    public void onDragStart(DragPreview dragPreview, DragObject dragObject) {

    }

    @Override
    public void onDragEnd(DragObject dragObject) {

    }

    /**
     * A reused buffer for getLocationOnScreen in onLongClick.
     */
    private final int[] location = new int[2];

}
