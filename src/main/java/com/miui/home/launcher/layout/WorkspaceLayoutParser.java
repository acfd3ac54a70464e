/*
 * Reads a workspace layout XML resource and turns each supported tag into a launcher item row,
 * using tables that map tag names to TagParser objects. Each parser fills the values field it
 * reads, assigns an "_id" from callback.generateNewItemId and stores the row with
 * callback.insertAndCheck, returning the new id or a negative value when nothing was added.
 * Gadgets are recognized by name, mapped to a numeric type through getGadgetType, sized by
 * GadgetFactory and stored with item type 5. Widgets from other installed packages get a
 * host-allocated, bound app widget id, while widgets whose package is not installed are stored
 * with flag 8 and their component kept in an intent URI. Fallback groups try their children in
 * order until one adds an item.
 */
package com.miui.home.launcher.layout;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.gadget.CellSpan;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.system.AppWidgetBinder;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Passes "workspace" to the base constructor along with the context, widget host, callback and
 * source resources.
 */
public class WorkspaceLayoutParser extends LayoutParser {
    public WorkspaceLayoutParser(Context context, AppWidgetHost appWidgetHost, LayoutParserCallback clientCallback, Resources sourceRes, int resId) {
        super(context, appWidgetHost, clientCallback, sourceRes, resId, "workspace");
    }
    
	@Override
    protected final HashMap<String, TagParser> getPrimaryParsers() {
        Resources sourceRes = this.sourceRes;
        HashMap<String, TagParser> parsers = new HashMap();
        parsers.put("appicon", new AppIconParser());
        parsers.put("shortcut", new ShortcutParser(sourceRes));
        parsers.put("resolve", new FallbackGroupParser());
        parsers.put("autoinstall", new AutoInstallParser());
        parsers.put("favorite", new FavoriteParser());
        return parsers;
    }
    
    @Override
    protected final HashMap<String, TagParser> getSecondaryParsers() {
        HashMap<String, TagParser> parsers = new HashMap();
        parsers.put("appicon", new AppIconParser());
        parsers.put("appwidget", new WidgetParser());
        parsers.put("shortcut", new ShortcutParser(this.sourceRes));
        parsers.put("resolve", new FallbackGroupParser());
        parsers.put("folder", new FolderParser());
        parsers.put("favorite", new FavoriteParser());
        parsers.put("gadget", new GadgetParser());
        parsers.put("global_search_widget", new GlobalSearchWidgetParser());
        parsers.put("autoinstall", new AutoInstallParser());
        return parsers;
    }
	
    /**
     * Handles appwidget tags: components in the launcher's own package are treated as built-in
     * gadgets, and all others go through the widget-binding path.
     */
    protected class WidgetParser extends AppWidgetParser {
        protected WidgetParser() {
            super();
        }

        @Override
        public long parseAndAdd(XmlResourceParser parser) throws IOException, XmlPullParserException {
            String packageName = getAttributeValue(parser, "packageName");
            String className = getAttributeValue(parser, "className");
            // Both attributes are required; a missing one returns -1 before any field of values is
            // written.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                return -1;
            }
            int gadgetType;
            CellSpan info;
            if (TextUtils.equals(packageName, context.getPackageName())) {
                if (TextUtils.isEmpty(className)) {
                    Log.d("DefaultLayoutParser", "className empty.. Ignoring gadget");
                    return -1;
                }
                // The class name serves as the gadget name, for example "clock2x4" maps to type
                // 20; an unknown name gives -1, which is left for GadgetFactory to reject with
                // null.
                gadgetType = getGadgetType(className);
                info = GadgetFactory.getGadgetInfo(gadgetType);
                if (info == null) {
                    Log.d("DefaultLayoutParser", "info null.. Ignoring gadget");
                    return -1;
                }
                return addGadgetItem(info);
            }
            // Components of any other package are delegated to the base widget parser.
            return super.parseAndAdd(parser);
        }

        @Override
        protected final long addAppWidget(ComponentName cn, Bundle extras) {
            boolean installed = LauncherUtils3.isPackageInstalled(context, cn.getPackageName());
            long insertedId = -1;
            if (installed) {
                try {
                    // The receiver lookup only checks that the provider exists; on failure the
                    // package name is converted to its canonical name and the lookup is retried
                    // once.
                    packageManager.getReceiverInfo(cn, 0);
                } catch (Exception e) {
                    String[] packages = new String[]{cn.getPackageName()};
                    packages = packageManager.currentToCanonicalPackageNames(packages);
                    cn = new ComponentName(packages[0], cn.getClassName());
                    try {
                        packageManager.getReceiverInfo(cn, 0);
                    } catch (Exception e2) {
                        Log.d("DefaultLayoutParser", "Can't find widget provider: " + cn.getClassName());
                        return -1;
                    }
                }
                try {
                    int appWidgetId = appWidgetHost.allocateAppWidgetId();
                    // A host id that cannot be bound is released right away, so no allocated id is
                    // left without a row.
                    if (!AppWidgetBinder.bindWidgetLegacy(context, appWidgetId, cn)) {
                        Log.d("DefaultLayoutParser", " Unable to bind app widget id,  cn: " + cn);
                        this.appWidgetHost.deleteAppWidgetId(appWidgetId);
                        return -1;
                    }
                    values.put("appWidgetId", Integer.valueOf(appWidgetId));
                    values.put("appWidgetProvider", cn.flattenToString());
                    values.put("_id", Long.valueOf(callback.generateNewItemId()));
                    // Spans given in the layout take priority; only when either is missing are
                    // they estimated from the provider's minimum size, and if the provider info is
                    // null the row keeps no span values.
                    if (TextUtils.isEmpty(values.getAsString("spanX")) || TextUtils.isEmpty(values.getAsString("spanY"))) {
                        AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
                        if (info != null) {
                            Point point = LauncherConfig.estimateWidgetSpan(info.minWidth, info.minHeight);
                            values.put("spanX", Integer.valueOf(point.x));
                            values.put("spanY", Integer.valueOf(point.y));
                        }
                    }
                    this.values.put("appWidgetId", Integer.valueOf(appWidgetId));
                    this.values.put("_id", Long.valueOf(this.callback.generateNewItemId()));
                    insertedId = this.callback.insertAndCheck(this.db, this.values);
                    // A failed insert releases the bound id and passes the negative result back.
                    if (insertedId < 0) {
                        this.appWidgetHost.deleteAppWidgetId(appWidgetId);
                        return insertedId;
                    }
                    // Non-empty extras are sent to the provider as a configure broadcast that
                    // names the new widget id.
                    if (!extras.isEmpty()) {
                        Intent intent = new Intent("com.android.launcher.action.APPWIDGET_DEFAULT_WORKSPACE_CONFIGURE");
                        intent.setComponent(cn);
                        intent.putExtras(extras);
                        intent.putExtra("appWidgetId", appWidgetId);
                        this.context.sendBroadcast(intent);
                    }
                } catch (RuntimeException e3) {
                    Log.e("DefaultLayoutParser", "Problem allocating appWidgetId", e3);
                }
                return insertedId;
            }
            // Provider package is not available: store the widget with flag 8 and its intent.
            int appWidgetId = this.appWidgetHost.allocateAppWidgetId();
            Log.d("DefaultLayoutParser", " pai process : appwidget id:  " + appWidgetId);
            this.values.put("itemFlags", Integer.valueOf(8));
            try {
                Intent intent = new Intent();
                intent.setComponent(cn);
                intent.putExtras(extras);
                this.values.put("_id", Long.valueOf(this.callback.generateNewItemId()));
                this.values.put("appWidgetId", Integer.valueOf(appWidgetId));
                // The component and extras survive only in this intent URI string, since no
                // provider is bound to the allocated id.
                this.values.put("intent", intent.toUri(0));
                this.values.put("itemFlags", Integer.valueOf(8));
                long result = this.callback.insertAndCheck(this.db, this.values);
                // On a failed insert the allocated id is released before the negative result is
                // returned.
                if (result < 0) {
                    this.appWidgetHost.deleteAppWidgetId(appWidgetId);
                    return result;
                }
                return result;
            } catch (RuntimeException e4) {
                Log.e("DefaultLayoutParser", "pai : Problem allocating appWidgetId", e4);
            }
            return -1;
        }
    }

    /**
     * Maps a gadget name to a GadgetFactory type: "clock2x4" gives 20, "clock3x4" gives 22,
     * "global_search" gives 21, "clear_button" gives 12, and anything else gives -1. The hash code
     * only narrows the choice and equals confirms it, so a colliding string still falls to -1.
     * Both clock names also switch on the new clock style as a side effect.
     */
    private static int getGadgetType(String gadgetCompName) {
        byte which = (byte) -1;
        switch (gadgetCompName.hashCode()) {
            case -1253600828:
                if (gadgetCompName.equals("global_search")) {
                    which = (byte) 2;
                    break;
                }
                break;
            case -357683868:
                if (gadgetCompName.equals("clear_button")) {
                    which = (byte) 3;
                    break;
                }
                break;
            case 1078184864:
                if (gadgetCompName.equals("clock2x4")) {
                    which = (byte) 0;
                    break;
                }
                break;
            case 1078185825:
                if (gadgetCompName.equals("clock3x4")) {
                    which = (byte) 1;
                    break;
                }
                break;
        }
        switch (which) {
            case (byte) 0:
                LauncherUtils3.useNewClockStyle();
                return 20;
            case (byte) 1:
                LauncherUtils3.useNewClockStyle();
                return 22;
            case (byte) 2:
                return 21;
            case (byte) 3:
                return 12;
            default:
                return -1;
        }
    }

    /**
     * Stores a gadget as item type 5 whose appWidgetId column holds the gadget id from CellSpan
     * rather than a host-allocated widget id. Returns the generated item id, or -1 when the insert
     * fails.
     */
    protected final long addGadgetItem(CellSpan info) {
        long gadgetId = this.callback.generateNewItemId();
        this.values.put("spanX", Integer.valueOf(info.spanX));
        this.values.put("spanY", Integer.valueOf(info.spanY));
        this.values.put("itemType", Integer.valueOf(5));
        this.values.put("appWidgetId", Integer.valueOf(info.gadgetId));
        this.values.put("_id", Long.valueOf(gadgetId));
        if (this.callback.insertAndCheck(this.db, this.values) < 0) {
            return -1;
        }
        return gadgetId;
    }

    @Override
    protected final boolean shouldSkipTag(XmlResourceParser parser) {
        boolean isSmallGadget;
        CellSpan info;
        String tagName = parser.getName();
        if ("gadget".equals(tagName)
                && (info = GadgetFactory.getGadgetInfo(getGadgetType(getAttributeValue(parser, "gadgetName")))) != null
                && info.spanX == 1 && info.spanY == 1) {
            isSmallGadget = true;
        } else {
            isSmallGadget = false;
        }
        return super.shouldSkipTag(parser) || "resolve".equals(tagName) || isSmallGadget;
    }

    @Override
    protected final void readDefaultScreen(XmlResourceParser parser) {
        super.readDefaultScreen(parser);
        String value = getAttributeValue(parser, "defaultScreen");
        if (!TextUtils.isEmpty(value)) {
            DefaultPrefManager.sInstance.putLongWithCommit("pref_default_screen", Long.valueOf(value));
        }
    }

    /**
     * Limited table used inside fallback groups: only appicon, favorite and shortcut. The method
     * is static, so inner parsers are created through the given instance with the qualified new
     * syntax.
     */
    private static HashMap<String, TagParser> createParsers(WorkspaceLayoutParser parser) {
        HashMap<String, TagParser> parsers = new HashMap();
        parsers.put("appicon", parser.new AppIconParser());
        parsers.put("favorite", parser.new FavoriteParser());
        parsers.put("shortcut", parser.new ShortcutParser(parser.sourceRes));
        return parsers;
    }

    /**
     * Builds an explicit-component shortcut with its icon taken from a resource reference in the
     * layout.
     */
    protected final class ShortcutParser implements TagParser {
        private final Resources resources;

        public ShortcutParser(Resources r) {
            this.resources = r;
        }

        @Override
        public final long parseAndAdd(XmlResourceParser p) {
            Intent intent;
            String title = getAttributeValue(p, "title");
            String value = getAttributeValue(p, "iconResource");
            String packageName = getAttributeValue(p, "packageName");
            String className = getAttributeValue(p, "className");
            // All four attributes are required; if any is missing the tag is ignored and no values
            // are written.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(value) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                Log.d("DefaultLayoutParser", "Ignoring shortcut");
                return -1;
            }
            intent = new Intent();
            intent.setClassName(packageName, className);
            intent.addCategory("android.intent.category.DEFAULT");
            // The action attribute may be absent, in which case the action is set to null; data is
            // set only when a uri attribute exists.
            intent.setAction(getAttributeValue(p, "action"));
            String uri = getAttributeValue(p, "uri");
            if (uri != null) {
                intent.setData(Uri.parse(uri));
            }
            values.put("iconResource", value);
            // The icon package is the text before the first colon, for example
            // "com.example:drawable/icon" gives "com.example". iconResource must contain a colon,
            // because indexOf returns -1 otherwise and substring then throws.
            values.put("iconPackage", value.substring(0, value.indexOf(':')));
            values.put("iconType", Integer.valueOf(0));
            // Only the exact string "true" marks the row as a retained shortcut; any other value
            // leaves isShortcut unset.
            if ("true".equals(getAttributeValue(p, "retained"))) {
                values.put("isShortcut", Integer.valueOf(1));
            }
            return addShortcut(title, intent, 1);
        }
    }

    /**
     * A non-zero folderItems resource means the folder's items come from a separate XML file whose
     * root must be "folder". That file is always closed in finally, even if parsing throws. With
     * no such attribute, the items are read from the children of the current tag.
     */
    final class FolderParser extends BaseFolderParser {
        private FolderParser() {
            super();
        }

        @Override
        public final long parseAndAdd(XmlResourceParser xmlResourceParser) throws IOException, XmlPullParserException {
            int resId = getAttributeResourceValue(xmlResourceParser, "folderItems");
            if(resId != 0) {
            	xmlResourceParser = sourceRes.getXml(resId);
                try {
                    beginDocument((XmlPullParser) xmlResourceParser, "folder");
                    return super.parseAndAdd(xmlResourceParser);
                } finally {
                    xmlResourceParser.close();
                }
            }
            return super.parseAndAdd(xmlResourceParser);
        }
    }

    /**
     * Adds favorites that name no component by resolving their uri attribute to an activity and
     * storing that package's launch intent.
     */
    public final class FavoriteParser extends AppIconParser {
        public FavoriteParser() {
            super();
        }

        @Override
        protected final long parseWithoutComponent(XmlResourceParser parser) {
            Intent intent;
            ResolveInfo info;
            boolean isSystemActivity;
            String uri = getAttributeValue(parser, "uri");
            if (TextUtils.isEmpty(uri)) {
                Log.e("DefaultLayoutParser", "Skipping invalid <favorite> with no component or uri");
                return -1;
            }
            try {
                intent = Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                Log.e("DefaultLayoutParser", "Unable to add meta-favorite: " + uri, e);
                return -1;
            }
            // The preferred resolution counts only if it matches one of the candidate activities
            // by both class and package name. Otherwise a single system candidate is looked for.
            ResolveInfo preferred = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            boolean found = false;
            int i = 0;
            while (i < apps.size()) {
                ResolveInfo app = apps.get(i);
                if (app.activityInfo.name.equals(preferred.activityInfo.name) && app.activityInfo.packageName.equals(preferred.activityInfo.packageName)) {
                    found = true;
                    break;
                }
                i++;
            }
            if (found) {
                isSystemActivity = false;
                info = preferred;
            } else {
                ResolveInfo systemInfo = findSingleSystemActivity(apps);
                if (systemInfo != null) {
                    info = systemInfo;
                    isSystemActivity = true;
                } else {
                    isSystemActivity = false;
                    info = preferred;
                }
            }
            if (found || isSystemActivity) {
                ActivityInfo activityInfo = info.activityInfo;
                // The stored intent is the chosen package's launch intent, not the parsed uri
                // intent; a package with no launch intent adds nothing.
                intent = packageManager.getLaunchIntentForPackage(activityInfo.packageName);
                if (intent == null) {
                    return -1;
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // The title comes from the chosen activity's label, and the shortcut is added with
                // type 0.
                return addShortcut(activityInfo.loadLabel(packageManager).toString(), intent, 0);
            }
            Log.w("DefaultLayoutParser", "No preference or single system activity found for " + intent.toString());
            return -1;
        }

        /**
         * Returns the only candidate whose application has FLAG_SYSTEM (value 1). For example,
         * three candidates with one system app return that one, while two system apps or none
         * return null. A package that cannot be looked up aborts the search with null.
         */
        private ResolveInfo findSingleSystemActivity(List<ResolveInfo> activities) {
            ResolveInfo found = null;
            int N = activities.size();
            for (int i = 0; i < N; i++) {
                try {
                    if ((packageManager.getApplicationInfo(activities.get(i).activityInfo.packageName, 0).flags & 1) != 0) {
                        if (found != null) {
                            return null;
                        }
                        found = activities.get(i);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w("DefaultLayoutParser", "Unable to get info about resolve results", e);
                    return null;
                }
            }
            return found;
        }
    }

    /**
     * Tries the children of a resolve group in document order and keeps the first that adds an
     * item. Uses only the limited table from createParsers, plus folder.
     */
    public final class FallbackGroupParser implements TagParser {
        private final HashMap<String, TagParser> parsers;

        public FallbackGroupParser() {
            this(createParsers(WorkspaceLayoutParser.this));
        }

        private FallbackGroupParser(HashMap<String, TagParser> parsers) {
            this.parsers = parsers;
        }

        @Override
        public final long parseAndAdd(XmlResourceParser parser) throws IOException, XmlPullParserException {
            // Children are read until the end tag at or above the group's own depth, so the whole
            // group is consumed even after a match.
            int depth = parser.getDepth();
            long best_priority = -1;
            while (true) {
                int type = parser.next();
                if (type == XmlPullParser.END_TAG && parser.getDepth() <= depth) {
                    return best_priority;
                }
                // Once a child returns a non-negative id, later start tags are still read by
                // next() but no longer parsed.
                if (type == XmlPullParser.START_TAG && best_priority <= -1) {
                    String name = parser.getName();
                    TagParser childParser = this.parsers.get(name);
                    if (childParser != null) {
                        best_priority = childParser.parseAndAdd(parser);
                    } else if (TextUtils.equals("folder", name)) {
                        childParser = WorkspaceLayoutParser.this.getSecondaryParsers().get(name);
                        if (childParser != null) {
                            ContentValues preserve = new ContentValues(values);
                            best_priority = childParser.parseAndAdd(parser);
                            if (best_priority == -1) {
                                values.clear();
                                values.putAll(preserve);
                            }
                        }
                    } else {
                        // Unsupported child tags are only logged; the loop keeps reading the
                        // group.
                        Log.e("DefaultLayoutParser", "Fallback groups can contain " + "only favorites, found " + name);
                    }
                }
            }
        }
    }

    /**
     * Looks up the gadgetName attribute through getGadgetType and GadgetFactory; an empty name or
     * unknown type adds nothing and returns -1.
     */
    protected final class GadgetParser implements TagParser {
        @Override
        public final long parseAndAdd(XmlResourceParser parser) {
            String name = getAttributeValue(parser, "gadgetName");
            if (TextUtils.isEmpty(name)) {
                return -1;
            }
            CellSpan gadgetInstance = GadgetFactory.getGadgetInfo(getGadgetType(name));
            if (gadgetInstance == null) {
                return -1;
            }
            return addGadgetItem(gadgetInstance);
        }
    }

    /**
     * Ignores every attribute of its tag and always adds the type 21 gadget, the same type that
     * the "global_search" name maps to. It repeats the steps of addGadgetItem inline and also
     * switches on the new clock style, which getGadgetType does not do for that name.
     */
    protected final class GlobalSearchWidgetParser extends WidgetParser {
        protected GlobalSearchWidgetParser() {
            super();
        }

        @Override
        public final long parseAndAdd(XmlResourceParser parser) {
            long gadgetId;
            LauncherUtils3.useNewClockStyle();
            CellSpan gadgetAppWidgetInfo = GadgetFactory.getGadgetInfo(21);
            if (gadgetAppWidgetInfo == null) {
                Log.d("DefaultLayoutParser", "Ignoring this gadget");
                gadgetId = -1;
            } else {
                gadgetId = callback.generateNewItemId();
                values.put("spanX", Integer.valueOf(gadgetAppWidgetInfo.spanX));
                values.put("spanY", Integer.valueOf(gadgetAppWidgetInfo.spanY));
                values.put("itemType", Integer.valueOf(5));
                values.put("appWidgetId", Integer.valueOf(gadgetAppWidgetInfo.gadgetId));
                values.put("_id", Long.valueOf(gadgetId));
                // A failed insert returns -1 instead of the generated id, so callers such as
                // FallbackGroupParser see the item as not added.
                if (callback.insertAndCheck(db, values) < 0) {
                    gadgetId = -1;
                }
            }
            return gadgetId;
        }
    }
}
