/*
 * Contract the category screens use to reach category data. It covers reading categories with
 * their order and position maps, the current category, selected keys and package membership, and
 * writes that report success through an Observable<Boolean>. It also provides a migration step and
 * an event channel for posting and observing changes.
 */
package com.miui.home.launcher.allapps.category;

import android.util.SparseIntArray;

import com.miui.home.launcher.data.model.AppCategoryUpdateInfo;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.MultiValueMap;

import java.util.HashMap;
import java.util.List;

public interface CategoryDataSource {
    void applyUpdates(List<AppCategoryUpdateInfo> list, List<String> list2);

    void clearCache();

    boolean containsPackage(String str);

    io.reactivex.Observable<Integer> countMatchingApps(String[] appNames);

    io.reactivex.Observable<Boolean> deleteCategory(Category category);

    io.reactivex.Observable<Boolean> deleteCategoryById(int i);

    io.reactivex.Observable<List<ComponentKey>> filterKeysByCategory(int i, List<ComponentKey> list);

    List<Category> getCategories();

    SparseIntArray getCategoryOrderMap();

    SparseIntArray getCategoryPosMap();

    int getCurrentCategoryId();

    MultiValueMap<Integer, ComponentKey> getSelectedKeys();

    List<String> getPackagesOfCategory(int categoryId);

    io.reactivex.Scheduler getWorkScheduler();

    boolean isMigrated();

    io.reactivex.Observable<MultiValueMap<String, Integer>> queryCategoryIds(List<String> packageNames);

    io.reactivex.Observable<HashMap<String, Integer>> queryCategoryIdMap(List<String> packageNames);

    boolean moveAppToCategory(int movingCate, String toMove);

    /**
     * CategoryPresenter posts type 1 after a category's apps are saved, 2 after a category is
     * deleted, and 4 after the order is saved.
     */
    void postEvent(CategoryEvent event);

    void saveCategories();

    void resetSelection();

    io.reactivex.Observable<Boolean> saveCategoryApps(Category category, List<ComponentKey> keysToSave);

    io.reactivex.Observable<Boolean> saveCategoryOrder(List<Category> orderedIds, List<Category> iconPosList);

    void setCurrentCategory(Integer id);

    /**
     * CategoryPresenter refreshes its view once this emits or fails, and ignores the Boolean.
     */
    io.reactivex.Observable<Boolean> migrateIfNeeded();

    io.reactivex.disposables.Disposable subscribeEvents(io.reactivex.functions.Consumer<CategoryEvent> consumer);
}
