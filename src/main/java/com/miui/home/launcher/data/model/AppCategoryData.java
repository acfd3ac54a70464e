package com.miui.home.launcher.data.model;

import java.util.List;

/**
 * The built-in package list of one category, read with Gson from the asset "app_cate/cat_N".
 */
public class AppCategoryData {
    public int category;
    public List<String> packageNames;
    public String version;
}
