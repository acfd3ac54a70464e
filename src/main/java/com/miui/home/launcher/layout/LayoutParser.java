/*
 * Walks the layout XML element by element and turns each element into rows of the favorites table.
 * The elements share one ContentValues row: parseAndAddNode writes the position columns, then the
 * TagParser registered for the element's name adds the item columns and inserts the row through
 * the callback. Folder and widget parsers read their own child elements, so the main loop resumes
 * after their end tag. Subclasses supply the two parser maps and can hook into tag skipping and
 * the reading of the root tag.
 */
package com.miui.home.launcher.layout;

import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.LauncherFilePaths;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fills the favorites table from a default layout in res/xml. The root tag's children stand on the
 * desktop (attributes screen, x, y) or, with container="hotseat", in the hotseat (x is the slot);
 * a folder's children are read with the primary parsers, the top level with the secondary ones.
 */
public abstract class LayoutParser {
    private static final String TAG = "LayoutParser";

    protected final Context context;
    protected final AppWidgetHost appWidgetHost;
    protected final LayoutParserCallback callback;
    protected final Resources sourceRes;
    protected final PackageManager packageManager;
    /**
     * This is the row under construction. It is cleared for each top-level node and for each
     * folder child, so a parser must write every column it needs after that point.
     */
    protected final ContentValues values = new ContentValues();
    /**
     * Stays null until loadLayout assigns it. Every insert and delete goes through it.
     */
    protected SQLiteDatabase db;
    private final int layoutId;
    private final String rootTag;

    protected LayoutParser(Context context, AppWidgetHost appWidgetHost, LayoutParserCallback callback, Resources sourceRes, int layoutId, String rootTag) {
        this.context = context;
        this.appWidgetHost = appWidgetHost;
        this.callback = callback;
        this.sourceRes = sourceRes;
        this.packageManager = context.getPackageManager();
        this.layoutId = layoutId;
        this.rootTag = rootTag;
    }

    protected abstract HashMap<String, TagParser> getPrimaryParsers();

    protected abstract HashMap<String, TagParser> getSecondaryParsers();

    /**
     * Returning true skips only the start tag. The loop in loadLayout still visits any child
     * elements and parses them as top-level nodes.
     */
    protected boolean shouldSkipTag(XmlResourceParser parser) {
        return false;
    }

    /**
     * Called while the parser sits on the root start tag, so an override can read the root's
     * attributes.
     */
    protected void readDefaultScreen(XmlResourceParser parser) {
    }

    /** Parses the layout into the database; the desktop screens it uses are added to screenIds. */
    public int loadLayout(SQLiteDatabase db, ArrayList<Long> screenIds) {
        this.db = db;
        int count = 0;
        try (XmlResourceParser parser = sourceRes.getXml(layoutId)) {
            beginDocument(parser, rootTag);
            readDefaultScreen(parser);
            HashMap<String, TagParser> parsers = getSecondaryParsers();
            // This is the root's depth. The loop ends at the root's own end tag, or at the end of
            // the document if the file is cut short.
            int depth = parser.getDepth();
            int type;
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && !shouldSkipTag(parser)) {
                    // A folder adds one to the count however many children it holds, and a failed
                    // node adds none.
                    count += parseAndAddNode(parser, parsers, screenIds);
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // A parse error stops the walk. Rows already inserted stay, and the count so far is
            // returned.
            Log.e(TAG, "Error parsing layout", e);
        }
        return count;
    }

    private int parseAndAddNode(XmlResourceParser parser, HashMap<String, TagParser> parsers, ArrayList<Long> screenIds) throws IOException, XmlPullParserException {
        values.clear();
        boolean hotseat = LauncherFilePaths.Favorites.getHotseatName().equals(getAttributeValue(parser, "container"));
        // A desktop node with no screen attribute goes to screen 0. For example,
        // container="hotseat" x="2" is stored as container -101, screen 2 and cellX 2.
        long screen = hotseat ? -1 : Long.parseLong(defaultIfEmpty(getAttributeValue(parser, "screen"), "0"));
        int x = Integer.parseInt(defaultIfEmpty(getAttributeValue(parser, "x"), "0"));
        values.put("container", hotseat ? -101L : -100L);
        values.put("screen", hotseat ? x : screen);
        values.put("cellX", x);
        values.put("cellY", Integer.parseInt(defaultIfEmpty(getAttributeValue(parser, "y"), "0")));
        // Spans are copied as strings, and only when spanX is given. addShortcut and the folder
        // parser overwrite them with 1.
        if (!TextUtils.isEmpty(getAttributeValue(parser, "spanX"))) {
            values.put("spanX", getAttributeValue(parser, "spanX"));
            values.put("spanY", getAttributeValue(parser, "spanY"));
        }
        TagParser tagParser = parsers.get(parser.getName());
        // A tag with no parser, or a parser that returns a negative id, inserts nothing and leaves
        // its screen unrecorded.
        if (tagParser == null || tagParser.parseAndAdd(parser) < 0) {
            return 0;
        }
        // Each screen is listed once, in the order it was first used by a node that was added.
        if (!hotseat && !screenIds.contains(screen)) {
            screenIds.add(screen);
        }
        return 1;
    }

    private static String defaultIfEmpty(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    /** Adds the app or shortcut in {@link #values} with the given title, intent and item type. */
    protected long addShortcut(String title, Intent intent, int type) {
        // The id is taken before the insert. If the insert fails, that id goes unused and -1 is
        // returned.
        long id = callback.generateNewItemId();
        values.put("intent", intent.toUri(0));
        values.put("title", title);
        values.put("itemType", type);
        values.put("spanX", 1);
        values.put("spanY", 1);
        values.put("_id", id);
        return callback.insertAndCheck(db, values) < 0 ? -1 : id;
    }

    protected static String getAttributeValue(XmlResourceParser parser, String name) {
        return parser.getAttributeValue(null, name);
    }

    protected static int getAttributeResourceValue(XmlResourceParser parser, String name) {
        return parser.getAttributeResourceValue(null, name, 0);
    }

    protected static void beginDocument(XmlPullParser parser, String firstElementName) throws XmlPullParserException, IOException {
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
        }
        if (type != XmlPullParser.START_TAG || !parser.getName().equals(firstElementName)) {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected " + firstElementName);
        }
    }

    /** An installed activity (packageName, className); other tags go to parseWithoutComponent. */
    protected class AppIconParser implements TagParser {
        @Override
        public long parseAndAdd(XmlResourceParser parser) throws IOException, XmlPullParserException {
            String packageName = getAttributeValue(parser, "packageName");
            String className = getAttributeValue(parser, "className");
            // When packageName or className is missing, the element goes to the subclass hook. By
            // default that hook rejects it.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                return parseWithoutComponent(parser);
            }
            ComponentName cn = new ComponentName(packageName, className);
            ActivityInfo info;
            try {
                // getActivityInfo throws NameNotFoundException for a component that is not
                // installed, so the node is dropped rather than stored.
                info = packageManager.getActivityInfo(cn, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Skipping an app that is not installed: " + cn);
                return -1;
            }
            return addShortcut(info.loadLabel(packageManager).toString(), launchIntent(cn), 0);
        }

        protected long parseWithoutComponent(XmlResourceParser parser) throws IOException, XmlPullParserException {
            return -1;
        }
    }

    /** An app the device installs later: added even while it is missing, with its given title. */
    protected class AutoInstallParser implements TagParser {
        @Override
        public long parseAndAdd(XmlResourceParser parser) {
            String packageName = getAttributeValue(parser, "packageName");
            String className = getAttributeValue(parser, "className");
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                // Unlike AppIconParser, this parser does not check the package manager. Only the
                // two names are required, and the title attribute may be absent.
                return -1;
            }
            return addShortcut(getAttributeValue(parser, "title"), launchIntent(new ComponentName(packageName, className)), 0);
        }
    }

    /** An app widget (packageName, className), with its <extra key value> children as extras. */
    protected abstract class AppWidgetParser implements TagParser {
        protected final Context context = LayoutParser.this.context;
        protected final AppWidgetHost appWidgetHost = LayoutParser.this.appWidgetHost;
        protected final LayoutParserCallback callback = LayoutParser.this.callback;
        protected final ContentValues values = LayoutParser.this.values;
        /**
         * These fields copy the outer fields when an instance is created. An instance made before
         * loadLayout therefore holds a null db.
         */
        protected final SQLiteDatabase db = LayoutParser.this.db;

        @Override
        public long parseAndAdd(XmlResourceParser parser) throws IOException, XmlPullParserException {
            ComponentName cn = new ComponentName(getAttributeValue(parser, "packageName"), getAttributeValue(parser, "className"));
            Bundle extras = new Bundle();
            int depth = parser.getDepth();
            int type;
            // The loop consumes everything up to the widget's own end tag. Only <extra> elements
            // are read; other nested elements are passed over.
            while ((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
                if (type == XmlPullParser.START_TAG && "extra".equals(parser.getName())) {
                    extras.putString(getAttributeValue(parser, "key"), getAttributeValue(parser, "value"));
                }
            }
            // The item type is set before the subclass adds the widget, and the subclass writes
            // the rest of the row.
            values.put("itemType", 4);
            return addAppWidget(cn, extras);
        }

        protected abstract long addAppWidget(ComponentName cn, Bundle extras);
    }

    /** A folder (title or titleResName): its children, read with the primary parsers, go inside. */
    protected class BaseFolderParser implements TagParser {
        @Override
        public long parseAndAdd(XmlResourceParser parser) throws IOException, XmlPullParserException {
            String title;
            // A title written as a resource reference is resolved from sourceRes. A literal string
            // gives 0 here, and the raw attribute text is used instead.
            int titleRes = getAttributeResourceValue(parser, "title");
            title = titleRes != 0 ? sourceRes.getString(titleRes) : getAttributeValue(parser, "title");
            long folderId = callback.generateNewItemId();
            values.put("title", title);
            // The resource name is stored only when the title came from a resource. It is null for
            // a literal title.
            values.put("titleResName", titleRes != 0 ? sourceRes.getResourceName(titleRes) : null);
            values.put("itemType", 2);
            values.put("spanX", 1);
            values.put("spanY", 1);
            values.put("_id", folderId);
            if (callback.insertAndCheck(db, values) < 0) {
                return -1;
            }
            // The folder's row is saved here because each child clears and refills the shared
            // values. It is restored afterwards so the caller sees the folder's own row.
            ContentValues folderValues = new ContentValues(values);
            HashMap<String, TagParser> parsers = getPrimaryParsers();
            int rank = 0;
            int depth = parser.getDepth();
            int type;
            while ((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                // Each child starts from an empty row that carries only the folder id and its
                // rank. The rank also serves as its cellX.
                values.clear();
                values.put("container", folderId);
                values.put("rank", rank);
                values.put("cellX", rank);
                values.put("cellY", 0);
                TagParser childParser = parsers.get(parser.getName());
                if (childParser != null && childParser.parseAndAdd(parser) >= 0) {
                    // The rank grows only on success, so ranks stay contiguous. For example, with
                    // three children where the second fails, the first and third get ranks 0 and
                    // 1.
                    rank++;
                }
            }
            values.clear();
            values.putAll(folderValues);
            // A folder where no child was added is deleted again and reported as not added. It
            // then takes no screen and adds nothing to the count.
            if (rank == 0) {
                db.delete("favorites", "_id=?", new String[]{String.valueOf(folderId)});
                return -1;
            }
            return folderId;
        }
    }

    private static Intent launchIntent(ComponentName cn) {
        // Builds the same MAIN/LAUNCHER intent with new-task flags for installed and auto-install
        // apps, so both are stored in one form.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(cn)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }
}
