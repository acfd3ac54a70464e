/*
 * Hosts the all-apps RecyclerView together with a one-cell ClickShadowView that fades in behind a
 * pressed icon. onFinishInflate finds the RecyclerView, which setUp then needs: setUp builds an
 * AllAppsGridAdapter, fits its layout manager and the container's shared view pool to the list,
 * adds a focus decoration and caches the pixel height of each row type. The icon text color is
 * kept in appModel.colorStateList, which the adapter applies on each bind, so refreshColors and
 * resetColors change that list and force a full rebind. updateScrollable shows or hides the scroll
 * bar from a caller flag and the container's page state.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.miui.home.R;
import com.miui.home.launcher.ClickShadowView;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.focus.FocusItemDecoration;
import com.miui.home.settings.background.DrawerBackgroundHelper;
import com.miui.home.settings.background.DrawerColorProvider;

public class AllAppsNormalContainerView extends RelativeLayout {
    public AllAppsRecyclerView recyclerView;
    public AllAppsGridAdapter gridAdapter;
    public AlphabeticalAppsList appModel;
    private RecyclerView.LayoutManager layoutManager;
    private final ClickShadowView clickShadow;
    public boolean enabled = true;
    private AllAppsContainerView containerView;
    private FocusItemDecoration scrollListener;
    public Launcher launcher;

    public AllAppsNormalContainerView(Context context) {
        this(context, null);
    }

    public AllAppsNormalContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsNormalContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.launcher = Launcher.getLauncher(context);
        this.clickShadow = new ClickShadowView(context);
        // The shadow child is sized to exactly one cell.
        addView(this.clickShadow, LauncherConfig.getCellWidth(), LauncherConfig.getCellHeight());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.recyclerView = (AllAppsRecyclerView) findViewById(R.id.apps_list_view);
        this.recyclerView.setParent(this);
        // enabled is read only here, at inflate time, so changing it later does not change scroll
        // bar visibility.
        this.recyclerView.setKeepScrollBarVisible(this.enabled);
    }

    public void setPressedIcon(ShortcutIcon icon, Bitmap background) {
        // A missing icon or bitmap clears the shadow and stops any fade in progress.
        if (icon == null || background == null) {
            this.clickShadow.setBitmap(null);
            this.clickShadow.animate().cancel();
            return;
        }
        // The fade from alpha 0 to 1 over 2000 ms runs only when setBitmap reports true.
        if (this.clickShadow.setBitmap(background)) {
            findViewById(R.id.apps_list_view);
            icon.getParent();
            this.clickShadow.setAlpha(0.0f);
            this.clickShadow.animate().alpha(1.0f).setDuration(2000).setInterpolator(ClickShadowView.FADE_INTERPOLATOR).start();
        }
    }

    public void setElevationController(HeaderElevationController controller) {
        // The same controller both receives scroll callbacks and is handed to the RecyclerView.
        this.recyclerView.addOnScrollListener(controller);
        this.recyclerView.setElevationController(controller);
    }

    public void setUp(AlphabeticalAppsList appModel, AllAppsContainerView containerView) {
        // The launcher handles clicks and the container handles long clicks; titles stay normal
        // weight and the classic color rule is not forced.
        setUp(appModel, containerView, this.launcher, containerView, false, false);
    }

    public void setUp(AlphabeticalAppsList appModel, AllAppsContainerView containerView, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, boolean isBold, boolean forceClassicAllApps) {
        this.appModel = appModel;
        this.containerView = containerView;
        this.gridAdapter = new AllAppsGridAdapter(this.launcher, appModel, clickListener, longClickListener);
        // Only true is copied; false keeps the adapter's default.
        if (isBold) {
            this.gridAdapter.bold = isBold;
        }
        // Transparent drawer modes take the icon color list from DrawerColorProvider unless
        // forceClassicAllApps is set; otherwise a color resource is used.
        if (DrawerBackgroundHelper.isTransparencyVisibleInCurrentMode() && !forceClassicAllApps) {
            appModel.colorStateList = DrawerColorProvider.sInstance.getIconColorStateList();
        } else {
            appModel.colorStateList = ContextCompat.getColorStateList(this.launcher, DrawerBackgroundHelper.getAllAppsTextColorRes());
        }
        this.layoutManager = this.gridAdapter.layoutManager;
        // Holders may pass between adapters through this shared pool, which is why binding resets
        // bold mode.
        this.recyclerView.setRecycledViewPool(containerView.getRecyclerViewPool());
        this.recyclerView.setApps(appModel);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.gridAdapter);
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setHasFixedSize(true);
        this.scrollListener = new FocusItemDecoration(this.recyclerView, this.gridAdapter);
        this.recyclerView.addItemDecoration(this.scrollListener);
        AllAppsRecyclerView allAppsRecyclerView = this.recyclerView;
        AllAppsGridAdapter allAppsGridAdapter = this.gridAdapter;
        // Cache the height of each view type, spacing included.
        int iconHeight = allAppsGridAdapter.createAppViewHolder(allAppsRecyclerView, 2).itemView.getLayoutParams().height;
        allAppsRecyclerView.rowCounts.put(2, LauncherConfig.getCellVerticalSpacing() * 2 + iconHeight);
        allAppsRecyclerView.rowCounts.put(4, iconHeight + LauncherConfig.getCellVerticalSpacing());
        // AT_MOST with the screen size lets the divider measure at its natural height.
        int widthMs = View.MeasureSpec.makeMeasureSpec(allAppsRecyclerView.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        int heightMs = View.MeasureSpec.makeMeasureSpec(allAppsRecyclerView.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST);
        int[] viewTypes = new int[]{16};
        View view = allAppsGridAdapter.createAppViewHolder(allAppsRecyclerView, viewTypes[0]).itemView;
        view.measure(widthMs, heightMs);
        int measuredHeight = view.getMeasuredHeight();
        // The loop runs once and stores the divider's measured height under type 16.
        for (int viewType = 0; viewType <= 0; viewType = viewType + 1) {
            allAppsRecyclerView.rowCounts.put(viewTypes[0], measuredHeight);
        }
        // Assigned after the sample holders are made, so only holders created from now on get the
        // highlighter.
        this.gridAdapter.focusChangeListener = this.scrollListener.highlighter;
        // The RecyclerView, the adapter's span lookup and the layout manager's span count must
        // agree, because full rows span numAppsPerRow.
        this.recyclerView.setNumAppsPerRow(LauncherConfig.getAllAppsColumnCount());
        this.gridAdapter.numAppsPerRow = LauncherConfig.getAllAppsColumnCount();
        this.gridAdapter.layoutManager.setSpanCount(this.gridAdapter.numAppsPerRow);
        // The model gets the adapter only once the adapter is fully configured.
        appModel.setAdapter(this.gridAdapter);
    }

    public AllAppsRecyclerView getCurrentRecyclerView() {
        return this.recyclerView;
    }

    public final void updateScrollable(boolean defaultValue) {
        // The scroll bar shows only when defaultValue is true and the container is not on page 0
        // with its color filter active.
        if (!defaultValue || isOnFirstPage()) {
            this.recyclerView.updateScrollBarVisibility(false);
        } else {
            this.recyclerView.updateScrollBarVisibility(true);
        }
    }

    private boolean isOnFirstPage() {
        return this.containerView.isColorFilterActive() && this.containerView.getCurrentPageIndex() == 0;
    }

    public final void refreshColors() {
        // notifyDataSetChanged rebinds every item, and each bind applies the new color list to its
        // title.
        this.appModel.colorStateList = DrawerColorProvider.sInstance.getIconColorStateList();
        this.recyclerView.setScrollBarTextColor(DrawerColorProvider.sInstance.getScrollBarNormalTextColor());
        this.gridAdapter.notifyDataSetChanged();
    }

    public final void resetColors() {
        // Goes back to the resource-based colors that setUp uses outside transparent modes.
        this.appModel.colorStateList = ContextCompat.getColorStateList(this.launcher, DrawerBackgroundHelper.getAllAppsTextColorRes());
        this.recyclerView.setScrollBarTextColor(ContextCompat.getColor(this.launcher, R.color.scrollbar_normal_color));
        this.gridAdapter.notifyDataSetChanged();
    }
}
