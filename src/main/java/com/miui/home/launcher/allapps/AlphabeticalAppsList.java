/*
 * Keeps the data model for the all-apps drawer. It holds a map of stored apps keyed by component,
 * a sorted visible list, and two derived item lists: one for the grid and one for search results.
 * Adding, removing or resetting apps runs updateItems, which re-sorts the apps and then calls
 * refresh. refresh runs rebuildItems to lay out predicted apps, a spacer and app items grouped by
 * title, with grid rows, columns and fast-scroll sections, and then notifies the grid adapter.
 * Search results take a separate path: updateSectionKeys rebuilds displayItems from the matched
 * keys plus a store section, and then notifies the search adapter.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.R;
import com.miui.home.launcher.AppDataStorage;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.compat.PinyinConverter;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.extra.ExtraAppInfo;
import com.miui.home.launcher.search.SearchResultAdapter;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class AlphabeticalAppsList {

    private final int defaultSpan;
    /**
     * All stored apps in sort order, rebuilt by updateItems. getFilteredApps returns this same
     * list object when no filter keys are set, so the grid reads it directly.
     */
    public final List<AppInfo> visibleApps;

    /**
     * Source of truth for the drawer, with one entry per component key, so adding an app whose key
     * is already present replaces the earlier entry.
     */
    final HashMap<ComponentKey, AppInfo> appsByComponent;
    /**
     * Apps shown by the latest rebuild. rebuildItems clears and refills it, and rebuildSections
     * appends search matches that are not already in it.
     */
    final List<AppInfo> displayedApps;
    /**
     * Rows for the search result view, built only by rebuildSections.
     */
    public final ArrayList<AppListItem> displayItems;
    /**
     * Rows for the grid: predicted apps, a spacer, then app items, all rebuilt on every refresh.
     */
    final ArrayList<AppListItem> listItems;
    final List<SectionInfo> sections;
    /**
     * Keys to show in the predicted row, in order. Keys with no stored app are logged and skipped.
     */
    final List<ComponentKey> predictedKeys;
    private final List<AppInfo> predictedApps;
    private final List<ExtraAppInfo> extraEntries;
    private AllAppsGridAdapter adapter;
    /**
     * Set from the column count. Twice this value caps the number of predicted apps, so a value of
     * 4 allows at most 8.
     */
    private int predictedRowCount;
    private ArrayList<ComponentKey> filterKeys;
    private ArrayList<ComponentKey> sectionKeys;
    public SearchResultAdapter searchView;
    /**
     * Section titles keyed by app title, so the converter runs once per distinct title. Nothing
     * here clears it.
     */
    private HashMap<CharSequence, String> titleCache;
    private PinyinConverter titleResolver;
    public Comparator<ShortcutInfo> sortComparator;
    public AppNameComparator nameComparator;
    private int columnCount;
    public boolean colorFilterEnabled;
    /**
     * Icon color type to keep while colorFilterEnabled is on. A value of 0 turns the filter off.
     */
    int iconColorFilter;
    /**
     * Number of grid rows produced by the latest layout pass.
     */
    int rowCount;
    public boolean predictEnabled;
    /**
     * Whether search results end with the store section. setAdapter recomputes it from the
     * adapter.
     */
    boolean showFooter;
    final Launcher launcher;
    boolean titleEnabled;
    public ColorStateList colorStateList;
    int categoryMode;
    /**
     * When the locale is Simplified Chinese, this flag makes updateItems regroup apps by section
     * title.
     */
    public boolean sortByTitle;

    /**
     * The column count and the predicted row limit are read from the same config value. The final
     * refresh runs with no apps and no adapter, so it only empties the lists and sets rowCount to
     * 0.
     */
    public AlphabeticalAppsList(Context context) {
        iconColorFilter = 0;

        defaultSpan = 1;
        visibleApps = new ArrayList();

        appsByComponent = new HashMap();
        displayedApps = new ArrayList();
        listItems = new ArrayList();
        displayItems = new ArrayList();
        sections = new ArrayList();
        predictedKeys = new LinkedList();
        predictedApps = new LinkedList();
        extraEntries = new ArrayList();
        titleCache = new HashMap();
        categoryMode = AllAppsCategoryContainerView.SPECIAL_CATEGORY_ID;
        sortByTitle = true;
        showFooter = true;
        titleEnabled = true;
        launcher = Launcher.getLauncher(context);
        titleResolver = new PinyinConverter(context);
        nameComparator = new AppNameComparator(context);
        sortComparator = nameComparator;
        predictEnabled = DefaultPrefManager.sInstance.isPredictAppSwitchOn();
        colorFilterEnabled = DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn();
        int columns = LauncherConfig.getAllAppsColumnCount();
        int predictedColumns = LauncherConfig.getAllAppsColumnCount();
        columnCount = columns;
        predictedRowCount = predictedColumns;
        refresh();
    }

    /**
     * The footer flag is recomputed here, but nothing is rebuilt. A null adapter keeps the store
     * section on.
     */
    public final void setAdapter(AllAppsGridAdapter gridAdapter) {
        adapter = gridAdapter;
        showFooter = gridAdapter == null || !adapter.hideStoreSection;
    }

    /**
     * Rebuilds the search rows whenever the list instance changes, even if the contents are equal.
     * Returns true only when the contents differ from the previous list. Passing the same instance
     * does nothing and returns false. A new list equal to the old one rebuilds but returns false.
     * Switching to or from null returns true.
     */
    public final boolean updateSectionKeys(ArrayList<ComponentKey> keys, String searchQuery) {
        if (sectionKeys != keys) {
            boolean equals = sectionKeys != null && sectionKeys.equals(keys);
            sectionKeys = keys;
            onSectionChanged(searchQuery);
            return !equals;
        } else {
            return false;
        }
    }

    /**
     * Clearing first drops every app missing from the new list. addApps then re-sorts and
     * refreshes once.
     */
    public final void resetApps(List<AppInfo> apps) {
        appsByComponent.clear();
        addApps(apps);
    }

    public final void addApps(List<AppInfo> apps) {
        for (AppInfo appInfo : apps) {
            // Only item types 0 and 11 are stored; other items are skipped without notice.
            if (appInfo.itemType != 0 && appInfo.itemType != 11) {
                continue;
            }
            appsByComponent.put(appInfo.getComponentKey(), appInfo);
        }
        updateItems();
    }

    /**
     * Apps not in the map are ignored. The list is re-sorted and refreshed once, after all
     * removals.
     */
    public final void removeApps(List<AppInfo> apps) {
        int i = 0;
        while (i < apps.size()) {
            appsByComponent.remove(apps.get(i).getComponentKey());
            i++;
        }

        updateItems();
    }

    /**
     * Only the grid is rebuilt; the sort order stays as it was.
     */
    public final void setIconColorFilter(int colorFilter) {
        iconColorFilter = colorFilter;
        refresh();
    }

    /**
     * Re-sorts every stored app with sortComparator and then refreshes the grid.
     */
    public final void updateItems() {
        visibleApps.clear();
        visibleApps.addAll(appsByComponent.values());
        Collections.sort(visibleApps, sortComparator);
        final Resources resources = launcher.getResources();
        // Regrouping applies only when the locale equals Simplified Chinese exactly and
        // sortByTitle is set.
        boolean simplChinese = resources.getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE) && sortByTitle;
        if (!simplChinese) {
            // Other locales keep the comparator order. This loop only fills the title cache ahead
            // of rebuildItems.
            for (AppInfo appInfo : visibleApps) {
                getSectionTitle(appInfo);
            }
        } else {
            // Groups apps by section title in a map ordered by the title comparator. Each group
            // keeps the order from the earlier sort, so the result is ordered by title group first
            // and by name within each group.
            final TreeMap<String, ArrayList<AppInfo>> sectionMap = new TreeMap(new com.miui.home.launcher.util.AppNameComparator());
            for (AppInfo appInfo2 : visibleApps) {
                String sectionTitle = getSectionTitle(appInfo2);
                ArrayList<AppInfo> appInfos = sectionMap.get(sectionTitle);
                if (appInfos == null) {
                    appInfos = new ArrayList();
                    sectionMap.put(sectionTitle, appInfos);
                }

                appInfos.add(appInfo2);
            }

            // The list is refilled from the groups in key order before refresh reads it.
            visibleApps.clear();
            for (Map.Entry<String, ArrayList<AppInfo>> entry : sectionMap.entrySet()) {
                visibleApps.addAll(entry.getValue());
            }
        }

        refresh();
    }

    /**
     * The search rows must be rebuilt before the search adapter is told to redraw.
     */
    private void onSectionChanged(String searchQuery) {
        rebuildSections(searchQuery);
        refreshSearch();
    }

    private void refreshSearch() {
        SearchResultAdapter view = searchView;
        if (view != null) {
            view.notifyDataSetChanged();
        }
    }

    /**
     * Builds displayItems in this order: one app row per matched key whose app is still stored,
     * then a divider and the local apps header, then the store section when showFooter is set.
     * With no section keys, only the store section is added. When nothing matched and the store
     * section is off, a lone footer item is added instead.
     */
    private void rebuildSections(String searchQuery) {
        displayItems.clear();
        boolean hideSearchHeader = false;
        if (sectionKeys == null) {
            addSearchSection(searchQuery, false);
            return;
        }

        List<AppInfo> sectionApps = getSectionApps();
        // Matched apps are also added to displayedApps, skipping any already placed there by the
        // grid rebuild.
        for (AppInfo appInfo : sectionApps) {
            displayItems.add(AppListItem.createAppItem(-1, null, appInfo, -1));
            if (!displayedApps.contains(appInfo)) {
                displayedApps.add(appInfo);
            }
        }

        if (sectionApps != null && !sectionApps.isEmpty()) {
            displayItems.add(AppListItem.createDividerItem(launcher.getResources().getDimensionPixelOffset(R.dimen.dp4)));
            displayItems.add(AppListItem.createHeaderItem(launcher.getString(R.string.local_apps)));
        } else {
            hideSearchHeader = true;
        }
        if (showFooter) {
            addSearchSection(searchQuery, hideSearchHeader);
        } else if (hideSearchHeader) {
            displayItems.add(AppListItem.createFooterItem(-1));
        }
    }

    private void addSearchSection(String searchQuery, boolean hideHeader) {
        if (!TextUtils.isEmpty(searchQuery) && hasStoreInstalled()) {
            if (!hideHeader) {
                displayItems.add(AppListItem.createDividerItem(launcher.getResources().getDimensionPixelOffset(R.dimen.dp16)));
            }

            displayItems.add(AppListItem.createTitleItem(searchQuery));
            displayItems.add(AppListItem.createHeaderItem(launcher.getString(R.string.other)));
            if (hideHeader && !PermissionUtils.hasContactsPermission(launcher)) {
                displayItems.add(AppListItem.createFooterItem(0));
            }
        }
    }

    /**
     * True when any of the three store packages is installed; the checks run in order and stop at
     * the first hit.
     */
    private boolean hasStoreInstalled() {
        return LauncherUtils3.isPackageInstalled(launcher, "com.xiaomi.mipicks")
                || LauncherUtils3.isPackageInstalled(launcher, "com.xiaomi.market")
                || LauncherUtils3.isPackageInstalled(launcher, "com.android.vending");
    }

    /**
     * Rebuilds the grid rows first and then notifies the adapter, if one is set, of a full data
     * change.
     */
    public final void refresh() {
        rebuildItems();
        notifyDataChanged();
    }

    /**
     * Every position in listItems that holds the info is passed to the adapter. A null or
     * unknown info is ignored.
     */
    public final void notifyItemChanged(AppInfo info) {
        if (info == null) {
            return;
        }
        // Membership in visibleApps is checked first. With the color filter on, an app can be
        // visible yet absent from listItems, and then no position is notified.
        int index = visibleApps.indexOf(info);
        if (index == -1) {
            return;
        }
        if (adapter != null) {
            for (int i = 0; i < listItems.size(); i++) {
                if (info.equals(listItems.get(i).appInfo)) {
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    private void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds listItems, sections and displayedApps from scratch: optional predicted apps, a
     * spacer, then every filtered app, grouped into sections of consecutive equal titles. position
     * counts every row, including the spacer, while appIndex counts only apps. For example, 3
     * predicted apps take positions and indices 0 to 2, the spacer takes position 3, and the first
     * regular app gets position 4 and index 3.
     */
    private void rebuildItems() {
        displayedApps.clear();
        sections.clear();
        listItems.clear();
        predictedApps.clear();
        SectionInfo currentSection = null;
        String sectionTitle = null;
        int componentPosition = 0;
        int positionInfo = 0;
        if (predictEnabled && predictedKeys != null && !predictedKeys.isEmpty()) {
            for (ComponentKey componentName : predictedKeys) {
                AppInfo predicted = appsByComponent.get(componentName);
                if (predicted != null) {
                    predictedApps.add(predicted);
                } else {
                    Log.e("AlphabeticalAppsList", "Predicted app not found: " + componentName);
                }
                // The cap counts found apps only, so missing keys do not use up slots. With
                // predictedRowCount 4, the loop stops at 8 apps.
                if (predictedApps.size() == predictedRowCount * 2) {
                    break;
                }
            }

            if (!predictedApps.isEmpty()) {
                // All predicted apps share one section with an empty title.
                SectionInfo predictedSection = new SectionInfo("");
                sections.add(predictedSection);
                int predictedPosition = 0;
                int predictedIndex = 0;
                for (AppInfo predicted : predictedApps) {
                    AppListItem predictedApp = AppListItem.createPredictedApp(predictedPosition, "", predicted, predictedIndex);
                    if (predictedSection.firstItem == null) {
                        predictedSection.firstItem = predictedApp;
                    }
                    listItems.add(predictedApp);
                    displayedApps.add(predicted);
                    predictedPosition++;
                    predictedIndex++;
                }

                listItems.add(AppListItem.createSpacerItem(predictedPosition));
                currentSection = predictedSection;
                componentPosition = predictedPosition + 1;
                positionInfo = predictedIndex;
            }
        }

        // A new section starts each time the title differs from the previous app's title, so a
        // title that appears again later opens a second section with the same title.
        for (AppInfo info : getFilteredApps()) {
            String title = getSectionTitle(info);
            if (!title.equals(sectionTitle)) {
                currentSection = new SectionInfo(title);
                sections.add(currentSection);
                sectionTitle = title;
            }

            AppListItem highlightItem = AppListItem.createAppItem(componentPosition, title, info, positionInfo);
            if (currentSection.firstItem == null) {
                currentSection.firstItem = highlightItem;
            }
            listItems.add(highlightItem);
            displayedApps.add(info);
            componentPosition++;
            ++positionInfo;
        }

        // With the color filter on, everything built above is discarded. The list is rebuilt from
        // only the apps whose stored icon color type matches, and predicted apps are left out
        // entirely.
        if (colorFilterEnabled && iconColorFilter != 0) {
            displayedApps.clear();
            listItems.clear();
            predictedApps.clear();
            // The sections and positions start over too, so the fast scroller sees only these apps.
            sections.clear();
            sectionTitle = null;
            componentPosition = 0;
            positionInfo = 0;

            for (AppInfo appInfo : getFilteredApps()) {
                ComponentKey key = new ComponentKey(appInfo.getPackageName(), appInfo.getUser());
                // The color type is looked up by package and user, not by the full component.
                Integer i = (Integer) AppDataStorage.INSTANCE.getValue(key, "icon_color_type");
                if (i != null && i.equals(iconColorFilter)) {
                    String groupKey = getSectionTitle(appInfo);
                    if (!groupKey.equals(sectionTitle)) {
                        currentSection = new SectionInfo(groupKey);
                        sections.add(currentSection);
                        sectionTitle = groupKey;
                    }

                    AppListItem highlightItem = AppListItem.createAppItem(componentPosition, groupKey, appInfo, positionInfo);
                    if (currentSection.firstItem == null) {
                        currentSection.firstItem = highlightItem;
                    }

                    listItems.add(highlightItem);
                    displayedApps.add(appInfo);
                    componentPosition++;
                    positionInfo++;
                }
            }
        }

        // With zero columns, the layout pass is skipped and rowCount keeps its previous value.
        if (columnCount != 0) {
            // Assign grid rows and columns to the app items; a spacer restarts the row counting
            int preRow = -1;
            int onRowIndex = 0;
            int groupCount = 0;

            // Example with 4 columns, 3 predicted apps and 5 regular apps: the predicted apps fill
            // row 0, columns 0 to 2. The spacer resets the counter, so the first regular app opens
            // row 1, and apps one to four fill row 1. The fifth app opens row 2 at column 0, and
            // rowCount becomes 3.
            for (AppListItem listItem : listItems) {
                // Rows are reset first, so items that are not placed stay in row 0.
                listItem.row = 0;
                if (AllAppsGridAdapter.hasFlag(listItem.viewType, 16)) {
                    onRowIndex = 0;
                    continue;
                }

                if (AllAppsGridAdapter.hasFlag(listItem.viewType, 6)) {
                    if (onRowIndex % columnCount == 0) {
                        ++preRow;
                        groupCount = 0;
                    }

                    listItem.row = preRow;
                    listItem.column = groupCount;
                    ++onRowIndex;
                    ++groupCount;
                }
            }

            rowCount = preRow + 1;
            // Sections get evenly spaced scroll fractions in order, with the step based on the
            // total number of sections. For example, 4 sections that each start with an app item
            // get 0, 0.25, 0.5 and 0.75. A section whose first item is not an app item gets 0 and
            // does not advance the running value.
            float scrollY = 1.0F / sections.size();

            float posInfo = 0.0F;
            for (SectionInfo bo : sections) {
                if (!AllAppsGridAdapter.hasFlag(bo.firstItem.viewType, 6)) {
                    bo.scrollPosition = 0.0F;
                    continue;
                }
                bo.scrollPosition = posInfo;
                posInfo += scrollY;
            }
        }
    }

    /**
     * Maps the search keys to stored apps in key order, dropping keys whose app is gone. Returns
     * null only when no keys are set.
     */
    private List<AppInfo> getSectionApps() {
        if (sectionKeys == null) {
            return null;
        } else {
            ArrayList<AppInfo> result = new ArrayList<>();
            Iterator<ComponentKey> keyIterator = sectionKeys.iterator();
            while (keyIterator.hasNext()) {
                ComponentKey componentKey = keyIterator.next();
                AppInfo application = appsByComponent.get(componentKey);
                if (application != null) {
                    result.add(application);
                }
            }
            return result;
        }
    }

    /**
     * Without filter keys, this returns visibleApps itself, not a copy. With filter keys, the
     * result follows key order; visible extra entries are then appended and the whole list is
     * re-sorted. With no extra entries, the key order is kept.
     */
    private List<AppInfo> getFilteredApps() {
        if (filterKeys == null) {
            return visibleApps;
        }

        List<AppInfo> result = new ArrayList();
        for (ComponentKey key : filterKeys) {
            AppInfo component = appsByComponent.get(key);
            if (component != null) {
                result.add(component);
            }
        }
        if (extraEntries.size() > 0) {
            for (int i = 0; i < extraEntries.size(); ++i) {
                ExtraAppInfo extraEntry = extraEntries.get(i);
                if (extraEntry.visible) {
                    result.add(extraEntry);
                }

            }
            Collections.sort(result, sortComparator);
        }

        return result;
    }

    /**
     * Looks up the cache by app title first, so apps with equal titles reuse the first converted
     * result instead of running the converter again.
     */
    private String getSectionTitle(AppInfo appInfo) {
        CharSequence charSequence = appInfo.getTitle((Context) null);
        String title = titleCache.get(charSequence);
        if (title == null) {
            title = titleResolver.toPinyin(appInfo);
            titleCache.put(charSequence, title);
        }
        return title;
    }

    /**
     * One row of the grid or the search list. The factory methods below set viewType to mark the
     * row's kind: 2 app, 4 predicted, 8 title, 16 spacer, 128 object, 256 divider, 1024 header,
     * 4096 extra, 8192 footer. position holds the row position for apps and spacers, -1 for
     * headers and titles, and the given line for footers.
     */
    public static final class AppListItem {
        public int position;
        public int viewType;
        public String sectionTitle = null;
        public AppInfo appInfo = null;
        /**
         * Index among app items only; stays -1 for other rows.
         */
        public int appIndex = -1;
        /**
         * Grid row and column, set for app rows by the layout pass in rebuildItems.
         */
        public int row;
        public int column;
        public String titleText;
        public int spacing;
        public Object payload;

        public static AppListItem createObjectItem(Object o) {
            AppListItem listItem = new AppListItem();
            listItem.viewType = 128;
            listItem.payload = o;
            return listItem;
        }

        public static AppListItem createExtraItem(Object o) {
            AppListItem listItem = new AppListItem();
            listItem.viewType = 4096;
            listItem.payload = o;
            return listItem;
        }

        public static AppListItem createSpacerItem(int line) {
            AppListItem listItem = new AppListItem();
            listItem.viewType = 16;
            listItem.position = line;
            return listItem;
        }

        public static AppListItem createDividerItem(int space) {
            AppListItem listItem = new AppListItem();
            listItem.viewType = 256;
            listItem.spacing = space;
            return listItem;
        }

        public static AppListItem createHeaderItem(String title) {
            AppListItem listItem = new AppListItem();
            listItem.viewType = 1024;
            listItem.position = -1;
            listItem.titleText = title;
            return listItem;
        }

        public static AppListItem createTitleItem(String title) {
            AppListItem listItem = new AppListItem();
            listItem.viewType = 8;
            listItem.position = -1;
            listItem.titleText = title;
            return listItem;
        }

        public static AppListItem createFooterItem(int line) {
            AppListItem listItem = new AppListItem();
            listItem.viewType = 8192;
            listItem.position = line;
            return listItem;
        }

        /**
         * Has the same fields as a regular app item; only the view type is changed.
         */
        public static AppListItem createPredictedApp(int column, String sectionName, AppInfo appInfo, int index) {
            AppListItem listItem = createAppItem(column, sectionName, appInfo, index);
            listItem.viewType = 4;
            return listItem;
        }

        public static AppListItem createAppItem(int column, String sectionName, AppInfo appInfo, int index) {
            AppListItem listItem = new AppListItem();
            listItem.viewType = 2;
            listItem.position = column;
            listItem.sectionTitle = sectionName;
            listItem.appInfo = appInfo;
            listItem.appIndex = index;
            return listItem;
        }
    }

    /**
     * A run of consecutive items that share a section title. firstItem is the run's first item,
     * and scrollPosition is the fraction the fast scroller jumps to.
     */
    public static final class SectionInfo {
        public AppListItem firstItem;
        public String title;

        public float scrollPosition;

        public SectionInfo(String str) {
            title = str;
        }
    }
}
