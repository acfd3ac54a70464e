/*
 * Orders categorized items. Items whose category appears in a given ordered list come first, in
 * that list's order, and the rest follow by ascending cateId. sortByCategoryOrder applies the
 * comparator to a list.
 */
package com.miui.home.launcher.allapps.category;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CategorizedItem {
    public Category category;
    public static final class CategoryComparator implements Comparator {
        List<Category> orderedCategories;

        public final int compare(Object o1, Object o2) {
            CategorizedItem categorizedItem = (CategorizedItem) o1;
            CategorizedItem categorizedItem2 = (CategorizedItem) o2;
            // Exactly one of the two categories is listed, so the listed one sorts first.
            if ((orderedCategories.contains(categorizedItem.category) && !orderedCategories.contains(categorizedItem2.category)) || (!orderedCategories.contains(categorizedItem.category) && orderedCategories.contains(categorizedItem2.category))) {
                return orderedCategories.contains(categorizedItem.category) ? -1 : 1;
            } else {
                if (orderedCategories.contains(categorizedItem.category) && orderedCategories.contains(categorizedItem2.category)) {
                    // Both are listed, so the index difference decides. For example, indices 3 and
                    // 1 give 2, so the second item goes first.
                    return orderedCategories.indexOf(categorizedItem.category) - orderedCategories.indexOf(categorizedItem2.category);
                }
                // Neither category is listed here, so the cateId difference decides.
                return ((orderedCategories.contains(categorizedItem.category) || orderedCategories.contains(categorizedItem2.category)) ? 0 : categorizedItem.category.cateId - categorizedItem2.category.cateId);
            }
        }

        public CategoryComparator(List<Category> list) {
            this.orderedCategories = list;
        }
    }

    /**
     * Collections.sort is stable, so items that compare equal keep their relative order. The
     * ordered list must not be null.
     */
    public static void sortByCategoryOrder(List<? extends CategorizedItem> list, List<Category> list2) {
        Collections.sort(list, new CategoryComparator(list2));
    }
}
