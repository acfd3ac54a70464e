/*
 * Builds the rows of a widget picker and binds them to row views that are cached and reused.
 * loadWidgetRows collects gadgets, extra widgets, installed app widget providers and
 * shortcut-config activities into lists of ItemInfo, one list per row. The launcher's own row
 * comes first, and each later row gathers items of one package or group id. bindRows then resizes
 * the cached rowViews and their cell children to match those lists and fills each cell and row
 * header. getView hands the cached row views out by position. IdleInflater can pre-inflate the
 * same row and cell layouts, one view per idle callback, and loadWidgetRows cancels it before
 * rebuilding.
 */
package com.miui.home.launcher.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.util.RegionUtil;
import com.mi.android.pocolauncher.assistant.util.AssistantSwitch;
import com.miui.home.R;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.IconLoader;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherAppState;
import com.miui.home.launcher.ShortcutProviderItem;
import com.miui.home.launcher.ToggleDrawable;
import com.miui.home.launcher.ToggleItem;
import com.miui.home.launcher.WidgetProviderItem;
import com.miui.home.launcher.LabelHelper;
import com.miui.home.launcher.compat.ActivityEntry;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.compat.WidgetProviderCompat;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.gadget.CellSpan;
import com.miui.home.launcher.util.CollectionUtils2;
import com.miui.home.launcher.util.ExtraWidgetUtils;
import com.miui.home.launcher.util.LauncherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter that lists widget, gadget and shortcut rows, one row view per group.
 */
public final class WidgetListAdapter extends BaseAdapter {
    /**
     * Shortcut-config activities whose component is in this set are sorted into a side list by
     * loadWidgetRows and never reach any row.
     */
    private static final Set<ComponentName> hiddenShortcuts;
    private static final Set<ComponentName> launcherShortcuts;
    /**
     * Filled with three settings activity class names, but only when the launcher runs as the
     * system launcher.
     */
    private static final ArrayList<String> settingsShortcutClasses;
    /**
     * Package name to group id; addAppWidgets and addShortcuts copy the id onto items from these
     * packages so that isSameGroup can match them against gadgets with the same group id.
     */
    private static final HashMap<String, Integer> packageGroupIds;
    /**
     * Provider class names that loadWidgetRows drops; public and mutable, so other code can add to
     * it before a load.
     */
    public static final Set<String> excludedWidgetClasses;
    /**
     * Provider package names that loadWidgetRows drops, checked before the class-name set.
     */
    public static final Set<String> excludedWidgetPackages;
    /** 0 = all rows, 1 = launcher row only, 2 = all rows except the launcher row. */
    int filterMode = 0;
    /**
     * One row view per row after bindRows; getCount reports this list's size, so the list shows
     * nothing until bindRows or idle inflation fills it.
     */
    public ArrayList<ViewGroup> rowViews = new ArrayList();
    private IdleInflater idleInflater = new IdleInflater();
    private LayoutInflater inflater;
    private AppWidgetManager appWidgetManager;
    private PackageManager packageManager;
    private View.OnLongClickListener onLongClickListener;
    private Launcher launcher;
    private Context context;
    /**
     * Used only as the inflation parent for layout params, never attached to; if it is a
     * WidgetThumbnailView, it also receives cell clicks.
     */
    private ViewGroup parent;
    private IconLoader iconCache;

    /**
     * Inflates row views and their cell views one at a time while the main thread is idle.
     */
    final class IdleInflater implements MessageQueue.IdleHandler {
        /**
         * Row data whose sizes decide how many row and cell views to inflate; when it is null or
         * empty, the next idle call unregisters the handler.
         */
        public ArrayList<ArrayList<ItemInfo>> rows;
        /**
         * Row position; phase one uses it to count inflated rows, and phase two reuses it from 0
         * to walk the rows.
         */
        private int rowIndex = 0;
        private int cellIndex = 0;
        /**
         * False during phase one (row views), true during phase two (cells inside rows).
         */
        private boolean rowsInflated = false;

        private IdleInflater() {
        }

        /**
         * Each call inflates at most one view and returns true to stay registered, so the work is
         * spread over many idle moments. For rows of sizes 2 and 1: two calls add row views, and a
         * third switches phases. Then row 0 takes two cell calls plus one advancing call, and row
         * 1 takes one cell call plus one advancing call. A last call clears rows and returns
         * false.
         */
        @Override
        public final boolean queueIdle() {
            // Returning false removes this handler from the queue, so nulling rows in
            // cancelIdleInflate also stops it at the next idle.
            if (this.rows == null || this.rows.isEmpty()) {
                return false;
            }
            ViewGroup holder;
            ArrayList<ItemInfo> rowItems;
            if (!this.rowsInflated) {
                if (this.rowIndex < this.rows.size()) {
                    // attachToRoot is false: parent only supplies layout params, and the view is
                    // held in rowViews until getView places it in a holder.
                    holder = (ViewGroup) WidgetListAdapter.this.inflater.inflate(R.layout.widgets_list_row_view, WidgetListAdapter.this.parent, false);
                    WidgetListAdapter.this.rowViews.add(holder);
                    this.rowIndex++;
                    return true;
                }
                // Resetting rowIndex lets phase two walk the same rows from the start.
                this.rowsInflated = true;
                this.rowIndex = 0;
                return true;
            } else if (this.rowIndex < this.rows.size()) {
                // Takes the row view at the same index as its data row, so phase two needs
                // rowViews to line up with rows.
                holder = WidgetListAdapter.this.rowViews.get(this.rowIndex);
                rowItems = this.rows.get(this.rowIndex);
                ViewGroup container = (ViewGroup) holder.findViewById(R.id.widgets_cell_list);
                if (this.cellIndex < rowItems.size()) {
                    // attachToRoot is true, so the cell becomes a child of the row's cell list
                    // directly.
                    WidgetListAdapter.this.inflater.inflate(R.layout.widget_cell, container, true);
                    this.cellIndex++;
                    return true;
                }
                // cellIndex goes back to 0 before advancing, so the next row starts from its first
                // cell.
                this.cellIndex = 0;
                this.rowIndex++;
                return true;
            } else {
                // Clearing rows makes any later call return false at once.
                this.rows.clear();
                return false;
            }
        }
    }

    static {
        // Runs before isSystemLauncher is read further down in this block.
        LauncherUtils.ensureInit();
        hiddenShortcuts = new HashSet();
        launcherShortcuts = new HashSet();
        // The same three components that loadWidgetRows places in the launcher row.
        launcherShortcuts.add(new ComponentName("com.ltv.android.oklauncher", "com.mi.android.newsflow.activity.NewsCardShortcutActivity"));
        launcherShortcuts.add(new ComponentName("com.ltv.android.oklauncher", "com.miui.home.settings.HomeSettingsActivity"));
        launcherShortcuts.add(new ComponentName("com.ltv.android.oklauncher", "com.miui.home.launcher.shortcuts.WallpaperShortcutActivity"));
        settingsShortcutClasses = new ArrayList();
        if (LauncherUtils.isSystemLauncher()) {
            settingsShortcutClasses.add("com.android.settings.Settings$BluetoothSettingsActivity");
            settingsShortcutClasses.add("com.android.settings.Settings$TetherSettingsActivity");
            settingsShortcutClasses.add("com.android.settings.Settings$ZonePickerActivity");
        }
        excludedWidgetClasses = new HashSet();
        excludedWidgetClasses.add("com.android.alarmclock.AnalogAppWidgetProvider");
        excludedWidgetClasses.add("com.steam.artista.widget.SImageWidgetProvider");
        excludedWidgetPackages = new HashSet();
        excludedWidgetPackages.add("com.huawei.android.totemweather");
        excludedWidgetPackages.add("com.huawei.android.totemweatherwidget");
        packageGroupIds = new HashMap();
        // Items from these packages get the listed ids, so they join a row whose first item has
        // the same group id.
        packageGroupIds.put("com.android.calendar", Integer.valueOf(6));
        packageGroupIds.put("com.miui.notes", Integer.valueOf(7));
        packageGroupIds.put("com.miui.player", Integer.valueOf(1));
        packageGroupIds.put("com.android.calculator2", Integer.valueOf(8));
        packageGroupIds.put("com.miui.weather2", Integer.valueOf(4));
    }

    /**
     * Caches the inflater and system services from context; iconCache comes from the
     * LauncherAppState singleton, and viewGroup becomes the inflation parent for every row.
     */
    public WidgetListAdapter(Context context, View.OnLongClickListener onLongClickListener, Launcher launcher, ViewGroup viewGroup) {
        this.inflater = LayoutInflater.from(context);
        this.appWidgetManager = AppWidgetManager.getInstance(context);
        this.packageManager = context.getPackageManager();
        this.onLongClickListener = onLongClickListener;
        this.launcher = launcher;
        this.context = context;
        this.parent = viewGroup;
        this.iconCache = LauncherAppState.getInstance(context).iconLoader;
    }

    /**
     * Builds only the row data and touches no views; the caller passes the result to bindRows. Row
     * content depends on filterMode: 0 gives the launcher row followed by grouped rows, 1 gives
     * only the launcher row, and 2 gives only the grouped rows.
     */
    public final ArrayList<ArrayList<ItemInfo>> loadWidgetRows() {
        // Stops idle inflation first, so it cannot keep appending row views while the rows change.
        cancelIdleInflate();
        ArrayList<ArrayList<ItemInfo>> rows = new ArrayList();
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("com.android.settings.SHORTCUT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.getPackageManager().queryIntentActivities(intent, 0);
        List<AppWidgetProviderInfo> providers = WidgetProviderCompat.getInstalledProvidersForUsers(this.context, this.appWidgetManager);
        // GadgetFactory must be initialised before addLauncherRow and addGadgets read gadget infos
        // from it.
        GadgetFactory.init();
        Iterator it = providers.iterator();
        while (it.hasNext()) {
            AppWidgetProviderInfo appWidgetProviderInfo = (AppWidgetProviderInfo) it.next();
            // A provider is dropped only when both its min width and min height are non-positive,
            // so minWidth 0 with minHeight 40 stays; excluded packages or classes are also
            // dropped. Iterator.remove allows removal during the loop without a
            // ConcurrentModificationException.
            if ((appWidgetProviderInfo.minWidth <= 0 && appWidgetProviderInfo.minHeight <= 0) || excludedWidgetPackages.contains(appWidgetProviderInfo.provider.getPackageName()) || excludedWidgetClasses.contains(appWidgetProviderInfo.provider.getClassName())) {
                it.remove();
            }
        }
        List<ActivityEntry> shortcutConfigs = LauncherAppsCompat.getInstance(this.context).getShortcutConfigActivities();
        List hiddenList = new ArrayList();
        List launcherShortcutList = new ArrayList();
        List otherShortcutList = new ArrayList();
        // LinkedHashMap keeps insertion order, so the launcher row lists the news card, settings
        // and wallpaper entries in that order, whatever order the configs arrive in; a null value
        // marks a slot no config has filled yet.
        Map launcherShortcutMap = new LinkedHashMap();
        String region = RegionUtil.getRegion(this.context);
        ComponentName newsFlowComponent = new ComponentName("com.ltv.android.oklauncher", "com.mi.android.newsflow.activity.NewsCardShortcutActivity");
        // The news card slot exists only for region IN with the key_newsflow switch on.
        if (TextUtils.equals(region, "IN") && AssistantSwitch.isEnabled("key_newsflow")) {
            launcherShortcutMap.put(newsFlowComponent, null);
        }
        ComponentName settingsComponent = new ComponentName("com.ltv.android.oklauncher", "com.miui.home.settings.HomeSettingsActivity");
        launcherShortcutMap.put(settingsComponent, null);
        launcherShortcutMap.put(new ComponentName("com.ltv.android.oklauncher", "com.miui.home.launcher.shortcuts.WallpaperShortcutActivity"), null);
        Iterator it2 = shortcutConfigs.iterator();
        ActivityEntry shortcutConfig;
        while (it2.hasNext()) {
            shortcutConfig = (ActivityEntry) it2.next();
            // Each config goes to exactly one place: the hidden list, a launcher slot, nowhere
            // (the news card component without a slot), or the other-shortcuts list.
            if (hiddenShortcuts.contains(shortcutConfig.componentName)) {
                hiddenList.add(shortcutConfig);
            } else if (launcherShortcutMap.containsKey(shortcutConfig.componentName)) {
                launcherShortcutMap.put(shortcutConfig.componentName, shortcutConfig);
                // Replaces the settings entry's label on the entry object itself, so the new label
                // is what bindRows shows.
                if (shortcutConfig.componentName.equals(settingsComponent) && LauncherUtils.isSystemLauncher()) {
                    shortcutConfig.setLabel(this.context.getString(R.string.launcher_title));
                }
            } else if (!newsFlowComponent.equals(shortcutConfig.componentName)) {
                otherShortcutList.add(shortcutConfig);
            }
        }
        // Launcher shortcuts that no config was found for stay out of the row.
        launcherShortcutMap.values().removeAll(java.util.Collections.singleton(null));
        // Only slots a config filled remain, still in map order.
        launcherShortcutList.addAll(launcherShortcutMap.values());
        if (this.filterMode == 1 || this.filterMode == 0) {
            addLauncherRow(launcherShortcutList, rows);
        }
        if (this.filterMode == 2 || this.filterMode == 0) {
            // The call order sets row order, because addToGroup appends to the first matching row.
            // For example, a widget from a package mapped to group 6 joins an earlier gadget row
            // whose group id is 6 instead of opening a new row.
            addGadgets(rows);
            com.miui.home.launcher.gadget.GadgetLoader.refresh();
            addExtraWidgets(rows);
            addAppWidgets(providers, rows);
            addShortcuts(otherShortcutList, rows);
        }
        return rows;
    }

    /**
     * Nulls rows so a pending queueIdle returns false. Looper.myQueue is the calling thread's
     * queue, so the handler is removed only if it was added on this same thread.
     */
    private void cancelIdleInflate() {
        if (this.idleInflater.rows != null) {
            this.idleInflater.rows.clear();
            this.idleInflater.rows = null;
        }
        Looper.myQueue().removeIdleHandler(this.idleInflater);
    }

    /**
     * Does nothing for a null drawable, so a reused ImageView keeps whatever image it had. A 1x1
     * span or a square drawable is scaled to widget_cell_span_1 and centred. Example: preview 100,
     * span 60, icon 120x120: the scale is 0.5 and the offset is 20. preTranslate(40, 40) is in
     * drawable units before scaling, which becomes 20 px on screen. Other drawables are scaled so
     * their width fills the preview, and their height follows the aspect ratio.
     */
    private void setPreview(int spanX, int spanY, Matrix matrix, ImageView imageView, Drawable drawable) {
        if (drawable != null) {
            matrix.reset();
            int previewSize = this.context.getResources().getDimensionPixelSize(R.dimen.widget_cell_preview_width_height);
            if ((spanX == 1 && spanY == 1) || drawable.getIntrinsicHeight() == drawable.getIntrinsicWidth()) {
                int spanSize = this.context.getResources().getDimensionPixelSize(R.dimen.widget_cell_span_1);
                float scaleX = ((float) spanSize) / ((float) drawable.getIntrinsicWidth());
                float scaleY = ((float) spanSize) / ((float) drawable.getIntrinsicHeight());
                matrix.preScale(scaleX, scaleY);
                // Integer division happens before the float cast, so an odd difference loses half
                // a pixel; for example, (101 - 60) / 2 gives 20.
                float offset = (float) ((previewSize - spanSize) / 2);
                matrix.preTranslate(offset / scaleX, offset / scaleY);
            } else {
                float scale = ((float) previewSize) / ((float) drawable.getIntrinsicWidth());
                matrix.preScale(scale, scale);
            }
            imageView.setImageMatrix(matrix);
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Makes rowViews.size() equal rows.size(). Missing views are inflated and all views shown;
     * surplus views are removed from the end, not hidden, so getCount matches the data. Example: 5
     * views and 3 rows give size -2, so views 0 to 2 are made visible and indices 4 then 3 are
     * removed.
     */
    private void ensureRowViews(ArrayList<ArrayList<ItemInfo>> rows) {
        int size = rows.size() - this.rowViews.size();
        int i;
        if (size >= 0) {
            for (i = 0; i < size; i++) {
                this.rowViews.add((ViewGroup) this.inflater.inflate(R.layout.widgets_list_row_view, this.parent, false));
            }
            for (i = 0; i < this.rowViews.size(); i++) {
                this.rowViews.get(i).setVisibility(View.VISIBLE);
            }
            return;
        }
        if (size < 0) {
            size = Math.abs(size);
            for (i = 0; i < this.rowViews.size() - size; i++) {
                this.rowViews.get(i).setVisibility(View.VISIBLE);
            }
            i = this.rowViews.size();
            // Removes from the highest index down, so each removal leaves the indexes still to
            // remove unchanged.
            for (int index = i - 1; index >= i - size; index--) {
                this.rowViews.remove(index);
            }
        }
    }

    /**
     * Unlike rows, surplus cells are only set GONE, so a later bind with more items can reuse
     * them without inflating.
     */
    private void ensureCellViews(ArrayList<ItemInfo> items, ViewGroup viewGroup) {
        // Example: 4 children and 2 items give size -2, so children 0 and 1 are shown and 2 and 3
        // are set GONE; getChildCount stays 4 throughout because only visibility changes.
        int size = items.size() - viewGroup.getChildCount();
        int i;
        if (size >= 0) {
            for (i = 0; i < size; i++) {
                this.inflater.inflate(R.layout.widget_cell, viewGroup, true);
            }
            for (i = 0; i < viewGroup.getChildCount(); i++) {
                viewGroup.getChildAt(i).setVisibility(View.VISIBLE);
            }
            return;
        }
        if (size < 0) {
            size = Math.abs(size);
            for (i = 0; i < viewGroup.getChildCount() - size; i++) {
                viewGroup.getChildAt(i).setVisibility(View.VISIBLE);
            }
            for (i = viewGroup.getChildCount() - size; i < viewGroup.getChildCount(); i++) {
                viewGroup.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * ensureRowViews runs first so that rowViews.get(i) exists for every row. Then each row is
     * scrolled back, its cells are fitted, each cell is filled by item type, and the row header is
     * set. Cell i2 binds item i2 because ensureCellViews keeps the first items.size() children
     * visible.
     */
    public final void bindRows(ArrayList<ArrayList<ItemInfo>> rows) {
        ensureRowViews(rows);
        int dimensionPixelSize;
        for (int i = 0; i < rows.size(); i++) {
            ArrayList<ItemInfo> rowItems = rows.get(i);
            ViewGroup rowView = this.rowViews.get(i);
            ViewGroup cellList = (ViewGroup) rowView.findViewById(R.id.widgets_cell_list);
            ((HorizontalScrollView) rowView.findViewById(R.id.widgets_scroll_container)).scrollTo(0, 0);
            ensureCellViews(rowItems, cellList);
            for (int i2 = 0; i2 < rowItems.size(); i2++) {
                Drawable preview;
                ItemInfo item = rowItems.get(i2);
                // Assumes the root of the widget_cell layout is a WidgetCell; otherwise the cast
                // throws ClassCastException.
                WidgetCell widgetCell = (WidgetCell) cellList.getChildAt(i2);
                if (this.parent instanceof WidgetThumbnailView) {
                    widgetCell.setOnClickListener((WidgetThumbnailView) this.parent);
                }
                TextView titleView = widgetCell.title;
                ImageView previewView = widgetCell.preview;
                TextView sizeView = widgetCell.dimensions;
                widgetCell.setTag(item);
                Matrix matrix = new Matrix();
                sizeView.setText(item.spanX + " x " + item.spanY);
                // Only the ActivityEntry and WidgetProviderItem branches set a badge, so clearing
                // it first stops a reused cell from keeping a stale one.
                widgetCell.badge.setImageDrawable(null);
                ComponentName componentName;
                ActivityInfo receiverInfo;
                Drawable drawable;
                if (item instanceof ActivityEntry) {
                    ActivityEntry shortcutConfig = (ActivityEntry) item;
                    titleView.setText(shortcutConfig.getLabel());
                    setPreview(item.spanX, item.spanY, matrix, previewView, shortcutConfig.getIcon(this.iconCache));
                    widgetCell.setIsPreview(true);
                    widgetCell.badge.setImageDrawable(LauncherUtils.getUserBadge(item.getUser(), this.context));
                } else if (item instanceof CellSpan) {
                    CellSpan cellSpan = (CellSpan) item;
                    preview = cellSpan.getPreview(this.context);
                    if (preview != null) {
                        setPreview(item.spanX, item.spanY, matrix, previewView, preview);
                        widgetCell.setIsPreview(true);
                    } else {
                        setPreview(item.spanX, item.spanY, matrix, previewView, cellSpan.getIcon(this.context));
                        widgetCell.setIsPreview(false);
                    }
                    titleView.setText(cellSpan.getTitle(this.context));
                } else if (item instanceof ShortcutProviderItem) {
                    ShortcutProviderItem shortcutItem = (ShortcutProviderItem) item;
                    ResolveInfo resolveInfo = shortcutItem.resolveInfo;
                    componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    preview = null;
                    try {
                        PackageManager activityPackageManager = this.context.getPackageManager();
                        // Reads the activity's own icon resource; 0 means the activity declares
                        // none, and a missing package or activity leaves preview null.
                        int iconRes = activityPackageManager.getActivityInfo(componentName, 0).icon;
                        if (iconRes != 0) {
                            preview = activityPackageManager.getDrawable(componentName.getPackageName(), iconRes,
                                    activityPackageManager.getApplicationInfo(componentName.getPackageName(), 0));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        preview = null;
                    }
                    CharSequence loadLabel = resolveInfo.activityInfo.loadLabel(this.packageManager);
                    // Stores the loaded label on the item as well as showing it in the cell.
                    shortcutItem.setTitle(loadLabel, this.context);
                    if (preview == null) {
                        // An empty ColorDrawable is used so that ToggleDrawable always gets a
                        // foreground to draw over the toggle background.
                        preview = new ColorDrawable();
                    }
                    preview = new ToggleDrawable(com.miui.home.launcher.util.system.ToggleDrawables.getToggleBackground(this.context), preview);
                    setPreview(item.spanX, item.spanY, matrix, previewView, preview);
                    widgetCell.setIsPreview(true);
                    titleView.setText(loadLabel);
                } else if (item instanceof ToggleItem) {
                    ToggleItem toggleItem = (ToggleItem) item;
                    preview = toggleItem.getIcon(this.context, this.iconCache, null);
                    // mutate gives this drawable its own state, so changes to it do not reach
                    // other users of the same cached drawable.
                    preview.mutate();
                    setPreview(item.spanX, item.spanY, matrix, previewView, preview);
                    widgetCell.setIsPreview(true);
                    titleView.setText(toggleItem.getTitle(this.context));
                } else if (item instanceof WidgetProviderItem) {
                    WidgetProviderItem widgetItem = (WidgetProviderItem) item;
                    // A declared previewImage is loaded from the provider's package. Without one,
                    // the icon is taken from the receiver when the app icon id equals the provider
                    // icon id, and otherwise from the provider's icon resource. A null result
                    // leaves the ImageView unchanged, since setPreview ignores null.
                    if (widgetItem.providerInfo.previewImage != 0) {
                        preview = this.context.getPackageManager().getDrawable(widgetItem.providerInfo.provider.getPackageName(), widgetItem.providerInfo.previewImage, null);
                        setPreview(item.spanX, item.spanY, matrix, previewView, preview);
                        widgetCell.setIsPreview(true);
                    } else {
                        preview = null;
                        try {
                            componentName = widgetItem.providerInfo.provider;
                            receiverInfo = this.packageManager.getReceiverInfo(componentName, 0);
                            // Only when the application icon and the provider icon are the same
                            // resource is the receiver's loaded icon used.
                            if (receiverInfo.applicationInfo.icon == widgetItem.providerInfo.icon) {
                                preview = receiverInfo.loadIcon(this.packageManager);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // falls back to the provider's icon below
                        }
                        if (preview == null) {
                            componentName = widgetItem.providerInfo.provider;
                            drawable = this.packageManager.getDrawable(componentName.getPackageName(), widgetItem.providerInfo.icon, null);
                        } else {
                            drawable = preview;
                        }
                        setPreview(item.spanX, item.spanY, matrix, previewView, drawable);
                        widgetCell.setIsPreview(false);
                    }
                    titleView.setText(widgetItem.providerInfo.label);
                    // The badge comes from the provider's profile, so widgets from another user
                    // profile are marked.
                    widgetCell.badge.setImageDrawable(LauncherUtils.getUserBadge(widgetItem.providerInfo.getProfile(), this.context));
                }
                widgetCell.setTag(item);
                // Every cell after the first gets widget_cell_margin_start as its start margin,
                // spacing the cells along the horizontal list.
                if (i2 != 0) {
                    ((LinearLayout.LayoutParams) widgetCell.getLayoutParams()).setMarginStart(this.context.getResources().getDimensionPixelSize(R.dimen.widget_cell_margin_start));
                }
                // Every bound cell gets the same long-click listener that was passed to the
                // constructor.
                widgetCell.setOnLongClickListener(this.onLongClickListener);
            }
            TextView lineTitle = (TextView) rowView.findViewById(R.id.widget_line_title);
            ImageView lineIcon = (ImageView) rowView.findViewById(R.id.widget_line_title_small_icon);
            // Row 0 always gets the launcher name and icon as its header. Its top padding is 0
            // unless the launcher is the system launcher and hideFirstRowPadding is false; in that
            // case it is widget_first_line_padding_top.
            if (i == 0) {
                LauncherUtils.ensureInit();
                lineTitle.setText(R.string.application_name);
                lineIcon.setImageResource(R.drawable.icon_launcher);
                if (LauncherUtils.isSystemLauncher()) {
                    if (LauncherConfig.hideFirstRowPadding()) {
                        rowView.setPadding(rowView.getPaddingLeft(), 0, rowView.getPaddingRight(), rowView.getPaddingBottom());
                    } else {
                        dimensionPixelSize = this.context.getResources().getDimensionPixelSize(R.dimen.widget_first_line_padding_top);
                        rowView.setPadding(rowView.getPaddingLeft(), dimensionPixelSize, rowView.getPaddingRight(), rowView.getPaddingBottom());
                    }
                } else {
                    rowView.setPadding(rowView.getPaddingLeft(), 0, rowView.getPaddingRight(), rowView.getPaddingBottom());
                }
            } else if (!rowItems.isEmpty()) {
                CharSequence charSequence = "";
                ItemInfo firstItem = rowItems.get(0);
                if (firstItem instanceof WidgetProviderItem) {
                    AppWidgetProviderInfo providerInfo = ((WidgetProviderItem) firstItem).providerInfo;
                    charSequence = LabelHelper.getLabel(this.context, providerInfo.provider.getPackageName(), providerInfo.getProfile());
                    lineIcon.setImageDrawable(this.iconCache.loadPackageIcon(providerInfo.provider.getPackageName(), providerInfo.getProfile()));
                } else if (firstItem instanceof ToggleItem) {
                    ToggleItem toggleItem = (ToggleItem) firstItem;
                    if (toggleItem.type == 4) {
                        charSequence = this.context.getResources().getString(R.string.toggle_title);
                    } else if (toggleItem.type == 5) {
                        charSequence = this.context.getResources().getString(R.string.settings_shortcut);
                    }
                } else if (firstItem instanceof CellSpan) {
                    CellSpan cellSpan = (CellSpan) firstItem;
                    String groupTitle = cellSpan.getGroupTitle(this.context);
                    // At row 1, a gadget group titled with the gadget_clear_button_label string is
                    // shown with the launcher name and icon instead.
                    if (this.context.getResources().getString(R.string.gadget_clear_button_label).equals(groupTitle) && 1 == i) {
                        charSequence = this.context.getResources().getString(R.string.application_name);
                        lineIcon.setImageResource(R.drawable.icon_launcher);
                    } else {
                        charSequence = cellSpan.getGroupTitle(this.context);
                        lineIcon.setImageDrawable(cellSpan.getIcon(this.context));
                    }
                } else if (firstItem instanceof ActivityEntry) {
                    ActivityEntry shortcutConfig = (ActivityEntry) firstItem;
                    charSequence = LabelHelper.getLabel(this.context, shortcutConfig.componentName.getPackageName(), shortcutConfig.user);
                    lineIcon.setImageDrawable(this.iconCache.loadPackageIcon(shortcutConfig.componentName.getPackageName(), shortcutConfig.user));
                }
                lineTitle.setText(charSequence);
                // Every non-empty row after the first gets the same widget_line_padding_top.
                rowView.setPadding(rowView.getPaddingLeft(), this.context.getResources().getDimensionPixelSize(R.dimen.widget_line_padding_top), rowView.getPaddingRight(), rowView.getPaddingBottom());
            }
        }
    }

    /**
     * The launcher row always holds gadget 12 first, then the launcher shortcut entries in map
     * order, then gadget 21 last.
     */
    private static void addLauncherRow(List<ActivityEntry> shortcuts, ArrayList<ArrayList<ItemInfo>> rows) {
        LauncherUtils.ensureInit();
        ArrayList<ItemInfo> launcherRow = new ArrayList();
        launcherRow.add(GadgetFactory.getCellSpan(12));
        if (!CollectionUtils2.isCollectionEmpty(shortcuts)) {
            launcherRow.addAll(shortcuts);
        }
        launcherRow.add(GadgetFactory.getCellSpan(21));
        if (!launcherRow.isEmpty()) {
            rows.add(launcherRow);
        }
    }

    /**
     * Gadgets 12 and 21 are skipped because addLauncherRow already places them.
     */
    private static void addGadgets(ArrayList<ArrayList<ItemInfo>> rows) {
        int count = GadgetFactory.getGadgetCount();
        for (int i = 0; i < count; i++) {
            CellSpan cellSpan = GadgetFactory.getGadgetInfoAt(i);
            if (!(cellSpan.gadgetId == 12 || cellSpan.gadgetId == 21)) {
                addToGroup(cellSpan, rows);
            }
        }
    }

    /**
     * Each extra widget is wrapped as a gadget info and grouped like any other gadget.
     */
    private static void addExtraWidgets(ArrayList<ArrayList<ItemInfo>> rows) {
        for (ExtraWidgetUtils.ExtraWidget extraWidget : ExtraWidgetUtils.getExtraWidgets()) {
            addToGroup(GadgetFactory.createGadgetInfo(extraWidget), rows);
        }
    }

    /**
     * Appends the item to the first row (after row 0) whose first item belongs to the same group,
     * or starts a new row.
     */
    private static void addToGroup(ItemInfo item, ArrayList<ArrayList<ItemInfo>> rows) {
        // The search starts at index 1, so row 0 never receives grouped items; only each row's
        // first item is compared.
        boolean added = false;
        for (int i = 1; i < rows.size(); i++) {
            ArrayList<ItemInfo> row = rows.get(i);
            if (!(row.isEmpty() || !isSameGroup(item, row.get(0)))) {
                row.add(item);
                added = true;
                break;
            }
        }
        if (!added) {
            ArrayList<ItemInfo> newRow = new ArrayList();
            newRow.add(item);
            rows.add(newRow);
        }
    }

    /**
     * Each provider becomes a WidgetProviderItem, gets the mapped group id when its package is
     * listed, and is then grouped; an empty package name ends the loop, so the providers after it
     * are not added.
     */
    private static void addAppWidgets(List<AppWidgetProviderInfo> providers, ArrayList<ArrayList<ItemInfo>> rows) {
        for (int i = 0; i < providers.size(); i++) {
            AppWidgetProviderInfo appWidgetProviderInfo = providers.get(i);
            WidgetProviderItem widgetItem = new WidgetProviderItem(appWidgetProviderInfo);
            String packageName = widgetItem.providerInfo.provider.getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                break;
            }
            if (packageGroupIds.containsKey(packageName)) {
                widgetItem.groupId = packageGroupIds.get(packageName).intValue();
            }
            LauncherConfig.updateWidgetSpans(widgetItem);
            addToGroup(widgetItem, rows);
        }
    }

    /**
     * Shortcut configs are grouped after widgets, so a config from a package that already has a
     * widget row joins that row.
     */
    private static void addShortcuts(List<ActivityEntry> shortcutConfigs, ArrayList<ArrayList<ItemInfo>> rows) {
        for (int i = 0; i < shortcutConfigs.size(); i++) {
            ActivityEntry shortcutConfig = shortcutConfigs.get(i);
            String packageName = shortcutConfig.componentName.getPackageName();
            if (packageGroupIds.containsKey(packageName)) {
                shortcutConfig.groupId = packageGroupIds.get(packageName).intValue();
            }
            addToGroup(shortcutConfig, rows);
        }
    }

    /**
     * Any pair involving a CellSpan compares group ids; widget and shortcut-config pairs compare
     * package names. For example, a widget whose package is mapped to 7 matches a CellSpan whose
     * getGroupId() returns 7, even though no package names are compared.
     */
    private static boolean isSameGroup(ItemInfo item, ItemInfo other) {
        if (item instanceof CellSpan) {
            if (other instanceof CellSpan) {
                return ((CellSpan) item).getGroupId() == ((CellSpan) other).getGroupId();
            }
            if (other instanceof WidgetProviderItem) {
                return ((CellSpan) item).getGroupId() == ((WidgetProviderItem) other).groupId;
            } else if (other instanceof ActivityEntry) {
                return ((CellSpan) item).getGroupId() == ((ActivityEntry) other).groupId;
            }
        } else if (item instanceof WidgetProviderItem) {
            if (other instanceof CellSpan) {
                return ((WidgetProviderItem) item).groupId == ((CellSpan) other).getGroupId();
            }
            if (other instanceof WidgetProviderItem) {
                String packageName = ((WidgetProviderItem) item).providerInfo.provider.getPackageName();
                return ((WidgetProviderItem) other).providerInfo.provider.getPackageName().equals(packageName);
            } else if (other instanceof ActivityEntry) {
                return TextUtils.equals(((WidgetProviderItem) item).providerInfo.provider.getPackageName(), ((ActivityEntry) other).componentName.getPackageName());
            }
        } else if (item instanceof ActivityEntry) {
            if (other instanceof ActivityEntry) {
                return TextUtils.equals(((ActivityEntry) item).componentName.getPackageName(), ((ActivityEntry) other).componentName.getPackageName());
            }
            if (other instanceof WidgetProviderItem) {
                return TextUtils.equals(((ActivityEntry) item).componentName.getPackageName(), ((WidgetProviderItem) other).providerInfo.provider.getPackageName());
            } else if (other instanceof CellSpan) {
                return ((ActivityEntry) item).groupId == ((CellSpan) other).getGroupId();
            }
        }
        // Any other pairing, such as a ToggleItem, never matches, so such an item starts its own
        // row.
        return false;
    }

    /**
     * Counts the cached row views, not the data rows, so it matches the data only after bindRows.
     */
    @Override
    public final int getCount() {
        return this.rowViews.size();
    }

    /**
     * No data object is kept per position; each row's content lives in its cached row view.
     */
    @Override
    public final Object getItem(int i) {
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    /**
     * convertView is used only as a holder: its children are removed, and the cached row view for
     * position i is moved into it. A view can have only one parent, so the row is first detached
     * by emptying whichever holder held it; without this, addView would throw
     * IllegalStateException.
     */
    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.widgets_list_row_holder_view, viewGroup, false);
        }
        viewGroup = (ViewGroup) view;
        viewGroup.removeAllViews();
        if (this.rowViews.get(i).getParent() != null) {
            ((ViewGroup) this.rowViews.get(i).getParent()).removeAllViews();
        }
        viewGroup.addView((View) this.rowViews.get(i));
        return view;
    }
}
