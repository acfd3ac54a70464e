/*
 * Shows app lists as pages of a ViewPager with a tab strip above it, one page per category, where
 * page 0 is the all-apps list. setUp creates the pager adapter, the tab navigator, the page change
 * listener and the category editing controller, then calls setApps to seed the all-apps entry. The
 * pager adapter and the navigator adapter both read the same `categories` list. Category events,
 * subscribed in onAttachedToWindow, go to loadCategories, which reloads the list off the view and
 * refills `categories` on the main thread. Scroll callbacks on page 0 morph the search bar between
 * its color filter and search box, and they can attach a one-time guide overlay. setUp must run
 * after inflation and before most other methods, since navigator, pagerAdapter, categoryController
 * and appsContainer are only assigned there.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ThemeUtils;
import com.miui.home.launcher.allapps.adapter.CategoryNavigatorAdapter;
import com.miui.home.launcher.allapps.adapter.CategoryPagerAdapter;
import com.miui.home.launcher.allapps.item.CategoryItem;
import com.miui.home.launcher.allapps.category.Category;
import com.miui.home.launcher.allapps.category.CategoryAppChooseHeaderView;
import com.miui.home.launcher.allapps.category.CategoryAppChooseView;
import com.miui.home.launcher.allapps.category.CategoryAppSelectAdapter;
import com.miui.home.launcher.allapps.category.CategoryEvent;
import com.miui.home.launcher.allapps.category.CategoryGuideView;
import com.miui.home.launcher.allapps.category.CategoryReporter;
import com.miui.home.launcher.allapps.magicindicator.MagicIndicator;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.search.SearchBarContainerView;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.IntentUtils;
import com.miui.home.launcher.util.MultiValueMap;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.home.settings.background.DrawerBackgroundHelper;
import com.miui.home.settings.background.DrawerColorProvider;
import com.widget.CustomViewPager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * Category container view contains category tabs and all apps pages
 * category tabs and pages are bound by CategoryPagerAdapter and AllAppsCategoryView
 * editing category is controlled by CategoryAppController
 */
public class AllAppsCategoryContainerView extends LinearLayout implements
        AllAppsContainer, AllAppsPageContainer {
    /**
     * Id of the first, all-apps tab; switchCategory and the idle-state analytics report 0 in its
     * place.
     */
    public static final Integer ALL_APPS_CATEGORY_ID = -101;
    public static final Integer SPECIAL_CATEGORY_ID = -201;

    CustomViewPager viewPager;
    private TypefaceIconView settingsButton;
    private MagicIndicator indicator;
    private View indicatorContainer;
    private CommonNavigator navigator;

    /**
     * Shared list: setUp hands this same instance to navigatorAdapter and setApps hands it to
     * pagerAdapter, so it is refilled in place rather than reassigned, and both adapters must be
     * notified after each change.
     */
    List<CategoryItem> categories = new ArrayList<>();
    private CategoryPagerAdapter pagerAdapter;
    private CategoryNavigatorAdapter navigatorAdapter;
    /**
     * Holds categoryViews, a map from category id to its AlphabeticalAppsList, plus the event
     * subscription; its `view` field points back here so it can call requestCategoryReload.
     */
    private AllAppsCategoryView categoryManager;
    private CategoryAppController categoryController; // for editing categories

    private Context context;

    /**
     * Last state reported by the pager; isScrolling treats dragging and settling alike as
     * scrolling.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * True from a tab tap until the pager goes idle; while set, onPageScrolled skips the search
     * bar morph and leaves scrollOffset unchanged.
     */
    private boolean switchingCategory = false;
    /**
     * Last offset seen between pages 0 and 1 during a user swipe; isInCategorySwitch reads it.
     */
    private float scrollOffset = 0;
    private boolean pendingPageReset; /* Set when dragging starts; pages are reset on the first scroll */

    private CategoryGuideView guideView;
    /**
     * Copied from prefs in onResume and cleared once the guide is attached, so the guide is added
     * at most once per resume.
     */
    private boolean shouldShowGuide;
    private View tipView;
    private AllAppsContainerView appsContainer;


    public AllAppsCategoryContainerView(Context context) {
        this(context, null);
    }

    public AllAppsCategoryContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The back reference lets the category view trigger a reload of this container when
        // categories change.
        categoryManager = new AllAppsCategoryView(getContext(), AppCategoryManager.sInstance.getCategoryModel());
        this.categoryManager.view = this;
        navigatorAdapter = new CategoryNavigatorAdapter(context);
        // Tab taps arrive here with the tapped position and that tab's category.
        navigatorAdapter.categoryClickListener = this::switchCategory;
    }

    /**
     * Ignores a tap on the tab already shown, and a tap made while a swipe between pages 0 and 1
     * sits between offsets 0.05 and 0.95.
     */
    private void switchCategory(int position, Category category) {
        if (viewPager.getCurrentItem() == position || isInCategorySwitch()) {
            return;
        }
        // Set before setCurrentItem so the scroll callbacks fired by the animated switch skip the
        // search bar morph; onPageScrollStateChanged clears it at idle.
        switchingCategory = true;
        final int tabCategory = viewPager.getCurrentItem();
        int currentCategory = 0;
        // The early return already excluded a mid-swipe, so this reduces to: leaving tab 0 for a
        // later tab collapses the color filter, returning to tab 0 from a later tab expands it,
        // and moving between two later tabs changes neither; e.g. 0→3 calls
        // expandColorFilter(false), 3→0 calls expandColorFilter(true), 2→3 calls nothing.
        if ((tabCategory == 0 && !isInCategorySwitch()) || position != 0) {
            if ((viewPager.getCurrentItem() == 0 || isInCategorySwitch()) && position > 0) {
                appsContainer.expandColorFilter(false);
            }
        } else {
            appsContainer.expandColorFilter(true);
        }
        viewPager.setCurrentItem(position);
        // Analytics reports 0 for the all-apps tab and the category id for any other tab.
        if (category.cateId != ALL_APPS_CATEGORY_ID) {
            currentCategory = category.cateId;
        }
        EventBuilder.create("Click_App_Category").addParam("category_id", currentCategory).send();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only views inside this layout are resolved here; the indicator and its container are
        // looked up in setUp.
        viewPager = findViewById(R.id.all_apps_viewpager);
        settingsButton = findViewById(R.id.all_apps_category_setting_btn);
        settingsButton.setOnClickListener(this::onSettingsButtonClick);
        tipView = findViewById(R.id.tip_view);
    }

    private void onSettingsButtonClick(View v) {
        IntentUtils.startHomeSettings(getContext());
        // Also records the settings tip as hidden in the shared prefs.
        DefaultPrefManager.sInstance.hideSettingsTip();
    }

    @Override
    public final void onContainerShown() {
        // Returns to the all-apps page without animation, resets the scroll bar of each attached
        // page of the expected type, and scrolls the tab strip back to its start.
        viewPager.setCurrentItem(0, false);
        int count = viewPager.getChildCount();
        if (count != 0) {
            for (int index = 0; index < count; index++) {
                View view = viewPager.getChildAt(index);
                if (view instanceof AllAppsNormalContainerView) {
                    AllAppsNormalContainerView container = (AllAppsNormalContainerView) view;
                    AllAppsRecyclerView recyclerView = container.getCurrentRecyclerView();
                    recyclerView.resetScrollBar();
                }
            }
        }
        // offset the navigator to start
        if (navigator.scrollView != null) {
            navigator.scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public final void setTopPadding(int top) {
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    @Override
    public final void onResume() {
        // Re-enables scrolling on the current page, falling back to the first pager child when the
        // adapter has not reported one.
        AllAppsNormalContainerView containerView = getCurrentPageView();
        if (containerView != null) {
            containerView.updateScrollable(true);
        }

        // Both flags are read again on every resume; the guide itself is attached later, from the
        // page change callbacks.
        final boolean shouldShowSettingTip =
                DefaultPrefManager.sInstance.needShowSettingTip();
        tipView.setVisibility(shouldShowSettingTip ? VISIBLE : GONE);

        final boolean shouldShowCategoryGuide =
                DefaultPrefManager.sInstance.needShowCustomCategoryGuideView();
        shouldShowGuide = shouldShowCategoryGuide;

    }

    @Override
    public final void onPause() {
        // Leaving the screen drops the guide overlay and takes the category editor back to its
        // default state.
        removeGuideView();
        categoryController.resetToDefault();
    }

    final void removeGuideView() {
        // Only an attached guide is removed and its reference dropped, so the next page change
        // inflates a fresh one; an unattached guide is kept for reuse.
        if (guideView != null && guideView.getParent() != null) {
            ((ViewGroup) guideView.getParent()).removeView(guideView);
            guideView = null;
        }
    }

    @Override
    public final void setActive(boolean Selected) {
        AllAppsNormalContainerView containerView = getCurrentPageView();
        if (containerView != null && Selected) {
            containerView.updateScrollable(true);
        }
    }

    @Override
    public final boolean isScrolling() {
        return scrollState != ViewPager.SCROLL_STATE_IDLE;
    }


    @Override
    public final void updateAppsVisibility(boolean animated) {
        AllAppsNormalContainerView containerView = getCurrentPageView();
        if (containerView != null) {
            containerView.updateScrollable(animated);
        }
    }

    /**
     * Event type 2 with a category first removes that category's cached list from categoryViews,
     * so no entry for that id is left in the map when the list is rebuilt; a null event, as from
     * requestCategoryReload, skips this step.
     */
    private void loadCategories(CategoryEvent event) {
        if (event != null && event.changeType == 2
                && event.category != null) {
            AllAppsCategoryView manager = this.categoryManager;
            int cateId = event.category.cateId;
            if (manager.categoryViews != null) {
                manager.categoryViews.remove(Integer.valueOf(cateId));
            }
        }
        final long startTime = System.currentTimeMillis();
        // Results are moved to the main thread because onCategoriesLoaded touches adapters and
        // views; errors are only logged and the current tabs stay as they are.
        categoryManager.loadCategoryList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        categories -> onCategoriesLoaded(startTime, categories),
                        AllAppsCategoryContainerView::logError
                );
    }

    private void onCategoriesLoaded(long startTime, List<CategoryItem> list) {
        // Refilled in place so both adapters, which hold this same list, see the new items.
        categories.clear();
        categories.addAll(list);
        // A long click on a page opens the editor for the category at that page index, which
        // matches this list because the pager reads it.
        pagerAdapter.longClickListener = this::openCategoryAt;
        pagerAdapter.notifyDataSetChanged();
        // Posted rather than called directly, so the visibility update runs on a later main-loop
        // pass after the pager has handled the data change.
        post(this::refreshCurrentPage);

        navigator.notifyDataSetChanged();
        new StringBuilder("onAppCategoryUpdate :").append(System.currentTimeMillis() - startTime);
    }

    /**
     * The index is a pager position; categories.get throws if it is out of range for the list.
     */
    private void openCategoryAt(int index) {
        CategoryItem category = categories.get(index);
        showCategoryApps(category);
    }
    private void refreshCurrentPage() {
        updateAppsVisibility(true);
    }


    private static void logError(Throwable throwable) {
        Log.e("AllAppsCategoryView", " error:" + throwable.getMessage());
    }

    @Override
    public final void requestCategoryReload() {
        // Passing null reloads every category without dropping any cached list first.
        loadCategories(null);
    }

    /**
     * Opens the editor for one category; does nothing for the all-apps tab or an item without a
     * category. Every app visible in the all-apps list becomes the pool to choose from, and the
     * category's visible apps become the selection. Both switchers move to child 1, the edit
     * views, and the editor's search is set to mode 1 over the launcher's full app list. The casts
     * require the category model's list to be an ArrayList and the controller's context to be a
     * Launcher.
     */
    public final void showCategoryApps(CategoryItem category) {
        final Category cate = category.category2;
        if (cate == null
                || cate.cateId == ALL_APPS_CATEGORY_ID) {
            return;
        }
        final ArrayList<AppInfo> categoryApps = (ArrayList<AppInfo>) category.model.visibleApps;
        // The all-apps list is the one setApps stored under ALL_APPS_CATEGORY_ID.
        AlphabeticalAppsList originalApps = categoryManager.categoryViews
                .get(AllAppsCategoryView.ALL_APPS_CATEGORY_ID);
        List<AppInfo> allApps = null;
        if (originalApps != null) {
            allApps = originalApps.visibleApps;
        }

        // Android's LONG_PRESS feedback (0) with FLAG_IGNORE_VIEW_SETTING (1), so it plays even
        // when this view has haptics disabled.
        performHapticFeedback(0, 1);

        CategoryAppController controller = this.categoryController;
        controller.category = cate;
        // Cleared and refilled rather than replaced, so the controller keeps its own list
        // instances, which chooseView receives below.
        controller.originalApps.clear();
        controller.originalApps.addAll(allApps);
        controller.selectedApps.clear();
        controller.selectedApps.addAll(categoryApps);
        controller.headerView.setText(cate.cateName);
        controller.chooseView.setUp(cate, controller.selectedApps, controller.getUnselectedApps());
        CategoryAppController.showChild(controller.headerSwitcher, 1);
        CategoryAppController.showChild(controller.contentSwitcher, 1);
        Launcher launcher = (Launcher) controller.context;
        ArrayList<AppInfo> launcherApps = launcher.getAppsList();
        // The editor's search covers the launcher's full app list, not only the apps of this
        // category.
        controller.presenter.appListHelper.resetApps(launcherApps);
        controller.presenter.searchBarController.openSearch(false);
        controller.presenter.searchBarController.setPresenter(controller.presenter.appListHelper);
        controller.presenter.searchBarController.callback = controller.presenter;
        controller.presenter.searchBarController.uniSearchPresenter = controller.presenter;
        controller.presenter.searchBarController.mode = 1;
        controller.presenter.searchBarController.setUniSearchContentVisible(false);

        CategoryReporter.reportEditAppGroup(2);
    }

    /**
     * An empty app list removes the matching category page; a non-empty one rebinds the pages and
     * posts a visibility refresh. Analytics are sent in both cases.
     */
    @Override
    public final void onCategoryAppsChanged(Category cate, List<AppInfo> mAllAppsList) {
        if (mAllAppsList.isEmpty()) {
            // remove category page
            CategoryPagerAdapter adapter = this.pagerAdapter;
            int position = -1;
            if (cate != null && adapter.categories != null) {
                int size = adapter.categories.size();
                // The loop does not stop at the first match, so the last page with that category
                // id is the one removed.
                for (int index = 0; index < size; index++) {
                    CategoryItem item = adapter.categories.get(index);
                    if (item != null && item.category2 != null && item.category2.cateId == cate.cateId) {
                        position = index;
                    }
                }
                if (position != -1) {
                    // After setApps this is the same list the navigator reads, so removing here
                    // also drops the tab, which is why the navigator is refreshed below.
                    adapter.categories.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }
            // The navigator is refreshed only when a page was actually removed.
            if (position >= 0) {
                navigator.notifyDataSetChanged();
            }
        } else {
            pagerAdapter.notifyDataSetChanged();
            post(this::refreshPageAfterLoad);
        }

        EventBuilder.create("Edit_App_Group")
                .addParam("type", "edit_tag").addParam("tag_name", cate.cateName).send();
        CategoryReporter.logCategoryAction("edit_tag", cate.cateName);
    }


    private void refreshPageAfterLoad() {
        updateAppsVisibility(true);
    }

    /**
     * Renames the first tab whose id matches, and only when the new name is non-empty and differs
     * from the old one; the navigator is told through its data set observable. Analytics are sent
     * even when nothing changed.
     */
    @Override
    public final void onCategoryRenamed(Category cate) {
        CategoryNavigatorAdapter adapter = this.navigatorAdapter;
        for (CategoryItem item : adapter.categories) {
            if (item.category2 != null && item.category2.cateId == cate.cateId
                    && !TextUtils.isEmpty(cate.cateName)
                    && !cate.cateName.equals(item.category2.cateName)) {
                item.category2.cateName = cate.cateName;
                adapter.dataSetObservable.notifyChanged();
                break;
            }
        }
        EventBuilder.create("Edit_App_Group")
                .addParam("type", "edit_tag_name").addParam("tag_name", cate.cateName).send();
        CategoryReporter.logCategoryAction("edit_tag_name", cate.cateName);

    }

    /**
     * Forwards pager events to the tab indicator, drives the search bar morph, resets and restores
     * page scrolling around a drag, attaches the guide, and reports the viewed category.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {
                // Last position given to onPageSelected; the idle branch uses it for the guide and
                // for analytics.
                private int selectedPage = 0;

                @Override
                public final void onPageScrolled(int position, final float positionOffset, final int positionOffsetPixels) {
                    // NaN offsets skip forwarding and the morph, but the reveal stop and the page
                    // reset below still run.
                    if (!Float.isNaN(positionOffset)) {
                        if (indicator.navigator != null) {
                            indicator.navigator.onPageScrolled(position, positionOffset);
                        }
                        // Only a user swipe between pages 0 and 1 morphs the search bar; the
                        // offset runs from 0 on the all-apps page to 1 on page 1.
                        if (!switchingCategory && position == 0) {
                            if (appsContainer.searchBarContainer.colorFilterSwitchOn && !appsContainer.searchBarController.isResultVisible()) {
                                final SearchBarContainerView container = appsContainer.searchBarContainer;
                                if (container.showAnimatorSet != null && container.showAnimatorSet.isStarted()) {
                                    // Running show or hide animations are cancelled so they don't
                                    // fight the offset-driven values set below.
                                    container.showAnimatorSet.cancel();
                                }
                                if (container.hideAnimatorSet != null && container.hideAnimatorSet.isStarted()) {
                                    container.hideAnimatorSet.cancel();
                                }
                                final Resources resources = container.getContext().getResources();
                                int searchBarOuterSize = resources.getDimensionPixelSize(R.dimen.search_background_outer_size);
                                // Width grows with the offset but never drops below the outer
                                // size; e.g. a 1080 px container with dp16 = 48 px gives (1080 −
                                // 96) × 0.5 = 492 px at offset 0.5, while offset 0.1 gives 98.4
                                // and falls back to an outer size of, say, 150 px.
                                final float offsetExpandedWidth = (container.getWidth() - resources.getDimensionPixelSize(R.dimen.dp16) * 2) * positionOffset;
                                final int targetWidth = offsetExpandedWidth > searchBarOuterSize ? (int) offsetExpandedWidth : searchBarOuterSize;
                                // E.g. showDelay 100 and showDuration 400 give 0.25: the fake
                                // search box shows above offset 0.25 unless the real input has
                                // focus, and its alpha (offset − 0.25) / 0.75 reaches 0.5 at
                                // offset 0.625 and 1 at offset 1.
                                final float showFakeThreshold = (float) container.showDelay / container.showDuration;
                                if (container.allAppsController != null && !container.allAppsController.searchInput.isFocused()) {
                                    if (positionOffset > showFakeThreshold)
                                        container.searchBoxFake.setVisibility(View.VISIBLE);
                                    else
                                        container.searchBoxFake.setVisibility(View.GONE);
                                }
                                if (container.colorFilterGroup.getVisibility() != View.VISIBLE)
                                    container.colorFilterGroup.setVisibility(View.VISIBLE);
                                container.searchBoxFake.setAlpha((positionOffset - showFakeThreshold) / (1f - showFakeThreshold));
                                for (int i = 0; i < container.colorFilterGroup.getChildCount(); i++) {
                                    View view = container.colorFilterGroup.getChildAt(i);
                                    // Filter chips fade out and shrink toward a third of their
                                    // size; at offset 0.5 the alpha is 0.5 and the scale is 1 −
                                    // 0.335 = 0.665.
                                    view.setAlpha(1 - positionOffset);
                                    float scale = 1 - 0.67f * positionOffset;
                                    view.setScaleX(scale);
                                    view.setScaleY(scale);
                                }
                                // The tag flips to true below 0.3 and to false above 0.7 and keeps
                                // its value in between, so small movements around one value don't
                                // toggle it. It must already hold a Boolean because it is unboxed
                                // here.
                                if (positionOffset < 0.3f && !((boolean) container.getTag(R.id.search_bar_show_color_filter))) {
                                    container.setTag(R.id.search_bar_show_color_filter, true);
                                } else if (positionOffset > 0.7f && (boolean) container.getTag(R.id.search_bar_show_color_filter)) {
                                    container.setTag(R.id.search_bar_show_color_filter, false);
                                }
                                container.setSearchBarWidth(targetWidth);
                            }
                            // Only updated for the page 0–1 transition, so isInCategorySwitch
                            // reflects that swipe alone.
                            scrollOffset = positionOffset;
                        }
                    }
                    if (appsContainer != null && appsContainer.searchBarContainer != null) {
                        SearchBarContainerView searchBarContainerView = appsContainer.searchBarContainer;
                        // A running reveal animation of the search bar is stopped as soon as the
                        // pages scroll.
                        if (searchBarContainerView.revealAnimation != null && searchBarContainerView.revealAnimation.running) {
                            searchBarContainerView.revealAnimation.stop();
                        }
                    }
                    // Runs once per drag, on the first callback with a non-zero offset: every
                    // attached page is made non-scrollable, then the flag is cleared. The cast
                    // requires each pager child to be an AllAppsNormalContainerView.
                    if (pendingPageReset && Math.abs(positionOffset) > 0) {
                        /* Reset all pages once scrolling has started */
                        for (int i = 0; i < viewPager.getChildCount(); i++) {
                            AllAppsNormalContainerView view = (AllAppsNormalContainerView) viewPager.getChildAt(i);
                            if (view != null) {
                                view.updateScrollable(false);
                            }
                        }
                        pendingPageReset = false;
                    }
                }

                @Override
                public final void onPageSelected(int position) {
                    if (indicator.navigator != null) {
                        indicator.navigator.onPageSelected(position);
                    }
                    // The apps container is told the new position.
                    appsContainer.setCurrentPosition(position);
                    // The guide is shown only for pages after the first, and only while the flag
                    // set by onResume is still true.
                    if (position != 0 && shouldShowGuide) {
                        if (guideView == null) {
                            guideView = (CategoryGuideView)
                                    LayoutInflater.from(getContext()).inflate(R.layout.category_guide_view, null);
                            guideView.setActionListener(new CategoryGuideView.GuideListener() {
                                @Override
                                public void onGotIt() {
                                    removeGuideView();
                                }

                                @Override
                                public void onLongPressed() {
                                    int page = viewPager.getCurrentItem();
                                    showCategoryApps(categories.get(page));
                                    removeGuideView();
                                }
                            });
                        }

                        // The guide is added to this view's grandparent, filling it, so it
                        // overlays more than this container. Attaching also disables the guide in
                        // prefs and clears the flag, so it is shown once.
                        ViewGroup parent = (ViewGroup) getParent().getParent();
                        if (shouldShowGuide && guideView.getParent() == null) {
                            parent.addView(guideView,
                                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                            guideView.showHintDelayed();
                            DefaultPrefManager.sInstance.disableCustomCategoryGuideView();
                            shouldShowGuide = false;
                        }
                    }
                    selectedPage = position;
                }

                @Override
                public final void onPageScrollStateChanged(int state) {
                    if (indicator.navigator != null) {
                        indicator.navigator.onPageScrollStateChanged(state);
                    }
                    // A drag arms the page reset performed in onPageScrolled; reaching idle undoes
                    // it for the current page only and ends any tab switch.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        pendingPageReset = true;
                    } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                        for (int i = 0; i < viewPager.getChildCount(); i++) {
                            // Only the child that the adapter reports as the container of the
                            // current item gets scrolling back.
                            View currentView =
                                    ((CategoryPagerAdapter) viewPager.getAdapter()).getContainerView(viewPager.getCurrentItem());
                            AllAppsNormalContainerView child = (AllAppsNormalContainerView) viewPager.getChildAt(i);
                            if (child == currentView) {
                                child.updateScrollable(true);
                            }
                        }
                        switchingCategory = false;
                        pendingPageReset = false;
                        // Same guide attach as in onPageSelected, keyed on selectedPage; the
                        // shouldShowGuide and parent checks keep it from being added twice.
                        if (selectedPage > 0) {
                            if (guideView == null) {
                                guideView = (CategoryGuideView)
                                        LayoutInflater.from(getContext()).inflate(R.layout.category_guide_view, null);
                                guideView.setActionListener(new CategoryGuideView.GuideListener() {
                                    @Override
                                    public void onGotIt() {
                                        removeGuideView();
                                    }

                                    @Override
                                    public void onLongPressed() {
                                        int page = viewPager.getCurrentItem();
                                        showCategoryApps(categories.get(page));
                                        removeGuideView();
                                    }
                                });
                            }
                            ViewGroup parent = (ViewGroup) getParent().getParent();
                            if (shouldShowGuide && guideView.getParent() == null) {
                                parent.addView(guideView,
                                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                                guideView.showHintDelayed();
                                DefaultPrefManager.sInstance.disableCustomCategoryGuideView();
                                shouldShowGuide = false;
                            }
                        }
                        // Reports the selected page's category id, or 0 for the all-apps tab or a
                        // position outside the list.
                        int categoryId = 0;
                        if (categories != null
                                && categories.size() > 0
                                && selectedPage >= 0
                                && selectedPage < categories.size()) {
                            Category cate = categories.get(selectedPage).category2;
                            if (cate.cateId != ALL_APPS_CATEGORY_ID) {
                                categoryId = cate.cateId;
                            }
                        }
                        EventBuilder.create("App_Category_View")
                                .addParam("category_id", categoryId).send();
                    }
                    // Stored last, so isScrolling still reports the previous state while the steps
                    // above run.
                    scrollState = state;
                }
            };


    @Override
    public void setUp(AlphabeticalAppsList apps, AllAppsContainerView appsContainer) {
        this.appsContainer = appsContainer;
        indicator = findViewById(R.id.magic_indicator);
        indicatorContainer = findViewById(R.id.magic_indicator_container_view);

        // The HeaderElevationController receives the indicator container, the header strip above
        // the pages.
        pagerAdapter = new CategoryPagerAdapter(context, appsContainer,
                new HeaderElevationController(indicatorContainer));
        viewPager.setAdapter(pagerAdapter);

        navigator = new CommonNavigator(context);
        int startPadding = (int) getResources().getDimension(R.dimen.dp16);
        navigator.setStartPadding(startPadding);
        navigatorAdapter.categories = categories;
        navigator.setAdapter(navigatorAdapter);
        indicator.setNavigator(navigator);

        viewPager.addOnPageChangeListener(this.pageChangeListener);

        // The editing controller must exist before the chooser's save and cancel handlers below
        // can reach it.
        categoryController = new CategoryAppController(this, appsContainer);

        CategoryAppChooseView.ChooseListener chooseListener = new CategoryAppChooseView.ChooseListener() {
            @Override
            public void onSave(Category cate, boolean isNew, ArrayList<ComponentKey> models) {
                // Saving stores the chosen apps through the category view, then leaves the editor;
                // cancelling only leaves it.
                categoryManager.refreshCategoryApps(cate, isNew, models);
                categoryController.resetToDefault();
            }

            @Override
            public void onCancel() {
                categoryController.resetToDefault();
            }
        };
        categoryController.chooseView.setActionListener(chooseListener);

        setApps(apps);
    }

    @Override
    public final void destroy() {
        // Only the page change listeners are removed; the event subscription ends in
        // onDetachedFromWindow.
        viewPager.clearOnPageChangeListeners();
    }


    @Override
    public void setApps(AlphabeticalAppsList apps) {
        // Drops every cached category list and keeps only the new all-apps list; tabs for other
        // categories are not added here.
        categoryManager.categoryViews.clear();
        categoryManager.categoryViews.put(AllAppsCategoryView.ALL_APPS_CATEGORY_ID, apps);

        // category page has tab: all apps, default category, added category
        // this setApps is to set first page 'all apps'
        categories.clear();
        CategoryItem allAppsTab = new CategoryItem(new Category(ALL_APPS_CATEGORY_ID, ""), apps);
        categories.add(allAppsTab);

        pagerAdapter.categories = categories;
        pagerAdapter.notifyDataSetChanged();

        // When visible apps exist, the category view is asked to sort them into categories.
        if (apps.visibleApps != null) {
            categoryManager.updateAppsCategory(apps.visibleApps, true);
        }

        navigator.notifyDataSetChanged();
    }


    @Override
    public final void onAppsChanged(List<AppInfo> addedList, ArrayList<AppInfo> removedList, Intent activityInfo) {
        // Removed apps are taken out of each cached category list except all-apps. A category left
        // empty is passed to setCurrentCategory when the model is migrated, the intent qualifies,
        // and it has no custom-selected apps.
        if (removedList != null) {
            AllAppsCategoryView manager = this.categoryManager;
            boolean needUpdateCategory = false;
            // Iterates over a copy of the key set, so changes to categoryViews made inside the
            // loop don't disturb the iteration.
            for (Integer categoryId : new HashSet<>(manager.categoryViews.keySet())) {
                if (Objects.equals(categoryId, AllAppsCategoryView.ALL_APPS_CATEGORY_ID)) {
                    continue;
                }
                AlphabeticalAppsList apps = manager.getCategoryView(categoryId);
                boolean emptyCategory = false;
                if (apps != null) {
                    apps.removeApps(removedList);
                    emptyCategory = apps.visibleApps.size() == 0;
                    // a category emptied by an uninstall is deleted unless it still has custom apps
                    if (emptyCategory && manager.categoryManager.isMigrated()
                            && AllAppsCategoryView.shouldHandleIntent(activityInfo)) {
                        MultiValueMap<Integer, ComponentKey> customApps = manager.categoryManager.getSelectedKeys();
                        if (customApps.getValues(categoryId) == null || customApps.getValues(categoryId).size() <= 0) {
                            manager.categoryManager.setCurrentCategory(categoryId);
                        }
                    }
                }
                // Accumulated so that several emptied categories cause a single reload after the
                // loop.
                needUpdateCategory |= emptyCategory;
            }
            if (needUpdateCategory) {
                // update category pages
                manager.view.requestCategoryReload();
            }
        }
        if (addedList != null) {
            // New apps are handed to the category view to be sorted into categories.
            categoryManager.updateAppsCategory(addedList, false);
        }
    }


    @Override
    public AllAppsRecyclerView getCurrentRecyclerView() {
        AllAppsNormalContainerView containerView = getCurrentPageView();
        if (containerView != null) {
            return containerView.getCurrentRecyclerView();
        }
        return null;
    }

    private AllAppsNormalContainerView getCurrentPageView() {
        // Falls back to the first pager child when the adapter has not reported a current view;
        // the result is null when the pager has no children.
        AllAppsNormalContainerView currentView = (AllAppsNormalContainerView) pagerAdapter.currentView;
        if (currentView == null) {
            currentView = (AllAppsNormalContainerView) viewPager.getChildAt(0);
        }
        return currentView;
    }

    private boolean isInCategorySwitch() {
        // Strict bounds: e.g. 0.5 counts as mid-switch, while 0.02 or 0.97 do not.
        return scrollOffset > 0.05f && scrollOffset < 0.95f;
    }

    @Override
    public List<AllAppsRecyclerView> getAllRecyclerView() {
        int i = viewPager.getChildCount();
        List<AllAppsRecyclerView> recyclerViewList = new ArrayList<>();
        // Each pager child is cast, so every child must be an AllAppsNormalContainerView.
        for (int j = 0; j < i; j++) {
            recyclerViewList.add(((AllAppsNormalContainerView) viewPager.getChildAt(j)).getCurrentRecyclerView());
        }
        return recyclerViewList;
    }

    @Override
    public int getCurrentPagePosition() {
        return viewPager.getCurrentItem();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AllAppsCategoryView manager = this.categoryManager;
        // Each category event goes to loadCategories until the subscription is disposed in
        // onDetachedFromWindow, which expects it to have been set here.
        manager.disposable = manager.categoryManager.subscribeEvents(this::loadCategories);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AllAppsCategoryView manager = this.categoryManager;
        if (!manager.disposable.isDisposed()) {
            manager.disposable.dispose();
        }
    }


    /**
     * Applies the drawer background colors.
     */
    @Override
    public final void refreshView() {

        // tab navigator
        // need refresh adapter to update size and color
        navigator.setAdapter(null);
        // Clearing and re-setting the adapter makes the navigator rebuild its tabs, picking up new
        // sizes and colors.
        navigator.setAdapter(navigatorAdapter);

        // With a transparent drawer, the container, the tab strip and the pager all get a clear
        // background; otherwise they get the opaque drawer colors.
        if (DrawerBackgroundHelper.hasTransparency()) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            indicatorContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            viewPager.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_drawer_bg_category));
            indicatorContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_drawer_bg_category));
            viewPager.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.all_apps_container_bg));
        }

        // category choose & search view
        CategoryAppController controller = this.categoryController;
        CategoryAppChooseHeaderView headerView = controller.headerView;
        headerView.setBackgroundColor(DrawerBackgroundHelper.hasTransparency()
                ? ContextCompat.getColor(headerView.context, R.color.transparent)
                : ContextCompat.getColor(headerView.context, R.color.color_drawer_bg_category));
        // The transparent case returns early so the opaque color below is not applied over it.
        if (DrawerBackgroundHelper.hasTransparency()) {
            controller.presenter.rootView.setBackgroundColor(
                    ContextCompat.getColor(controller.presenter.context, R.color.transparent));
            return;
        }
        controller.presenter.rootView.setBackgroundColor(
                ContextCompat.getColor(controller.presenter.context, R.color.color_drawer_bg_category));
    }

    /**
     * Applies the drawer icon colors.
     */
    @Override
    public final void applyCustomBackgroundStyle() {

        // Every color in this method comes from DrawerColorProvider, not from fixed resources.
        settingsButton.setPatternColor(DrawerColorProvider.sInstance.getSettingBtnPatternColor());

        //update apps list tab icon color
        if (categories != null && categories.size() > 0) {
            for (CategoryItem cate : categories) {
                // Each tab's model gets the provider's icon colors.
                cate.model.colorStateList = DrawerColorProvider.sInstance.getIconColorStateList();
            }
        }

        // all apps pages update app icon color
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            AllAppsNormalContainerView containerView = (AllAppsNormalContainerView) viewPager.getChildAt(i);
            containerView.refreshColors();
        }

        // category edit views for color update
        CategoryAppController controller = this.categoryController;
        controller.presenter.cancelButton.setTextColor(DrawerColorProvider.sInstance.getIconColorStateList());
        controller.presenter.okButton.setTextColor(DrawerColorProvider.sInstance.getIconColorStateList());
        controller.presenter.appListHelper.colorStateList = DrawerColorProvider.sInstance.getIconColorStateList();
        CategoryAppChooseHeaderView headerView = controller.headerView;
        headerView.setIconColor(DrawerColorProvider.sInstance.getIconColorStateList());
        int hintColorRes;
        int lineColorRes;
        // Dark mode picks the black alpha resources for the hint and underline, and light mode
        // picks the white ones.
        if (SystemUtil.isLauncherInDarkMode()) {
            hintColorRes = R.color.alpha40black;
            lineColorRes = R.color.alpha70black;
        } else {
            hintColorRes = R.color.alpha40white;
            lineColorRes = R.color.alpha70white;
        }
        headerView.editText.setTextColor(DrawerColorProvider.sInstance.getIconColorStateList());
        headerView.editText.setHintTextColor(ContextCompat.getColor(headerView.getContext(), hintColorRes));
        headerView.bottomLine.setBackgroundColor(ContextCompat.getColor(headerView.getContext(), lineColorRes));
        headerView.clearButton.setImageTintList(DrawerColorProvider.sInstance.getIconColorStateList());
        CategoryAppSelectAdapter selectAdapter = controller.chooseView.adapter;
        selectAdapter.titleColor = DrawerColorProvider.sInstance.getIconColorStateList();
        selectAdapter.splitTextColor = DrawerColorProvider.sInstance.getIconColorStateList();
        // The split text color depends on whether the theme background is light.
        selectAdapter.splitTextColorValue = ThemeUtils.isLightBackground()
                ? ContextCompat.getColor(selectAdapter.context, R.color.all_apps_text_light_bg)
                : ContextCompat.getColor(selectAdapter.context, R.color.all_apps_text_dark_bg);
        // Notified so existing rows rebind with the new colors.
        selectAdapter.notifyDataSetChanged();
    }

    @Override
    public final void applyDefaultBackgroundStyle() {

        // Applies resource-based colors to the same views that applyCustomBackgroundStyle colors
        // from the provider.
        if (SystemUtil.isLauncherInDarkMode()) {
            settingsButton.setPatternColor(ContextCompat.getColor(settingsButton.getContext(), R.color.all_apps_setting_more_dark));
        } else {
            settingsButton.setPatternColor(ContextCompat.getColor(settingsButton.getContext(), R.color.all_apps_setting_more));
        }

        if (categories != null && categories.size() > 0) {
            for (CategoryItem cate : categories) {
                // Tabs fall back to the drawer's text color resource.
                cate.model.colorStateList = ContextCompat.getColorStateList(getContext(), DrawerBackgroundHelper.getAllAppsTextColorRes());
            }
        }

        for (int i = 0; i < viewPager.getChildCount(); i++) {
            AllAppsNormalContainerView containerView = (AllAppsNormalContainerView) viewPager.getChildAt(i);
            containerView.resetColors();
        }

        CategoryAppController controller = this.categoryController;
        CategoryAppChooseHeaderView headerView = controller.headerView;
        headerView.setIconColor(ContextCompat.getColorStateList(headerView.context, DrawerBackgroundHelper.getAllAppsTextColorRes()));
        headerView.editText.setTextColor(ContextCompat.getColorStateList(headerView.context, DrawerBackgroundHelper.getAllAppsTextColorRes()));
        headerView.editText.setHintTextColor(ContextCompat.getColorStateList(headerView.context, R.color.category_edit_hint));
        headerView.bottomLine.setBackgroundColor(ContextCompat.getColor(headerView.getContext(), R.color.category_edit_text_line));
        headerView.clearButton.setImageTintList(ContextCompat.getColorStateList(headerView.context, R.color.edit_text_tint));
        int textColorRes = DrawerBackgroundHelper.getAllAppsTextColorRes();
        controller.presenter.appListHelper.colorStateList =
                ContextCompat.getColorStateList(controller.presenter.context, textColorRes);
        controller.presenter.cancelButton.setTextColor(
                ContextCompat.getColorStateList(controller.presenter.context, textColorRes));
        controller.presenter.okButton.setTextColor(
                ContextCompat.getColorStateList(controller.presenter.context, textColorRes));
        // The chooser adapter updates its own colors from the theme.
        controller.chooseView.adapter.onThemeChanged();
    }

    @Override
    public View getAllAppsView() {
        // in category case, this is the first page
        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
            return pagerAdapter.getContainerView(0);
        }
        return null;
    }

    @Override
    public final boolean isCategoryEditShowing() {
        CategoryAppController controller = this.categoryController;
        // The editor counts as open while the content switcher shows the chooser view.
        return controller.contentSwitcher.getCurrentView() == controller.chooseView;
    }

    @Override
    public final void onBackPressed() {
        CategoryAppController controller = this.categoryController;
        // Back first closes visible search results in the editor and stays in edit mode; otherwise
        // it leaves the editor.
        if (controller.presenter.searchBarController.isResultVisible()) {
            controller.presenter.searchBarController.openSearch(true);
            return;
        }
        controller.resetToDefault();
    }
}
