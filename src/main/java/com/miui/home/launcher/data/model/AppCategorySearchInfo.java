package com.miui.home.launcher.data.model;

/**
 * The category the server gives for one package name.
 */
public class AppCategorySearchInfo {
    private String packageName;
    private int categoryId;

    public String getPackageName() {
        return packageName;
    }

    public int getCategoryId() {
        return categoryId;
    }
}
