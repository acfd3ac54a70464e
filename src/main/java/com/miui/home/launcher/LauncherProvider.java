/*
 * Serves the launcher's SQLite database through content URIs, treating the first path segment as a
 * table and an optional second segment as a row id that narrows the selection. Each write sends a
 * change notification on the request uri; reads register for it. The preference table is
 * special-cased in both query and update as key-value pairs, not rows. DatabaseHelper builds the
 * four tables and passes itself to WorkspaceLayoutParser, which calls back into it for new item
 * ids and favorites inserts, so ids from the layout and from later inserts share one counter.
 */
package com.miui.home.launcher;

import android.appwidget.AppWidgetHost;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.R;
import com.miui.home.launcher.layout.LayoutParserCallback;
import com.miui.home.launcher.layout.WorkspaceLayoutParser;

import java.util.ArrayList;

/**
 * The launcher's settings provider (content://com.ltv.android.oklauncher.launcher.settings/): the
 * favorites (every item on the home screen, in the hotseat and in folders), the screens, the
 * packages, and a small key-value preference table. On first creation the database is filled from
 * the default layout, res/xml/default_workspace.xml.
 */
public class LauncherProvider extends ContentProvider {
    private static final String TAG = "LauncherProvider";
    static final String AUTHORITY = "com.ltv.android.oklauncher.launcher.settings";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    private static final int DATABASE_VERSION = 1;

    /** Held while the database files are copied for backup or restore. */
    public final Object lock = new Object();
    public final BackupConfig backupConfig = new BackupConfig();
    private DatabaseHelper openHelper;

    /** Whether the cloud backup may take the launcher's files. */
    public static final class BackupConfig {
        public boolean enabled = true;
    }

    @Override
    public boolean onCreate() {
        openHelper = new DatabaseHelper(getContext());
        // Registers this instance on the application delegate so other launcher code can reach the
        // provider, its lock and its backup setting.
        MainApplication.getDelegateFrom(getContext()).launcherProvider = this;
        return true;
    }

    /**
     * Brings a database left by an older version up to this one. A first start has none: the
     * provider creates it, with the default layout, when the loader first reads it.
     */
    public static void upgrade(Context context) {
        // Opening a writable database makes SQLiteOpenHelper run its version check, so any
        // onUpgrade happens here; the existence check keeps this from creating a new database and
        // loading the default layout.
        if (context.getDatabasePath(LauncherConfig.getDatabaseName()).exists()) {
            new DatabaseHelper(context).getWritableDatabase().close();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The table a uri names: its first path segment; a second segment is the row id. */
    private static String table(Uri uri) {
        // For example, a uri of CONTENT_URI/screens/4 gives screens, and CONTENT_URI alone falls
        // back to favorites.
        return uri.getPathSegments().isEmpty() ? "favorites" : uri.getPathSegments().get(0);
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        // The id is ANDed with the caller's selection: favorites/12 with container=-100 becomes
        // _id=12 AND (container=-100).
        String byId = "_id=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A writable database is opened even for reads, so the first query is what creates the
        // tables and loads the default layout.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        if ("preference".equals(table(uri))) {
            // Here the projection names the keys; selection, arguments and sort order are ignored.
            return queryPreferences(db, projection);
        }
        Cursor c = db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        // Lets the cursor's observers hear the notifyChange calls that writes send on the same
        // uri.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /** One row holding the stored values of the asked keys (null where a key has none). */
    private static Cursor queryPreferences(SQLiteDatabase db, String[] keys) {
        // Column names are the keys, so keys {a, b} with only a stored give one row [a's value,
        // null].
        MatrixCursor result = new MatrixCursor(keys);
        Object[] row = new Object[keys.length];
        for (int i = 0; i < keys.length; i++) {
            try (Cursor c = db.query("preference", new String[]{"value"}, "key=?", new String[]{keys[i]}, null, null, null)) {
                row[i] = c.moveToFirst() ? c.getString(0) : null;
            }
        }
        result.addRow(row);
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        if ("favorites".equals(table(uri)) && !values.containsKey("_id")) {
            // Taking the id from the helper's counter keeps new favorites above every id handed
            // out so far, including those from the default layout.
            values.put("_id", openHelper.generateNewItemId());
        }
        long rowId = db.insert(table(uri), null, values);
        if (rowId < 0) {
            // SQLite insert returns -1 on failure; the caller then gets null and no notification
            // is sent.
            return null;
        }
        notifyChange(uri);
        // The returned uri is built on CONTENT_URI with the table and new row id, whatever extra
        // segments the request uri had.
        return Uri.withAppendedPath(CONTENT_URI, table(uri) + "/" + rowId);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues values : valuesArray) {
                if (db.insert(table(uri), null, values) < 0) {
                    // Returning before setTransactionSuccessful makes endTransaction roll back
                    // every row inserted so far, so the batch lands whole or not at all. Unlike
                    // insert, no _id is assigned here, so rows without one get SQLite's rowid.
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(uri);
        return valuesArray.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int count;
        if ("preference".equals(table(uri))) {
            for (String key : values.keySet()) {
                ContentValues row = new ContentValues();
                row.put("key", key);
                row.put("value", values.getAsString(key));
                // CONFLICT_REPLACE on the key primary key turns each pair into an upsert;
                // selection is ignored and the count is the number of keys given.
                db.insertWithOnConflict("preference", null, row, SQLiteDatabase.CONFLICT_REPLACE);
            }
            count = values.size();
        } else if (values.containsKey("delete") && values.getAsBoolean("delete")) {
            // An app left this profile: its items there go (name is the package).
            String pkg = values.getAsString("name");
            // Both patterns match text inside the stored intent string: for package com.x, a
            // component of com.x/.Main or a ;package=com.x; part, limited to the given profile.
            count = db.delete(table(uri), "profileId=? AND (intent LIKE ? OR intent LIKE ?)",
                    new String[]{values.getAsString("profileId"), "%component=" + pkg + "/%", "%;package=" + pkg + ";%"});
        } else {
            count = db.update(table(uri), values, where(uri, selection), selectionArgs);
        }
        // Observers are told only when some row changed.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = openHelper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    static final class DatabaseHelper extends SQLiteOpenHelper implements LayoutParserCallback {
        private final Context context;
        /**
         * Negative means the counter has not yet been read from the table; onCreate sets it to
         * zero because its tables start empty.
         */
        private long maxItemId = -1;

        DatabaseHelper(Context context) {
            super(context, LauncherConfig.getDatabaseName(), null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, intent TEXT, title TEXT, container INTEGER,"
                    + " screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER DEFAULT 1, spanY INTEGER DEFAULT 1,"
                    + " itemType INTEGER, appWidgetId INTEGER NOT NULL DEFAULT -1, iconType INTEGER, iconPackage TEXT,"
                    + " iconResource TEXT, icon BLOB, appWidgetProvider TEXT, itemFlags INTEGER NOT NULL DEFAULT 0,"
                    + " profileId INTEGER DEFAULT 0, rank INTEGER NOT NULL DEFAULT 0, isShortcut INTEGER NOT NULL DEFAULT 0,"
                    + " screenType INTEGER NOT NULL DEFAULT 0, launchCount INTEGER NOT NULL DEFAULT 0, titleResName TEXT)");
            db.execSQL("CREATE TABLE screens (_id INTEGER PRIMARY KEY, screenOrder INTEGER, screenType INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE packages (_id INTEGER PRIMARY KEY, name TEXT)");
            db.execSQL("CREATE TABLE preference (key TEXT PRIMARY KEY, value TEXT)");
            // Set before the layout is parsed so its items get ids 1, 2, 3 and so on without
            // querying the favorites table.
            maxItemId = 0;
            loadDefaultLayout(db);
        }

        private void loadDefaultLayout(SQLiteDatabase db) {
            ArrayList<Long> screenIds = new ArrayList<>();
            WorkspaceLayoutParser parser = new WorkspaceLayoutParser(context, new AppWidgetHost(context, 1024), this,
                    context.getResources(), R.xml.default_workspace);
            int count = parser.loadLayout(db, screenIds);
            // Screen order follows the order the parser added ids to the list, so the first id
            // gets screenOrder 0.
            for (int i = 0; i < screenIds.size(); i++) {
                ContentValues screen = new ContentValues();
                screen.put("_id", screenIds.get(i));
                screen.put("screenOrder", i);
                db.insert("screens", null, screen);
            }
            Log.d(TAG, "Loaded the default layout: " + count + " items on " + screenIds.size() + " screens");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public long generateNewItemId() {
            // Seeded once from the table: with a stored maximum of 57 the first call returns 58
            // and the next 59; an empty table gives 0, so the first id is 1. The counter lives in
            // this helper instance only.
            if (maxItemId < 0) {
                maxItemId = DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT IFNULL(MAX(_id), 0) FROM favorites", null);
            }
            return ++maxItemId;
        }

        @Override
        public long insertAndCheck(SQLiteDatabase db, ContentValues values) {
            // Returns the new row id, or -1 when SQLite rejects the row.
            return db.insert("favorites", null, values);
        }
    }
}
