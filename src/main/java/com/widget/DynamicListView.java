package com.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose rows can be reordered by dragging. A row's drag handle calls startDrag on touch
 * down; the row then follows the finger as a floating image while its place in the list stays
 * empty. Each time the image passes the middle of a neighbouring row, the listener is told to swap
 * the two positions and the rows are rebound from the adapter.
 */
public class DynamicListView extends ListView {
    private RearrangeListener rearrangeListener;
    private int dragPosition = AdapterView.INVALID_POSITION;
    private BitmapDrawable hoverDrawable;
    private int hoverStartTop;
    private int downY;

    public DynamicListView(Context context) {
        super(context);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRearrangeListener(RearrangeListener listener) {
        this.rearrangeListener = listener;
    }

    /**
     * Starts dragging the row at the given adapter position. Does nothing while a drag is running
     * or when the row is not on screen.
     */
    public void startDrag(int position) {
        if (dragPosition != AdapterView.INVALID_POSITION) {
            return;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        hoverDrawable = new BitmapDrawable(getResources(), bitmap);
        hoverStartTop = row.getTop();
        hoverDrawable.setBounds(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
        dragPosition = position;
        row.setVisibility(View.INVISIBLE);
        if (rearrangeListener != null) {
            rearrangeListener.onRearrangeStart();
        }
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The down position is kept before the children see the event, since a child's handle
        // starts the drag while the down is being dispatched.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragPosition != AdapterView.INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == AdapterView.INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveHover((int) ev.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void moveHover(int deltaY) {
        int height = hoverDrawable.getBounds().height();
        int top = hoverStartTop + deltaY;
        hoverDrawable.setBounds(hoverDrawable.getBounds().left, top, hoverDrawable.getBounds().right, top + height);
        int hoverCenter = top + height / 2;

        View above = getChildAt(dragPosition - 1 - getFirstVisiblePosition());
        View below = getChildAt(dragPosition + 1 - getFirstVisiblePosition());
        int newPosition = AdapterView.INVALID_POSITION;
        if (below != null && dragPosition + 1 < getCount() && hoverCenter > below.getTop() + below.getHeight() / 2) {
            newPosition = dragPosition + 1;
        } else if (above != null && dragPosition > 0 && hoverCenter < above.getTop() + above.getHeight() / 2) {
            newPosition = dragPosition - 1;
        }
        if (newPosition != AdapterView.INVALID_POSITION) {
            int from = dragPosition;
            dragPosition = newPosition;
            if (rearrangeListener != null) {
                rearrangeListener.onOrderChanged(from, newPosition);
            }
            invalidateViews();
        }
        invalidate();
    }

    private void endDrag() {
        dragPosition = AdapterView.INVALID_POSITION;
        hoverDrawable = null;
        invalidateViews();
        if (rearrangeListener != null) {
            rearrangeListener.onRearrangeEnd();
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Rows are rebound by position, so the empty place follows the dragged item.
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(first + i == dragPosition ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverDrawable != null) {
            hoverDrawable.draw(canvas);
        }
    }

    public interface RearrangeListener {
        /**
         * The dragged item moved from one position to the neighbouring one.
         */
        void onOrderChanged(int from, int to);

        void onRearrangeStart();

        void onRearrangeEnd();
    }
}
