package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.os.UserHandle;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.launcher.graphics.LauncherIcons;
import com.miui.home.launcher.shortcuts.ShortcutEntry;
import com.miui.home.launcher.util.ComponentKey;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;

/**
 * An app icon or shortcut on the home screen, in a folder or in the drawer: the intent it starts,
 * its title and icon, and its flags. Item types: 0 app, 1 shortcut, 14 deep shortcut.
 */
public class ShortcutInfo extends ItemInfo {
    /** Bit of {@link #flags}: the app is installed (for package items) or the shortcut disabled. */
    public static final int FLAG_INSTALLED = 1;

    public Intent intent;
    private CharSequence title;
    public CharSequence label;
    public int flags;
    public int runtimeFlags;
    public int status;
    public int appState;
    public int rank;
    public int position;
    public int positionInFolder;
    public boolean hidden;
    public boolean isSystemApp;
    public boolean isCreatedForDrag;
    public boolean isMessageHidden;
    public boolean needsRestore;
    public boolean pendingInstall;
    public boolean showingNotificationTip;
    public int progress;
    public long itemId;
    public int launchCount;
    public String iconKey;
    public String targetPackage;
    public String sourcePackage;
    public String installerPackage;
    public String unreadCount;
    public ComponentName componentName;
    public final GroupState groupState = new GroupState();
    public String iconPackage;
    public String iconResource;
    public Uri iconUri;
    public Drawable cachedIcon;
    /** The icon as it came, before the launcher styled it (ads and recommendations). */
    public Drawable iconDrawable;
    public ShortcutIcon iconView;
    public Bitmap iconBitmap;
    private final ExtraInfo extraInfo = new ExtraInfo();

    /** The package an install in progress is for ("-1" once it is over). */
    public static final class ExtraInfo {
        public String pkgName;
    }

    /** Whether the icon may be grouped with others into a folder. */
    public static final class GroupState {
        public boolean canGroup = true;
    }

    public ShortcutInfo() {
        itemType = 1;
    }

    public ShortcutInfo(ShortcutInfo other) {
        id = other.id;
        itemType = other.itemType;
        container = other.container;
        screenId = other.screenId;
        screenType = other.screenType;
        cellX = other.cellX;
        cellY = other.cellY;
        spanX = other.spanX;
        spanY = other.spanY;
        user = other.user;
        intent = other.intent == null ? null : new Intent(other.intent);
        title = other.title;
        label = other.label;
        flags = other.flags;
        rank = other.rank;
        hidden = other.hidden;
        isSystemApp = other.isSystemApp;
        componentName = other.componentName;
        iconPackage = other.iconPackage;
        iconResource = other.iconResource;
        iconBitmap = other.iconBitmap;
        cachedIcon = other.cachedIcon;
    }

    public ShortcutInfo(LauncherActivityInfo info, UserHandle user) {
        itemType = 0;
        this.user = user != null ? user : Process.myUserHandle();
        setActivityInfo(info);
    }

    /** A deep shortcut (item type 14) of an app, started through the shortcut's intent. */
    public ShortcutInfo(ShortcutEntry entry, Context context) {
        itemType = 14;
        user = entry.info.getUserHandle();
        intent = entry.intent;
        targetPackage = entry.info.getPackage();
        title = TextUtils.isEmpty(entry.info.getShortLabel()) ? entry.info.getLongLabel() : entry.info.getShortLabel();
        if (!entry.info.isEnabled()) {
            runtimeFlags |= 1;
        }
    }

    /** Takes the component, title and launch intent from the activity; null keeps the current ones. */
    public final void setActivityInfo(LauncherActivityInfo info) {
        if (info == null) {
            return;
        }
        componentName = info.getComponentName();
        title = info.getLabel();
        isSystemApp = (info.getApplicationInfo().flags & 1) != 0;
        intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    @Override
    public void loadFromCursor(Context context, Cursor c) {
        super.loadFromCursor(context, c);
        title = c.getString(TITLE);
        String uri = c.getString(INTENT);
        if (uri != null) {
            try {
                intent = Intent.parseUri(uri, 0);
                componentName = intent.getComponent();
            } catch (URISyntaxException e) {
                intent = null;
            }
        }
        flags = c.getInt(ITEM_FLAGS);
        rank = c.getInt(RANK);
        position = rank;
        launchCount = c.getInt(LAUNCH_COUNT);
        iconPackage = c.getString(ICON_PACKAGE);
        iconResource = c.getString(ICON_RESOURCE);
        byte[] data = c.getBlob(ICON);
        if (data != null) {
            iconBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
    }

    @Override
    public void fillContentValues(Context context, ContentValues values) {
        super.fillContentValues(context, values);
        values.put("title", title == null ? null : title.toString());
        values.put("intent", intent == null ? null : intent.toUri(0));
        values.put("itemFlags", flags);
        values.put("rank", rank);
        values.put("launchCount", launchCount);
        if (iconBitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            values.put("icon", out.toByteArray());
        }
    }

    @Override
    public ShortcutInfo copy() {
        ShortcutInfo info = (ShortcutInfo) super.copy();
        info.intent = intent == null ? null : new Intent(intent);
        info.iconView = null;
        return info;
    }

    public CharSequence getTitle(Context context) {
        return title;
    }

    public final String getTitle() {
        return title == null ? null : title.toString();
    }

    public final void setTitle(CharSequence title) {
        this.title = title;
    }

    /** A new title, which replaces the label read from the app as well. */
    public void setTitle(CharSequence title, Context context) {
        this.title = title;
        this.label = null;
    }

    /** For items without an intent (ads of apps to install): the package they stand for. */
    public final void setPackageName(String packageName) {
        targetPackage = packageName;
    }

    public CharSequence getLabel(Context context) {
        return label != null ? label : title;
    }

    public CharSequence getDisplayTitle(Context context) {
        return getTitle(context);
    }

    @Override
    public String getPackageName() {
        if (intent == null) {
            return targetPackage;
        }
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName();
        }
        return intent.getPackage() != null ? intent.getPackage() : targetPackage;
    }

    @Override
    public ComponentName getTargetComponent() {
        return intent != null && intent.getComponent() != null ? intent.getComponent() : componentName;
    }

    public final UserHandle getUserHandle() {
        return getUser();
    }

    public final int getUserId() {
        return getUser().getIdentifier();
    }

    /** The id of a deep shortcut (item type 14), kept in its intent. */
    public final String getShortcutId() {
        return intent == null ? null : intent.getStringExtra("shortcut_id");
    }

    public final ComponentKey getComponentKey() {
        ComponentName cn = componentName != null ? componentName : intent != null ? intent.getComponent() : null;
        return cn == null ? null : new ComponentKey(cn, getUser());
    }

    public final ComponentKey getKey() {
        return getComponentKey();
    }

    public final ComponentKey toComponentKey() {
        return getComponentKey();
    }

    public Drawable getIcon(Context context) {
        if (cachedIcon == null && iconBitmap != null) {
            cachedIcon = new BitmapDrawable(context.getResources(), iconBitmap);
        }
        return cachedIcon;
    }

    public final Drawable getIcon() {
        return cachedIcon;
    }

    public final void setIcon(Drawable icon) {
        cachedIcon = icon;
    }

    public final void setIconBitmap(Bitmap bitmap) {
        iconBitmap = bitmap;
        cachedIcon = null;
    }

    /**
     * The item's icon, loaded once (again when forceReload is set): its own bitmap, else its
     * package's icon from loader, made a launcher icon (icon pack, icon size).
     */
    public Drawable loadIcon(Context context, IconLoader loader, boolean forceReload) {
        if (forceReload) {
            cachedIcon = null;
        }
        Drawable icon = getIcon(context);
        if (icon == null && loader != null && getPackageName() != null) {
            icon = buildIconDrawable(context, loader, loader.loadPackageIcon(getPackageName(), getUser()));
            cachedIcon = icon;
        }
        return icon;
    }

    /** icon styled as a launcher icon of this item's user: at the icon size, badged for a work profile. */
    public final Drawable buildIconDrawable(Context context, IconLoader loader, Drawable icon) {
        if (icon == null) {
            return null;
        }
        if (loader != null && loader.iconPackCache.iconPack != null) {
            Drawable packIcon = loader.iconPackCache.getIcon(getTargetComponent(), icon);
            icon = packIcon != null ? packIcon : icon;
        }
        return new BitmapDrawable(context.getResources(), LauncherIcons.createBadgedIconBitmap(icon, getUser(), context, Build.VERSION.SDK_INT));
    }

    /** Disabled items show their icon in grey; others unfiltered (null). */
    public final ColorFilter getIconColorFilter() {
        if (!isDisabled()) {
            return null;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        return new ColorMatrixColorFilter(matrix);
    }

    public final void reloadIcon() {
        cachedIcon = null;
    }

    public final ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public final void clearProgress() {
        progress = 0;
        pendingInstall = false;
    }

    /** The badge text on the item's icon (null hides it); kept, so a new binding shows it again. */
    public final void setMessage(String text, boolean animate) {
        unreadCount = text;
        if (iconView != null) {
            iconView.setMessage(text, animate);
        }
    }

    /** Selected items of the edit mode show a checked box on their icon. */
    public final void setSelected(boolean selected) {
        if (iconView != null) {
            iconView.setChecked(selected);
        }
    }

    /** Drops (null) or sets the icon view that shows this item. */
    public final void bindView(ShortcutIcon icon, ViewGroup parent) {
        iconView = icon;
    }

    /** The icon view that shows this item, while one is bound. */
    public final ShortcutIcon getBuddyIcon() {
        return iconView;
    }

    public final ShortcutIcon getIconView() {
        return iconView;
    }

    public final boolean isInFolder() {
        return container > 0;
    }

    public final boolean isAppItem() {
        return itemType == 0;
    }

    /** A shortcut item (itemType 1) rather than an app. */
    public final boolean isShortcut() {
        return itemType == 1;
    }

    /** An item that stands for a package rather than an activity: its title holds the package name. */
    public final boolean isPackageItem() {
        return itemType == 1 && intent != null && intent.getComponent() == null;
    }

    public final boolean isInstalled() {
        return (flags & FLAG_INSTALLED) != 0;
    }

    public final boolean isDisabledFlagSet() {
        return (flags & FLAG_INSTALLED) != 0;
    }

    public final boolean isDisabled() {
        return isDisabledFlagSet() || (runtimeFlags & 1) != 0;
    }

    public final boolean isRemovable() {
        return !isSystemApp;
    }

    public final void markLaunched() {
        launchCount++;
    }

    /** Writes the flags back to the database. */
    public final void saveFlags() {
        FolderHelper.updateItemInDatabase(MainApplication.getInstance(), this);
    }

    public final void removeFromParent() {
        if (iconView != null && iconView.getParent() instanceof ViewGroup) {
            ((ViewGroup) iconView.getParent()).removeView(iconView);
        }
    }

    @Override
    public boolean isNewInstalled() {
        ComponentKey key = getComponentKey();
        return key != null && Boolean.TRUE.equals(AppDataStorage.INSTANCE.getValue(key, "app_new_installation", Boolean.FALSE));
    }

    public void onDragStarted() {
        isCreatedForDrag = false;
    }

    /**
     * Starts what the item stands for; false when it can't, so the caller may handle the tap. In
     * edit mode the tap selects the icon for the drop bar's targets, or takes it out again.
     */
    public final boolean launch(Launcher launcher, View view) {
        if (view instanceof ShortcutIcon && ((ShortcutIcon) view).isEditMode()) {
            boolean selected = !launcher.bindingMap.containsKey(this);
            setSelected(selected);
            launcher.setIconPending(selected, this);
            return true;
        }
        return onShortcutClick(launcher, view);
    }

    public boolean onShortcutClick(Launcher launcher, View v) {
        if (intent == null) {
            return false;
        }
        launcher.startItemActivity(intent, this, v);
        return true;
    }

    @Override
    public String toString() {
        return "ShortcutInfo(title=" + title + " intent=" + intent + " " + super.toString() + ")";
    }
}
