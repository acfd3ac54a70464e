package com.miui.home.launcher;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A paged strip of thumbnail items (edit-mode entries, transition effects, folder
 * recommendations). Items come from the adapter, or from refreshItems in subclasses that build
 * them themselves. A click listener set on the strip goes to each item; themeIndex (0 light,
 * 1 dark) picks the items' drawables after the wallpaper.
 */
public class ThumbnailView extends ScreenView implements ThemeUtils.ThemeAware {
    public static int themeIndex;
    public ThumbnailAdapter adapter;
    /** Items that fit on one page, measured at each layout. */
    protected int pageSize = 1;
    /** The screen the last scroll settled on. */
    protected int targetScreen;
    private View.OnClickListener itemClickListener;
    private boolean wasScrolling;
    private final ArrayList<View> layoutChildren = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshScreens();
        }

        @Override
        public void onInvalidated() {
            refreshScreens();
        }
    };

    public ThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        themeIndex = ThemeUtils.isDarkMode() ? 1 : 0;
    }

    public void setAdapter(ThumbnailAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        refreshScreens();
    }

    /** Rebuilds the items from the adapter, handing it the old views to reuse. */
    public void refreshScreens() {
        ArrayList<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
            if (child != null) {
                if (child.getParent() != null) {
                    ((android.view.ViewGroup) child.getParent()).removeView(child);
                }
                addView(child);
                onChildAdded(child);
            }
        }
    }

    /** Builds the items anew; by default from the adapter. */
    public void refreshItems() {
        refreshScreens();
    }

    /** The strip is about to be shown. */
    public void onShow() {
        setCurrentScreen(0);
        refreshItems();
    }

    /** The strip went away: its items are dropped until it shows again. */
    public void clearThumbnails() {
        removeAllViews();
        if (adapter != null) {
            adapter.reset();
        }
    }

    public View getItemViewAt(int index) {
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    /** A tapped item runs like any launcher item (an app opens, a folder opens). */
    public void handleItemClick(View item) {
        Launcher.getLauncher(getContext()).onClick(item);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(listener);
        }
    }

    /** An item was added: it gets the strip's click listener. */
    public void onChildAdded(View child) {
        if (itemClickListener != null) {
            child.setOnClickListener(itemClickListener);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutChildren.clear();
        for (int i = 0; i < getChildCount(); i++) {
            layoutChildren.add(getChildAt(i));
        }
        onLayoutChildren(layoutChildren);
    }

    /** The items were laid out: pageSize becomes the number that fit on the first page. */
    public void onLayoutChildren(ArrayList<View> children) {
        int fit = 0;
        if (!children.isEmpty()) {
            int start = children.get(0).getLeft();
            for (View child : children) {
                if (child.getRight() - start <= screenWidth) {
                    fit++;
                }
            }
        }
        pageSize = Math.max(1, fit);
    }

    @Override
    public void computeScroll() {
        boolean scrolling = !scroller.isFinished();
        super.computeScroll();
        if (wasScrolling && !scrolling) {
            onScrollFinished(currentScreen, getScrollX(), true);
        }
        wasScrolling = scrolling;
    }

    /** A snap ended on the screen; returns the screen the strip stays on. */
    public int onScrollFinished(int screen, int scrollX, boolean snapped) {
        targetScreen = screen;
        return screen;
    }

    /** Whether touches the strip can't use (it has no pages to turn) go on to the workspace. */
    protected boolean isWorkspaceScrollEnabled() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll() && isWorkspaceScrollEnabled()) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    /** Re-applies the item drawables for themeIndex. */
    protected void updateItemDrawables() {
        if (adapter != null) {
            for (int i = 0; i < getChildCount(); i++) {
                adapter.applyThumbnailBackground(getChildAt(i));
            }
        }
    }

    @Override
    public void onThemeChanged() {
        themeIndex = ThemeUtils.isDarkMode() ? 1 : 0;
        updateItemDrawables();
    }
}
