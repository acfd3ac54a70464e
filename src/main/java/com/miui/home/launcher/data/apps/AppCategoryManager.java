/*
 * Enum singleton that builds one category model when the enum is first used and keeps it for the
 * life of the process. The constructor wires the model to the application, a default repository
 * and a scheduler on the database executor, caches its category order map, then has the model save
 * its categories.
 */
package com.miui.home.launcher.data.apps;

import android.content.Context;
import android.util.SparseIntArray;

import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.allapps.category.CategoryDataSource;
import com.miui.home.launcher.allapps.category.DefaultCategoryRepository;
import com.miui.home.launcher.concurrent.ThreadPoolManager;

import io.reactivex.Observable;

public enum AppCategoryManager  {
    sInstance;

    public static final int APP_CATEGORY_DEFAULT = 0;

    private CategoryDataSource mCategoryModel;

    private SparseIntArray mAppCategoryResourceList;

    AppCategoryManager() {
        MainApplication app = MainApplication.getInstance();
        mCategoryModel = new DefaultAppCategoryModel(
            app,
            new DefaultCategoryRepository(app),
            io.reactivex.schedulers.Schedulers.from(ThreadPoolManager.sInstance.getDbExecutor()));
        // Read once at construction and returned as-is by getAppCategoryResourceList.
        mAppCategoryResourceList = mCategoryModel.getCategoryOrderMap();
        mCategoryModel.saveCategories();
    }

    public final SparseIntArray getAppCategoryResourceList() {
        return mAppCategoryResourceList;
    }

    /**
     * Delegates straight to countMatchingApps with the given package names.
     */
    public final Observable<Integer> getAppCategoryId(Context context, String... packageName) {
        return mCategoryModel.countMatchingApps(packageName);
    }

    public final CategoryDataSource getCategoryModel() {
        return mCategoryModel;
    }

}
