package com.miui.home.launcher.data.model;

import java.util.List;

/**
 * A server update of one category's package list: the packages added and removed and the new
 * data version.
 */
public class AppCategoryUpdateInfo {
    private int categoryId;
    private String version;
    private List<String> newPackageNames;
    private List<String> oldPackageNames;

    public int getCategoryId() {
        return categoryId;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getNewPackageNames() {
        return newPackageNames;
    }

    public List<String> getOldPackageNames() {
        return oldPackageNames;
    }
}
