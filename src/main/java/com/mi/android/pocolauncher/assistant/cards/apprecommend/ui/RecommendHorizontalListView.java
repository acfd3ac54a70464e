/*
 * Horizontal scroller for the recommendation cards that owns a single row layout and fills it from
 * an AppRecommendAdapter. bindAdapter creates child views on the first bind, then rebinds existing
 * children by position and adds views only when the adapter has more items. dispatchTouchEvent
 * decides during each gesture whether the parent may intercept: when the row is wider than the
 * scroller, moves that lean horizontal stay here, otherwise the parent gets them.
 */
package com.mi.android.pocolauncher.assistant.cards.apprecommend.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import com.mi.android.pocolauncher.assistant.cards.apprecommend.adapter.AppRecommendAdapter;
import com.mi.android.pocolauncher.assistant.view.HorizontalLinearLayoutForListView;

// 推荐的应用卡片列表视图
public class RecommendHorizontalListView extends HorizontalScrollView {
    /**
     * The only direct child; bindAdapter, removeAllViews and isContentWider act on it.
     */
    private HorizontalLinearLayout contentLayout;
    private float touchDownX;
    private float touchDownY;
    private int touchSlop;

    public RecommendHorizontalListView(Context context) {
        super(context);
        init(context, null);
    }

    public RecommendHorizontalListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }
    class HorizontalLinearLayout extends HorizontalLinearLayoutForListView {

        public HorizontalLinearLayout(Context context) {
            super(context);
            super.initLayout();
        }

        public HorizontalLinearLayout(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            super.initLayout();
        }

        @Override
        public final void initLayout() {
            super.initLayout();
        }

    }
    private void init(Context context, AttributeSet attributeSet) {
        // Attributes from the layout file are passed on to the row as well.
        if (attributeSet == null) { // 代码中创建
            this.contentLayout = new HorizontalLinearLayout(context);
        } else { // 布局文件中创建
            this.contentLayout = new HorizontalLinearLayout(context, attributeSet);
        }
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.contentLayout.setBackground(null);
        // HorizontalScrollView takes a single direct child, so all item views go into
        // contentLayout.
        this.addView(contentLayout);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Distances from the last ACTION_DOWN position; on a down event they are discarded and the
        // position is reset.
        float deltaX = Math.abs(touchDownX - motionEvent.getX());
        float deltaY = Math.abs(touchDownY - motionEvent.getY());
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_MOVE) {
                if (!isContentWider()) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else if (((float) this.touchSlop) + deltaX >= deltaY || deltaX * 0.3f >= deltaY) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        } else {
            touchDownX = motionEvent.getX();
            touchDownY = motionEvent.getY();
            boolean contentWider = isContentWider();
            // On down the parent is blocked at once only if the row can scroll.
            getParent().requestDisallowInterceptTouchEvent(contentWider);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    public final void bindAdapter(AppRecommendAdapter appRecommendAdapter) {// 更新ui，添加到HorizontalLinearLayoutForListView
        if (appRecommendAdapter == null) {
            return;
        }
        // First bind inflates one view per adapter item.
        if (this.contentLayout.getChildCount() == 0) {
            for (int i = 0; i < appRecommendAdapter.getCount(); i++) {
                View view = appRecommendAdapter.getView(i, null, this.contentLayout);
                this.contentLayout.addView(view);
            }
            return;
        }
        // Later binds reuse children by index and append new ones; children beyond the adapter's
        // count stay in place.
        for (int i2 = 0; i2 < appRecommendAdapter.getCount(); i2++) {
            if (i2 < this.contentLayout.getChildCount()) {
                appRecommendAdapter.bindItemView(i2, this.contentLayout.getChildAt(i2));
            } else {
                View view2 = appRecommendAdapter.getView(i2, null, this.contentLayout);
                this.contentLayout.addView(view2);
            }
        }
    }

    @Override
    public void removeAllViews() {
        // Clears the row's items instead of removing the row, so contentLayout stays attached and
        // the next bindAdapter inflates anew.
        this.contentLayout.removeAllViews();
    }

    private boolean isContentWider() {
        boolean wider = false;
        View childAt = getChildAt(0);
        if (childAt != null) {
            // Row width plus this view's horizontal padding against this view's width, e.g. row
            // 900 with padding 16 and 16 gives 932, which exceeds a width of 720, so the row
            // scrolls.
            int contentWidth = (childAt.getWidth() + getPaddingLeft()) + getPaddingRight();
            if (getWidth() < contentWidth) {
                wider = true;
            }
            return wider;
        }
        return false;
    }
}
