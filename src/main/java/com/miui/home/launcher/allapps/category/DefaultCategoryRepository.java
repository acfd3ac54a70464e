/*
 * Implements CategoryStorage with two stores: the ordered list of categories (id, name, enabled
 * flag) is kept as one JSON string in CategoryPreferences, and package-to-category and
 * component-to-category mappings live in SQLite through AppCategoryDao. The list methods load the
 * whole JSON, change the in-memory list and write the whole list back, so each change rewrites the
 * full entry. Built-in ids 1 to 11 map to string resources, so stored names for them can stay
 * empty and are filled in on read. Most database calls run under one shared lock object, while the
 * preference-backed list methods do not take it. migrateOldData converts an older preference
 * format once and then sets a flag.
 */
package com.miui.home.launcher.allapps.category;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.google.gson.reflect.TypeToken;
import com.miui.home.R;
import com.miui.home.launcher.data.database.AppCategoryDao;
import com.miui.home.launcher.data.database.AppDataOpenHelper;
import com.miui.home.launcher.data.model.AppCategoryData;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.GsonUtils;
import com.miui.home.launcher.util.MultiValueMap;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DefaultCategoryRepository implements CategoryStorage {
    /**
     * Used for the DAO and raw database calls within this instance; the preference-backed list
     * methods run without it.
     */
    private final Object lock = new Object();
    private Context context;
    /**
     * A lookup miss returns 0, which the class treats as "no built-in name", so any id outside 1
     * to 11 counts as a custom category.
     */
    private SparseIntArray categoryNameResIds;
    private AppCategoryDao appCategoryDao;
    private CategoryPreferences categoryPrefs;

    public DefaultCategoryRepository(Context context) {
        this.context = context;
        // built-in category ids mapped to their name resources
        categoryNameResIds = new SparseIntArray();
        categoryNameResIds.put(1, R.string.app_category_communication);
        categoryNameResIds.put(2, R.string.app_category_entertainment);
        categoryNameResIds.put(3, R.string.app_category_photography);
        categoryNameResIds.put(4, R.string.app_category_tools);
        categoryNameResIds.put(5, R.string.app_category_news_reading);
        categoryNameResIds.put(6, R.string.app_category_shopping);
        categoryNameResIds.put(7, R.string.app_category_games);
        categoryNameResIds.put(8, R.string.app_category_lifestyle);
        categoryNameResIds.put(9, R.string.app_category_finance_business);
        categoryNameResIds.put(10, R.string.app_category_personalization);
        categoryNameResIds.put(11, R.string.app_category_knowledge_education);

        appCategoryDao = new AppCategoryDao(context);
        categoryPrefs = new CategoryPreferences(context);
    }

    @Override
    public List<Category> getCategories() {
        // Only entries with an empty stored name and a built-in id get a resource name; a custom
        // id such as 20 with an empty name stays empty.
        List<Category> categories = loadCategories();
        for (Category cate : categories) {
            if (TextUtils.isEmpty(cate.cateName) && categoryNameResIds.get(cate.cateId) != 0) {
                cate.cateName = context.getResources().getString(categoryNameResIds.get(cate.cateId));
            }
        }
        return categories;
    }

    /**
     * Returns a new list on every call, so callers can change it freely until they write it back.
     * An empty or missing JSON string gives an empty list.
     */
    private List<Category> loadCategories() {
        List<Category> categories = new ArrayList<>();
        String categoriesJson = categoryPrefs.getAllCategoryKey();
        Type type = new TypeToken<List<Category>>(){}.getType();
        if (!TextUtils.isEmpty(categoriesJson)) {
            categories.addAll((List<Category>) GsonUtils.fromJson(categoriesJson, type));
        }
        return categories;
    }

    @Override
    public boolean saveCategoryOrder(List<Category> enabledCategories, List<Category> disabledCategories) {
        List<Category> categories = new ArrayList<>();
        for (Category category : enabledCategories) {
            category.isEnable = true;
        }
        for (Category category : disabledCategories) {
            category.isEnable = false;
        }
        categories.addAll(enabledCategories);
        categories.addAll(disabledCategories);

        boolean usingCustomCategoryOrder = categoryPrefs.getBoolean("cate_use_custom_category_order");
        for (Category cate : categories) {
            // names equal to the built-in default are stored empty
            boolean clearCategoryName = true;
            // Without custom order every name is cleared. With custom order, a custom id keeps its
            // name and a built-in id keeps a non-empty name only if it differs from the resource.
            // For example, id 7 named "Play" is kept, while id 7 named with the games default is
            // cleared.
            if (usingCustomCategoryOrder) {
                if (categoryNameResIds.get(cate.cateId) == 0) {
                    clearCategoryName = false;
                } else if (!TextUtils.isEmpty(cate.cateName)) {
                    String defaultName = context.getResources().getString(categoryNameResIds.get(cate.cateId));
                    clearCategoryName = cate.cateName.equals(defaultName);
                }
            }
            if (clearCategoryName) {
                cate.cateName = "";
            }

        }
        categoryPrefs.putString("cate_key_all_category", GsonUtils.toJson(categories));
        return true;
    }

    @Override
    public MultiValueMap<String, Integer> getCategoryByPackages(List<String> packageNames) {
        return appCategoryDao.getCategoriesByPackage(packageNames);
    }

    @Override
    public boolean addCategory(int categoryId) {
        List<Category> categories = loadCategories();
        for (Category category : categories) {
            if (category.cateId == categoryId) {
                Log.i("DefaultCateRepository", " save cateId failed already exists");
                return false;
            }
        }
        Category category = new Category(categoryId, "");
        category.isEnable = true;
        categories.add(category);
        categoryPrefs.putString("cate_key_all_category", GsonUtils.toJson(categories));
        return true;
    }

    @Override
    public boolean deleteAppCategory(Integer category) {
        synchronized (lock) {
            return appCategoryDao.deleteCategory(category);
        }
    }

    @Override
    public boolean updateCategoryPackages(int category, List<String> packagesNames) {
        synchronized (lock) {
            return appCategoryDao.savePackageCategories(category, packagesNames);
        }
    }

    @Override
    public boolean addPackageToCategory(int category, String pkg) {
        synchronized (lock) {
            // The category id is written into the SQL as a literal and only the package is bound.
            // INSERT OR REPLACE replaces any existing row that conflicts with the table's
            // constraints instead of failing.
            SQLiteDatabase db = appCategoryDao.dbHelper.getWritableDatabase();
            SQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO " + AppDataOpenHelper.getCategoryTableName() + " (package, category) VALUES (?, " + category + ")");
            db.beginTransaction();
            try {
                statement.bindString(1, pkg);
                statement.execute();
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Runs on both paths: without setTransactionSuccessful the transaction rolls back,
                // and the statement is closed even after the early false return.
                db.endTransaction();
                statement.close();
            }
            // Returns false if the insert throws. Exceptions are also printed.
            return true;
        }
    }

    @Override
    public boolean addPackagesToCategory(AppCategoryData categoryData) {
        synchronized (lock) {
            SQLiteDatabase db = appCategoryDao.dbHelper.getWritableDatabase();
            SQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO " + AppDataOpenHelper.getCategoryTableName() + " (package, category) VALUES (?, " + categoryData.category + ")");
            db.beginTransaction();
            try {
                // All packages share one transaction, so one failing insert rolls back every
                // insert from this call. An empty package list commits nothing and still returns
                // true.
                for (String pkg : categoryData.packageNames) {
                    statement.bindString(1, pkg);
                    statement.execute();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                db.endTransaction();
                statement.close();
            }
            return true;
        }
    }

    @Override
    public int getCategoryIdByPackage(String packageName) {
        synchronized (lock) {
            return appCategoryDao.getPackageCategory(packageName);
        }
    }

    @Override
    public boolean deletePackages(List<String> packageNames) {
        synchronized (lock) {
            // A null or empty list deletes nothing and counts as success. The deleted row count is
            // only logged, not returned.
            if (packageNames != null && packageNames.size() > 0) {
                StringBuffer packageList = AppCategoryDao.joinInClause(packageNames);
                SQLiteDatabase db = appCategoryDao.dbHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    Log.i("AppCategoryDao",
                            " deleted count:"
                            .concat(String.valueOf(db.delete(AppDataOpenHelper.getCategoryTableName(),
                            "package IN ".concat(String.valueOf(packageList)), null))));
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    db.endTransaction();
                }
            }
            return true;
        }
    }

    @Override
    public void enableCustomCategoryOrder() {
        categoryPrefs.putBoolean("cate_use_custom_category_order", true);
    }

    @Override
    public boolean isCustomCategoryOrderEnabled() {
        return categoryPrefs.getBoolean("cate_use_custom_category_order");
    }

    @Override
    public int getCategoryCount() {
        synchronized (lock) {
            return appCategoryDao.getMaxCategory();
        }
    }

    @Override
    public MultiValueMap<Integer, ComponentKey> getCategoryComponentMap() {
        synchronized (lock) {
            return appCategoryDao.getAllComponentCategories();
        }
    }

    @Override
    public List<ComponentKey> getComponentsByCategory(Integer category) {
        synchronized (lock) {
            return appCategoryDao.getComponentKeysByCategory(category);
        }
    }

    @Override
    public boolean saveCategoryComponents(int category, List<ComponentKey> keys) {
        synchronized (lock) {
            return appCategoryDao.saveCategoryComponents(category, keys);
        }
    }

    @Override
    public void deletePackagesNotIn(List<String> packageNames) {
        synchronized (lock) {
            // A null or empty list is skipped rather than deleting every row. Errors are printed
            // and swallowed, so callers get no signal of failure.
            if (packageNames != null && packageNames.size() > 0) {
                StringBuffer packageList = AppCategoryDao.joinInClause(packageNames);
                SQLiteDatabase db = appCategoryDao.dbHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    Log.i("AppCategoryDao",
                            " deleted count:"
                            .concat(String.valueOf(db.delete(AppDataOpenHelper.getCategoryTableName(),
                            "package NOT IN ".concat(String.valueOf(packageList)), null))));
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    @Override
    public void insertCategoryAtTop(Category newCate) {
        List<Category> categories = loadCategories();
        // The check uses Category's equals. An entry already present stays where it is; a new one
        // is enabled and placed at index 0.
        if (!categories.contains(newCate)) {
            newCate.isEnable = true;
            categories.add(0, newCate);
            categoryPrefs.putString("cate_key_all_category", GsonUtils.toJson(categories));
        }

    }

    @Override
    public void migrateOldData() {
        // The flag is set at the end whether or not old data existed, so this body runs only until
        // one call completes.
        if (categoryPrefs.getBoolean("cate_has_migrate_data")) {
            return;
        }
        Log.i("DefaultCateRepository", "migrate data");

        // Copies per-category versions for built-in ids only, skipping ids that have no stored old
        // version.
        for (int i = 0; i < categoryNameResIds.size(); i++) {
            String version = DefaultPrefManager.sInstance.getAppCateVersion(categoryNameResIds.keyAt(i));
            if (!TextUtils.isEmpty(version)) {
                updateCategoryVersion(categoryNameResIds.keyAt(i), version);
            }
        }

        DefaultPrefManager defaultPrefManager = DefaultPrefManager.sInstance;
        if (defaultPrefManager.containKey("all_apps_category_item")) {
            String json = defaultPrefManager.getString("all_apps_category_item", "");
            if (!TextUtils.isEmpty(json)) {
                HashMap<String, List<Integer>> map = (HashMap<String, List<Integer>>) GsonUtils.fromJson(json, new TypeToken<HashMap<String, List<Integer>>>() {
                }.getType());
                List<Integer> allCateIds = new ArrayList<>();
                List<Integer> orderCateIds = map.get("order");
                List<Integer> hiddenCateIds = map.get("hidden");
                if (orderCateIds != null) {
                    if (hiddenCateIds != null) {
                        // removeAll changes orderCateIds itself, so the enabled check below tests
                        // the reduced list. For example, order [3,1,7] and hidden [7,2] give
                        // [3,1,7,2], with 3 and 1 enabled and 7 and 2 disabled.
                        orderCateIds.removeAll(hiddenCateIds);
                    }
                    allCateIds.addAll(orderCateIds);
                }

                if (hiddenCateIds != null) {
                    allCateIds.addAll(hiddenCateIds);
                }

                List<Category> categories = new ArrayList<>();
                // With no scheduler, fromIterable emits synchronously on this thread, so the list
                // is complete before it is saved.
                io.reactivex.Observable.fromIterable(allCateIds).subscribe(cateId -> {
                    Category category = new Category(cateId, "");
                    category.isEnable = orderCateIds != null && orderCateIds.contains(cateId);
                    categories.add(category);
                });

                categoryPrefs.putString("cate_key_all_category", GsonUtils.toJson(categories));

                // The old key is removed only when its JSON was non-empty; an empty value is left
                // in place.
                defaultPrefManager.removeKey("all_apps_category_item");
            }
        }

        categoryPrefs.putBoolean("cate_has_migrate_data", true);
    }

    @Override
    public SparseIntArray getCategoryNameResIds() {
        // Returns the live array, so a caller that changes it also changes this repository's
        // lookups; copyCategoryNameResIds returns a clone instead.
        return categoryNameResIds;
    }

    @Override
    public void setCategoryVersion(int categoryId, String version) {
        categoryPrefs.putCategoryVersion(categoryId, version);
    }

    @Override
    public void resetAppCategoryUpdateTime() {
        DefaultPrefManager.sInstance.setAppCategoryUpdateTime(0L);
    }

    @Override
    public List<String> getPackagesByCategory(int cate) {
        synchronized (lock) {
            return appCategoryDao.getPackagesByCategory(cate);
        }
    }

    @Override
    public int countPackagesInCategories(List<Integer> categories) {
        synchronized (lock) {
            // Returns the DAO's deleteCategoriesNotIn result for the given ids, under the lock.
            return appCategoryDao.deleteCategoriesNotIn(categories);
        }
    }

    @Override
    public List<Integer> getCategoryIds() {
        List<Integer> categoryIds = new ArrayList<>();
        // Ids come out in stored list order and include disabled categories.
        io.reactivex.Observable.fromIterable(loadCategories()).subscribe(category -> {
            categoryIds.add(category.cateId);
        });
        return categoryIds;
    }

    @Override
    public boolean replaceCategoryComponents(int category, List<ComponentKey> newComponents, List<ComponentKey> oldComponents) {
        synchronized (lock) {
            return appCategoryDao.saveComponentKeys(category, newComponents, oldComponents);
        }
    }

    @Override
    public boolean renameCategory(int categoryId, String newName) {
        // Stays false when no entry has the id, so preferences are rewritten only on a match, and
        // only the first matching entry is renamed.
        boolean isSuccess = false;
        // Reads through loadCategories, so built-in default names are not filled in and other
        // entries keep their stored names on save.
        List<Category> categories = loadCategories();
        for (Category cate : categories) {
            if (cate.cateId == categoryId) {
                cate.cateName = newName;
                isSuccess = true;
                break;
            }
        }

        if (isSuccess) {
            categoryPrefs.putString("cate_key_all_category", GsonUtils.toJson(categories));
        }
        return isSuccess;
    }

    @Override
    public boolean resetCategories() {
        // After this, loadCategories and getCategories return an empty list until something writes
        // a new one. The SQLite mappings are not touched.
        categoryPrefs.putString("cate_key_all_category", "");

        // Clears the stored version of each built-in id only; custom ids keep theirs.
        for (int i = 0, size = categoryNameResIds.size(); i < size; i++) {
            updateCategoryVersion(categoryNameResIds.keyAt(i), "");
        }

        categoryPrefs.putBoolean("cate_use_custom_category_order", false);
        return true;
    }

    @Override
    public boolean clearCategories() {
        synchronized (lock) {
            // Clears only the DAO side; the category list in preferences is left as is.
            return appCategoryDao.clearAll();
        }
    }

    @Override
    public String getCategoryVersion(int cate) {
        // Reads the version key directly and returns an empty string when no version is stored.
        return categoryPrefs.getString("cate_ver_app_cate_" + cate, "");
    }

    @Override
    public void updateCategoryVersion(int cateId, String version) {
        // Does the same as setCategoryVersion; both write through putCategoryVersion.
        categoryPrefs.putCategoryVersion(cateId, version);
    }

    @Override
    public void removeCategoryById(int cate) {
        List<Category> validCategories = new ArrayList<>();
        // Removes every entry with this id and rewrites the list even when nothing matched.
        io.reactivex.Observable.fromIterable(loadCategories()).filter(category -> category.cateId != cate).subscribe(validCategories::add);

        categoryPrefs.putString("cate_key_all_category", GsonUtils.toJson(validCategories));
    }

    @Override
    public SparseIntArray copyCategoryNameResIds() {
        // The clone can be changed without affecting this repository's id-to-resource mapping.
        return categoryNameResIds.clone();
    }
}
