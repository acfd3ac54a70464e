/*
 * Lets the user pick which drawer apps to hide. It lists them through the shared apps adapter with
 * checked apps sorted first, and search results act as a second place to toggle them. A tap flips
 * an app's check and updates the count in the title. The complete button stores the checked set as
 * hidden, removes the matching launcher items and widgets, and shows unhidden apps in the drawer
 * again. Quit, onPause and onResume throw away unsaved toggles by rebuilding the checks from each
 * app's hidden flag. setUp must run exactly once, after inflation, because close, exitSelection
 * and both title buttons rely on what it builds.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;

import com.miui.home.R;
import com.miui.home.launcher.FolderHelper;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.allapps.BaseSearchBarController;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsRecyclerView;
import com.miui.home.launcher.allapps.HeaderElevationController;
import com.miui.home.launcher.allapps.SearchBarController;
import com.miui.home.launcher.search.SearchBarContainerView;
import com.miui.home.launcher.search.SearchResultAdapter;
import com.miui.home.launcher.search.model.AutoSuggestModel;
import com.miui.home.launcher.search.model.SearchContactItem;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.CollectionUtils2;
import com.miui.home.launcher.widget.TypefaceIconSwitcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.branch.search.BranchSearchResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class HideAppsSelectView extends HideAppsContentBaseView implements BaseSearchBarController.SearchCallback, HideAppsPage {
    /**
     * Stays null until setUp, and a second setUp call throws.
     */
    private BaseSearchBarController searchBarController;
    private SearchBarContainerView searchBarContainer;
    /**
     * Null until setUp, and setTitle skips its update while it is null.
     */
    private TextSwitcher titleSwitcher;
    /**
     * The search results adapter, built in select mode so that tapping a result toggles the check
     * instead of launching the app.
     */
    private SearchResultAdapter searchController;

    public HideAppsSelectView(Context context) {
        this(context, null);
    }

    public HideAppsSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Title-only sorting is switched off and SortComparator takes its place, so checked apps
        // stay ahead of unchecked ones.
        this.appsAdapter.sortByTitle = false;
        this.appsAdapter.sortComparator = new HideAppsSelectView.SortComparator();
        this.searchController = new SearchResultAdapter(this.launcher, this.appsAdapter, this, null);
        // The search grid uses the same column count as the app drawer.
        this.searchController.setSpanCount(LauncherConfig.getAllAppsColumnCount());
        this.searchController.isSelectMode = true;
        // Links the two adapters so that the apps adapter can reach the search results view.
        this.appsAdapter.searchView = this.searchController;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setUp relies on this container, so it cannot run before inflation.
        this.searchBarContainer = this.findViewById(R.id.hide_apps_search_bar_container);
    }

    @Override
    public final boolean isEditing() {
        return true;
    }

    public final void close() {
        // Acts only while the drawer's search result page is visible; otherwise nothing happens.
        if (this.allAppsContainer.isSearchResultVisible()) {
            this.searchBarController.openSearch(true);
        }

    }

    @Override
    public void setUp(HideAppsContentContainerView contentContainer, AllAppsContainerView allAppsContainer, HeaderElevationController elevationController) {
        super.setUp(contentContainer, allAppsContainer, elevationController);
        if (this.searchBarController != null) {
            throw new RuntimeException("Expected search bar controller to only be set once");
        } else {
            this.searchBarController = new SearchBarController();
            // Binds the controller to the shared adapter, the normal app list, this page's search
            // bar and the drawer's search result page, with this view receiving the SearchCallback
            // events.
            this.searchBarController.initialize(this.appsAdapter, this.normalContainerView, this.searchBarContainer, this.allAppsContainer.getSearchResultPageView(), this.launcher, this, false);
            this.searchBarController.setImeActionGo();
            BaseSearchBarController searchBarController = this.searchBarController;
            LayoutInflater layoutInflater = LayoutInflater.from(this.launcher);
            // Inflated without a parent; it becomes the controller's contentView further down.
            RelativeLayout titleBar = (RelativeLayout) layoutInflater.inflate(R.layout.hide_apps_title_bar, null);
            this.titleSwitcher = titleBar.findViewById(R.id.tv_title);
            TypefaceIconSwitcher leftIcon = titleBar.findViewById(R.id.btn_left);
            TypefaceIconSwitcher rightIcon = titleBar.findViewById(R.id.btn_right);
            this.titleSwitcher.setFactory(() -> createTitleView(layoutInflater));
            // The left and right buttons inflate the same layout and differ only by the pattern
            // each one is given.
            leftIcon.setFactory(() -> createLeftButton(layoutInflater));
            rightIcon.setFactory(() -> createRightButton(layoutInflater));
            leftIcon.setPattern(R.integer.quit);
            rightIcon.setPattern(R.integer.complete);
            leftIcon.setOnClickListener(this::onLeftButtonClick);
            rightIcon.setOnClickListener(this::onRightButtonClick);
            searchBarController.contentView = titleBar;
            // This back-reference can only be set here, because the controller does not exist yet
            // when the constructor builds searchController.
            this.searchController.searchController = this.searchBarController;
            this.searchBarContainer.setUp(this.searchBarController, this.allAppsContainer);
        }
    }

    private static View createTitleView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.hide_apps_tittle_bar_title_content, null);
    }

    private static View createLeftButton(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.hide_apps_title_bar_btn, null);
    }

    private static View createRightButton(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.hide_apps_title_bar_btn, null);
    }

    @SensorsDataInstrumented
    private void onLeftButtonClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Quit closes search and saves nothing; onPause restores the checks from the hidden
        // flags.
        searchBarController.openSearch(true);
    }

    @SensorsDataInstrumented
    private void onRightButtonClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Closes search first, then saves without a fade.
        searchBarController.openSearch(true);
        saveHideApps(false);
    }

    // Stores the checked apps as hidden and removes their items from the workspace.
    final void saveHideApps(boolean fade) {
        // Keyed by component key, so two entries with the same key count once.
        HashMap allHideApps = new HashMap<>();
        // Every app's hidden flag is rewritten from its check, not only the apps whose check
        // changed.
        for (AppInfo hide : getApps()) {
            if (hide.checkState.checked) {
                allHideApps.put(hide.getComponentKey(), hide);
                hide.hidden = true;
                continue;
            }
            hide.hidden = false;
        }

        List beforeHideApps = this.contentContainer.getHideApps();
        List list = new ArrayList();
        List oldHideApps = new ArrayList();
        // newHideApps is the current set with the earlier hidden list subtracted, and oldHideApps
        // is the reverse; for example, before {A,B} and now {B,C} gives new {C} and old {A}.
        List newHideApps = CollectionUtils2.subtractCollections(allHideApps.values(), beforeHideApps);
        oldHideApps = CollectionUtils2.subtractCollections(beforeHideApps, allHideApps.values());
        ArrayList list1 = new ArrayList(allHideApps.values());
        // The container's list is replaced before the keys are persisted, and only the component
        // keys are written.
        this.contentContainer.setHideApps(list1);
        HideAppsUtils.saveHiddenApps(new ArrayList(allHideApps.keySet()));
        new StringBuilder("hideapps: ").append(allHideApps.keySet().toString());
        new StringBuilder("nothideapps: ").append(oldHideApps.toString());
        // Launcher cleanup runs only when at least one app is newly hidden.
        if (newHideApps.size() > 0) {
            ArrayList<ShortcutInfo> removeShortcuts = new ArrayList<>();

            for (ShortcutInfo item : this.launcher.getAllItems()) {
                // Shortcuts match by package against the newly hidden apps, so every shortcut of
                // such a package is removed; other items match by exact component key against
                // every hidden app.
                if (item.isShortcut()) {
                    for (AppInfo newHideApp : (List<AppInfo>) newHideApps) {
                        if (newHideApp.getPackageName().equals(item.getPackageName())) {
                            removeShortcuts.add(item);
                            break;
                        }
                    }
                } else if (allHideApps.containsKey(item.getComponentKey())) {
                    removeShortcuts.add(item);
                }
            }

            // Items leave the launcher first and are then taken out of any folder.
            this.launcher.removeShortcuts(removeShortcuts);

            for (ShortcutInfo removed : removeShortcuts) {
                FolderHelper.removeFromFolders(this.launcher, removed);
            }

            HashSet<String> packages = new HashSet<>();

            // Collects the package names of the newly hidden apps, and the set merges duplicate
            // packages before widgets are removed.
            for (int index = 0; index < newHideApps.size(); ++index) {
                packages.add(((AppInfo) newHideApps.get(index)).getPackageName());
            }

            this.launcher.removeWidgetsForPackages(packages);
            // Takes every hidden app out of the drawer's list, not only the newly hidden ones.
            this.launcher.allAppsContainer.removeApps(new ArrayList<AppInfo>(allHideApps.values()));
            // Folders are told only about the newly hidden apps.
            FolderHelper.onAppsHidden(this.getContext(), newHideApps);
        }

        if (oldHideApps.size() > 0) {
            // Apps that were unchecked since the last save return to the drawer.
            this.launcher.allAppsContainer.showApps(oldHideApps);
        }

        this.contentContainer.setMode(0, fade);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Only ShortcutIcons tagged with an AppInfo react; any other clicked view is ignored.
        if (v instanceof ShortcutIcon && v.getTag() instanceof AppInfo) {
            ShortcutIcon icon = (ShortcutIcon) v;
            AppInfo app = (AppInfo) v.getTag();
            app.toggleChecked();
            icon.setChecked(app.checkState.checked);
            // When the tapped icon is not a direct child of the normal list, the adapter is told
            // the app changed, so its other views pick up the new check.
            if (v.getParent() != this.normalContainerView) {
                this.appsAdapter.notifyItemChanged(app);
            }

            // The count is refreshed right away, without a fade.
            this.updateTitle(false);
        }
    }

    public final void finishSelection() {
        // Unlike saveHideApps, this only switches the mode and stores nothing.
        this.contentContainer.setMode(0, true);
    }

    private void setTitle(String title, boolean fade) {
        if (this.titleSwitcher != null) {
            // TextSwitcher.setText animates to the new text, while setCurrentText swaps it in
            // place.
            if (fade) {
                this.titleSwitcher.setText(title);
            } else {
                this.titleSwitcher.setCurrentText(title);
            }

        }
    }

    private void updateTitle(boolean fade) {
        // Counts the checked apps: with 3 checked the title ends in "(3)", and with none it is the
        // base string alone.
        int hideNum = 0;

        for (AppInfo info : this.getApps()) {
            if (info.checkState.checked) {
                hideNum++;
            }
        }

        Resources resources = this.getResources();
        String title = resources.getString(R.string.hide_apps_select_view_title);
        title = title + (hideNum == 0 ? "" : "(" + hideNum + ")");
        // The same text goes to both the container's title and this page's switcher.
        this.contentContainer.setTitleText(title, fade);
        this.setTitle(title, fade);
    }

    @Override
    public final void onAutoSuggest(AutoSuggestModel model) {

    }

    @Override
    public final void onAppsSuggest(String key, ArrayList<ComponentKey> apps) {
        // A null list is ignored, so the current results stay on screen.
        if (apps != null) {
            this.appsAdapter.updateSectionKeys(apps, key);
            this.searchController.updateStoreIntent(key);
            this.searchBarController.fadeInResults();
        }

    }

    @Override
    public final void onSearchResults(List<SearchContactItem> results) {

    }

    @Override
    public final void onSearchReset() {
        // Null keys with an empty query reset the adapter's section keys before the results fade
        // out.
        this.appsAdapter.updateSectionKeys(null, "");
        this.searchBarController.fadeOutResults();
    }

    @Override
    public final void onEnter() {
        // Entering and leaving both reset the scroll bar and call openSearch(false).
        this.exitSelection();
    }

    @Override
    public final void onResume() {
        // Resume reuses onPause, so the checks match the saved hidden flags whenever the page
        // comes back.
        this.onPause();
    }

    @Override
    public final void onExit() {
        this.exitSelection();
    }

    @Override
    public final void onBranchResult(BranchSearchResult branch) {

    }

    @Override
    public final void onSearchOpened() {

    }

    @Override
    public final void onSearchExited() {

    }

    @Override
    public final boolean isAtTop() {
        return false;
    }

    public final void exitSelection() {
        this.normalContainerView.getCurrentRecyclerView().resetScrollBar();
        this.searchBarController.openSearch(false);
    }

    @Override
    public final boolean interceptTouchEvent(MotionEvent ev) {
        AllAppsRecyclerView recyclerView = this.normalContainerView.getCurrentRecyclerView();
        // True when the list is not shown or sits at scroll offset 0; any scrolled position
        // returns false.
        return !recyclerView.isShown() || recyclerView.getCurrentScrollY() == 0;
    }

    // Restores each app's checked state from its saved hidden state.
    @Override
    public final void onPause() {
        // Any toggle that was never saved is lost here.
        for (AppInfo app : this.getApps()) {
            if (app.hidden) {
                app.setChecked(true);
            } else {
                app.setChecked(false);
            }
        }

        // The refresh lets the list redraw with the restored checks, and the title then fades to
        // the new count.
        this.appsAdapter.refresh();
        this.updateTitle(true);
    }

    // Checked items first, then the adapter's default order.
    final class SortComparator implements Comparator {
        @Override
        public final int compare(Object obj1, Object obj2) {
            AppInfo shortcutItemInfo1 = (AppInfo) obj1;
            AppInfo shortcutItemInfo2 = (AppInfo) obj2;
            // Mixed states order by check alone (checked gives -1, unchecked gives 1); two apps in
            // the same state fall through to the adapter's nameComparator.
            if (shortcutItemInfo1.checkState.checked && !shortcutItemInfo2.checkState.checked) {
                return -1;
            } else {
                return !shortcutItemInfo1.checkState.checked && shortcutItemInfo2.checkState.checked ? 1 : HideAppsSelectView.this.appsAdapter.nameComparator.compare(shortcutItemInfo1, shortcutItemInfo2);
            }
        }
    }
}
