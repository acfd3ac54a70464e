/*
 * Holds a footer's display state and shows at most one of three child views (loading, fail, end)
 * on a BaseViewHolder to match it. Subclasses supply the layout and the three view ids. apply
 * reads the public state field, so callers set state before calling apply. An end view id of 0
 * means the footer has no end view: showEnd then skips it and isEndHidden reports true.
 */
package com.mi.android.newsflow.widgeet.footer;

import com.mi.android.newsflow.widgeet.adapter.BaseViewHolder;

public abstract class FooterState {
    // Selects which of the loading, fail and end views is visible (1 hides all of them).
    public int state = 1;
    /**
     * Consulted only by isEndHidden, and only when the subclass has an end view.
     */
    public boolean endHidden = false;

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getFailViewId();

    protected abstract int getEndViewId();

    public void apply(BaseViewHolder holder) {
        // A state outside 1 to 4 matches no case, so all three views keep whatever visibility they
        // already had.
        switch (state) {
            case 1:
                showLoading(holder, false);
                showFail(holder, false);
                showEnd(holder, false);
                break;
            case 2:
                showLoading(holder, true);
                showFail(holder, false);
                showEnd(holder, false);
                break;
            case 3:
                showLoading(holder, false);
                showFail(holder, true);
                showEnd(holder, false);
                break;
            case 4:
                showLoading(holder, false);
                showFail(holder, false);
                showEnd(holder, true);
                break;
        }
    }

    private void showLoading(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadingViewId(), visible);
    }

    private void showFail(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getFailViewId(), visible);
    }

    private void showEnd(BaseViewHolder holder, boolean visible) {
        int id = getEndViewId();
        if (id != 0) {
            holder.setVisible(id, visible);
        }
    }


    public final boolean isEndHidden() {
        if (getEndViewId() == 0) {
            return true;
        }
        return endHidden;
    }
}
