/*
 * Wraps the search result list, its mask view and an action bar holder, which onFinishInflate
 * looks up; it also seeds the transparent-mode tag to false. setResultTopPadding shifts the list
 * and the holder down by the same offset. syncRecycledViewPool points the list at the all-apps
 * recycled view pool so item views can be reused between the two.
 */
package com.miui.home.launcher.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.miui.home.R;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.focus.FocusItemDecoration;

public class SearchResultContainerView extends RelativeLayout {
    public RecyclerView resultRecyclerView;
    public SearchResultMaskView resultMaskView;
    public FrameLayout actionBarHolder;
    public SearchResultAdapter adapter;
    public FocusItemDecoration itemDecoration;

    public SearchResultContainerView(Context context) {
        super(context);
    }

    public SearchResultContainerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SearchResultContainerView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.resultRecyclerView = (RecyclerView) findViewById(R.id.search_result_recyclerview);
        this.resultMaskView = (SearchResultMaskView) findViewById(R.id.search_result_mask);
        this.actionBarHolder = (FrameLayout) findViewById(R.id.search_result_actionbar_holder);
        // Seeds the tag with a Boolean so readers of transparent mode start from false rather than
        // null.
        setTag(R.id.search_result_in_transparent_mode, Boolean.FALSE);
    }

    public FrameLayout getActionBarHolder() {
        return this.actionBarHolder;
    }

    /**
     * Only top padding changes; left, right and bottom are kept from each view.
     */
    public final void setResultTopPadding(int offsetY) {
        this.resultRecyclerView.setPadding(this.resultRecyclerView.getPaddingLeft(), offsetY, this.resultRecyclerView.getPaddingRight(), this.resultRecyclerView.getPaddingBottom());
        this.actionBarHolder.setPadding(this.actionBarHolder.getPaddingLeft(), offsetY, this.actionBarHolder.getPaddingRight(), this.actionBarHolder.getPaddingBottom());
    }

    public final void syncRecycledViewPool() {
        RecyclerView.RecycledViewPool recycledViewPool = MainApplication.getLauncher().allAppsContainer.getRecyclerViewPool();
        // Compares by reference and swaps the pool only when it differs, so repeated calls leave
        // the same pool untouched.
        if (recycledViewPool != this.resultRecyclerView.getRecycledViewPool()) {
            this.resultRecyclerView.setRecycledViewPool(recycledViewPool);
        }
    }
}
