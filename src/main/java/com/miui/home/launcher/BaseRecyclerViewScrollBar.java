/*
 * Defines what a scroll bar view must provide to BaseRecyclerView. This covers the thumb geometry
 * and drag state it reads, the lifecycle hooks it calls, and a listener for index selection. show
 * and hide are the shared visibility switches, and only hide notifies the subclass.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseRecyclerViewScrollBar extends View {

    public interface OnSelectIndexItemListener {
        void onSelectIndexChanged(String index);

        void onSelectIndexReleased();

        void onSelectIndexScroll(float y);
    }

    public abstract void cancelDrag();

    public abstract float getLastTouchY();

    public abstract int getThumbHeight();

    public abstract int getThumbOffsetY();

    public abstract boolean isDragging();

    public abstract boolean isFastScrolling();

    public abstract void onHidden();

    public abstract void onRecycle();

    public abstract void onShown();

    public abstract void onThumbUpdate();

    public abstract void prepareForDetach();

    public abstract void setDetachThumbOnFastScroll();

    public abstract void setOnSelectIndexItemListener(OnSelectIndexItemListener onSelectIndexItemListener);

    public abstract void setPopupView(View view);

    public abstract void setThumbOffsetY(float f);

    public abstract void setUp(BaseRecyclerView baseRecyclerView);

    public BaseRecyclerViewScrollBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public final void show() {
        // isShown is false while any ancestor is hidden, so a bar that is already VISIBLE can be
        // set VISIBLE again. onShown is never called here.
        if (!isShown()) {
            setVisibility(View.VISIBLE);
        }
    }

    public final void hide() {
        // A bar that is INVISIBLE or GONE is left as it is, and onHidden is not called.
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            onHidden();
        }
    }
}
