/*
 * Supplies ViewPager pages, one AllAppsNormalContainerView per entry of categories, each showing
 * that category's AlphabeticalAppsList. Pages removed by destroyItem are unbound from their model
 * and queued in recycledViews, and instantiateItem takes from that queue before inflating a new
 * one, rebinding it to the new model. containerViews remembers the page made for each position for
 * getContainerView, and setPrimaryItem keeps currentView pointing at the page the pager marks as
 * primary.
 */
package com.miui.home.launcher.allapps.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.R;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsGridAdapter;
import com.miui.home.launcher.allapps.AllAppsNormalContainerView;
import com.miui.home.launcher.allapps.AllAppsRecyclerView;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.allapps.HeaderElevationController;
import com.miui.home.launcher.allapps.item.CategoryItem;
import com.miui.home.settings.background.DrawerBackgroundHelper;
import com.miui.home.settings.background.DrawerColorProvider;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

public final class CategoryPagerAdapter extends PagerAdapter {
    public View currentView;
    /**
     * Set by the owner; getCount treats null as empty, but instantiateItem needs it set.
     */
    public List<CategoryItem> categories;
    private Queue<View> recycledViews;
    private LayoutInflater inflater;
    private HeaderElevationController elevationController;
    public ContainerLongClickListener longClickListener;
    private AllAppsContainerView containerView;
    private Context context;
    private SparseArray<View> containerViews;

    public CategoryPagerAdapter(Context context, AllAppsContainerView containerView, HeaderElevationController elevationController) {
        this.context = context;
        // Views freed by destroyItem wait here for reuse; 3 is only the initial capacity.
        this.recycledViews = new ArrayDeque(3);
        this.inflater = LayoutInflater.from(context);
        this.elevationController = elevationController;
        this.containerView = containerView;
        this.containerViews = new SparseArray();
    }

    @Override
    public final int getCount() {
        return this.categories == null ? 0 : this.categories.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        AlphabeticalAppsList appModel = this.categories.get(position).model;
        AllAppsNormalContainerView allAppsView;
        if (this.recycledViews.isEmpty()) {
            allAppsView = (AllAppsNormalContainerView) this.inflater.inflate(R.layout.all_apps_normal_container_view, null);
            AllAppsRecyclerView allAppsRecyclerView = allAppsView.getCurrentRecyclerView();
            // Adds 12dp to the top padding once, at inflation; recycled pages skip this branch and
            // keep the padding they already have.
            allAppsRecyclerView.setPadding(allAppsRecyclerView.getPaddingStart(), (int) (((float) allAppsRecyclerView.getPaddingTop()) + this.context.getResources().getDimension(R.dimen.dp12)), allAppsRecyclerView.getPaddingEnd(), allAppsRecyclerView.getPaddingBottom());
            allAppsView.setUp(appModel, this.containerView);
            allAppsView.setElevationController(this.elevationController);
        } else {
            // Rebind a recycled page to the new category's app list
            allAppsView = (AllAppsNormalContainerView) this.recycledViews.poll();
            // Rebinding order: set the model and its text colors, hand it to the recycler view and
            // grid adapter, link the model back to the adapter, then redraw everything.
            allAppsView.appModel = appModel;
            if (DrawerBackgroundHelper.isTransparencyVisibleInCurrentMode()) {
                appModel.colorStateList = DrawerColorProvider.sInstance.getIconColorStateList();
            } else {
                appModel.colorStateList = ContextCompat.getColorStateList(allAppsView.launcher, DrawerBackgroundHelper.getAllAppsTextColorRes());
            }
            allAppsView.recyclerView.setApps(appModel);
            allAppsView.gridAdapter.appModel = appModel;
            appModel.setAdapter(allAppsView.gridAdapter);
            allAppsView.gridAdapter.notifyDataSetChanged();
        }
        // The tag and map entry record the position this page now shows; a later instantiate for
        // the same position replaces the map entry.
        allAppsView.setTag(position);
        this.containerViews.put(position, allAppsView);
        GridLayoutManager layoutManager = (GridLayoutManager) allAppsView.getCurrentRecyclerView().getLayoutManager();
        // Reverse layout is set in both cases because a recycled page may still be reversed from
        // an earlier use at position 0.
        if (position == 0 && this.containerView.isColorFilterActive()) {
            layoutManager.setReverseLayout(true);
        } else {
            layoutManager.setReverseLayout(false);
        }
        RecyclerView recyclerView = allAppsView.getCurrentRecyclerView();
        if (recyclerView != null) {
            final int finalPosition = position;
            // The position is captured when the page is created, so a long press reports this
            // page's index to longClickListener; the handler returns false, leaving the event
            // unconsumed.
            recyclerView.setOnLongClickListener(view -> onContainerLongClick(finalPosition, view));
        }
        container.addView(allAppsView);
        return allAppsView;
    }

    private boolean onContainerLongClick(int position, View v) {
        if (this.longClickListener != null) {
            this.longClickListener.onLongClicked(position);
        }
        return false;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object viewObj) {
        AllAppsNormalContainerView allAppsView = (AllAppsNormalContainerView) viewObj;
        // Unbinds the page and its model in both directions before queuing the view, so the old
        // model no longer has this page's adapter set.
        container.removeView(allAppsView);
        allAppsView.gridAdapter.appModel = null;
        allAppsView.recyclerView.setApps(null);
        allAppsView.appModel.setAdapter((AllAppsGridAdapter) null);
        this.recycledViews.add(allAppsView);
    }

    public final View getContainerView(int position) {
        return this.containerViews.get(position);
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object viewObj) {
        super.setPrimaryItem(container, position, viewObj);
        // Holds the object the pager most recently marked as primary.
        this.currentView = (View) viewObj;
    }

    @Override
    public final boolean isViewFromObject(View view, Object viewObj) {
        return view == viewObj;
    }

    @Override
    public final int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so on notifyDataSetChanged the pager destroys and
        // re-creates every page instead of keeping any.
        return -2;
    }

    public interface ContainerLongClickListener {
        void onLongClicked(int index);
    }
}
