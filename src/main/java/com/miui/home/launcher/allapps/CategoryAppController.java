/*
 * Drives the category editor's two-page flow. Two ViewSwitchers flip the header and the content
 * between page 0 and the other page, and a SearchAppController supplies an app-picking search. The
 * constructor registers this object as that search's SelectionCallback, so confirming a search
 * selection calls setSelectedApps. setSelectedApps copies the list and rebuilds chooseView with
 * the selected apps and the rest of originalApps. resetToDefault returns both switchers to page 0,
 * hides the keyboard, resets the search and refreshes the list.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.ViewSwitcher;

import com.miui.home.R;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.allapps.category.Category;
import com.miui.home.launcher.allapps.category.CategoryAppChooseHeaderView;
import com.miui.home.launcher.allapps.category.CategoryAppChooseView;

import java.util.ArrayList;
import java.util.List;

final class CategoryAppController implements SearchAppController.SelectionCallback {
    Category category;
    CategoryAppChooseView chooseView;
    ViewSwitcher contentSwitcher;
    Context context;
    CategoryAppChooseHeaderView headerView;
    ViewSwitcher headerSwitcher;
    List<ShortcutInfo> originalApps;
    SearchAppController presenter;
    List<ShortcutInfo> selectedApps;

    /**
     * A ViewSwitcher holds at most two children, so one showNext flips to the other. If index is
     * already showing, nothing changes: showChild(s, 0) while child 0 is current does nothing.
     */
    static void showChild(ViewSwitcher viewSwitcher, int index) {
        if (viewSwitcher.getChildAt(index) != viewSwitcher.getCurrentView()) {
            viewSwitcher.showNext();
        }
    }

    public CategoryAppController(AllAppsCategoryContainerView container, AllAppsContainerView allAppsContainer) {
        this.context = container.getContext();
        this.headerSwitcher = (ViewSwitcher) container.findViewById(R.id.header_view_switcher);
        this.contentSwitcher = (ViewSwitcher) container.findViewById(R.id.content_view_switcher);
        this.headerSwitcher.findViewById(R.id.magic_indicator_container_view);
        this.headerView = (CategoryAppChooseHeaderView) this.headerSwitcher.findViewById(R.id.category_app_header_view);
        this.chooseView = (CategoryAppChooseView) container.findViewById(R.id.category_app_choose_view);
        this.chooseView.setCategoryEditHeadView(this.headerView);
        this.presenter = new SearchAppController(this.context, allAppsContainer);
        // Lets the search's OK button hand its selection back through setSelectedApps.
        this.presenter.callback = this;
        this.headerSwitcher.setInAnimation(this.context, R.anim.hide_apps_titlebar_enter);
        this.headerSwitcher.setOutAnimation(this.context, R.anim.hide_apps_titlebar_exit);
        this.contentSwitcher.setInAnimation(this.context, R.anim.hide_apps_content_enter);
        this.contentSwitcher.setOutAnimation(this.context, R.anim.hide_apps_content_exit);
        this.selectedApps = new ArrayList();
        this.originalApps = new ArrayList();
    }

    public final void resetToDefault() {
        showChild(this.headerSwitcher, 0);
        showChild(this.contentSwitcher, 0);
        hideKeyboard();
        this.presenter.resetSearch();
        this.chooseView.scrollToTop();
        this.chooseView.adapter.notifyDataSetChanged();
    }

    private void hideKeyboard() {
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE; a null manager is skipped.
        InputMethodManager inputMethodManager = (InputMethodManager) this.context.getSystemService("input_method");
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(this.chooseView.getWindowToken(), 0);
        }
    }

    @Override // com.miui.home.launcher.allapps.SearchAppController.SelectionCallback
    public final void setSelectedApps(List<ShortcutInfo> list) {
        // Copies into this controller's own list, so later changes to the caller's list do not
        // alter it, and getUnselectedApps works from the copy.
        this.selectedApps.clear();
        this.selectedApps.addAll(list);
        this.chooseView.setUp(this.category, this.selectedApps, getUnselectedApps());
    }

    @Override // com.miui.home.launcher.allapps.SearchAppController.SelectionCallback
    public final List<ShortcutInfo> getSelectedApps() {
        // Reads the selection from chooseView rather than from the selectedApps field, so the
        // search starts from what the list currently shows.
        return this.chooseView.getSelectedApps();
    }

    final List<ShortcutInfo> getUnselectedApps() {
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(this.originalApps);
        // removeAll matches by equals and drops every copy. For example, originalApps [A, B, C]
        // with selectedApps [B] yields [A, C].
        arrayList.removeAll(this.selectedApps);
        return arrayList;
    }
}
