/*
 * Storage contract for category contents keyed by integer category id. It stores and replaces the
 * component keys and package names of each category, saves and deletes whole categories, and maps
 * packages back to category ids. Most mutating calls report success as a boolean; clearPackages
 * returns nothing and deleteCategories returns an int.
 */
package com.miui.home.launcher.allapps.category;

import com.miui.home.launcher.data.model.AppCategoryData;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.MultiValueMap;

import java.util.List;

public interface CategoryStorage2 {
    MultiValueMap<String, Integer> mapPackagesToIds(List<String> list);

    boolean replaceKeys(int id, List<ComponentKey> list, List<ComponentKey> list2);

    boolean saveCategoryData(AppCategoryData data);

    boolean removeCategory(Integer id);

    List<ComponentKey> getKeysOfCategory(Integer id);

    boolean isDataReady();

    boolean addKeys(int i, List<ComponentKey> list);

    boolean removePackages(List<String> list);

    int getCategoryCount();

    int deleteCategories(List<Integer> list);

    MultiValueMap<Integer, ComponentKey> getKeyAssignments();

    void clearPackages(List<String> list);

    boolean addPackage(int i, String str);

    boolean addPackages(int i, List<String> list);

    int findCategoryId(String str);

    List<String> getPackageNames(int i);
}
