package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

/**
 * One row of the launcher database's favorites table: where an item stands (container, screen,
 * cell and span) and what kind it is. Containers: -100 is the desktop, -101 the hotseat, and any
 * other value is the id of the folder that holds the item.
 */
public class ItemInfo implements Cloneable {
    /** Column order of {@link FolderHelper#QUERY_COLUMNS}, which loadFromCursor reads by index. */
    static final int ID = 0, INTENT = 1, TITLE = 2, CONTAINER = 3, SCREEN = 4, CELL_X = 5, CELL_Y = 6,
            SPAN_X = 7, SPAN_Y = 8, ITEM_TYPE = 9, APP_WIDGET_ID = 10, ICON_TYPE = 11, ICON_PACKAGE = 12,
            ICON_RESOURCE = 13, ICON = 14, APP_WIDGET_PROVIDER = 15, ITEM_FLAGS = 16, PROFILE_ID = 17,
            RANK = 18, IS_SHORTCUT = 19, SCREEN_TYPE = 20, LAUNCH_COUNT = 21, TITLE_RES_NAME = 22;

    public long id = -1;
    public int itemType;
    public long container = -1;
    public long screenId = -1;
    public int screenType;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int containerType;
    public UserHandle user = Process.myUserHandle();
    ItemInfo originalPosition;
    CellLayout cellLayout;
    private int state;

    public void loadFromCursor(Context context, Cursor c) {
        id = c.getLong(ID);
        container = c.getLong(CONTAINER);
        screenId = c.getLong(SCREEN);
        cellX = c.getInt(CELL_X);
        cellY = c.getInt(CELL_Y);
        spanX = c.getInt(SPAN_X);
        spanY = c.getInt(SPAN_Y);
        itemType = c.getInt(ITEM_TYPE);
        screenType = c.getInt(SCREEN_TYPE);
        UserHandle profile = ((UserManager) context.getSystemService(Context.USER_SERVICE)).getUserForSerialNumber(c.getLong(PROFILE_ID));
        user = profile != null ? profile : Process.myUserHandle();
    }

    public void fillContentValues(Context context, ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screenId);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        values.put("profileId", ((UserManager) context.getSystemService(Context.USER_SERVICE)).getSerialNumberForUser(getUser()));
    }

    public ItemInfo copy() {
        try {
            return (ItemInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public Object clone() {
        return copy();
    }

    public UserHandle getUser() {
        return user;
    }

    /** The package the item belongs to; null for items of no package (folders, gadgets). */
    public String getPackageName() {
        return null;
    }

    /** The activity the item starts; null when it starts none. */
    public ComponentName getTargetComponent() {
        return null;
    }

    /** The item that a drop of this one adds; list entries (widget list, pickers) return a new one. */
    public ItemInfo getItemInfo() {
        return this;
    }

    /** The item's place before a drag: a copy whose container, screen and cell stay as they were. */
    public ItemInfo getPosition() {
        return copy();
    }

    public void setOriginalPosition(ItemInfo position) {
        originalPosition = position;
    }

    public void setCellLayout(CellLayout cellLayout) {
        this.cellLayout = cellLayout;
    }

    public boolean isNewInstalled() {
        return false;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDefaultState() {
        return 0;
    }

    public void clearState() {
        state = getDefaultState();
    }

    /** Called when the item leaves the launcher for good. */
    public void onRemoved() {
        cellLayout = null;
    }

    public void onDragViewRemoved() {
    }

    /** Called on the dragged item right before the target takes it. */
    public void prepareDrop() {
    }

    public void unbind() {
        cellLayout = null;
    }

    public void recycle() {
        originalPosition = null;
        cellLayout = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(id=" + id + " type=" + itemType + " container=" + container
                + " screen=" + screenId + " cell=" + cellX + "," + cellY + " span=" + spanX + "," + spanY + ")";
    }
}
