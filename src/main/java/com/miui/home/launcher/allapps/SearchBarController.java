package com.miui.home.launcher.allapps;

public final class SearchBarController extends BaseSearchBarController {
    /**
     * Read by getSearchMode; SearchAppController.resetSearch sets it back to 0.
     */
    int mode = 0;
    /**
     * The category editor's app-picking search while the bar serves it (mode 1); null otherwise.
     */
    SearchAppController uniSearchPresenter;

    @Override
    public final SearchController createSuggestController(boolean enabled) {
        return new SearchController(this.presenter.visibleApps, enabled);
    }

    @Override
    public final int getSearchMode() {
        return this.mode;
    }
}
