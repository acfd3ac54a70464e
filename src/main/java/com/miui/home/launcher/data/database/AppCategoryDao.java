/*
 * Reads and writes app category data in two SQLite tables opened through AppDataOpenHelper: one
 * maps package names to category numbers, the other maps component key strings to category
 * numbers. savePackageCategories, deleteCategory, saveComponentKeys and saveCategoryComponents run
 * their statements in one transaction, so a throw rolls back every row of that call. Most methods
 * catch exceptions, print them and fall back to a default result instead of propagating.
 * saveComponentKeys replaces a category's rows in both tables apart from excluded entries, while
 * saveCategoryComponents only adds rows; IN lists are built as text by joinInClause rather than
 * bound as arguments.
 */
package com.miui.home.launcher.data.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.miui.home.launcher.allapps.category.AppCategoryUtils;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.MultiValueMap;

import java.util.ArrayList;
import java.util.List;

public final class AppCategoryDao {
    /**
     * Each DAO creates its own helper for the apps_data.db file.
     */
    public AppDataOpenHelper dbHelper;
    /**
     * Used to rebuild ComponentKey objects from their stored strings.
     */
    private Context context;
    
    public AppCategoryDao(Context context) {
        dbHelper = new AppDataOpenHelper(context);
        this.context = context;
    }
    
    public final int getPackageCategory(String packageName) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        // Stays 0 when no row matches or the query throws; with several rows for the package, the
        // first one the cursor returns wins.
        int category = AppCategoryManager.APP_CATEGORY_DEFAULT;
        
        try {
            Cursor cursor = readableDatabase.query(
                AppDataOpenHelper.getCategoryTableName(), 
                new String[] {"category"}, 
                "package = ?", 
                new String[]{packageName}, 
                null, null, null
            );
            
            if (cursor.moveToFirst()) {
                category = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return category;
    }

    /**
     * Returns false for a null or empty list, or when an insert throws.
     */
    public final boolean savePackageCategories(int category, List<String> packages) {
        if (packages != null && packages.size() > 0) {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            // The category is an int concatenated into the SQL, while each package is bound at
            // position 1 and the one compiled statement runs once per package.
            SQLiteStatement statement = writableDatabase.compileStatement(
                "INSERT OR REPLACE INTO " + AppDataOpenHelper.getCategoryTableName() + 
                " (package, category) VALUES (?, " + category + ")"
            );
            
            try {
                writableDatabase.beginTransaction();
                for (String packageName : packages) {
                    statement.bindString(1, packageName);
                    statement.execute();
                }
                writableDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // endTransaction commits only if setTransactionSuccessful was reached, so an
                // exception from any insert rolls back every row of the call.
                writableDatabase.endTransaction();
            }
            
            return true;
        } else {
            return false;
        }
    }

    public final boolean deleteCategory(Integer category) {
        // try-with-resources closes the database afterwards; both deletes share one transaction,
        // so either both tables lose the category's rows or neither does.
        try (SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase()) {
            writableDatabase.beginTransaction();
            try {
                String[] args = {String.valueOf(category)};
                writableDatabase.delete(AppDataOpenHelper.getCategoryTableName(), 
                    "category = ?", args);
                writableDatabase.delete(AppDataOpenHelper.getComponentKeyTableName(), 
                    "category = ?", 
                    args);

                writableDatabase.setTransactionSuccessful();
            } finally {
                writableDatabase.endTransaction();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final int getMaxCategory() {
        try {
            // Sorting by category descending with limit "1" yields at most one row, the highest
            // category; an empty table gives 0 and a failed query gives -1.
            Cursor cursor = dbHelper.getWritableDatabase().query(
                AppDataOpenHelper.getCategoryTableName(),
                new String[]{"category"},
                null, null,
                "",
                null,
                "category DESC",
                "1"
            );
            
            int maxCategory = 0;
            while (cursor.moveToNext()) {
                maxCategory = cursor.getInt(cursor.getColumnIndex("category"));
            }
            cursor.close();
            return maxCategory;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public final List<String> getPackagesByCategory(int category) {
        List<String> packages = new ArrayList<>();
        try {
            // The list stays empty when nothing matches or the query fails.
            Cursor cursor = dbHelper.getWritableDatabase().query(
                AppDataOpenHelper.getCategoryTableName(),
                new String[]{"package"},
                "category=?",
                new String[]{String.valueOf(category)},
                "",
                null,
                null,
                null
            );
            
            while (cursor.moveToNext()) {
                String packageName = cursor.getString(cursor.getColumnIndex("package"));
                packages.add(packageName);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packages;
    }

    public final boolean saveComponentKeys(
        int category, 
        List<ComponentKey> components, 
        List<ComponentKey> excludedComponents
    ) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        try {
            writableDatabase.beginTransaction();
            
            // Delete the category's component keys, except the excluded ones
            String componentDeleteClause = 
                "category=?";
            // Example: category 3 with one excluded key "k" deletes rows where category=3 AND
            // component_key NOT IN ("k"), so "k" survives; with no exclusions every row of
            // category 3 is deleted.
            if (excludedComponents != null && excludedComponents.size() > 0) {
                componentDeleteClause += " AND " + 
                    "component_key" + 
                    " NOT IN " + joinInClause(excludedComponents);
            }
            writableDatabase.delete(
                AppDataOpenHelper.getComponentKeyTableName(), 
                componentDeleteClause, 
                new String[]{String.valueOf(category)}
            );
            
            // Insert new component keys
            SQLiteStatement componentStatement = writableDatabase.compileStatement(
                "INSERT INTO " + AppDataOpenHelper.getComponentKeyTableName() + 
                " (category, component_key" + 
                ") VALUES (?, ?)"
            );
            
            // Every entry in components gets a new row under category, stored in its toString
            // form.
            for (ComponentKey component : components) {
                componentStatement.bindLong(1, category);
                componentStatement.bindString(2, component.toString());
                componentStatement.executeInsert();
                componentStatement.clearBindings();
            }

            // Delete the category's packages, except the excluded ones
            List<String> excludedPackages = AppCategoryUtils.extractPackageNames(excludedComponents);
            String appDeleteClause = "category=?";
            if (excludedComponents != null && excludedComponents.size() > 0) {
                appDeleteClause += " AND " + 
                    "package" + " NOT IN " + joinInClause(excludedPackages);
            }
            writableDatabase.delete(
                AppDataOpenHelper.getCategoryTableName(), 
                appDeleteClause, 
                new String[]{String.valueOf(category)}
            );

            // Insert corresponding apps
            String appInsertSql = "INSERT INTO " + AppDataOpenHelper.getCategoryTableName() + " (" + 
                "package" + ", " + "category" + ") VALUES (?, ?)";
            List<String> packages = AppCategoryUtils.extractPackageNames(components);
            
            SQLiteStatement appStatement = writableDatabase.compileStatement(appInsertSql);
            for (String packageName : packages) {
                appStatement.bindString(1, packageName);
                appStatement.bindLong(2, category);
                appStatement.executeInsert();
                appStatement.clearBindings();
            }

            // Both deletes and all inserts commit together; any exception returns false and
            // endTransaction rolls the whole call back.
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            writableDatabase.endTransaction();
        }
        
        return true;
    }

    public final int deleteCategoriesNotIn(List<Integer> validCategories) {
        // A null or empty list deletes nothing; only the package table is pruned, and component
        // key rows stay.
        if (validCategories != null && !validCategories.isEmpty()) {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            try {
                String whereClause = "category" + " NOT IN " + 
                    joinInClause(validCategories);
                writableDatabase.delete(
                    AppDataOpenHelper.getCategoryTableName(),
                    whereClause, 
                    null
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both paths return APP_CATEGORY_DEFAULT (0), whether rows were deleted or the delete
            // threw.
            return AppCategoryManager.APP_CATEGORY_DEFAULT;
        }
        return AppCategoryManager.APP_CATEGORY_DEFAULT;
    }

    public final boolean clearAll() {
        // The two deletes run without a transaction, and true is returned even when one of them
        // throws.
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        try {
            writableDatabase.delete(AppDataOpenHelper.getCategoryTableName(), null, null);
            writableDatabase.delete(AppDataOpenHelper.getComponentKeyTableName(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public final MultiValueMap<String, Integer> getCategoriesByPackage(List<String> packages) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        MultiValueMap<String, Integer> categoryMap = new MultiValueMap<>();
        try {
            // A package can map to several categories; rows arrive in ascending category order, so
            // each package's values are added lowest first. A null list makes joinInClause throw,
            // which the catch turns into an empty map.
            String selection = "package" + " in " + joinInClause(packages).toString();
            Cursor cursor = readableDatabase.query(
                AppDataOpenHelper.getCategoryTableName(), 
                new String[] {"category", "package"},
                selection,
                null, null, null,
                "category" + " ASC"
            );
            while (cursor.moveToNext()) {
                String packageName = cursor.getString(cursor.getColumnIndex("package"));
                int category = cursor.getInt(cursor.getColumnIndex("category"));
                categoryMap.putValue(packageName, category);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryMap;
    }

    // Builds a quoted SQL list such as ("a","b")
    public static <T> StringBuffer joinInClause(List<T> values) {
        StringBuffer clause = new StringBuffer();
        clause.append("(");
        for (T value : values) {
            clause.append("\"");
            // Embedded double quotes are doubled, so the value b"c becomes "b""c".
            clause.append(String.valueOf(value).replace("\"", "\"\""));
            clause.append("\",");
        }
        // The trailing comma is overwritten by the closing parenthesis; for an empty list the lone
        // opening parenthesis is overwritten instead, giving just ")".
        int len = clause.length();
        clause.replace(len - 1, len, ")");
        return clause;
    }

    public final MultiValueMap<Integer, ComponentKey> getAllComponentCategories() {
        MultiValueMap<Integer, ComponentKey> result = new MultiValueMap<>();
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        try {
            // Loads every component key row and groups the keys by category; each stored string is
            // turned back into a ComponentKey with the DAO's context.
            Cursor cursor = readableDatabase.query(
                AppDataOpenHelper.getComponentKeyTableName(), 
                null, null, null, 
                "", 
                null, 
                null, 
                null
            );
            while (cursor.moveToNext()) {
                String componentKeyString = cursor.getString(
                    cursor.getColumnIndex("component_key")
                );
                int category = cursor.getInt(
                    cursor.getColumnIndex("category")
                );
                ComponentKey component = new ComponentKey(context, componentKeyString);
                result.putValue(category, component);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final boolean saveCategoryComponents(
        int category, 
        List<ComponentKey> components
    ) {
        // Adds rows without deleting existing ones: package rows go through INSERT OR REPLACE with
        // the category concatenated in, component rows through a plain INSERT, all in one
        // transaction that a throw rolls back.
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        try {
            writableDatabase.beginTransaction();
            
            // Insert into apps table
            SQLiteStatement appStatement = writableDatabase.compileStatement(
                "INSERT OR REPLACE INTO " + AppDataOpenHelper.getCategoryTableName() + 
                " (package, category) VALUES (?, " + category + ")"
            );
            
            // One package statement runs per component, so several components of the same app
            // execute it once each.
            for (ComponentKey component : components) {
                appStatement.bindString(1, component.componentName.getPackageName());
                appStatement.execute();
                appStatement.clearBindings();
            }
            
            // Insert into app_component_key table
            SQLiteStatement componentStatement = writableDatabase.compileStatement(
                "INSERT INTO " + AppDataOpenHelper.getComponentKeyTableName() + 
                " (category, component_key" + 
                ") VALUES (?, ?)"
            );
            
            for (ComponentKey component : components) {
                componentStatement.bindLong(1, category);
                componentStatement.bindString(2, component.toString());
                componentStatement.executeInsert();
                componentStatement.clearBindings();
            }
            
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            writableDatabase.endTransaction();
        }
        
        return true;
    }

    public final List<ComponentKey> getComponentKeysByCategory(Integer category) {
        List<ComponentKey> components = new ArrayList<>();
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        
        try {
            // The list stays empty when no rows match or the query throws.
            Cursor cursor = readableDatabase.query(
                AppDataOpenHelper.getComponentKeyTableName(),
                null,
                "category=?",
                new String[]{String.valueOf(category)},
                "",
                null,
                null,
                null
            );
            
            while (cursor.moveToNext()) {
                String componentKey = cursor.getString(
                    cursor.getColumnIndex("component_key")
                );
                components.add(new ComponentKey(context, componentKey));
            }
            cursor.close();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return components;
    }
}
