/*
 * Reads a bundled raw JSON resource and turns it, through Gson, into a ShortcutJsonModel of parent
 * groups that hold ShortcutItems, then picks at most one item per group. parseModel fills blank
 * item package names from their group before any selection runs, so the install checks see the
 * group's package. loadShortcuts chains readConfigJson and parseShortcuts. filterItems makes the
 * same per-group pick on an already parsed model, without the default-id filter or ordering.
 * Failures are logged and come back as null rather than as an exception.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mi.android.globallauncher.commonlib.util.GsonUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutJsonModel;
import com.mi.android.pocolauncher.assistant.util.Logger;
import com.mi.android.pocolauncher.assistant.util.PackageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ShortcutDataParseHelper {
    public static List<ShortcutItem> loadShortcuts(Context context) {
        return parseShortcuts(context, readConfigJson(context));
    }

    /**
     * Returns the whole raw resource as one string, or null if opening or reading it throws.
     * inputStream2String closes the stream.
     */
    public static String readConfigJson(Context context) {
        String json = null;
        try {
            InputStream inputStream = context.getResources().openRawResource(R.raw.ms_quick_start_picker);
            if (inputStream != null) {
                String result = inputStream2String(inputStream);
                json = result;
            }
        } catch (Exception e) {
            Logger.error("ShortcutDataParseHelper", "exception", e);
        }
        return json;

    }

    /**
     * For each group, takes the first non-null item for which isItemAvailable is false and keeps
     * it only if its id is in defaultData and not already kept. Returns null when json is empty,
     * the model is null, defaultData is null or empty, or anything throws.
     */
    private static List<ShortcutItem> parseShortcuts(Context context, String json) {
        List<ShortcutItem> result = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                ShortcutJsonModel data = parseModel(json);
                if (data == null) {
                    return null;
                }
                List<ShortcutItem> orderItems = new ArrayList<>();
                List<Integer> defaultIds = data.defaultData;
                if (defaultIds != null && !defaultIds.isEmpty()) {
                    Set<Integer> added = new HashSet<>();
                    for (ShortcutJsonModel.ShortcutParent parent : data.data) {
                        for (ShortcutItem item : parent.array) {
                            //先确保apk已经安装,再把默认卡片填充进去
                            if (item != null && !isItemAvailable(context, item)) {
                                if (defaultIds.contains(item.getId()) && !added.contains(item.getId())) {
                                    orderItems.add(item);
                                    added.add(item.getId());
                                }
                                // The break runs whether or not the item was kept, so a group
                                // whose first matching item is not a default adds nothing, even if
                                // a later item would qualify.
                                break;
                            }
                        }
                    }
                    // Orders kept items by their position in defaultData. For example, defaultData
                    // [7, 3, 9] with kept ids 9 then 3 yields 3, 9. Every kept id is in
                    // defaultData, so indexOf never returns -1 here.
                    Collections.sort(orderItems, (i1, i2) ->
                            compareByDefaultOrder(defaultIds, i1, i2));
                    result = orderItems;
                }
            }
        } catch (Exception e) {
            Logger.error("ShortcutDataParseHelper", "parsejsonData2Shortcuts: ", e);
        }
        return result;
    }

    /**
     * Closes the stream on every path. Returns null if reading fails. All bytes are read in
     * 2048-byte chunks and decoded once with the platform default charset.
     */
    private static String inputStream2String(InputStream in) {
        StringBuffer out = new StringBuffer();
        byte[] b = new byte[2048];
        try {
            int n;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((n = in.read(b)) != -1) {
                bytes.write(b, 0, n);
            }
            out.append(bytes.toString());
            return out.toString();
        } catch (IOException e) {
            Log.e("ShortcutDataParseHelper", "inputStream2String:", e);
        } catch (Exception e) {
            Log.e("ShortcutDataParseHelper", "inputStream2String:", e);
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Items with an empty package name inherit their parent group's package name; items that
     * already have one keep it.
     */
    private static void fillPackageNames(ShortcutJsonModel data) {
        for (ShortcutJsonModel.ShortcutParent parent : data.data) {
            for (ShortcutItem item : parent.array) {
                if (TextUtils.isEmpty(item.getPackageName())) {
                    item.setPackageName(parent.packageName);
                }
            }
        }
    }

    /**
     * The result is the difference of two small non-negative list positions, so the subtraction
     * cannot overflow.
     */
    private static int compareByDefaultOrder(List<Integer> defaultIds,
                                             ShortcutItem i1,
                                             ShortcutItem i2) {
        return defaultIds.indexOf(i1.getId())
                - defaultIds.indexOf(i2.getId());
    }

    /**
     * True only when the package is not installed, the item is not invoking and
     * isWidgetUnavailable is false, so an installed package alone makes this false.
     */
    public static boolean isItemAvailable(Context context, ShortcutItem item) {
        return !PackageUtils.isAppInstalled(context, item.getPackageName())
                && !item.isInvoking()
                && !isWidgetUnavailable(context, item);
    }

    /**
     * With an empty package name the widget flag decides on its own; otherwise this is true only
     * for a widget whose package is installed.
     */
    private static boolean isWidgetUnavailable(Context context, ShortcutItem item) {
        if (TextUtils.isEmpty(item.getPackageName())) {
            return item.isWidget();
        }
        return PackageUtils.isAppInstalled(context, item.getPackageName())
                && item.isWidget();
    }


    /**
     * Uses the same per-group first match as parseShortcuts, but a null item also matches and is
     * added as null, and no default-id filter, dedup or sort is applied. Returns null for a null
     * model.
     */
    public static List<ShortcutItem> filterItems(Context context, ShortcutJsonModel data) {
        if (data == null) {
            return null;
        }
        List<ShortcutItem> orderItems = new ArrayList<>();
        for (ShortcutJsonModel.ShortcutParent parent : data.data) {
            for (ShortcutItem item : parent.array) {
                if (item == null || !isItemAvailable(context, item)) {
                    orderItems.add(item);
                    break;
                }
            }
        }
        return orderItems;
    }

    /**
     * Package names are filled in before returning, so callers see the inherited group package on
     * every item.
     */
    public static ShortcutJsonModel parseModel(String json) {
        ShortcutJsonModel data = GsonUtils.fromJson(json, ShortcutJsonModel.class);
        fillPackageNames(data);
        return data;
    }
}
