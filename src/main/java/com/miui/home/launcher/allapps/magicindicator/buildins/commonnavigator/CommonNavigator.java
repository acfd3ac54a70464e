/*
 * Builds, from an adapter, a horizontal scroll view holding a frame in which a row of title views
 * lies under the adapter's indicator, and drives both from pager callbacks. rebuild recreates the
 * whole tree whenever the adapter is set or announces a change, then re-applies the selection for
 * currentIndex. After each layout the titles' bounds are measured into titleBounds, which the
 * indicator and the auto-scroll read, so there is no position data until the first layout after a
 * rebuild. currentIndex is shared state: onPageSelected writes it, and rebuild, onLayout and the
 * idle scroll state read it back.
 */
package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs.IPagerNavigator;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling row of tab titles from a CommonNavigatorAdapter, with the adapter's
 * indicator drawn over them. It follows the pager and keeps the current title in view.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    public HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    /**
     * Title bounds in titleContainer coordinates, which are also the indicator's because both sit
     * at the origin of the same frame; this one list is refilled on each layout and handed to the
     * indicator.
     */
    private final List<Rect> titleBounds = new ArrayList<>();
    private int startPadding;
    private int currentIndex;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setStartPadding(int startPadding) {
        this.startPadding = startPadding;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter == adapter) {
            return;
        }
        // Unregistering first keeps a replaced adapter from rebuilding these tabs later.
        if (this.adapter != null) {
            this.adapter.dataSetObservable.unregisterObserver(this.observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.dataSetObservable.registerObserver(this.observer);
        }
        rebuild();
    }

    public void notifyDataSetChanged() {
        rebuild();
    }

    private void rebuild() {
        // Old views and position data go first, and indicator and titleContainer are nulled so
        // callbacks that arrive before a new tree exists return early.
        removeAllViews();
        this.titleBounds.clear();
        this.indicator = null;
        this.titleContainer = null;
        if (this.adapter == null) {
            return;
        }
        Context context = getContext();
        this.scrollView = new HorizontalScrollView(context);
        this.scrollView.setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the content to the scroll view's width when the titles together
        // are narrower, so the indicator still spans the whole strip.
        this.scrollView.setFillViewport(true);
        FrameLayout content = new FrameLayout(context);
        this.titleContainer = new LinearLayout(context);
        this.titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        this.titleContainer.setPaddingRelative(this.startPadding, 0, 0, 0);
        int[] margins = this.adapter.getTitleMargins();
        int count = this.adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = this.adapter.getTitleView(context, i);
            if (title instanceof View) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                lp.setMargins(margins[0], margins[1], margins[2], margins[3]);
                this.titleContainer.addView((View) title, lp);
            }
        }
        content.addView(this.titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        this.indicator = this.adapter.getIndicator(context);
        if (this.indicator instanceof View) {
            content.addView((View) this.indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        this.scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(this.scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A shorter list pulls the selection back to the last title: currentIndex 5 with three
        // titles becomes 2, and with no titles it becomes 0.
        if (this.currentIndex >= count) {
            this.currentIndex = Math.max(0, count - 1);
        }
        // Colours the new titles only; the indicator gets placed later, once onLayout has measured
        // bounds.
        onPageSelected(this.currentIndex);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (this.titleContainer == null) {
            return;
        }
        // Bounds are re-read on every layout because title widths follow their text; the indicator
        // then snaps to currentIndex at offset 0, dropping any partial scroll position it held.
        this.titleBounds.clear();
        for (int i = 0; i < this.titleContainer.getChildCount(); i++) {
            View title = this.titleContainer.getChildAt(i);
            this.titleBounds.add(new Rect(title.getLeft(), title.getTop(), title.getRight(), title.getBottom()));
        }
        if (this.indicator != null) {
            this.indicator.onPositionDataProvide(this.titleBounds);
            this.indicator.onPageScrolled(this.currentIndex, 0.0f);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        if (this.titleContainer == null) {
            return;
        }
        if (this.indicator != null) {
            this.indicator.onPageScrolled(position, positionOffset);
        }
        for (int i = 0; i < this.titleContainer.getChildCount(); i++) {
            IPagerTitleView title = (IPagerTitleView) this.titleContainer.getChildAt(i);
            // The page being left gets 1 - offset and the one being entered gets offset: at
            // position 2 and offset 0.25, title 2 gets 0.75, title 3 gets 0.25, every other title
            // 0.
            title.onTransition(i == position ? 1.0f - positionOffset : (i == position + 1 ? positionOffset : 0.0f));
        }
        // Keeps the title under way centred, as far as the row can scroll.
        if (position < this.titleBounds.size()) {
            Rect current = this.titleBounds.get(position);
            Rect next = position + 1 < this.titleBounds.size() ? this.titleBounds.get(position + 1) : current;
            // Centres 150 and 250 at offset 0.5 give 200; with a 300 px wide view the row scrolls
            // to 50. The last title has no next one, so its own centre is used.
            float center = current.centerX() + (next.centerX() - current.centerX()) * positionOffset;
            this.scrollView.scrollTo((int) (center - this.scrollView.getWidth() / 2f), 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stored before the null check, so a selection made while there is no tree still applies
        // after the next rebuild.
        this.currentIndex = position;
        if (this.titleContainer == null) {
            return;
        }
        for (int i = 0; i < this.titleContainer.getChildCount(); i++) {
            IPagerTitleView title = (IPagerTitleView) this.titleContainer.getChildAt(i);
            if (i == position) {
                title.onSelected();
            } else {
                title.onDeselected();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // At state 0 the selection colours for currentIndex replace the blended colours
        // onTransition left on the titles.
        if (state == 0) {
            onPageSelected(this.currentIndex);
        }
    }
}
