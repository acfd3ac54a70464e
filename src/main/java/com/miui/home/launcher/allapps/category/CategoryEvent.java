package com.miui.home.launcher.allapps.category;

/**
 * A change of the category data, posted through CategoryDataSource.postEvent: changeType 1 when a
 * category's apps were saved, 2 when a category was deleted, 4 when the order was saved.
 */
public final class CategoryEvent {
    public final int changeType;
    public final Category category;

    public CategoryEvent(int changeType, Category category) {
        this.changeType = changeType;
        this.category = category;
    }
}
