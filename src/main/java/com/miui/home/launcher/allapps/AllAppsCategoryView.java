/*
 * Groups the launcher's apps into one AlphabeticalAppsList per category id, keeps those lists in
 * categoryViews, and builds the list of category entries for the view it presents to.
 * updateAppsCategory asks the CategoryDataSource for the category ids of the apps' packages; on
 * the main thread the apps are grouped, trimmed by the selected keys and merged into the cached
 * lists, and the view is asked to reload when a list was created. loadCategoryList runs on the
 * data source's work scheduler, builds missing lists from the all-apps list and emits the entries
 * sorted in the data source's category order. refreshCategoryApps rebuilds one category from a
 * list of component keys.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.allapps.category.AppCategoryUtils;
import com.miui.home.launcher.allapps.category.BasePresenter;
import com.miui.home.launcher.allapps.category.Category;
import com.miui.home.launcher.allapps.category.CategoryDataSource;
import com.miui.home.launcher.allapps.item.CategoryItem;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.MultiValueMap;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AllAppsCategoryView extends BasePresenter<AllAppsPageContainer>{
    /**
     * Key of the list holding every app; loadCategoryList and refreshCategoryApps read the full
     * app list from it, and CategoryComparator always places its entry first.
     */
    final static Integer ALL_APPS_CATEGORY_ID = -101;
    CategoryDataSource categoryManager;
    private Context context;
    private final String tag = "AllAppsCategoryView";
    Disposable disposable;
    /**
     * Wrapped with Collections.synchronizedMap because it is read on the work scheduler inside
     * loadCategoryList while updates and cacheCategoryView write it on the main thread.
     */
    Map<Integer, AlphabeticalAppsList> categoryViews;
    public AllAppsCategoryView(Context context, CategoryDataSource categoryManager) {
        this.categoryManager = categoryManager;
        this.categoryViews = Collections.synchronizedMap(new HashMap());
        this.context = context;
    }
    final AlphabeticalAppsList getCategoryView(Integer cateId) {
        return this.categoryViews.get(cateId);
    }
    final void updateAppsCategory(List<AppInfo> apps, boolean pushRefresh) {
        Log.i(this.tag, "updateAppsCategory ==> begin");
        List keys = new ArrayList();
        for (AppInfo info : apps) {
            // Only apps whose flags are 0 contribute a package name to the query, but
            // onCategoryIdsLoaded later walks the whole apps list.
            if (info.flags == 0) {
                keys.add(info.getPackageName());
            }
        }
        // With no package names no query is made and nothing is updated.
        if (keys.size() != 0) {
            final List packageNameList = new ArrayList(keys);
            // The result is handled on the Android main thread; a failed query is only logged.
            this.categoryManager.queryCategoryIds(keys).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                    (Consumer<MultiValueMap>) categories -> onCategoryIdsLoaded(apps, pushRefresh, packageNameList, categories),
                    (Consumer<Throwable>) throwable -> logError(throwable));
        }
    }

    /**
     * Builds a map from category id to apps. An app with several category ids lands in every one
     * of those lists. Custom order is applied before the views are updated, and the selection is
     * reset only after that, when pushRefresh is true.
     */
    private void onCategoryIdsLoaded(List<AppInfo> list, boolean pushRefresh, List packageNameList, MultiValueMap categories) {
        // An app whose component key is in this set is not added, but the list for its category is
        // still created first, so a category can reach updateCategoryViews with an empty list.
        Set<ComponentKey> fastOpenApps = HideAppsUtils.getHiddenComponentKeys();
        HashMap<Integer, List<AppInfo>> apps = new HashMap<>();
        for (AppInfo info : list) {
            List<Integer> ids = categories.getValues(info.getPackageName());
            if (ids != null) {
                for (Integer categoryId : ids) {
                    List<AppInfo> categoryApps = apps.get(categoryId);
                    if (categoryApps == null) {
                        categoryApps = new ArrayList<>();
                        apps.put(categoryId, categoryApps);
                    }
                    if (!fastOpenApps.contains(info.getComponentKey())) {
                        categoryApps.add(info);
                    }
                }
            }
        }
        Log.i(this.tag, "updateAppsCategory ==> category size:" + apps.size());
        applyCustomOrder(apps);
        updateCategoryViews(apps, pushRefresh);
        // When the data source is not migrated, a second query maps each package to a single id
        // and groupAppsByCategory merges that grouping with pushRefresh false.
        if (!this.categoryManager.isMigrated() && packageNameList.size() > 0) {
            this.categoryManager.queryCategoryIdMap(packageNameList).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                    (Consumer<HashMap>) map1 -> groupAppsByCategory(list, map1),
                    (Consumer<Throwable>) throwable -> logErrorMessage(throwable));
        }
        if (pushRefresh) {
            this.categoryManager.resetSelection();
        }
    }

    private void logError(Throwable throwable) {
        Log.e(this.tag, "msg:" + throwable.getMessage());
    }

    private void applyCustomOrder(HashMap<Integer, List<AppInfo>> categoryIdAppMap) {

        // Runs only for a migrated data source, and returns early when the selected mapping holds
        // no keys in total across all its ids.
        if (this.categoryManager.isMigrated()) {
            MultiValueMap mapping = this.categoryManager.getSelectedKeys();
            int count = 0;
            for (Object keyObject : mapping.map.keySet()) {
                List values = (List) mapping.map.get(keyObject);
                count += values == null ? 0 : values.size();
            }
            if (count == 0) {
                return;
            }
            Iterator entryIterator = categoryIdAppMap.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<Integer, List<AppInfo>> entry = (Map.Entry) entryIterator.next();
                Integer id = entry.getKey();
                // For each category that has selected keys, its app list and those keys go to
                // AppCategoryUtils.removeKeyedApps; the return value is not used, so any effect is
                // on the list itself.
                if (mapping.containsKey(id)) {
                    AppCategoryUtils.removeKeyedApps((List) entry.getValue(), mapping.getValues(id));
                }
            }
        }
    }

    private void updateCategoryViews(HashMap categoryIdAppMap, boolean pushRefresh) {
        boolean categoryChanged = false;
        if (categoryIdAppMap.size() > 0) {
            Iterator keyIterator = categoryIdAppMap.keySet().iterator();
            while (keyIterator.hasNext()) {
                Integer id = (Integer) keyIterator.next();
                List<AppInfo> appInfos = (List) categoryIdAppMap.get(id);
                AlphabeticalAppsList categoryView = getCategoryView(id);
                boolean categoryCreated;
                // A new id gets a fresh list filled with resetApps, is stored in the cache and
                // triggers deleteCategoryById for that id; an id already cached only has the apps
                // added with addApps.
                if (categoryView == null) {
                    categoryView = getCategoryView(id);
                    if (categoryView == null) {
                        categoryView = new AlphabeticalAppsList(this.context);
                        this.categoryViews.put(id, categoryView);
                        categoryCreated = true;
                    } else {
                        categoryCreated = false;
                    }
                    categoryView.resetApps(appInfos);
                } else {
                    categoryView.addApps(appInfos);
                    categoryCreated = false;
                }
                if (categoryCreated) {
                    this.categoryManager.deleteCategoryById(id.intValue()).subscribe();
                }
                categoryChanged |= categoryCreated;
            }
            // A reload is skipped when no list was created and pushRefresh is true, or when no
            // view is attached. Example: a pushRefresh update touching only cached ids does not
            // reload, while the same update from groupAppsByCategory (pushRefresh false) does. An
            // empty map does nothing.
            if ((!categoryChanged && pushRefresh) || this.view == null) {
                return;
            }
            this.view.requestCategoryReload();
        }
    }

    private void groupAppsByCategory(List<AppInfo> appInfoList, HashMap<ComponentKey, Integer> packageNameCategoryIdMap) {
        HashMap<Integer, List<AppInfo>> categoryIdAppList = new HashMap<>();
        for (AppInfo info : appInfoList) {
            Integer categoryId = packageNameCategoryIdMap.get(info.getPackageName());
            // Apps with no id or id 0 are left out; unlike onCategoryIdsLoaded, hidden component
            // keys are not filtered here.
            if (!(categoryId == null || categoryId.intValue() == 0)) {
                List<AppInfo> categoryApps = categoryIdAppList.get(categoryId);
                if (categoryApps == null) {
                    categoryApps = new ArrayList<>();
                    categoryIdAppList.put(categoryId, categoryApps);
                }
                categoryApps.add(info);
            }
        }
        updateCategoryViews(categoryIdAppList, false);
    }

    private void logErrorMessage(Throwable throwable) {
        Log.e(this.tag, "msg:" + throwable.getMessage());
    }
    /**
     * True for a non-null intent with an action, unless that action is ACTION_PACKAGE_CHANGED.
     */
    static boolean shouldHandleIntent(Intent intent) {
        return intent != null && intent.getAction() != null && !intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED);
    }

    final io.reactivex.Observable<List<CategoryItem>> loadCategoryList() {

        // The body runs on the data source's work scheduler when subscribed, and emits one list
        // followed by completion.
        return io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<List<CategoryItem>>) emitter -> {
            List<CategoryItem> viewItemList = new ArrayList<>();
            AlphabeticalAppsList allAppsUi = AllAppsCategoryView.this.categoryViews.get(AllAppsCategoryView.ALL_APPS_CATEGORY_ID);
            Category allApps = new Category(AllAppsCategoryView.ALL_APPS_CATEGORY_ID.intValue(), "");
            CategoryItem categoryItem = new CategoryItem(allApps, allAppsUi);
            // The all-apps entry is added first, before the enabled categories are read, and stays
            // first after sorting.
            viewItemList.add(0, categoryItem);
            Log.e(AllAppsCategoryView.this.tag, " get showing categories begin");
            List<Category> categoryList = AllAppsCategoryView.this.categoryManager.getCategories();
            Log.e(AllAppsCategoryView.this.tag, " all category size:" + categoryList.size());
            List<Category> filterdCategoryList = new ArrayList<>();
            for (Category tmpCategory : categoryList) {
                if (tmpCategory.isEnable) {
                    filterdCategoryList.add(tmpCategory);
                }
            }
            Log.e(AllAppsCategoryView.this.tag, " showing category size:" + filterdCategoryList.size());
            MultiValueMap<Integer, ComponentKey> categoryAppMap = AllAppsCategoryView.this.categoryManager.getSelectedKeys();
            Log.e(AllAppsCategoryView.this.tag, " category cache size:" + AllAppsCategoryView.this.categoryViews.size());
            for (Category tmpCategory2 : filterdCategoryList) {
                if (AllAppsCategoryView.this.categoryViews.containsKey(tmpCategory2.cateId)) {
                    Log.e(AllAppsCategoryView.this.tag, " create exists category begin");
                    AlphabeticalAppsList categoryAppsList = AllAppsCategoryView.this.categoryViews.get(tmpCategory2.cateId);
                    // A cached list is shown only if it has visible apps; its categoryMode is set
                    // to the category id.
                    if (categoryAppsList != null && categoryAppsList.visibleApps.size() > 0) {
                        categoryAppsList.categoryMode = tmpCategory2.cateId;
                        viewItemList.add(new CategoryItem(tmpCategory2, categoryAppsList));
                    }
                } else {
                    Log.e(AllAppsCategoryView.this.tag, " create new category begin");
                    final List<String> coverPackageNames = AllAppsCategoryView.this.categoryManager.getPackagesOfCategory(tmpCategory2.cateId);
                    final AlphabeticalAppsList categoryAppsList2 = new AlphabeticalAppsList(AllAppsCategoryView.this.context);
                    final List<AppInfo> coverApps = new ArrayList<>();
                    // fromIterable with a plain subscribe runs synchronously on this worker
                    // thread, so coverApps is complete before the selected keys are applied.
                    io.reactivex.Observable.fromIterable(allAppsUi.visibleApps).subscribe(appInfo -> {
                        if (coverPackageNames.contains(appInfo.getPackageName())) {
                            coverApps.add(appInfo);
                        }
                    });
                    if (categoryAppMap.containsKey(tmpCategory2.cateId)) {
                        AppCategoryUtils.removeKeyedApps(coverApps, categoryAppMap.getValues(tmpCategory2.cateId));
                    }
                    // A category with no remaining apps gets no entry and no cached list.
                    if (coverApps.size() > 0) {
                        categoryAppsList2.resetApps(coverApps);
                        categoryAppsList2.categoryMode = tmpCategory2.cateId;
                        final Category finalCategory = tmpCategory2;
                        // The cache write is posted to the main thread, so the list is emitted
                        // before it is stored; until that write runs, categoryViews has no entry
                        // for this id.
                        io.reactivex.Observable.just(categoryAppsList2).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(appListUi -> {
                            AllAppsCategoryView.this.cacheCategoryView(finalCategory, categoryAppsList2, appListUi);
                        });
                        viewItemList.add(new CategoryItem(tmpCategory2, categoryAppsList2));
                    }
                }
            }
            Log.e(AllAppsCategoryView.this.tag, " loaded all category :" + categoryList.size());
            // Entries follow the order of getCategories; see CategoryComparator.
            Collections.sort(viewItemList, new CategoryComparator(categoryList));
            emitter.onNext(viewItemList);
            emitter.onComplete();
        }).subscribeOn(this.categoryManager.getWorkScheduler());
    }

    private void cacheCategoryView(Category category, AlphabeticalAppsList categoryViewOld, AlphabeticalAppsList categoryAppsList) {
        this.categoryViews.put(category.cateId, categoryViewOld);
    }
    /**
     * Orders entries: all-apps first, then ids present in categoryOrder by their index there,
     * ahead of ids absent from it, which are ordered by id value. Example: with order [5, 2],
     * entries 2 and 5 compare as 1 - 0 = 1, so 5 comes before 2.
     */
    final class CategoryComparator implements Comparator {
        List<Integer> categoryOrder = new ArrayList();

        CategoryComparator(List<Category> categories) {
            // Copies the category ids in list order; the subscribe runs synchronously, so
            // categoryOrder is filled when the constructor returns.
            io.reactivex.Observable.fromIterable(categories).subscribe(category -> {
                CategoryComparator.this.categoryOrder.add(category.cateId);
            });
        }

        @Override
        public final int compare(Object first, Object second) {
            CategoryItem lhs = (CategoryItem) first;
            CategoryItem rhs = (CategoryItem) second;
            int lhscateId = lhs.category2.cateId;
            int rhscateId = rhs.category2.cateId;
            if (lhscateId == AllAppsCategoryView.ALL_APPS_CATEGORY_ID.intValue()) {
                return -1;
            }
            if (rhscateId == AllAppsCategoryView.ALL_APPS_CATEGORY_ID.intValue()) {
                return 1;
            }
            if (this.categoryOrder.contains(lhscateId) && !this.categoryOrder.contains(rhscateId)) {
                return -1;
            }
            if (!this.categoryOrder.contains(lhscateId) && this.categoryOrder.contains(rhscateId)) {
                return 1;
            }
            if (this.categoryOrder.contains(lhscateId) && this.categoryOrder.contains(rhscateId)) {
                return this.categoryOrder.indexOf(lhscateId) - this.categoryOrder.indexOf(rhscateId);
            }
            if (this.categoryOrder.contains(lhscateId) || this.categoryOrder.contains(rhscateId)) {
                return 0;
            }
            return lhscateId - rhscateId;
        }
    }


    public final void refreshCategoryApps(final Category category, final boolean categorySelectionChanged, final List<ComponentKey> cateKeyOnline) {
        // Candidate apps are the all-apps list's visible apps whose component key is in
        // cateKeyOnline.
        List<AppInfo> allApps = findCategoryView(ALL_APPS_CATEGORY_ID.intValue()).visibleApps;
        final List<AppInfo> categoryApps = new ArrayList<>();
        for (AppInfo appInfo : allApps) {
            ComponentKey appCompName = new ComponentKey();
            appCompName.updateFromAppInfo(appInfo);
            if (AppCategoryUtils.containsKey(cateKeyOnline, appCompName)) {
                categoryApps.add(appInfo);
            }
        }
        final AlphabeticalAppsList categoryAppsList = findCategoryView(category.cateId);
        // The data source is queried only when the computed apps differ from the category's
        // visible apps; onCategoryAppsLoaded then runs on the main thread and failures are logged.
        if (!AppCategoryUtils.isSameAppList(categoryAppsList.visibleApps, categoryApps)) {
            this.categoryManager.filterKeysByCategory(category.cateId, cateKeyOnline).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                    (Consumer<List<ComponentKey>>) keysInCategory -> onCategoryAppsLoaded(categoryAppsList, categoryApps, category, keysInCategory),
                    throwable -> logLoadError(throwable));
        }
        // This runs immediately, independent of the asynchronous load above, and passes the
        // category's id and name to moveAppToCategory before telling the view.
        if (categorySelectionChanged) {
            this.categoryManager.moveAppToCategory(category.cateId, category.cateName);
            this.view.onCategoryRenamed(category);
        }
    }

    private void onCategoryAppsLoaded(AlphabeticalAppsList categoryAppsList, List<AppInfo> categoryApps, Category category, List<ComponentKey> keysInCategory) {
        if (categoryAppsList != null) {
            // The list is replaced with the apps computed in refreshCategoryApps; when that set is
            // empty the category itself is deleted through the data source.
            categoryAppsList.resetApps(categoryApps);
        }
        if (categoryApps.isEmpty()) {
            this.categoryManager.deleteCategory(category).subscribe();
        }
        if (this.view != null) {
            this.view.onCategoryAppsChanged(category, categoryApps);
        }
    }

    private void logLoadError(Throwable throwable) {
        Log.i(this.tag, throwable.getMessage());
    }

    private AlphabeticalAppsList findCategoryView(int cateId) {
        return this.categoryViews.get(Integer.valueOf(cateId));
    }
}
