/*
 * List item that pairs a category with the AlphabeticalAppsList model. The category is kept in the
 * item's own category2 field, and the inherited category field is left unset. toString shows only
 * the category id, so it needs a non-null category.
 */
package com.miui.home.launcher.allapps.item;

import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.allapps.category.Category;
import com.miui.home.launcher.allapps.category.CategorizedItem;

public final class CategoryItem extends CategorizedItem {
    public AlphabeticalAppsList model;
    public Category category2;

    public CategoryItem(Category category, AlphabeticalAppsList model) {
        this.category2 = category;
        this.model = model;
    }

    @Override
    public final String toString() {
        return "AllAppsCategoryVO{categoryID=" + this.category2.cateId + '}';
    }
}
