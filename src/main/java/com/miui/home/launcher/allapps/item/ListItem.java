/*
 * List entry that is either a category row (itemType 2, with category set) or a titled row
 * (itemType 0, with title set and category left unset).
 */
package com.miui.home.launcher.allapps.item;

import com.miui.home.launcher.allapps.category.Category;
import com.miui.home.launcher.allapps.category.CategorizedItem;

public final class ListItem extends CategorizedItem {
    public int itemType;
    public String title;

    public ListItem(Category category) {
        this.category = category;
        this.itemType = 2;
    }

    public ListItem(String title) {
        this.itemType = 0;
        this.title = title;
    }
}
