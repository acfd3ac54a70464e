/*
 * Declares the category store only as an interface, so every behaviour lives in its
 * implementations; callers address categories by int or Integer id and their contents by package
 * name or component key.
 */
package com.miui.home.launcher.allapps.category;

import android.util.SparseIntArray;

import com.miui.home.launcher.data.model.AppCategoryData;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.MultiValueMap;

import java.util.List;

/**
 * Store of the drawer categories: the category list (order, enabled flag, names, data versions)
 * and the package and component assignments of each category. DefaultCategoryRepository keeps it
 * in preferences and the app data database; DefaultAppCategoryModel works on it.
 */
public interface CategoryStorage {
    List<Category> getCategories();

    /**
     * The new order comes as two lists, one for enabled and one for disabled categories.
     */
    boolean saveCategoryOrder(List<Category> enabledCategories, List<Category> disabledCategories);

    /**
     * Results are keyed by package name in a MultiValueMap, so one package can come back with more
     * than one category id.
     */
    MultiValueMap<String, Integer> getCategoryByPackages(List<String> packageNames);

    boolean addCategory(int categoryId);

    boolean deleteAppCategory(Integer category);

    boolean updateCategoryPackages(int category, List<String> packagesNames);

    boolean addPackageToCategory(int category, String pkg);

    boolean addPackagesToCategory(AppCategoryData categoryData);

    int getCategoryIdByPackage(String packageName);

    boolean deletePackages(List<String> packageNames);

    void enableCustomCategoryOrder();

    boolean isCustomCategoryOrderEnabled();

    int getCategoryCount();

    /**
     * Maps each category id to its components, with several component keys allowed under one id.
     */
    MultiValueMap<Integer, ComponentKey> getCategoryComponentMap();

    List<ComponentKey> getComponentsByCategory(Integer category);

    boolean saveCategoryComponents(int category, List<ComponentKey> keys);

    void deletePackagesNotIn(List<String> packageNames);

    void insertCategoryAtTop(Category newCate);

    void migrateOldData();

    SparseIntArray getCategoryNameResIds();

    void setCategoryVersion(int categoryId, String version);

    void resetAppCategoryUpdateTime();

    List<String> getPackagesByCategory(int cate);

    /**
     * Takes several category ids at once and returns a single int count for them.
     */
    int countPackagesInCategories(List<Integer> categories);

    List<Integer> getCategoryIds();

    /**
     * Takes both the new and the old component lists of one category.
     */
    boolean replaceCategoryComponents(int category, List<ComponentKey> newComponents, List<ComponentKey> oldComponents);

    boolean renameCategory(int categoryId, String newName);

    boolean resetCategories();

    boolean clearCategories();

    String getCategoryVersion(int cate);

    void updateCategoryVersion(int cateId, String version);

    void removeCategoryById(int cate);

    SparseIntArray copyCategoryNameResIds();
}
