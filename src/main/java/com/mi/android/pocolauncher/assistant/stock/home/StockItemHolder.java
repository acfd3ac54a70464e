/*
 * Binds one row of the saved-stock list. It looks up the row's name, exchange, code, delete and
 * drag-handle views once, and turns taps and touches on them into callbacks that carry the row's
 * position. The adapter that owns it sets position and the three listeners on every bind, so each
 * callback reports the row now shown rather than the row the view was first made for.
 */
package com.mi.android.pocolauncher.assistant.stock.home;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class StockItemHolder implements View.OnTouchListener {
    DragListener dragListener;

    DeleteListener deleteListener;

    ItemClickListener clickListener;

    private LinearLayout itemInfoLayout;

    private ImageView deleteButton;

    private ImageView dragHandle;



    TextView nameView;

    TextView exchangeView;
    TextView codeView;

    /**
     * Index of the row this view currently shows. It is overwritten on each bind, so it is only
     * meaningful until the view is recycled.
     */
    int position;
    int titleMode = 0;

    /**
     * A delete tap is recorded for analytics and then forwarded with the current position. With no
     * listener set, the tap does nothing more.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            if (deleteListener != null) {
                deleteListener.onDelete(position);
            }
        }
    };

    public StockItemHolder(View itemView) {
        itemInfoLayout = (LinearLayout) itemView.findViewById(R.id.item_info);
        // Taps on the info area open the item, while the delete button and drag handle keep their
        // own listeners. Taps are ignored until the adapter sets clickListener.
        itemInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });
        nameView = (TextView) itemView.findViewById(R.id.name);
        exchangeView = (TextView) itemView.findViewById(R.id.exchange);
        codeView = (TextView) itemView.findViewById(R.id.code);
        deleteButton = (ImageView) itemView.findViewById(R.id.delete);
        dragHandle = (ImageView) itemView.findViewById(R.id.drag_handle);

        //只有handle接收事件，不影响其他按钮
        dragHandle.setOnTouchListener(this);
        deleteButton.setOnClickListener(deleteClickListener);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN starts a drag. dragListener is called without a null check, so it must
        // be set before the handle is touched. Returning false leaves the event unconsumed, so the
        // handle still gets its own touch handling.
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragListener.onDragStart(position);
                break;
        }
        return false;
    }

    public interface DragListener {
        void onDragStart(int position);
    }

    public interface DeleteListener {
        void onDelete(int position);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
