/*
 * Opens apps_data.db at schema version 2 with two tables: apps_category_new with package and
 * category columns, and app_component_key with component_key and category columns. A fresh
 * database gets both tables from onCreate. An upgrade from version 1 creates apps_category_new,
 * copies every package and category row from the apps_category table into it, and adds
 * app_component_key.
 */
package com.miui.home.launcher.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AppDataOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "apps_data.db";
    private static final int DATABASE_VERSION = 2;
    
    public AppDataOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        String appCategoryTableSql = "CREATE TABLE IF NOT EXISTS " + 
            getCategoryTableName() + " (package TEXT, category INTEGER);";
        db.execSQL(appCategoryTableSql);

        String componentCategoryTableSql = "CREATE TABLE IF NOT EXISTS " + 
            getComponentKeyTableName() + " (component_key TEXT, category INTEGER);";
        db.execSQL(componentCategoryTableSql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 && newVersion > 1) {
            String createNewTableSql = "CREATE TABLE " + getCategoryTableName() + " (package TEXT, category INTEGER);";
            db.execSQL(createNewTableSql);

            String migrateDataSql = "INSERT INTO " + getCategoryTableName() + " (package, category) SELECT package,category FROM apps_category";
            db.execSQL(migrateDataSql);

            String componentCategoryTableSql = "CREATE TABLE IF NOT EXISTS " + 
                getComponentKeyTableName() + " (component_key TEXT, category INTEGER);";
            db.execSQL(componentCategoryTableSql);
        }
    }

    /**
     * onCreate, onUpgrade and AppCategoryDao all build their SQL from these getters, so changing a
     * name here moves every query with it.
     */
    public static String getCategoryTableName() {
        return "apps_category_new";
    }

    public static String getComponentKeyTableName() {
        return "app_component_key";
    }
}
