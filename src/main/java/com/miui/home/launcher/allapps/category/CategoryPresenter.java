/*
 * Connects a CategoryDataSource to a CategoryView. loadCategories splits the categories into
 * enabled and disabled list items for the view. The delete and save methods hand work to the data
 * source and, on a true result, update the view and post a CategoryEvent. The view comes from
 * BasePresenter and must be attached before any of these run; only checkCategoryData switches to
 * the main thread.
 */
package com.miui.home.launcher.allapps.category;

import com.miui.home.launcher.allapps.AllAppsCategoryContainerView;
import com.miui.home.launcher.allapps.item.ListItem;
import com.miui.home.launcher.util.ComponentKey;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class CategoryPresenter extends BasePresenter<CategoryView> {
    private List<Category> categories;
    public CategoryDataSource dataSource;

    public CategoryPresenter(CategoryDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public final void saveCategoryOrder(List<Category> old, List<Category> newList) {
        // There is no observeOn here, so onOrderSaved runs on whatever thread the data source
        // emits on.
        this.dataSource.saveCategoryOrder(old, newList).subscribe(aBoolean -> {
            onOrderSaved(aBoolean);
        });
    }

    private void onOrderSaved(Boolean aBoolean) {
        // Nothing is posted on a false result.
        if (aBoolean.booleanValue()) {
            this.dataSource.postEvent(new CategoryEvent(4, null));
        }
    }

    public final void loadCategories() {
        this.categories = this.dataSource.getCategories();
        int size = this.categories.size();
        List arrayList = new ArrayList();
        List arrayList2 = new ArrayList();
        for (int i = 0; i < size; i++) {
            Category category = this.categories.get(i);
            // The all-apps category is never listed.
            if (category.cateId != AllAppsCategoryContainerView.ALL_APPS_CATEGORY_ID.intValue()) {
                ListItem listItem = new ListItem(category);
                if (category.isEnable) {
                    arrayList.add(listItem);
                } else {
                    arrayList2.add(listItem);
                }
            }
        }
        // Each list is ordered by the position of its categories in the list getCategories
        // returned.
        CategorizedItem.sortByCategoryOrder(arrayList, this.categories);
        CategorizedItem.sortByCategoryOrder(arrayList2, this.categories);
        this.view.showCategories(arrayList, arrayList2);
    }

    public final void deleteCategory(Category category) {
        this.dataSource.deleteCategory(category).subscribe(aBoolean -> {
            onCategoryDeleted(category, aBoolean);
        });
    }

    private void onCategoryDeleted(Category category, Boolean aBoolean) {
        if (aBoolean.booleanValue()) {
            this.view.onCategoryRemoved(category);
            this.dataSource.postEvent(new CategoryEvent(2, category));
            return;
        }
        new Exception("delete category from db failed");
    }

    public final void saveCategoryApps(Category category, List<ComponentKey> list) {
        // Errors go to onSaveError, which consumes them without telling the view.
        this.dataSource.saveCategoryApps(category, list).subscribe((io.reactivex.functions.Consumer<Boolean>) aBoolean -> onAppsSaved(category, aBoolean), th -> onSaveError(th));
    }

    private void onAppsSaved(Category category, Boolean aBoolean) {
        if (aBoolean.booleanValue()) {
            // The cache is cleared before the view and event subscribers hear of the change.
            this.dataSource.clearCache();
            this.view.onCategoryUpdated(category);
            this.dataSource.postEvent(new CategoryEvent(1, category));
        }
    }

    private void onSaveError(Throwable th) {
    }

    public final void checkCategoryData() {
        // Results move to the main thread because the callbacks touch the view. The view refreshes
        // whether migration succeeds or fails.
        this.dataSource.migrateIfNeeded().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((io.reactivex.functions.Consumer<Boolean>) aBoolean -> onCheckCompleted(aBoolean), th -> onCheckError(th));
    }

    private void onCheckCompleted(Boolean aBoolean) {
        this.view.refreshView();
    }

    private void onCheckError(Throwable th) {
        Log.e("CategoryPresenter", "category data check failed", th);
        this.view.refreshView();
    }
}
