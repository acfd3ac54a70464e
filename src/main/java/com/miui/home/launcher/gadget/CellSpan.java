package com.miui.home.launcher.gadget;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.miui.home.launcher.ItemInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A gadget item (item type 5): which gadget it is and the cells it takes. The database keeps the
 * gadget id in the appWidgetId column; appWidgetId here is the id of an app widget bound for a
 * gadget that shows another app's provider (-1 when there is none). Built from a theme file, it
 * instead holds the names of the entries in that file.
 */
public class CellSpan extends ItemInfo {
    public int gadgetId;
    public int appWidgetId = -1;
    public ComponentName provider;
    private int titleRes;
    private int iconRes;
    private int previewRes;
    private int groupId;
    CharSequence label;
    Drawable icon;
    private final Set<String> keys = new HashSet<>();

    public CellSpan() {
        itemType = 5;
    }

    public CellSpan(int gadgetId, int spanX, int spanY, int titleRes, int iconRes, int previewRes, int groupId) {
        this();
        this.gadgetId = gadgetId;
        this.spanX = spanX;
        this.spanY = spanY;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.previewRes = previewRes;
        this.groupId = groupId;
    }

    public CellSpan(Uri themeFile) {
        this();
        try (ZipFile zip = new ZipFile(themeFile.getPath())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                int dot = name.lastIndexOf('.');
                keys.add(dot > 0 ? name.substring(0, dot) : name);
            }
        } catch (IOException e) {
            // an unreadable theme file has no keys
        }
    }

    public boolean containsKey(String key) {
        return keys.contains(key);
    }

    @Override
    public void loadFromCursor(Context context, Cursor c) {
        super.loadFromCursor(context, c);
        gadgetId = c.getInt(c.getColumnIndexOrThrow("appWidgetId"));
        String flat = c.getString(c.getColumnIndexOrThrow("appWidgetProvider"));
        provider = flat == null ? null : ComponentName.unflattenFromString(flat);
        CellSpan info = GadgetFactory.getGadgetInfo(gadgetId);
        if (info != null) {
            copyLookFrom(info);
        }
    }

    @Override
    public void fillContentValues(Context context, ContentValues values) {
        super.fillContentValues(context, values);
        values.put("appWidgetId", gadgetId);
        values.put("appWidgetProvider", provider == null ? null : provider.flattenToString());
    }

    void copyLookFrom(CellSpan info) {
        titleRes = info.titleRes;
        iconRes = info.iconRes;
        previewRes = info.previewRes;
        groupId = info.groupId;
        label = info.label;
        icon = info.icon;
        if (provider == null) {
            provider = info.provider;
        }
    }

    /** A fresh item of this gadget, to be placed on the workspace. */
    @Override
    public ItemInfo getItemInfo() {
        CellSpan item = (CellSpan) copy();
        item.id = -1;
        item.appWidgetId = -1;
        return item;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getTitle(Context context) {
        if (label != null) {
            return label.toString();
        }
        return titleRes == 0 ? "" : context.getString(titleRes);
    }

    /** Rows of the widget list are titled after the gadget that opens them. */
    public String getGroupTitle(Context context) {
        return getTitle(context);
    }

    public Drawable getIcon(Context context) {
        if (icon != null) {
            return icon;
        }
        return iconRes == 0 ? null : context.getResources().getDrawable(iconRes);
    }

    public Drawable getPreview(Context context) {
        return previewRes == 0 ? null : context.getResources().getDrawable(previewRes);
    }
}
