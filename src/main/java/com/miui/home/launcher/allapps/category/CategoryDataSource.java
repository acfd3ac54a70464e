package com.miui.home.launcher.allapps.category;

import android.util.SparseIntArray;

import com.miui.home.launcher.data.model.AppCategoryUpdateInfo;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.MultiValueMap;

import java.util.HashMap;
import java.util.List;

/**
 * Data for the category screens. CategoryPresenter treats a false Boolean from these streams as
 * failure and leaves the view unchanged.
 */
public interface CategoryDataSource {
    void applyUpdates(List<AppCategoryUpdateInfo> list, List<String> list2);

    void clearCache();

    boolean containsPackage(String str);

    io.reactivex.i<Integer> countMatchingApps(String[] appNames);

    io.reactivex.i<Boolean> deleteCategory(Category category);

    io.reactivex.i<Boolean> deleteCategoryById(int i);

    io.reactivex.i<List<ComponentKey>> filterKeysByCategory(int i, List<ComponentKey> list);

    List<Category> getCategories();

    SparseIntArray getCategoryOrderMap();

    SparseIntArray getCategoryPosMap();

    int getCurrentCategoryId();

    MultiValueMap<Integer, ComponentKey> getKeyAssignments();

    List<String> getPackagesOfCategory(int categoryId);

    io.reactivex.n getWorkScheduler();

    boolean isDataReady();

    io.reactivex.i<MultiValueMap<String, Integer>> groupPackagesByCategory(List<String> packageNames);

    io.reactivex.i<HashMap<String, Integer>> mapPackagesToIds(List<String> packageNames);

    boolean moveAppToCategory(int movingCate, String toMove);

    /**
     * CategoryPresenter posts type 1 after apps are saved, 2 after a delete, and 4 after the order
     * is saved.
     */
    void postEvent(CategoryEvent event);

    void releaseCache();

    void resetSelection();

    io.reactivex.i<Boolean> saveCategoryApps(Category category, List<ComponentKey> keysToSave);

    /**
     * CategoryPresenter passes the previous order first and the new order second.
     */
    io.reactivex.i<Boolean> saveCategoryOrder(List<Category> orderedIds, List<Category> iconPosList);

    void setCurrentCategory(Integer id);

    io.reactivex.i<Boolean> migrateIfNeeded();

    io.reactivex.disposables.b subscribeEvents(io.reactivex.b.e<CategoryEvent> consumer);
}
