/*
 * Hosts the app drawer: one sorted app list model feeds a swappable grid container (plain or
 * categorised), a search bar with a colour filter, a search results page, and an optional
 * hidden-apps page stacked under the grid. App changes arrive through setApps, addApps and
 * removeApps. When hidden apps are enabled, these first split the hidden apps off to the
 * hidden-apps page, then update the shared list and the current container. Search callbacks edit
 * that same list's display rows in place and notify the result adapter row by row. Preference
 * changes, received only while attached, rebuild the container, toggle the colour filter,
 * predictions and hidden-apps page, and recolour the background. onFinishInflate must run before
 * most methods, since it creates the search controller, the grid container and, when enabled, the
 * hidden-apps page they use.
 */
package com.miui.home.launcher.allapps;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.getkeepsafe.taptargetview.TapTarget;
import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.BaseContainerView;
import com.miui.home.launcher.CellContainer;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragObject;
import com.miui.home.launcher.DropTarget;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherAppState;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ThemeUtils;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.allapps.AlphabeticalAppsList.AppListItem;
import com.miui.home.launcher.allapps.hideapps.HideAppsContainerView;
import com.miui.home.launcher.allapps.hideapps.HideAppsGuideView;
import com.miui.home.launcher.allapps.hideapps.HideAppsTouchHelper;
import com.miui.home.launcher.compat.SystemBarsManagerCompat;
import com.miui.home.launcher.config.FeatureFlags;
import com.miui.home.launcher.data.apps.AppCategoryInfoUpdateService;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.pref.PrefChangeListener;
import com.miui.home.launcher.drag.DragOptions;
import com.miui.home.launcher.focus.FocusItemDecoration;
import com.miui.home.launcher.frequent.FrequentPack;
import com.miui.home.launcher.graphics.IconBadger;
import com.miui.home.launcher.popup.PopupContainerWithArrow;
import com.miui.home.launcher.search.SearchBarContainerView;
import com.miui.home.launcher.search.SearchResultAdapter;
import com.miui.home.launcher.search.SearchResultContainerView;
import com.miui.home.launcher.search.SearchResultMaskView;
import com.miui.home.launcher.search.manager.SearchManager;
import com.miui.home.launcher.search.model.AutoSuggestModel;
import com.miui.home.launcher.search.model.SearchContactItem;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.PackageUserKey;
import com.miui.home.settings.background.DrawerBackgroundHelper;
import com.miui.home.settings.background.DrawerColorProvider;

import io.branch.search.BranchAppResult;
import io.branch.search.BranchLinkResult;
import io.branch.search.BranchSearchResult;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class AllAppsContainerView extends BaseContainerView implements View.OnLongClickListener, BaseSearchBarController.SearchCallback, ThemeUtils.ThemeAware, CellContainer{
    private static String TAG = "AllAppsContainerView";
    /**
     * Context passed to the constructor; used to inflate the hidden-apps and guide views and to
     * look up the job scheduler service.
     */
    private Context context;
    public final Launcher launcher;
    /**
     * Single list model shared with the grid container, the search result adapter (stored back on
     * it as searchView) and the search bar controller; every app add, remove and search edit goes
     * through it.
     */
    private final AlphabeticalAppsList alphabeticalAppsList;
    /**
     * Last padding given to setContentPadding, kept so refreshAllApps and initHideAppsView can
     * apply it again to freshly built views.
     */
    private Rect contentPadding = new Rect();

    public SearchBarContainerView searchBarContainer;
    public BaseSearchBarController searchBarController;
    private SearchResultContainerView searchResultContainer;
    private FrameLayout allAppsPlaceholder;
    private SearchResultAdapter searchResultAdapter;
    /**
     * Shared recycled view pool, sized in the constructor and handed to the search result list
     * through bindSearchResultController.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;

    private AllAppsSingleTypeContainerView singleTypeContainer;
    private AllAppsCategoryContainerView categoryContainer;
    public AllAppsContainer allAppsContainer;
    public HideAppsContainerView hideAppsContainer;
    private HideAppsGuideView hideAppsGuideView;
    public HideAppsTouchHelper hideAppsTouchHelper;
    /**
     * Off-screen text buffer that collects typed characters in dispatchKeyEvent; onSearchReset
     * empties it and puts the cursor back at 0.
     */
    private SpannableStringBuilder searchText = null;
    /**
     * Page reported through setCurrentPosition; the colour filter bar is shown only while it is 0,
     * and refreshColorFilter sets it back to 0.
     */
    public int currentPageIndex = 0;

    public enum Mode {
        NORMAL,
        CATEGORY,
    }
    /**
     * Chosen again from the group-apps preference each time initAllAppsContainer runs.
     */
    private Mode mode = Mode.NORMAL;
    /**
     * True while the hidden-apps page is active; setHideView also deactivates the grid, and the
     * swipe direction accepted in onInterceptTouchEvent depends on it.
     */
    public boolean isHideView = false;
    /** While set, the search page shows no recommendations. */
    public boolean searchBlocked;
    /** While set, the search results keep the default colours over a transparent drawer. */
    public boolean useDefaultColors;
    /** While set, the search page leaves the drawer background alone. */
    public boolean skipBackgroundUpdate;
    /** Whether the drawer background hides the wallpaper completely. */
    public boolean isOpaque = true;
    /**
     * Acts only when the drawer background follows the system theme; drawer colours are then
     * reloaded for the current setting mode before the background is redrawn.
     */
    @Override
    public final void onThemeChanged() {
        if (DrawerBackgroundHelper.shouldFollowSystemTheme()) {
            DrawerColorProvider.sInstance.setupFromSettingMode(this.launcher);
            refreshBackground();
        }
    }

    /**
     * Compares each incoming key with TextUtils.equals; only keys registered in onAttachedToWindow
     * reach it, and it stops receiving them after onDetachedFromWindow.
     */
    private PrefChangeListener prefListener = new PrefChangeListener(null) {
        @Override
        public final void onPrefChanged(String key) {
            if (TextUtils.equals(key, "all_apps_group_apps_switch")) {
                // The container is rebuilt for the new mode first, so the mode read on the next
                // line agrees with the container just built.
                refreshAllApps();
                boolean isCurrentModeCategory = DefaultPrefManager.sInstance.isAllAppsModeCategory();
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(
                        Context.JOB_SCHEDULER_SERVICE);
                // Category mode schedules the category info job. Normal mode cancels it and, if
                // the colour filter switch is on, shows the filter bar and loads the palette from
                // the visible apps once extraction emits.
                if (isCurrentModeCategory) {
                    AppCategoryInfoUpdateService.scheduleJob(jobScheduler);
                } else {
                    if (searchBarContainer.colorFilterSwitchOn) {
                        searchBarContainer.setColorFilterVisible(true);
                        IconBadger.extractColors(alphabeticalAppsList.visibleApps)
                                .subscribe(set -> onGroupColorsLoaded(set), e -> logGroupColorError(e));
                    }
                    AppCategoryInfoUpdateService.cancelJob(jobScheduler);
                }
            } else if (TextUtils.equals(key, "all_apps_color_filter_switch")) {
                searchBarContainer.setColorFilterEnabled(DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn());
                // Setting iconColorFilter to 0 and refreshing drops any colour selection before
                // the bar is shown again or hidden.
                AlphabeticalAppsList appsList = alphabeticalAppsList;
                appsList.colorFilterEnabled = searchBarContainer.colorFilterSwitchOn;
                appsList.iconColorFilter = 0;
                appsList.refresh();
                if (searchBarContainer.colorFilterSwitchOn) {
                    // The filter bar is shown only on the first page. On other pages it stays
                    // hidden until onSearchExited or a reset.
                    if (currentPageIndex == 0) {
                        searchBarContainer.setColorFilterVisible(true);
                    }
                    IconBadger.extractColors(alphabeticalAppsList.visibleApps)
                            .subscribe(set -> onFilterColorsLoaded(set), e -> logFilterColorError(e));
                } else {
                    // Turning the filter off hides the bar, selects colour 0 and sets every grid
                    // layout manager back to non-reversed order.
                    searchBarContainer.setColorFilterVisible(false);
                    searchBarContainer.selectColor(alphabeticalAppsList, 0, false);
                    updateAllLayoutManagers();
                }
            } else if (TextUtils.equals(key, "predict_app_switch")) {
                boolean predictAppSwitchOn = DefaultPrefManager.sInstance.isPredictAppSwitchOn();
                alphabeticalAppsList.predictEnabled = predictAppSwitchOn;
                // Switching on subscribes to the provider's prediction stream and refreshes
                // predicted apps on each emission. Switching off empties the provider's list while
                // holding provider.lock, then refreshes the launcher's predicted apps.
                if (predictAppSwitchOn) {
                    PredictiveAppProvider.getInstance().getPredictionObservable()
                            .subscribe(b -> onPredictionUpdated(b), e -> logPredictionError(e));
                } else {
                    PredictiveAppProvider provider = PredictiveAppProvider.getInstance();
                    synchronized (provider.lock) {
                        provider.predictedApps.clear();
                    }
                    launcher.updatePredictedApps();
                }

            } else if (TextUtils.equals(key, "hide_apps_switch")) {
                boolean hideAppsEnabled = HideAppsUtils.isHideAppsEnabled();
                // Enabling builds the hidden-apps page lazily and fills it from the visible apps;
                // the null check keeps a second enable from adding a second page.
                if (hideAppsEnabled && hideAppsContainer == null) {
                    initHideAppsView();
                    hideAppsContainer.setApps(alphabeticalAppsList.visibleApps);
                } else if (!hideAppsEnabled && hideAppsContainer != null) {
                    setHideAppsGuideVisible(false);
                    // unhide the hidden apps and show them again
                    List<AppInfo> hideApps = hideAppsContainer.getHideApps();
                    for (int i = 0; i < hideApps.size(); i++) {
                        hideApps.get(i).hidden = false;
                    }
                    // addApps sees the switch already off at this point, so it skips the hide view
                    // and sends the unhidden apps straight to showApps.
                    addApps(hideApps);
                    // remove hide apps view and rebind the search results
                    ((RelativeLayout) getContentView()).removeView(hideAppsContainer);
                    bindSearchResultController(searchBarController);
                    hideAppsContainer = null;
                    hideAppsTouchHelper = null;
                }
            } else if (TextUtils.equals(key, "hide_apps_need_to_show_guide_in_drawer")) {
                // update guide view
                boolean showGuide = true;
                if (HideAppsUtils.isHideAppsEnabled()) {
                    int guideState = DefaultPrefManager.sInstance.getInt("hide_apps_need_to_show_guide_in_drawer", 0);
                    // The guide shows when the stored state is 1, or when it is 2 and
                    // HideAppsUtils reports the show time expired; any other state, or the feature
                    // being off, hides it. For example, state 2 with the time not yet expired
                    // gives showGuide false.
                    if (guideState != 1 && (guideState != 2 || !HideAppsUtils.isGuideShowTimeExpired())) {
                        showGuide = false;
                    }
                } else {
                    showGuide = false;
                }
                setHideAppsGuideVisible(showGuide);
            } else if (TextUtils.equals(key, "drawer_ui_mode")) {
                // The launcher refresh is deferred by 200 ms. It runs only if a launcher exists
                // and has uiModeChangePending set.
                postDelayed(() -> refreshLauncherIfNeeded(), 200L);
                // Colours are reloaded and the system bars updated at once, while the launcher
                // refresh waits for the delayed callback.
                DrawerColorProvider.sInstance.setupFromSettingMode(AllAppsContainerView.this.launcher);
                updateSystemBars();
            }
        }

        // Both colour callbacks hand the extracted colour set to the search bar's filter view
        // together with the shared list.
        private void onGroupColorsLoaded(TreeSet colors) {
            searchBarContainer.setupColorFilterView(alphabeticalAppsList, colors);
        }

        private void logGroupColorError(Throwable e) {
            e.printStackTrace();
        }

        private void onFilterColorsLoaded(TreeSet colors) {
            searchBarContainer.setupColorFilterView(alphabeticalAppsList, colors);
        }

        private void logFilterColorError(Throwable e) {
            e.printStackTrace();
        }

        private void onPredictionUpdated(Boolean b) {
            launcher.updatePredictedApps();
        }

        private void logPredictionError(Throwable e) {
            // Logs with the container's tag and the message text, and passes the throwable itself
            // so the stack trace is kept.
            String tag = AllAppsContainerView.TAG;
            StringBuilder sb = new StringBuilder();
            sb.append("update prediction error :");
            sb.append(e.getMessage());
            Log.e(tag, sb.toString(), e);
        }

        private void refreshLauncherIfNeeded() {
            if (launcher != null && launcher.uiModeChangePending) {
                launcher.onUiModeChanged();
            }
       }

    };


    /**
     * Makes the grid's apps visible again. It is posted with a 300 ms delay by
     * updateColorFilterIfReady and removed in onDetachedFromWindow, so no pending run survives a
     * detach.
     */
    private Runnable delayedShowRunnable = new Runnable() {
        @Override
        public final void run() {
            allAppsContainer.updateAppsVisibility(true);
        }
    };

    /**
     * Restarts the layout animation on the current grid page only; nothing happens when there is
     * no current page.
     */
    public final void playLayoutAnimation() {
        AllAppsRecyclerView currentRecyclerView = allAppsContainer.getCurrentRecyclerView();
        if (currentRecyclerView != null) {
            currentRecyclerView.setAnimation();
            currentRecyclerView.scheduleLayoutAnimation();
        }
    }

    /**
     * Returns null until initAllAppsContainer has created a container.
     */
    public View getAllAppsView(){
        if (allAppsContainer != null){
            return allAppsContainer.getAllAppsView();
        }
        return null;
    }
    /**
     * Passes the back press straight to the current container, so it needs onFinishInflate to have
     * run.
     */
    public final void onBackPressed() {
        allAppsContainer.onBackPressed();
    }

    /**
     * Sets the shared list as the controller's presenter and this view as its callback, so search
     * events come back to onAppsSuggest, onAutoSuggest and the other callbacks here.
     */
    public final void attachSearchBarController() {
        searchBarController.setPresenter(alphabeticalAppsList);
        searchBarController.callback = this;
    }

    public BaseSearchBarController getSearchBarController() {
        return this.searchBarController;
    }

    public AllAppsContainerView(Context context) {
        this(context, null);
    }

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The list model and its result adapter are built here, before inflation finishes, because
     * onFinishInflate hands both to the search controller. The adapter is stored on the list as
     * searchView, and the search callbacks use that field to notify row changes.
     */
    public AllAppsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs ,defStyleAttr);
        this.context = context;
        this.launcher = Launcher.getLauncher(context);
        this.alphabeticalAppsList = new AlphabeticalAppsList(context);
        searchResultAdapter = new SearchResultAdapter(this.launcher, this.alphabeticalAppsList, this.launcher, this);
        searchResultAdapter.setSpanCount(LauncherConfig.getAllAppsColumnCount());
        alphabeticalAppsList.searchView = searchResultAdapter;
        searchText = new SpannableStringBuilder();
        Selection.setSelection(searchText, 0);
        recycledViewPool = new RecyclerView.RecycledViewPool();
        // Pool limits per view type: several types keep one or two spares, type 4 keeps one row's
        // worth and type 2 keeps cacheSize rows' worth. For example, 5 rows and 4 columns give
        // cacheSize 6 and 24 spare views of type 2.
        int cacheSize = 1 + LauncherConfig.getAllAppsRowCount();
        recycledViewPool.setMaxRecycledViews(8, 1);
        recycledViewPool.setMaxRecycledViews(8192, 1);
        // Type 1024 gets a limit of 2 only when isBranchOpen reports false; otherwise the pool's
        // default limit applies to it.
        if (!SearchManager.sInstance.isBranchOpen()) {
            recycledViewPool.setMaxRecycledViews(1024, 2);
        }
        recycledViewPool.setMaxRecycledViews(2, cacheSize * LauncherConfig.getAllAppsColumnCount());
        recycledViewPool.setMaxRecycledViews(4, LauncherConfig.getAllAppsColumnCount());
        recycledViewPool.setMaxRecycledViews(16, 1);
    }

    public RecyclerView.RecycledViewPool getRecyclerViewPool() {
        return recycledViewPool;
    }

    /**
     * With enableBackup, the reveal view carries the background. With useInsetBackground it is
     * inset by the given edges and the content view gets a transparent inset drawable; otherwise
     * the bare drawable is used and the content background is untouched. Without the flag the base
     * class handles it.
     */
    @Override
    public final void updateBackground(int left, int top, int right, int bottom) {
        if (FeatureFlags.enableBackup) {
            if (LauncherConfig.useInsetBackground()) {
                getRevealView().setBackground(new InsetDrawable(revealDrawable, left, top, right, bottom));
                getContentView().setBackground(new InsetDrawable(new ColorDrawable(0), left, top, right, bottom));
            } else {
                getRevealView().setBackground(revealDrawable);
            }
        } else {
            super.updateBackground(left, top, right, bottom);
        }
    }

    /**
     * Replaces the predicted keys in place, keeping the same list object that getPredictedApps
     * returns, then rebuilds the display rows.
     */
    public void setPredictedApps(List<ComponentKey> apps) {
        AlphabeticalAppsList appsList = this.alphabeticalAppsList;
        appsList.predictedKeys.clear();
        appsList.predictedKeys.addAll(apps);
        appsList.refresh();
    }

    public List<ComponentKey> getPredictedApps() {
        // Returns the model's own list, so callers see later changes and their edits reach the
        // model.
        return alphabeticalAppsList.predictedKeys;
    }

    /**
     * With hidden apps enabled, the list goes to the hidden-apps page before removeHiddenItems is
     * applied to it, so that page receives every app and the grid only what remains.
     * hideAppsContainer must exist whenever the switch is on.
     */
    public void setApps(List<AppInfo> apps) {
        if (HideAppsUtils.isHideAppsEnabled()) {
            setAppsInHideView(apps);
            HideAppsUtils.removeHiddenItems(apps);
        }
        setAppsInShowView(apps);
    }

    /**
     * When the filter switch is off, updateColorFilterIfReady finds no active colour and always
     * posts the delayed show; when it is on, the palette is rebuilt from the new visible apps
     * instead.
     */
    public void setAppsInShowView(List<AppInfo> apps) {
        alphabeticalAppsList.resetApps(apps);
        allAppsContainer.setApps(alphabeticalAppsList);
        if (searchBarContainer.colorFilterSwitchOn) {
            refreshColorFilterView();
        } else {
            updateColorFilterIfReady();
        }
    }

    public void setAppsInHideView(List<AppInfo> apps) {
        hideAppsContainer.setApps(apps);
    }

    /**
     * Same split as setApps: the hidden-apps page gets the list first, then hidden items are
     * removed before the grid is updated.
     */
    public final void addApps(List<AppInfo> apps) {
        if (HideAppsUtils.isHideAppsEnabled()) {
            addAppsToHideView(apps);
            HideAppsUtils.removeHiddenItems(apps);
        }
        showApps(apps);
    }

    /**
     * Adds to the model first, then tells the container which apps were added, then rebuilds the
     * filter palette from the updated visible apps.
     */
    public final void showApps(List<AppInfo> apps) {
        alphabeticalAppsList.addApps(apps);
        allAppsContainer.onAppsChanged(apps, null, null);
        refreshColorFilterView();
    }

    private void addAppsToHideView(List<AppInfo> apps) {
        hideAppsContainer.addHideApps(apps);
    }

    /**
     * Unlike calling removeAppsWithIntent alone, this also rebuilds the colour palette after the
     * removal.
     */
    public final void removeApps(ArrayList<AppInfo> apps) {
        removeAppsWithIntent(apps, null);
        refreshColorFilterView();
    }

    /**
     * The intent goes to the container along with the removed apps and may be null.
     */
    public final void removeAppsWithIntent(ArrayList<AppInfo> apps, Intent intent) {
        alphabeticalAppsList.removeApps(apps);
        allAppsContainer.onAppsChanged(null, apps, intent);
    }

    public void setInsets(Rect rect) {

    }

    /**
     * The top value is not applied as content padding (0 is used). It goes to the search results,
     * the grid and the hidden-apps page, which pad their own tops. The full rect is kept in
     * contentPadding for later rebuilds.
     */
    public final void setContentPadding(int left, int top, int right, int bottom) {
        contentPadding.set(left, top, right, bottom);
        getContentView().setPadding(left, 0, right, bottom);
        searchResultContainer.setResultTopPadding(top);
        allAppsContainer.setTopPadding(top);
        if (hideAppsContainer != null) {
            hideAppsContainer.setTopInset(top);
        }
    }

    /**
     * Decides whether swipes belong to the hidden-apps gesture, checking in order: feature off or
     * results shown gives false; a shown guide gives true; a visible drag tip gives false; on the
     * hidden page, true only when it is at the top; on the grid, true only on page 0 with the
     * filter preference off or no colour selected.
     */
    private boolean shouldInterceptHideAppsGesture() {
        if (!HideAppsUtils.isHideAppsEnabled()) {
            return false;
        } else if (isSearchResultVisible()) {
            return false;
        } else if (hideAppsGuideView != null && hideAppsGuideView.isShown()) {
            return true;
        } else if (tapTargetView != null && tapTargetView.isVisible()) {
            return false;
        } else if (isHideView) {
            return hideAppsContainer.isAtTop();
        } else if (allAppsContainer.getCurrentPagePosition() == 0) {
            return !DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn() || searchBarContainer.getSelectedColorType() == 0;
        } else {
            return false;
        }
    }

    public final boolean isSearchResultVisible() {
        return this.searchResultContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Rebinds the results list only when the controller's adapter differs from the bound one, so
     * repeated calls with the same controller do nothing; a null controller is ignored.
     */
    public final void bindSearchResultController(BaseSearchBarController allAppsController) {
        SearchResultContainerView searchResultContainerView = this.searchResultContainer;
        if (allAppsController != null) {
            SearchResultAdapter searchResultAdapter = allAppsController.getPresenter().searchView;
            if (searchResultContainerView.adapter != searchResultAdapter) {
                searchResultContainerView.adapter = searchResultAdapter;
                // The old focus decoration is removed before a new one is made for the new
                // adapter, so decorations never stack up.
                searchResultContainerView.resultRecyclerView.removeItemDecoration(searchResultContainerView.itemDecoration);
                searchResultContainerView.itemDecoration = new FocusItemDecoration(searchResultContainerView.resultRecyclerView, searchResultAdapter);
                searchResultContainerView.resultRecyclerView.addItemDecoration(searchResultContainerView.itemDecoration);
                searchResultContainerView.resultRecyclerView.setLayoutManager(searchResultAdapter.layoutManager);
                // The results list uses the recycled view pool of the launcher's drawer view, so
                // spare item views are shared between the lists.
                searchResultContainerView.resultRecyclerView.setRecycledViewPool(Launcher.getLauncher(searchResultContainerView.getContext()).allAppsContainer.getRecyclerViewPool());
                searchResultContainerView.resultRecyclerView.setAdapter(searchResultAdapter);
                // The animator is cleared, then replaced with a default one using 200 ms add and
                // remove durations.
                searchResultContainerView.resultRecyclerView.setItemAnimator(null);
                searchResultContainerView.resultRecyclerView.setHasFixedSize(true);
                RecyclerView.ItemAnimator r = new DefaultItemAnimator();
                r.setAddDuration(200L);
                r.setRemoveDuration(200L);
                searchResultContainerView.resultRecyclerView.setItemAnimator(r);
                searchResultContainerView.resultMaskView.setOnClickListener(searchResultAdapter.searchController);
                SearchResultMaskView maskView = searchResultContainerView.resultMaskView;
                maskView.allAppsView = allAppsController;
                maskView.searchResultProvider = maskView.allAppsView.maskController;

                BaseSearchBarController searchBarController = searchResultAdapter.searchController;
                RecyclerView resultRecyclerView = (RecyclerView) searchBarController.resultRecyclerView;
                // Scroll listeners are cleared first, and the controller's listener is re-added
                // only when inAllApps is set, so rebinding never leaves duplicates.
                resultRecyclerView.clearOnScrollListeners();
                if (searchBarController.inAllApps) {
                    ((RecyclerView) searchBarController.resultRecyclerView).addOnScrollListener(searchBarController.scrollListener);
                }
                searchResultContainerView.actionBarHolder.removeAllViews();
                View inlineSearch = allAppsController.contentView;
                // With an inline search view, the holder shows it at the navigator height and the
                // list stops clipping to its padding. Without one, the holder is hidden and
                // clipping is restored.
                if (inlineSearch != null) {
                    searchResultContainerView.actionBarHolder.setVisibility(View.VISIBLE);
                    searchResultContainerView.actionBarHolder.setAlpha(1.0f);
                    searchResultContainerView.actionBarHolder.addView(inlineSearch, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) searchResultContainerView.getResources().getDimension(R.dimen.common_navigator_height)));
                    searchResultContainerView.resultRecyclerView.setClipToPadding(false);
                    return;
                }
                searchResultContainerView.actionBarHolder.setAlpha(0.0f);
                searchResultContainerView.resultRecyclerView.setClipToPadding(true);
                searchResultContainerView.actionBarHolder.setVisibility(View.GONE);
            }
        }
    }

    public SearchResultContainerView getSearchResultPageView() {
        return this.searchResultContainer;
    }

    /**
     * Only hides the colour filter bar; the search text is left alone.
     */
    public final void clearSearchBar() {
        searchBarContainer.setColorFilterVisible(false);
    }

    @Override
    public final void onSearchOpened() {
        clearSearchBar();
    }

    /**
     * While the hidden-apps gesture applies, the base class is bypassed. ACTION_DOWN records the
     * start point and first pointer and returns false. A move is intercepted only for a mostly
     * horizontal swipe towards the other page, and other actions are not intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (shouldInterceptHideAppsGesture()) {
            HideAppsTouchHelper touchHelper = this.hideAppsTouchHelper;
            int action = ev.getAction() & 0xff;
            boolean intercept = false;
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_MOVE) {
                    int pointerId = touchHelper.activePointerId;
                    if (pointerId != -1) {
                        int pointerIndex = ev.findPointerIndex(pointerId);
                        if (pointerIndex != -1) {
                            // deltaX is measured from lastX but deltaY from downY. With slop 8, dx
                            // 20 and dy 9 the swipe qualifies, since 20 > 8 and 10 > 9; with dy 11
                            // it does not.
                            float deltaX = ev.getX(pointerIndex) - touchHelper.lastX;
                            float absDeltaX = Math.abs(deltaX);
                            float y = ev.getY(pointerIndex);
                            float absDeltaY = Math.abs(y - touchHelper.downY);
                            // a mostly horizontal swipe past the touch slop
                            if (absDeltaX > touchHelper.touchSlop && absDeltaX * 0.5F > absDeltaY) {
                                // lastX moves to the slop boundary on the swipe's side, so later
                                // movement is measured from the edge of the slop rather than from
                                // the finger's current position.
                                touchHelper.lastX = deltaX > 0.0F ? touchHelper.downX + touchHelper.touchSlop : touchHelper.downX - touchHelper.touchSlop;
                                touchHelper.lastY = y;
                                // Only right swipes on the grid and left swipes on the hidden page
                                // are taken; the opposite direction returns false.
                                if (!touchHelper.containerView.isHideView && deltaX > 0.0F || touchHelper.containerView.isHideView && deltaX < 0.0F) {
                                    intercept = true;
                                }
                            }
                        }
                    }
                }
            } else {
                touchHelper.lastX = touchHelper.downX = ev.getX();
                touchHelper.lastY = touchHelper.downY = ev.getY();
                touchHelper.activePointerId = ev.getPointerId(0);
            }
            return intercept;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While the gesture applies, every touch event goes to the touch helper and its result is
        // returned.
        if (shouldInterceptHideAppsGesture()) {
            return hideAppsTouchHelper.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Runs each time the drawer appears: calls openSearch(false), resets a running colour filter,
     * lets the container reset, and returns the hidden-apps page and its touch helper to their
     * start. Needs the views set up in onFinishInflate.
     */
    public final void onContainerShown() {
        searchBarController.openSearch(false);
        if (searchBarContainer.colorFilterSwitchOn) {
            searchBarContainer.resetColorFilter(alphabeticalAppsList, true);
        }
        allAppsContainer.onContainerShown();

        if (HideAppsUtils.isHideAppsEnabled()) {
            hideAppsContainer.resetPage();
            hideAppsTouchHelper.reset(false);
        }
    }

    /**
     * Order matters here. The search controller is created before the grid container and the
     * search bar setup. refreshBackground runs last because it ends in onContainerShown, which
     * uses the controller, the container and, when enabled, the hidden-apps page.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        allAppsPlaceholder = (FrameLayout) findViewById(R.id.all_apps_view_placeholder);
        searchBarContainer = (SearchBarContainerView) findViewById(R.id.search_bar_container);
        searchResultContainer = (SearchResultContainerView) findViewById(R.id.search_page_container);

        // Guards against a second inflation creating a second controller over the same views.
        if (searchBarController != null) {
            throw new RuntimeException("Expected search bar controller to only be set once");
        }
        searchBarController = new SearchBarController();
        searchBarController.initialize(alphabeticalAppsList, allAppsPlaceholder, searchBarContainer, searchResultContainer, context, this, SearchManager.sInstance.isBranchOpen());
        // The result adapter made in the constructor receives the controller here, and
        // bindSearchResultController later reads it back from the adapter.
        searchResultAdapter.searchController = searchBarController;

        initAllAppsContainer();
        // Focus landing on the content view is passed on to the current grid page, if one exists.
        getContentView().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && allAppsContainer.getCurrentRecyclerView() != null)
            allAppsContainer.getCurrentRecyclerView().requestFocus();
        });

        searchBarContainer.setUp(searchBarController, this);
        searchBarContainer.setParentAllowColorFilter(true);
        if (HideAppsUtils.isHideAppsEnabled()) {
            initHideAppsView();
        }
        if (FeatureFlags.enableBackup) {
            getRevealView().setVisibility(View.VISIBLE);
            getContentView().setVisibility(View.VISIBLE);
        }
        refreshBackground();
    }

    /**
     * Inserting at the placeholder's index puts the hidden-apps page before the grid in child
     * order, so the grid is drawn over it; the page also starts invisible. The touch helper is
     * created after both views exist because setUp takes them.
     */
    public final void initHideAppsView() {
        hideAppsContainer = (HideAppsContainerView) LayoutInflater.from(context).inflate(R.layout.hide_apps_container_view, null);
        hideAppsContainer.setVisibility(View.INVISIBLE);
        hideAppsContainer.setUpView(this);
        hideAppsContainer.setTopInset(contentPadding.top);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int allAppsViewLayerIndex = ((RelativeLayout)getContentView()).indexOfChild(allAppsPlaceholder);
        ((RelativeLayout)getContentView()).addView(hideAppsContainer, allAppsViewLayerIndex, lp);
        hideAppsTouchHelper = new HideAppsTouchHelper(context);
        hideAppsTouchHelper.setUp(this, hideAppsContainer, allAppsPlaceholder, searchBarContainer);
    }

    /**
     * Rebuilds the hidden-apps page after a container rebuild, but only while the grid and not the
     * hidden page is showing; the new page is filled from the launcher's full app list.
     */
    private void recreateHideAppsView() {
        if (HideAppsUtils.isHideAppsEnabled() && hideAppsContainer != null && !isHideView) {
            ((RelativeLayout)getContentView()).removeView(hideAppsContainer);
            initHideAppsView();
            setAppsInHideView(launcher.getAppsList());
        }
    }

    /**
     * The previous container is destroyed and the placeholder emptied before the new layout is
     * inflated into it, so only one container lives at a time. findViewById searches this whole
     * view, so each id must be unique within it.
     */
    private void initAllAppsContainer() {
        mode = DefaultPrefManager.sInstance.isAllAppsModeCategory() ?Mode.CATEGORY : Mode.NORMAL;
        if (allAppsContainer != null) {
            allAppsContainer.destroy();
        }
        allAppsPlaceholder.removeAllViews();
        switch (mode) {
            case NORMAL:
                View.inflate(getContext(), R.layout.all_app_single_type_container_view, allAppsPlaceholder);
                singleTypeContainer = (AllAppsSingleTypeContainerView) findViewById(R.id.all_apps_single_type);
                allAppsContainer = singleTypeContainer;
                break;
            case CATEGORY:
                View.inflate(getContext(), R.layout.all_apps_category_container_view, allAppsPlaceholder);
                categoryContainer = (AllAppsCategoryContainerView) findViewById(R.id.all_apps_category_container_view);
                allAppsContainer = categoryContainer;
                break;
            default:
                throw new RuntimeException("unsupport mode!");
        }
        // setUp hands the shared list to the new container before refreshView draws it.
        allAppsContainer.setUp(alphabeticalAppsList, this);
        refreshCurrentContainer();
    }

    /**
     * Drag tip shown over the first app; kept so onPause can dismiss it and so
     * shouldInterceptHideAppsGesture can see whether it is visible.
     */
    private TapTargetView tapTargetView;

    /**
     * Tries the tip only when the hint count is exactly 2 and no tip is visible. The count is
     * raised even when no tip could be built (no launcher or an empty page), so later calls skip
     * it unless the count is 2 again.
     */
    public final void showGuideIfNeeded() {
        if (allAppsContainer != null && 2 == DragIconHintHelper.getDragIconHintCount() && (tapTargetView == null || !tapTargetView.isVisible())) {
            Launcher launcher = LauncherAppState.getInstance(getContext()).launcher;
            TapTargetView target = null;
            if (launcher != null) {
                AllAppsRecyclerView appPage = (AllAppsRecyclerView) getCurrentPage();
                if (appPage != null && appPage.getChildCount() != 0) {
                    View appView = appPage.getChildAt(0);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    String ss = appView.getContext().getResources().getString(R.string.drag_icon_to_homescreen_guide);
                    // For English, each comma and space in the tip text becomes a comma and line
                    // break.
                    if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                        ss = ss.replace(", ", ",\n");
                    }

                    TapTarget guide = TapTarget.forView(appView, ss);
                    guide.outerCircleColor(R.color.guide_view_blue);
                    guide.outerCircleAlpha(0.96f);
                    guide.targetCircleColor(R.color.white);
                    guide.titleTextSize(18);
                    guide.titleTextColor(R.color.white);
                    guide.dimColor(R.color.black);
                    guide.drawShadow(false);
                    guide.cancelable(true);
                    guide.transparentTarget(true);
                    target = new TapTargetView(launcher, AllAppsContainerView.this, null, guide, new DragIconTapTargetListener(launcher, appView, AllAppsContainerView.this));
                    AllAppsContainerView.this.addView(target, layoutParams);
                }
            }
            tapTargetView = target;
            DragIconHintHelper.incrementDragIconHintCount();
        }
        // The mask controller is refreshed on every call, whether or not a tip was shown.
        if (searchBarController != null && searchBarController.maskController != null) {
            searchBarController.maskController.refresh();
        }
    }

    public final void onResume() {
        if (allAppsContainer != null){
            allAppsContainer.onResume();
        }
    }

    /**
     * The tip is dismissed only when a container exists, while the hidden-apps guide is removed in
     * every case.
     */
    public final void onPause() {
        if (allAppsContainer != null) {
            allAppsContainer.onPause();
            if (tapTargetView != null && tapTargetView.isVisible()) {
                tapTargetView.dismiss(true);
                tapTargetView = null;
            }
        }
        setHideAppsGuideVisible(false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Type-to-search works only when the search field lacks focus, the search mode is 0 and
        // the key goes down. A printable, non-space character is fed into searchText; if the key
        // listener accepts it and the buffer is not empty, closeSearch is called. The event then
        // always continues to the base class.
        if (!searchBarController.searchInput.isFocused() && searchBarController.getSearchMode() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            int uniChar = event.getUnicodeChar();
            boolean isKeyNotWhitespace = uniChar > 0 && !Character.isWhitespace(uniChar) && !Character.isSpaceChar(uniChar);
            if (isKeyNotWhitespace && TextKeyListener.getInstance().onKeyDown(this, searchText, event.getKeyCode(), event) && searchText.length() > 0) {
                searchBarController.closeSearch();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public long getContainerId() {
        return 0L;
    }

    /**
     * Starts a drag of an app icon and returns false in every case, even when the drag starts. It
     * gives up outside touch mode, when the drawer is hidden or the workspace is editing, when the
     * launcher is inactive, while a drag runs, or for a disabled app.
     */
    @Override
    public boolean onLongClick(View v) {
        if (!v.isInTouchMode()) {
            return false;
        }

        if (launcher.isAllAppsVisible() && !launcher.workspace.inEditingMode) {
            if (!launcher.isActive()) {
                return false;
            }

            if (launcher.dragController.isDragging()) {
                return false;
            }

            AppInfo appInfo = (AppInfo) v.getTag();
            if (appInfo != null && appInfo.isDisabled()) {
                return false;
            }

            launcher.workspace.performHapticFeedback(0, 1);
            DragOptions dragOptions;
            // Icons in the search results get plain drag options; grid icons get options from the
            // popup helper.
            if (isSearchResultVisible()) {
                dragOptions = new DragOptions();
            } else {
                dragOptions = PopupContainerWithArrow.getDragOptions(v);
            }
            Workspace workspace = launcher.workspace;
            // A view without an ItemInfo tag fails here with a message naming the view and its
            // tag, rather than later inside the drag.
            if (!(v.getTag() instanceof ItemInfo)) {
                String msg = "Drag started with a view that has no tag set. This will cause a crash (issue 11627249) down the line. View: "
                        + v + "  tag: " + v.getTag();
                throw new IllegalStateException(msg);
            }
            v.clearFocus();
            v.setPressed(false);
            launcher.dragController.startDrag(v, this, 1, dragOptions);
            return false;
        }

        return false;
    }



    /**
     * A null key list leaves the results as they are; otherwise the section keys are updated, then
     * the store intent for the typed text, then the results fade in.
     */
    @Override
    public final void onAppsSuggest(String typedString, ArrayList<ComponentKey> componentKeys) {
        if (componentKeys != null) {
            alphabeticalAppsList.updateSectionKeys(componentKeys, typedString);
            searchResultAdapter.updateStoreIntent(typedString);
            searchBarController.fadeInResults();
        }
    }

    @Override
    public final void onSearchExited() {
        // The filter bar returns only on the first page, the same rule used when the filter switch
        // is turned on.
        if (searchBarContainer.colorFilterSwitchOn && currentPageIndex == 0) {
            searchBarContainer.setColorFilterVisible(true);
        }
    }

    @Override
    public final void onSearchReset() {
        // Clears the matched keys with empty text, fades the results out and empties the typed
        // buffer, including its spans, with the cursor back at 0.
        alphabeticalAppsList.updateSectionKeys(null, "");
        searchBarController.fadeOutResults();
        searchText.clear();
        searchText.clearSpans();
        Selection.setSelection(searchText, 0);
    }

    /**
     * Filters the launcher's apps on a computation thread and updates each match on the main
     * thread; does nothing when no launcher exists.
     */
    public static void updateAppsMatchingKeys(final Set<PackageUserKey> updatedKeys) {
        Launcher launcher = MainApplication.getLauncher();
        if (launcher == null) {
            return;
        }
        io.reactivex.Observable.fromIterable(launcher.getAppsList())
                .filter(info -> matchesKeys(updatedKeys, info))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> updatePredictionLabel(info));
    }

    /**
     * A fresh key is filled from the app; the app matches only when updateIfShortcut returns true
     * and the filled key is in the set.
     */
    private static boolean matchesKeys(final Set<PackageUserKey> updatedKeys, AppInfo info) {
        PackageUserKey packageUserKey = new PackageUserKey(null, null);
        return packageUserKey.updateIfShortcut(info) && updatedKeys.contains(packageUserKey);
    }

    /**
     * Sets the count text to the frequent pack's count as a string, or to null when the app has
     * none, then refreshes the shortcut icons.
     */
    private static void updatePredictionLabel(AppInfo info) {
        FrequentPack frequentPack = MainApplication.getLauncher().frequentPackProvider.getFrequentPack(info);
        if (frequentPack != null) {
            info.frequentCountText = String.valueOf(frequentPack.getCount());
        } else {
            info.frequentCountText = null;
        }
        info.updateShortcutIcons();
    }

    /**
     * A null drawable leaves the current icon in place.
     */
    public static void setAppIcon(AppInfo info, Drawable drawable) {
        if (drawable != null) {
            info.setIcon(drawable);
        }
    }


    /**
     * Edits the display rows only when titleEnabled is set. With results, an existing row of type
     * 128 is replaced in place; otherwise a suggestion row and its header go before the first row
     * of type 512 or 32, unless a type 8192 row comes first. Without results, the type 128 row and
     * the row after it are removed.
     */
    @Override
    public final void onAutoSuggest(AutoSuggestModel autoSuggestModel) {
        if (alphabeticalAppsList.titleEnabled) {
            int insertIndex = 0;
            if (autoSuggestModel != null && autoSuggestModel.getResults() != null && !autoSuggestModel.getResults().isEmpty()) {
                // Looks for the first row of type 128; suggestionIndex ends as its position, or -1
                // when there is none.
                int suggestionIndex = 0;
                while (true) {
                    if (suggestionIndex >= alphabeticalAppsList.displayItems.size()) {
                        suggestionIndex = -1;
                        break;
                    } else if (alphabeticalAppsList.displayItems.get(suggestionIndex).viewType == 128) {
                        break;
                    } else {
                        suggestionIndex++;
                    }
                }
                if (suggestionIndex != -1) {
                    AlphabeticalAppsList.AppListItem suggestionItem = AlphabeticalAppsList.AppListItem.createObjectItem(autoSuggestModel.getResults());
                    alphabeticalAppsList.displayItems.set(suggestionIndex, suggestionItem);
                    alphabeticalAppsList.searchView.notifyItemChanged(suggestionIndex);
                    return;
                }
                // Walks up to the first row of type 512 or 32, noting any type 8192 row on the
                // way. For example, rows typed 8, 2, 512 give insertIndex 2, so the suggestion
                // lands at 2, its header at 3 and the 512 row moves to 4.
                boolean isSearchViewEnabled = false;
                while (true) {
                    if (insertIndex >= alphabeticalAppsList.displayItems.size()) {
                        // The loop ran off the end without finding a 512 or 32 row. Here suggestionIndex is
                        // always -1, so the pair is appended at the end.
                        insertIndex = suggestionIndex;
                        break;
                    }
                    int type = alphabeticalAppsList.displayItems.get(insertIndex).viewType;
                    if (type == 512 || type == 32) {
                        break;
                    }
                    if (type == 8192) {
                        isSearchViewEnabled = true;
                    }
                    insertIndex++;
                }
                if (!isSearchViewEnabled) {
                    if (insertIndex == -1) {
                        insertIndex = alphabeticalAppsList.displayItems.size();
                    }
                    AppListItem suggestionItem = AppListItem.createObjectItem(autoSuggestModel.getResults());
                    // Two rows are inserted together, the suggestion row and then its header at
                    // insertIndex+1. The removal path below depends on them staying adjacent.
                    alphabeticalAppsList.displayItems.add(insertIndex, suggestionItem);
                    alphabeticalAppsList.displayItems.add(insertIndex + 1, AlphabeticalAppsList.AppListItem.createHeaderItem(alphabeticalAppsList.launcher.getString(R.string.suggestions)));
                    alphabeticalAppsList.searchView.notifyItemRangeInserted(insertIndex, 2);
                }
                return;
            }
            int removeIndex = 0;
            while (true) {
                if (removeIndex >= alphabeticalAppsList.displayItems.size()) {
                    removeIndex = -1;
                    break;
                } else if (alphabeticalAppsList.displayItems.get(removeIndex).viewType == 128) {
                    break;
                } else {
                    removeIndex++;
                }
            }
            if (removeIndex != -1) {
                // subList(...).clear() removes both rows in one call; the notification is skipped
                // when no result adapter is attached.
                alphabeticalAppsList.displayItems.subList(removeIndex, removeIndex + 2).clear();
                if (alphabeticalAppsList.searchView != null) {
                    alphabeticalAppsList.searchView.notifyItemRangeRemoved(removeIndex, 2);
                }
            }
        }
    }

    /**
     * Replaces the row tail starting at the first row of type 512 or 32. The old tail is removed,
     * then one type 512 row and one type 64 row per link are appended, each notified at its own
     * index. If the list ends up empty, a footer item made with 0 is added, so at least one row
     * remains.
     */
    @Override
    public final void onBranchResult(BranchSearchResult branchSearchResult) {
        int branchStart = 0;
        while (true) {
            if (branchStart >= alphabeticalAppsList.displayItems.size()) {
                branchStart = -1;
                break;
            }
            int type = alphabeticalAppsList.displayItems.get(branchStart).viewType;
            if (type == 512 || type == 32) {
                break;
            }
            branchStart++;
        }
        if (branchStart != -1) {
            // itemCount is taken before clearing, because the clear shrinks the list.
            int itemCount = alphabeticalAppsList.displayItems.size() - branchStart;
            alphabeticalAppsList.displayItems.subList(branchStart, alphabeticalAppsList.displayItems.size()).clear();
            alphabeticalAppsList.searchView.notifyItemRangeRemoved(branchStart, itemCount);
        }
        // A null result, null apps or an empty apps list only clears the tail.
        if (branchSearchResult != null && branchSearchResult.apps != null && branchSearchResult.apps.size() > 0) {
            if (branchStart == -1) {
                branchStart = alphabeticalAppsList.displayItems.size();
            }
            // After the tail is cleared the list size equals branchStart, so plain add() appends at branchStart. For
            // example, with 10 rows and the first 512 row at 6, rows 6–9 are removed, the new 512
            // row lands at 6 and link rows follow at 7, 8 and so on.
            AppListItem appListItem1 = new AppListItem();
            appListItem1.viewType = 512;
            alphabeticalAppsList.displayItems.add(appListItem1);
            alphabeticalAppsList.searchView.notifyItemInserted(branchStart);
            int index = branchStart + 1;
            for (BranchAppResult branchAppResult : branchSearchResult.apps) {
                for (BranchLinkResult branchLinkResult : branchAppResult.links) {
                    AppListItem item = new AppListItem();
                    item.viewType = 64;
                    item.payload = branchLinkResult;
                    alphabeticalAppsList.displayItems.add(item);
                    alphabeticalAppsList.searchView.notifyItemInserted(index);
                    index++;
                }
            }
        }
        if (alphabeticalAppsList.displayItems.size() == 0) {
            AppListItem emptyItem = AppListItem.createFooterItem(0);
            alphabeticalAppsList.displayItems.add(emptyItem);
            alphabeticalAppsList.searchView.notifyItemInserted(0);
        }
    }

    /**
     * Maintains the contact rows, those with viewType 4096. No contacts removes them; contacts
     * with rows already present overwrite, trim or extend them in place; contacts with none
     * present insert a new block before the first row of type 512 or 32.
     */
    @Override
    public final void onSearchResults(List<SearchContactItem> list) {
        if (list == null || list.size() == 0) {
            int itemCount = 0;
            int start = -1;
            for (int i = 0; i < alphabeticalAppsList.displayItems.size(); i++) {
                if (alphabeticalAppsList.displayItems.get(i).viewType == 4096) {
                    if (start == -1) {
                        start = i;
                    }
                    itemCount++;
                }
            }
            if (start != -1) {
                // Removes the contact rows counted from the first one together with the single row
                // after them; if that empties the list, a footer item is added.
                alphabeticalAppsList.displayItems.subList(start, start + itemCount + 1).clear();
                if (alphabeticalAppsList.searchView != null) {
                    alphabeticalAppsList.searchView.notifyItemRangeRemoved(start, itemCount+1);
                }
            }
            if (alphabeticalAppsList.displayItems.size() == 0) {
                AppListItem emptyItem = AppListItem.createFooterItem(0);
                alphabeticalAppsList.displayItems.add(emptyItem);
                alphabeticalAppsList.searchView.notifyItemInserted(0);
                return;
            }
            return;
        }
        int itemCount2 = 0;
        int targetPosition2 = -1;
        for (int i = 0; i < alphabeticalAppsList.displayItems.size(); i++) {
            if (alphabeticalAppsList.displayItems.get(i).viewType == 4096) {
                if (targetPosition2 == -1) {
                    targetPosition2 = i;
                }
                itemCount2++;
            }
        }
        if (targetPosition2 != -1) {
            // When there are fewer contacts than rows, the surplus rows and the one row after them
            // are cleared before overwriting.
            if (itemCount2 > list.size()) {
                alphabeticalAppsList.displayItems.subList(list.size() + targetPosition2, targetPosition2 + itemCount2 + 1).clear();
                if (alphabeticalAppsList.searchView != null) {
                    alphabeticalAppsList.searchView.notifyItemRangeRemoved(list.size() + targetPosition2, itemCount2 - list.size() + 1);
                }
            }
            // Each contact overwrites a row while itemCount2 is above 0 and is inserted once the
            // old rows run out. For example, 3 old rows at 5 to 7 and 4 contacts give overwrites
            // at 5, 6 and 7 and an insert at 8.
            for (SearchContactItem searchContactItem : list) {
                AppListItem contactItem = AppListItem.createExtraItem(searchContactItem);
                if (itemCount2 > 0) {
                    alphabeticalAppsList.displayItems.set(targetPosition2, contactItem);
                    alphabeticalAppsList.searchView.notifyItemChanged(targetPosition2);
                } else {
                    alphabeticalAppsList.displayItems.add(targetPosition2, contactItem);
                    alphabeticalAppsList.searchView.notifyItemInserted(targetPosition2);
                }
                itemCount2--;
                targetPosition2++;
            }
            return;
        }
        // dividerIndex defaults to the list size, so without a 512 or 32 row the block is
        // appended.
        int dividerIndex = alphabeticalAppsList.displayItems.size();
        for (int i = 0; i < alphabeticalAppsList.displayItems.size(); i++) {
            int type = alphabeticalAppsList.displayItems.get(i).viewType;
            if (type == 512 || type == 32) {
                dividerIndex = i;
                break;
            }
        }
        // The block is a dp20 divider, the contacts, a dp7 divider, then the contact header,
        // notified as one range of list.size() + 3 rows. For example, 2 contacts with the first
        // 512 row at 4 fill rows 4 to 8.
        AppListItem dividerTop = AppListItem.createDividerItem(alphabeticalAppsList.launcher.getResources().getDimensionPixelSize(R.dimen.dp20));
        alphabeticalAppsList.displayItems.add(dividerIndex, dividerTop);
        int targetPosition = dividerIndex + 1;
        AppListItem appListItem;
        for (SearchContactItem searchContactItem : list) {

            appListItem = AppListItem.createExtraItem(searchContactItem);
            alphabeticalAppsList.displayItems.add(targetPosition, appListItem);
            targetPosition++;
        }
        AppListItem dividerBottom = AppListItem.createDividerItem(alphabeticalAppsList.launcher.getResources().getDimensionPixelSize(R.dimen.dp7));
        alphabeticalAppsList.displayItems.add(targetPosition, dividerBottom);
        appListItem = AppListItem.createHeaderItem(alphabeticalAppsList.launcher.getString(R.string.contact));
        alphabeticalAppsList.displayItems.add(targetPosition + 1, appListItem);
        alphabeticalAppsList.searchView.notifyItemRangeInserted(dividerIndex, list.size() + 3);
    }

    public AlphabeticalAppsList getAlphabeticalAppsList() {
        return alphabeticalAppsList;
    }


    /**
     * Registers the listener for each watched key only while attached; onDetachedFromWindow
     * removes it together with any pending delayed show.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("all_apps_group_apps_switch", prefListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("all_apps_color_filter_switch", prefListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("predict_app_switch", prefListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("hide_apps_switch", prefListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("hide_apps_lock_password", prefListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("hide_apps_need_to_show_guide_in_drawer", prefListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("drawer_ui_mode", prefListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DefaultPrefManager.sInstance.unRegisterOnSharedPreferenceChangeListener(prefListener);
        removeCallbacks(delayedShowRunnable);
    }

    /**
     * Rebuilds after a layout setting change: openSearch(false) runs when results are visible,
     * LauncherConfig is reloaded before the container is rebuilt and restyled, the results pool is
     * synced, the hidden-apps page is rebuilt, the saved padding is applied to the new views, and
     * the colour filter is reset.
     */
    public final void refreshAllApps() {
        if (searchBarController != null && searchBarController.isResultVisible()) {
            searchBarController.openSearch(false);
        }
        LauncherConfig.reload(MainApplication.getInstance());
        initAllAppsContainer();
        if (DrawerBackgroundHelper.hasCustomBackground()) {
            allAppsContainer.applyCustomBackgroundStyle();
        } else {
            allAppsContainer.applyDefaultBackgroundStyle();
        }
        searchResultContainer.syncRecycledViewPool();
        recreateHideAppsView();
        setContentPadding(contentPadding.left, contentPadding.top, contentPadding.right, contentPadding.bottom);
        refreshColorFilter();
    }

    /**
     * Bar visibility follows the preference, the filter is reset when the switch is on, and the
     * page index goes back to 0.
     */
    private void refreshColorFilter() {
        searchBarContainer.setColorFilterVisible(DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn());
        if (searchBarContainer.colorFilterSwitchOn) {
            searchBarContainer.resetColorFilter(alphabeticalAppsList, false);
        }
        currentPageIndex = 0;
    }

    /**
     * Recolours for the current background: base colour, container refresh, text colours for a
     * custom or default background, system bars only while the drawer is visible, the palette, and
     * finally onContainerShown, which also resets search and the colour filter.
     */
    public final void refreshBackground() {
        updateBackgroundColor();
        refreshCurrentContainer();
        if (DrawerBackgroundHelper.hasCustomBackground()) {
            searchBarContainer.updateColors();
            allAppsContainer.applyCustomBackgroundStyle();
        } else {
            searchBarContainer.updateColorsForDarkMode();
            allAppsContainer.applyDefaultBackgroundStyle();
        }
        if (launcher.isAllAppsVisible()) {
            updateSystemBars();
        }
        refreshColorFilterView();
        onContainerShown();
    }

    /**
     * Starts from black in dark mode or the drawer colour otherwise, and lets
     * DrawerBackgroundHelper derive the final colour from it.
     */
    public final void updateBackgroundColor() {
        int bgColor;
        if (SystemUtil.isLauncherInDarkMode()) {
            bgColor = ContextCompat.getColor(getContext(), R.color.black);
        } else {
            bgColor = ContextCompat.getColor(getContext(), R.color.drawer_bg_color);
        }
        setAllAppsBackgroundColor(DrawerBackgroundHelper.getBackgroundColor(bgColor));
    }

    /** Applies the text and icon colours that go with the current drawer background. */
    public final void updateTextColor() {
        if (DrawerBackgroundHelper.hasCustomBackground()) {
            searchBarContainer.updateColors();
            allAppsContainer.applyCustomBackgroundStyle();
        } else {
            searchBarContainer.updateColorsForDarkMode();
            allAppsContainer.applyDefaultBackgroundStyle();
        }
    }

    private void refreshCurrentContainer() {
        if (allAppsContainer != null) {
            allAppsContainer.refreshView();
        }
    }

    /**
     * isOpaque is true only for a fully opaque colour: 0xFF202020 has alpha 255 and gives true,
     * 0xCC000000 has alpha 204 and gives false. The colour is also stored on the launcher's drawer
     * transition.
     */
    public void setAllAppsBackgroundColor(int color) {
        isOpaque = android.graphics.Color.alpha(color) == 255;
        launcher.allAppsTransition.backgroundColor = color;
        setRevealDrawableColor(color);
    }

    /**
     * Light bars are the default. A custom background that is not light, or dark mode without a
     * custom background, turns them off; a light custom background keeps them on even in dark
     * mode.
     */
    public static void updateSystemBars() {
        boolean is_light = true;
        if (DrawerBackgroundHelper.hasCustomBackground()) {
            if (!ThemeUtils.isLightBackground()) {
                SystemBarsManagerCompat.activateLightSystemBarsOnLauncher(false);
                is_light = false;
            }
        } else if (SystemUtil.isLauncherInDarkMode()) {
            is_light = false;
            SystemBarsManagerCompat.activateLightSystemBarsOnLauncher(false);
        }

        if (is_light) {
            SystemBarsManagerCompat.activateLightSystemBarsOnLauncher(true);
        }
    }

    /**
     * The selected colour type is read before the async extraction, so the same selection is
     * applied again once the new palette is set up; nothing happens while the switch is off.
     */
    public final void refreshColorFilterView() {
        if (searchBarContainer.colorFilterSwitchOn) {
            int selectedColorType = searchBarContainer.getSelectedColorType();
            IconBadger.extractColors(alphabeticalAppsList.visibleApps)
                    .subscribe(set -> applySelectedColor(selectedColorType, set), e -> logColorError(e));
        }
    }

    private void applySelectedColor(int selectedColorType, TreeSet set) {
        searchBarContainer.setupColorFilterView(alphabeticalAppsList, set);
        searchBarContainer.selectColor(alphabeticalAppsList, selectedColorType, false);
    }

    private static void logColorError(Throwable e) {
        e.printStackTrace();
    }

    /**
     * Does nothing while the filter switch is off.
     */
    public final void expandColorFilter(boolean expand) {
        if (searchBarContainer.colorFilterSwitchOn) {
            if (expand) {
                searchBarContainer.expandColorFilter();
            } else {
                searchBarContainer.collapseColorFilter();
            }
        }
    }

    public void setCurrentPosition(int currentPosition) {
        currentPageIndex = currentPosition;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    /**
     * Synchronized on this view. With no colour selected, apps are shown again after 300 ms; with
     * one selected, they are hidden at once.
     */
    public final synchronized void updateColorFilterIfReady() {
        if (!isColorFilterActive()) {
            postDelayed(delayedShowRunnable, 300L);
        } else {
            allAppsContainer.updateAppsVisibility(false);
        }
    }


    public final boolean isColorFilterActive() {
        return searchBarContainer.colorFilterSwitchOn && searchBarContainer.getSelectedColorType() != 0;
    }

    /**
     * The grid is made inactive while the hidden page is shown and active again when it is left.
     */
    public void setHideView(boolean hideView) {
        isHideView = hideView;
        allAppsContainer.setActive(!hideView);
    }

    /**
     * A second show or a second hide does nothing, so at most one guide view exists. Each time a
     * guide is created its show time is saved; the guide preference handler checks that time when
     * the state is 2.
     */
    public final void setHideAppsGuideVisible(boolean visible) {
        if (visible) {
            if (hideAppsGuideView != null) {
                return;
            }
            hideAppsGuideView = (HideAppsGuideView)LayoutInflater.from(context).inflate(R.layout.hide_apps_guide_view, null);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup)getContentView()).addView(hideAppsGuideView, lp);
            hideAppsGuideView.setUp(this);

            DefaultPrefManager.sInstance.setHideAppsGuideShowTime(System.currentTimeMillis());
        } else {
            if (hideAppsGuideView == null) {
                return;
            }
            ((ViewGroup)getContentView()).removeView(hideAppsGuideView);
            hideAppsGuideView = null;
        }
    }

    /**
     * False when the hidden-apps page was never built.
     */
    public final boolean isHideAppsShown() {
        return hideAppsContainer != null && hideAppsContainer.isContentPage();
    }

    /**
     * Dereferences the container without a check, so callers need one to exist; showGuideIfNeeded
     * checks for it first.
     */
    public View getCurrentPage() {
        return allAppsContainer.getCurrentRecyclerView();
    }

    /**
     * Assumes every grid uses a GridLayoutManager; the cast throws otherwise.
     */
    private void updateAllLayoutManagers() {
        if (allAppsContainer != null) {
            for (RecyclerView recyclerView : allAppsContainer.getAllRecyclerView()) {
                ((GridLayoutManager) recyclerView.getLayoutManager()).setReverseLayout(false);
            }
        }
    }

    public View getTouchDelegateTargetView() {
        return this;
    }

    /**
     * The drag callbacks and setDragController do no work in this container.
     */
    @Override
    public final void onDropCompleted(DropTarget dragPreview, DragObject dragObject) {
    }

    public final void onDragExit(DragObject dragObject) {
    }

    @Override
    public final void onDragEnd(DragObject dragObject) {
    }

    public void setDragController(DragController dragController) {
    }
}
