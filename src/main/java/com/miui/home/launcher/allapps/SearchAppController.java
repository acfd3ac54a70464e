/*
 * Runs the app-picking search used by the category editor. The constructor builds a select-mode
 * search adapter over its own AlphabeticalAppsList, plus an edit header with cancel and OK
 * buttons. Search-bar callbacks feed results into that list. Tapping an icon toggles its check
 * state and its membership in the pending selectedApps. OK closes the search and hands
 * selectedApps to the SelectionCallback. Exiting the search reloads the selection from the
 * callback and resets every visible check mark to match. resetSearch attaches and reopens the
 * shared search bar in its plain mode with an empty selection.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.LauncherAppState;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.search.SearchResultAdapter;
import com.miui.home.launcher.search.model.AutoSuggestModel;
import com.miui.home.launcher.search.model.SearchContactItem;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.branch.search.BranchSearchResult;

import java.util.ArrayList;
import java.util.List;

final class SearchAppController implements BaseSearchBarController.SearchCallback {
    /**
     * Must be set before the search is exited, because onSearchExited calls it without a null
     * check, while onOkClicked does check it.
     */
    SelectionCallback callback;
    AlphabeticalAppsList appListHelper;
    Context context;
    private AllAppsContainerView allAppsContainer;
    private SearchResultAdapter searchController;
    SearchBarController searchBarController;
    RelativeLayout editHeader;
    TypefaceIconView cancelButton;
    TypefaceIconView okButton;
    View rootView;
    private List<ShortcutInfo> selectedApps;

    /**
     * Implemented by the owner of the confirmed selection: getSelectedApps seeds the pending
     * selection, and setSelectedApps receives it on OK.
     */
    public interface SelectionCallback {
        List<ShortcutInfo> getSelectedApps();

        void setSelectedApps(List<ShortcutInfo> list);
    }

    @Override // com.miui.home.launcher.allapps.BaseSearchBarController.SearchCallback
    public final void onAutoSuggest(AutoSuggestModel autoSuggestModel) {
    }

    @Override // com.miui.home.launcher.allapps.BaseSearchBarController.SearchCallback
    public final void onBranchResult(BranchSearchResult branchSearchResult) {
    }

    @Override // com.miui.home.launcher.allapps.BaseSearchBarController.SearchCallback
    public final void onSearchOpened() {
    }

    @Override // com.miui.home.launcher.allapps.BaseSearchBarController.SearchCallback
    public final void onSearchResults(List<SearchContactItem> list) {
    }

    public SearchAppController(Context context, AllAppsContainerView allAppsContainer) {
        this.appListHelper = new AlphabeticalAppsList(context);
        this.appListHelper.sortByTitle = false;
        this.context = context;
        this.allAppsContainer = allAppsContainer;
        this.searchController = new SearchResultAdapter(LauncherAppState.instance.launcher, this.appListHelper, new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                SearchAppController.this.onIconClicked(view);
            }
        }, null);
        this.searchBarController = (SearchBarController) allAppsContainer.getSearchBarController();
        SearchResultAdapter searchResultAdapter = this.searchController;
        searchResultAdapter.setSpanCount(LauncherConfig.getAllAppsColumnCount());
        searchResultAdapter.isSelectMode = true;
        searchResultAdapter.searchController = this.searchBarController;
        this.appListHelper.searchView = this.searchController;
        this.appListHelper.showFooter = false;
        this.editHeader = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.category_edit_header, null);
        this.cancelButton = (TypefaceIconView) this.editHeader.findViewById(R.id.btn_cancel);
        this.okButton = (TypefaceIconView) this.editHeader.findViewById(R.id.btn_ok);
        // The title takes no space and only the cancel and OK buttons stay in the header.
        this.editHeader.findViewById(R.id.title_container).setVisibility(View.GONE);
        // setPattern picks each button's glyph from an integer resource.
        this.cancelButton.setPattern(this.context.getResources().getInteger(R.integer.quit));
        this.okButton.setPattern(this.context.getResources().getInteger(R.integer.complete));
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                SearchAppController.this.onCancelClicked(view);
            }
        });
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                SearchAppController.this.onOkClicked(view);
            }
        });
        this.rootView = this.editHeader;
        this.selectedApps = new ArrayList();
    }

    @SensorsDataInstrumented
    private void onIconClicked(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // Only app shortcut icons are handled; any other view or tag is ignored. The tap toggles the
        // app's check state before it is read, so the check mark follows it.
        if (view instanceof ShortcutIcon && view.getTag() instanceof AppInfo) {
            ShortcutIcon shortcutIcon = (ShortcutIcon) view;
            AppInfo appInfo = (AppInfo) view.getTag();
            appInfo.toggleChecked();
            shortcutIcon.setChecked(appInfo.checkState.checked);
            // An app that was just checked and is not yet listed is added; an unchecked app that
            // is listed is removed. For example, tapping an unchecked A adds it, and tapping A
            // again removes it.
            if (appInfo.checkState.checked && !this.selectedApps.contains(appInfo)) {
                this.selectedApps.add(appInfo);
            } else if (this.selectedApps.contains(appInfo)) {
                this.selectedApps.remove(appInfo);
            }
            this.appListHelper.notifyItemChanged(appInfo);
        }
    }

    @Override // com.miui.home.launcher.allapps.BaseSearchBarController.SearchCallback
    public final void onSearchExited() {
        // Clearing first and reloading from the callback drops toggles made since the last OK. For
        // example, with confirmed [A], tapping A and B and then exiting leaves [A], with A checked
        // again and B unchecked.
        this.selectedApps.clear();
        List<ShortcutInfo> selectedApps2 = this.callback.getSelectedApps();
        this.selectedApps.addAll(selectedApps2);
        // visibleApps may be null, in which case no check marks are touched.
        if (this.appListHelper.visibleApps != null) {
            for (AppInfo appInfo : this.appListHelper.visibleApps) {
                appInfo.setChecked(this.selectedApps.contains(appInfo));
            }
        }
    }

    public final void resetSearch() {
        this.allAppsContainer.attachSearchBarController();
        this.searchBarController.openSearch(true);
        // Clearing uniSearchPresenter and setting mode 0 put the bar back into its plain search
        // mode, which getSearchMode then reports.
        this.searchBarController.uniSearchPresenter = null;
        this.searchBarController.mode = 0;
        this.searchBarController.setUniSearchContentVisible(true);
        // Starts the next editing session with no pending apps.
        this.selectedApps.clear();
    }

    @Override // com.miui.home.launcher.allapps.BaseSearchBarController.SearchCallback
    public final void onAppsSuggest(String str, ArrayList<ComponentKey> arrayList) {
        // A null list is ignored, and the current results stay unchanged.
        if (arrayList != null) {
            this.appListHelper.updateSectionKeys(arrayList, str);
            this.searchController.updateStoreIntent(str);
            this.searchBarController.fadeInResults();
        }
    }

    @Override // com.miui.home.launcher.allapps.BaseSearchBarController.SearchCallback
    public final void onSearchReset() {
        // A null key list with an empty query clears the results before they fade out.
        this.appListHelper.updateSectionKeys(null, "");
        this.searchBarController.fadeOutResults();
    }

    @SensorsDataInstrumented
    private void onCancelClicked(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // Cancel only closes the search; it does not pass the pending selection to the callback.
        this.searchBarController.openSearch(true);
    }

    @SensorsDataInstrumented
    private void onOkClicked(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        this.searchBarController.openSearch(true);
        if (this.callback != null) {
            // Passes the list itself. CategoryAppController.setSelectedApps copies it, so clearing
            // selectedApps later does not empty the confirmed selection.
            this.callback.setSelectedApps(this.selectedApps);
        }
    }
}
