package com.miui.home.launcher.allapps.category;

import java.io.Serializable;

/**
 * A drawer category ("group"): its id, its custom name (empty for a built-in name) and whether it
 * is shown as a tab. Stored as Gson JSON in the category preferences and passed as an intent extra,
 * so two categories with the same id are equal.
 */
public class Category implements Serializable {
    public int cateId;
    public String cateName;
    public boolean isEnable;

    public Category(int cateId, String cateName) {
        this.cateId = cateId;
        this.cateName = cateName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Category && ((Category) o).cateId == this.cateId;
    }

    @Override
    public int hashCode() {
        return this.cateId;
    }
}
