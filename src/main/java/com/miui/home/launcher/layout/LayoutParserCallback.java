package com.miui.home.launcher.layout;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * What a layout parser needs from the database it fills: new item ids and checked inserts.
 */
public interface LayoutParserCallback {
    long generateNewItemId();

    /** Inserts one favorites row; returns its id, or a negative value when it failed. */
    long insertAndCheck(SQLiteDatabase db, ContentValues values);
}
