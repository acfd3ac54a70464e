package com.mi.android.pocolauncher.assistant.cards.shortcut.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.interfaces.ShortcutsProvider;
import com.mi.android.globallauncher.commonlib.util.GsonUtils;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ShortcutConfig;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ShortcutDataParseHelper;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutJsonModel;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.util.Logger;
import com.mi.android.pocolauncher.assistant.util.PackageUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import miui.content.res.IconCustomizer;

/**
 * Loads, names, draws and launches the items of the shortcut card. The catalogue is the remote
 * ms_shortcuts config once one has been stored, otherwise the bundled ms_quick_start_picker.
 */
public final class ShortcutUtil {
    private static final String TAG = "ShortcutUtil";
    private static final String CALENDAR_PACKAGE = "com.android.calendar";
    /**
     * Label resource name of the edit tile that ShortcutAdapter appends.
     */
    private static final String EDIT_ITEM_LABEL = "shortcut_item_edit";

    /**
     * The user's saved shortcuts, or the default ones when nothing is saved. Never null.
     */
    public static List<ShortcutItem> getShortcuts(Context context) {
        List<ShortcutItem> items = null;
        String userData = ShortcutConfig.getUserData();
        if (!TextUtils.isEmpty(userData)) {
            try {
                items = GsonUtils.fromJson(userData, new TypeToken<List<ShortcutItem>>() {
                }.getType());
            } catch (Exception e) {
                Logger.error(TAG, "bad user data", e);
            }
        }
        if (items == null || items.isEmpty()) {
            items = ShortcutDataParseHelper.loadShortcuts(context);
        }
        return items == null ? new ArrayList<>() : items;
    }

    /**
     * Stores a remote catalogue when its "version" is newer than the stored one. Empty or
     * malformed json is ignored.
     */
    public static void updateFromJson(Context context, String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            int version = new JSONObject(json).optInt("version", 0);
            if (ShortcutConfig.isConfigVersionNewer(version) && ShortcutDataParseHelper.parseModel(json) != null) {
                ShortcutConfig.setConfigData(json);
                ShortcutConfig.setConfigVersion(version);
            }
        } catch (Exception e) {
            Logger.error(TAG, "updateFromJson: ", e);
        }
    }

    /**
     * The catalogue grouped by app, keeping only items that can be shown on this device; groups
     * left empty are dropped. Null when no catalogue can be read.
     */
    public static ShortcutJsonModel loadShortcutJsonModel(Context context) {
        String json = ShortcutConfig.getConfigData();
        if (TextUtils.isEmpty(json)) {
            json = ShortcutDataParseHelper.readConfigJson(context);
        }
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            ShortcutJsonModel model = ShortcutDataParseHelper.parseModel(json);
            if (model == null || model.data == null) {
                return null;
            }
            Iterator<ShortcutJsonModel.ShortcutParent> parents = model.data.iterator();
            while (parents.hasNext()) {
                ShortcutJsonModel.ShortcutParent parent = parents.next();
                if (parent.array != null) {
                    Iterator<ShortcutItem> it = parent.array.iterator();
                    while (it.hasNext()) {
                        ShortcutItem item = it.next();
                        if (item == null || ShortcutDataParseHelper.isItemAvailable(context, item)) {
                            it.remove();
                        }
                    }
                }
                if (parent.array == null || parent.array.isEmpty()) {
                    parents.remove();
                }
            }
            return model;
        } catch (Exception e) {
            Logger.error(TAG, "loadShortcutJsonModel: ", e);
            return null;
        }
    }

    public static boolean isShortcutItem(ShortcutItem item) {
        return item != null && item.isShortcut();
    }

    /**
     * The new-event function: an item of the system calendar, or an invoking item whose action
     * is INSERT.
     */
    public static boolean isCalendarItem(ShortcutItem item) {
        return item != null && (CALENDAR_PACKAGE.equals(item.getPackageName())
                || (item.isInvoking() && Intent.ACTION_INSERT.equals(item.getAction())));
    }

    /**
     * An intent for a new calendar event, pinned to the calendar app that handles it: the item's
     * own package when it can, otherwise the first app that can. Null when none can.
     */
    public static Intent createCalendarIntent(Context context, ShortcutItem item) {
        String action = TextUtils.isEmpty(item.getAction()) ? Intent.ACTION_INSERT : item.getAction();
        Intent intent = new Intent(action, CalendarContract.Events.CONTENT_URI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager packageManager = context.getPackageManager();
        if (!TextUtils.isEmpty(item.getPackageName())) {
            intent.setPackage(item.getPackageName());
            if (packageManager.resolveActivity(intent, 0) != null) {
                return intent;
            }
            intent.setPackage(null);
        }
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
        if (infos == null || infos.isEmpty()) {
            return null;
        }
        intent.setPackage(infos.get(0).activityInfo.packageName);
        return intent;
    }

    /**
     * The intent an item starts: its own intent, else its action or class within its package,
     * else the package's launcher activity. Null when the item names none of these.
     */
    public static Intent buildIntent(Context context, ShortcutItem item) {
        if (item.getIntent() != null) {
            return new Intent(item.getIntent());
        }
        String packageName = item.getPackageName();
        Intent intent = null;
        if (!TextUtils.isEmpty(item.getAction())) {
            intent = new Intent(item.getAction());
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
                if (!TextUtils.isEmpty(item.getClassName())) {
                    intent.setClassName(packageName, item.getClassName());
                }
            }
        } else if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(item.getClassName())) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setPackage(packageName);
            intent.setClassName(packageName, item.getClassName());
        } else if (!TextUtils.isEmpty(packageName)) {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void launchShortcut(Context context, ShortcutItem item) {
        Intent intent = item.isInvoking() && isCalendarItem(item)
                ? createCalendarIntent(context, item) : buildIntent(context, item);
        if (intent != null) {
            PackageUtils.startActivitySafely(context, intent);
        }
    }

    /**
     * View type in ShortcutAdapter: 5 for the edit tile, 3 for a gadget (widget), 1 otherwise.
     */
    public static int getItemType(ShortcutItem item) {
        if (EDIT_ITEM_LABEL.equals(item.getLabelResName()) && TextUtils.isEmpty(item.getPackageName())) {
            return 5;
        }
        if (item.isWidget()) {
            return 3;
        }
        return 1;
    }

    /**
     * In order: the label resource, an app's own label, the item's label, its app name. Never
     * null.
     */
    public static String getItemLabel(Context context, ShortcutItem item) {
        String label = getStringByName(context, item.getLabelResName());
        if (TextUtils.isEmpty(label) && item.isShortcut()) {
            label = item.getLabel();
            ShortcutsProvider provider = AssistHolderController.getInstance().getCardHolder();
            if (TextUtils.isEmpty(label) && provider != null) {
                label = provider.getShortcutTitle(item.getPackageName(), item.getShortcutId(), item.getUserHandle());
            }
        }
        if (TextUtils.isEmpty(label) && item.getType() == ShortcutItem.TYPE_APP) {
            label = getAppLabel(context, item.getPackageName(), item.getClassName());
        }
        if (TextUtils.isEmpty(label)) {
            label = item.getLabel();
        }
        if (TextUtils.isEmpty(label)) {
            label = item.getAppName();
        }
        return label == null ? "" : label;
    }

    /**
     * The icon resource, the shortcut's bitmap for app shortcuts, else the icon of the item's
     * activity or app. Null when there is none.
     */
    public static Drawable getItemIcon(Context context, ShortcutItem item) {
        Drawable icon = getDrawableByName(context, item.getIconResName());
        if (icon == null && item.isShortcut()) {
            ShortcutsProvider provider = AssistHolderController.getInstance().getCardHolder();
            Bitmap bitmap = provider == null ? null
                    : provider.getShortcutBitmap(item.getPackageName(), item.getShortcutId(), item.getUserHandle());
            if (bitmap != null) {
                icon = new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        if (icon == null) {
            icon = getAppIcon(context, item.getPackageName(), item.getClassName());
        }
        return icon;
    }

    /**
     * The group's app label, or the label of its first item when the group has no app.
     */
    public static String getParentTitle(Context context, ShortcutJsonModel.ShortcutParent parent) {
        String title = getAppLabel(context, parent.packageName, null);
        if (TextUtils.isEmpty(title) && parent.array != null && !parent.array.isEmpty() && parent.array.get(0) != null) {
            title = getItemLabel(context, parent.array.get(0));
        }
        return title == null ? "" : title;
    }

    /**
     * The group's app icon, or the icon of its first item when the group has no app.
     */
    public static Drawable getParentIcon(Context context, ShortcutJsonModel.ShortcutParent parent) {
        Drawable icon = getAppIcon(context, parent.packageName, null);
        if (icon == null && parent.array != null && !parent.array.isEmpty() && parent.array.get(0) != null) {
            icon = getItemIcon(context, parent.array.get(0));
        }
        return icon;
    }

    /**
     * The items of a group that are not selected yet. Null for a null group.
     */
    public static List<ShortcutItem> filterItems(List<ShortcutItem> items, List<ShortcutItem> selected) {
        if (items == null) {
            return null;
        }
        List<ShortcutItem> result = new ArrayList<>();
        for (ShortcutItem item : items) {
            if (item != null && !contains(selected, item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * On a MIUI system the drawable gets the theme's icon style; elsewhere it is returned as is.
     */
    public static Drawable applyMiuiIconStyle(Drawable drawable) {
        if (drawable != null && SystemUtil.isMiuiSystem()) {
            return IconCustomizer.generateIconStyleDrawable(drawable);
        }
        return drawable;
    }

    /**
     * Items match on type, id, package and shortcut id, so a catalogue entry matches its saved
     * copy.
     */
    private static boolean contains(List<ShortcutItem> list, ShortcutItem item) {
        if (list == null) {
            return false;
        }
        synchronized (list) {
            for (ShortcutItem other : list) {
                if (other == item || (other != null && other.getType() == item.getType()
                        && other.getId() == item.getId()
                        && TextUtils.equals(other.getPackageName(), item.getPackageName())
                        && TextUtils.equals(other.getShortcutId(), item.getShortcutId()))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String getStringByName(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    private static Drawable getDrawableByName(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getDrawable(id);
    }

    private static String getAppLabel(Context context, String packageName, String className) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            if (!TextUtils.isEmpty(className)) {
                return String.valueOf(packageManager.getActivityInfo(
                        new ComponentName(packageName, className), 0).loadLabel(packageManager));
            }
            return String.valueOf(packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static Drawable getAppIcon(Context context, String packageName, String className) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            if (!TextUtils.isEmpty(className)) {
                return packageManager.getActivityIcon(new ComponentName(packageName, className));
            }
            return packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
