package com.miui.home.launcher.search.model;

import android.graphics.Bitmap;

import java.util.List;

/**
 * One contact found by the drawer search: its name, phone numbers and round photo.
 */
public class SearchContactItem {
    public String name;
    public List<String> numbers;
    public Bitmap headBitmap;
}
