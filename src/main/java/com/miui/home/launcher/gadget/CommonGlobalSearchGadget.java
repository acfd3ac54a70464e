/*
 * Hosts a search-bar gadget whose icon follows the current search engine and whose keyword comes
 * from GlobalSearchHelper. The constructor inflates the layout and sets the first icon. While the
 * gadget is attached, configListener stays registered with SearchEngineInfo, so an engine change
 * reloads the icon through loadSearchEngine. onResume requests a new keyword, and a click opens
 * the search view with whatever keyword the bar holds at that moment, then sends an analytics
 * event.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.search.bing.bean.BingKeyWordModel;
import com.mi.android.globallauncher.commonlib.util.GlobalSearchHelper;
import com.mi.android.pocolauncher.assistant.search.bean.SearchEngineBean;
import com.mi.android.pocolauncher.assistant.search.callback.SearchConfigListener;
import com.mi.android.pocolauncher.assistant.search.model.SearchEngineInfo;
import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CommonGlobalSearchBar;

import java.util.concurrent.TimeUnit;

public class CommonGlobalSearchGadget extends Gadget {
    private long lastRefreshTime;
    private CommonGlobalSearchBar searchBar;
    private Context context;
    private View.OnClickListener clickListener;

    /**
     * Kept in a field so that onDetach removes the exact instance onAttach added; a fresh lambda
     * would be a different object.
     */
    private SearchConfigListener configListener = currentSearchEngine -> loadSearchEngine(currentSearchEngine);

    public CommonGlobalSearchGadget(Context context) {
        super(context);
        this.context = context;
        inflate(context, R.layout.gadget_common_global_search, this);
        searchBar = (CommonGlobalSearchBar) findViewById(R.id.gadget_search_bar);
        clickListener = this::onSearchBarClick;
        searchBar.setOnClickListener(clickListener);
        SearchEngineBean searchEngineBean = SearchEngineInfo.INSTANCE.getCurrentSearchEngine();
        updateSearchIcon(searchEngineBean);
    }

    /**
     * Turns the engine id from the listener into its bean and reuses the same icon logic as the
     * constructor.
     */
    private void loadSearchEngine(int currentSearchEngine) {
        SearchEngineBean searchEngineBean = SearchEngineInfo.INSTANCE.getSearchEngine(currentSearchEngine);
        updateSearchIcon(searchEngineBean);
    }

    @Override
    public final void onAttach() {
        SearchEngineInfo.INSTANCE.addConfigListener(configListener);
    }

    @Override
    public final void onDetach() {
        SearchEngineInfo.INSTANCE.removeConfigListener(configListener);
    }

    private void updateSearchIcon(SearchEngineBean searchEngineBean) {
        // When there is no bean, the bar keeps its current icon.
        if (searchEngineBean == null) {
            return;
        }

        int iconRes;
        // The choice is inverted: the dark launcher mode takes the light icon, and the light mode
        // takes the dark one.
        if (SystemUtil.isLauncherInDarkMode()) {
            iconRes = searchEngineBean.getIconLightRes();
        } else {
            iconRes = searchEngineBean.getIconDarkRes();
        }
        searchBar.setSearchBarIcon(iconRes);
    }

    @Override
    public final void onBundleChanged(Bundle bundle) {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    // Refreshes the suggested keyword at most once per second.
    @Override
    public final void onResume() {
        // lastRefreshTime starts at 0, so the first resume always refreshes. After that, a resume
        // 800 ms after the last refresh is skipped and one 1500 ms after it refreshes; exactly
        // 1000 ms is also skipped because the test is strict.
        if (System.currentTimeMillis() -  lastRefreshTime > TimeUnit.SECONDS.toMillis(1)) {
            lastRefreshTime = System.currentTimeMillis();
            // The word arrives through a callback, and updateKeyWord then puts it on the bar.
            GlobalSearchHelper.INSTANCE.generateWord(s -> updateKeyWord(s));
        }
    }

    private void updateKeyWord(BingKeyWordModel.KeyWordBean s) {
        searchBar.setKeyWord(s);
    }

    @SensorsDataInstrumented
    private void onSearchBarClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // The keyword shown on the bar becomes the query, and the value 1 is passed here as well
        // as sent as the event's source parameter.
        GlobalSearchHelper.jumpToSearchView(context, searchBar.getKeyWord(), 1);
        EventBuilder.create("Click_Search_Widget").addParam("source", 1).send();
    }

    @Override
    public final void onDestroy() {

    }

    @Override
    public final void onRecycle() {

    }

    @Override
    public final void onSave() {

    }
}
