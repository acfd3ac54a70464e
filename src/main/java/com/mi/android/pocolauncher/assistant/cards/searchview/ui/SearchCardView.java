/*
 * Shows a launcher assistant card with a search bar, a date line and an optional banner image that
 * takes the date's place while it is visible. bindHeaderViews looks up the views and wires the
 * click handlers. onDataLoaded refreshes the date, reads the "ms_banner" remote config JSON to
 * decide whether to load the banner through Glide, and asks for a search keyword. Banner show,
 * close and click state is saved through SearchCardItem, keyed by configId, and analytics codes go
 * out on load, show, click and close. The search bar icon follows SearchEngineInfo through a
 * listener that onShow registers and onUpdate removes.
 */
package com.mi.android.pocolauncher.assistant.cards.searchview.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.config.RemoteConfig;
import com.mi.android.globallauncher.commonlib.search.bing.bean.BingKeyWordModel;
import com.mi.android.globallauncher.commonlib.util.GlobalSearchHelper;
import com.mi.android.globallauncher.commonlib.util.RegionUtil;
import com.miui.home.launcher.util.ScreenUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.searchview.util.SearchCardItem;
import com.mi.android.pocolauncher.assistant.search.bean.SearchEngineBean;
import com.mi.android.pocolauncher.assistant.search.callback.SearchConfigListener;
import com.mi.android.pocolauncher.assistant.search.model.SearchEngineInfo;
import com.mi.android.pocolauncher.assistant.util.AnalyticsReporter;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.util.DateTextFormatter;
import com.mi.android.pocolauncher.assistant.util.Logger;
import com.mi.android.pocolauncher.assistant.util.PackageUtils;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.mi.launcher.analytics.EventBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CommonGlobalSearchBar;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchCardView extends BaseView {

    // last visibility passed to onVisibilityChanged, -1 before the first call
    private int visibility = -1;

    /**
     * Kept in a field so that removeConfigListener gets the same object addConfigListener got;
     * each evaluation of this::onSearchEngineChanged makes a new object.
     */
    private SearchConfigListener configListener = this::onSearchEngineChanged;
    
    // views
    private CommonGlobalSearchBar searchBar;
    private LinearLayout dateContainer;
    private TextView dateTitle;
    private TextView dateContent;
    private RelativeLayout headIconContainer;
    ImageView headIcon;
    private ImageView headIconDelete;


    /**
     * Id of the current banner config, used as the key for saved show and close state; null until
     * onDataLoaded parses a banner.
     */
    String configId;
    /**
     * URL of the last image Glide delivered; onDataLoaded compares against it to skip loading the
     * same image again.
     */
    String loadedImageUrl;
    /**
     * Click-through URL and deep link from the banner config, handed to
     * SearchCardItem.startActivity when the banner is tapped.
     */
    private String url, dpLink;
    /**
     * Value of hide_strategy from the config; optInt gives 0 when the key is absent, and only 1
     * turns on the show-once checks.
     */
    private int hideStrategy;

    public SearchCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getContentView() {
        // Returns no separate content view; this card's views come from the header layout bound in
        // bindHeaderViews.
        return null;
    }

    @Override
    public final boolean isExpandable() {
        return false;
    }

    @Override
    public final void bindHeaderViews() {
        super.bindHeaderViews();

        searchBar = findViewById(R.id.search_box);
        searchBar.setOnClickListener(this::onSearchBarClick);
        // Sets the icon for the engine already selected, since the listener only reports later
        // changes.
        updateSearchBarIcon(SearchEngineInfo.INSTANCE.getCurrentSearchEngine());

        dateContainer = findViewById(R.id.date_container);
        dateTitle = findViewById(R.id.date_title);
        dateTitle.setOnClickListener(this::onDateClick);
        dateContent = findViewById(R.id.date_content);

        headIconContainer = findViewById(R.id.head_icon_container);
        headIcon = findViewById(R.id.head_icon);
        headIconDelete = findViewById(R.id.head_icon_delete);
        headIcon.setOnClickListener(this::onSettingsClick);
        headIconDelete.setOnClickListener(this::onHeaderClick);
    }

    @SensorsDataInstrumented
    private void onSearchBarClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Passes the keyword currently shown in the bar and source 2, the same source value the
        // event below records.
        GlobalSearchHelper.jumpToSearchView(getContext(), searchBar.getKeyWord(), 2);
    	EventBuilder.create("Click_Search_Widget")
    		.addParam("source", 2)
    		.send();
    }

    @SensorsDataInstrumented
    private void onDateClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    	Context context = getContext();
    	// The calendar is opened only on MIUI; on other systems the click is tracked and nothing
    	// else happens.
    	if (SystemUtil.isMiuiSystem()) {
    		startCalendar(context);
    	}
    }
    
	private void startCalendar(Context context) {
        try{
        	Intent calendarIntent = new Intent();
        	calendarIntent.setPackage("com.android.calendar");
        	calendarIntent.setAction(Intent.ACTION_MAIN);
        	// NEW_TASK lets the start succeed even when the context is not an Activity.
        	calendarIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	PackageUtils.startActivitySafely(context, calendarIntent);
        	// Sent only if startActivitySafely returns without throwing; any exception skips it
        	// and is just logged.
        	EventBuilder.create("Ms_Date").send();
        } catch(Exception e){
        	Log.i("Util", "start calendar failed", e);
        }
	}

    @Override
    public final void onHide() {
        super.onHide();
        loadInBackground();
    }

    @Override
    public final void onClose() {
        super.onClose();

        // Under the show-once strategy, a banner that is showing and has already been shown twice
        // is hidden on close. The same close time and config id are saved as for a user close, but
        // no last-closed id is stored and no close code is reported.
        if (loadData() && isShowOnceStrategy() && SearchCardItem.hasShowTwice(getContext(), configId)) {
            updateHeadIconVisible(false);
            SearchCardItem.saveHeadIconCloseTime(getContext());
            SearchCardItem.saveHeadIconCloseData(getContext(), configId);
        }
    }

    @Override
    public final void onDataLoaded(Object o) {
        super.onDataLoaded(o);

        // set date
        long time = Calendar.getInstance().getTimeInMillis();
        dateTitle.setText(DateTextFormatter.formatDateAndTime(getContext(), time));
        dateContent.setText(DateTextFormatter.formatDate(getContext(), time, getContext().getString(R.string.ms_search_card_view_date)));
        // On a light wallpaper both date texts use the dark color, otherwise the light one, so
        // they stay readable.
        if (AssistHolderController.getInstance().isLightWallpaper()) {
        	dateTitle.setTextColor(getContext().getResources().getColor(R.color.ms_search_card_date_content_dark_color));
        	dateContent.setTextColor(getContext().getResources().getColor(R.color.ms_search_card_date_content_dark_color));
        } else {
        	
        	dateTitle.setTextColor(getContext().getResources().getColor(R.color.ms_search_card_date_content_light_color));
        	dateContent.setTextColor(getContext().getResources().getColor(R.color.ms_search_card_date_content_light_color));
        }
        // set head icon
        if (RegionUtil.shouldHideBanner(getContext())) {
            updateHeadIconVisible(false);
        } else if (SearchCardItem.isClosing(getContext())) {
            updateHeadIconVisible(false);
        } else {
            String s = RemoteConfig.mInstance.getString("ms_banner");
            try {
                if (!TextUtils.isEmpty(s)) {
                    JSONObject object = new JSONObject(s);
                    String url = object.optString("image");
                    if (!TextUtils.isEmpty(url)) {
                        String filter = object.optString("device_filter");
                        // device_filter is matched as a substring against Build.PRODUCT, so a
                        // listed product never sees the banner.
                        if (!TextUtils.isEmpty(filter) && filter.contains(Build.PRODUCT)) {
                            updateHeadIconVisible(false);
                        } else {
                            configId = object.optString("id");
                            this.url = object.optString("url");
                            dpLink = object.optString("dpLink");
                            hideStrategy = object.optInt("hide_strategy");
                            if (SearchCardItem.hasClosedByUser(getContext(), configId)) {
                                updateHeadIconVisible(false);
                            } else if (isShowOnceStrategy() && SearchCardItem.hasShowTwice(getContext(), configId)) {
                                updateHeadIconVisible(false);
                            } else {
                                // With the same URL already loaded, no reload is done and only a
                                // show is reported. If "image" is empty, no branch runs and the
                                // banner keeps its earlier visibility.
                                if (TextUtils.equals(loadedImageUrl, url)) {
                                    reportBannerShow();
                                } else {
                                    loadHeadIcon(url);
                                }
                            }
                        }
                    }
                } else {
                    updateHeadIconVisible(false);
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged; the banner's visibility stays as it was.
                Logger.error("SearchCardView", "parseHeadIconData: ", e);
            }
        }
        
        // update keyword
        GlobalSearchHelper.INSTANCE.generateWord(this::setKeyWord);
    }

    private void setKeyWord(BingKeyWordModel.KeyWordBean keyWordBean) {
        searchBar.setKeyWord(keyWordBean);
    }

    /**
     * Banner and date are exclusive: showing the banner hides the date container and the reverse.
     * Null checks cover calls made before bindHeaderViews.
     */
    private void updateHeadIconVisible(boolean visible) {
        // update head icon
        if (headIconContainer != null) {
            headIconContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        // update date
        if (dateContainer != null) {
            dateContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
        // With the banner shown, the top padding is the status bar height and the bottom is dp4;
        // without it, the top is 0 and the bottom is dp9.
        if (visible) {
            setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getResources().getDimensionPixelOffset(R.dimen.dp4));
        } else {
            setPadding(getPaddingLeft(), 0, getPaddingRight(), getResources().getDimensionPixelOffset(R.dimen.dp9));
        }

        // Sends code 4 only when needReportBannerShow allows it, then saves a marker through
        // saveBannerShowReport.
        if (visible && SearchCardItem.needReportBannerShow(getContext())) {
            AnalyticsReporter.reportBannerClick(configId, 4);
            SearchCardItem.saveBannerShowReport(getContext());
        }
    }

    /**
     * Despite its name, this loads nothing: it is true only when the banner container exists and
     * is visible.
     */
    public final boolean loadData() {
        return headIconContainer != null && headIconContainer.getVisibility() == View.VISIBLE;
    }

    private void onSearchEngineChanged(int position) {
        updateSearchBarIcon(SearchEngineInfo.INSTANCE.getSearchEngine(position));
    }

    @Override
    public final void onShow() {
        // Does not call super; the listener stays registered until onUpdate removes it.
        SearchEngineInfo.INSTANCE.addConfigListener(configListener);
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        SearchEngineInfo.INSTANCE.removeConfigListener(configListener);
    }

    private void updateSearchBarIcon(SearchEngineBean bean) {
        if (bean == null) {
            return;
        }

        // Dark launcher mode uses the engine's light icon, and light mode uses its dark icon.
        int resId = SystemUtil.isLauncherInDarkMode()
                ? bean.getIconLightRes() : bean.getIconDarkRes();
        searchBar.setSearchBarIcon(resId);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Reports only on real changes; the field starts at -1, so the first call always counts as
        // a change.
        if (this.visibility != visibility) {
            this.visibility = visibility;
            reportBannerShow();
        }
    }

    final void reportBannerShow() {
        // Both the card and the banner container must be visible. Show-once saves the show with
        // false here, while a banner click passes true.
        if (visibility == VISIBLE && headIconContainer != null && headIconContainer.getVisibility() == View.VISIBLE) {
            if (isShowOnceStrategy()) {
                SearchCardItem.saveHeadIconHasShow(getContext(), false, configId);
            }
            if (SearchCardItem.needReportBannerShow(getContext())) {
                AnalyticsReporter.reportBannerClick(configId, 4);
                SearchCardItem.saveBannerShowReport(getContext());
            }
        }
    }

    private boolean isShowOnceStrategy() {
        return hideStrategy == 1;
    }

    private void loadHeadIcon(final String url) {
        // Center-crops first and then rounds the corners with a dp8 radius, so the corners fit the
        // cropped bounds.
        RequestOptions options = new RequestOptions()
                .transforms(new Transformation[]{new CenterCrop(),
                        new RoundedCorners((int) getContext().getResources().getDimension(R.dimen.dp8))});
        Glide.with(getContext())
                .load(url)
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // update visible
                        updateHeadIconVisible(true);
                        headIcon.setImageDrawable(resource);

                        // loadData is already true here after the call above, so the report runs
                        // when the saved latest banner id differs from configId or the URL is new.
                        // For example, a first load with loadedImageUrl null and url "a" differs,
                        // so code 1 is sent and a show is reported.
                        if (!loadData() || !TextUtils.equals(SearchCardItem.getLatestBannerId(getContext()), configId) || (!TextUtils.isEmpty(url) && !url.equals(loadedImageUrl))) {
                            AnalyticsReporter.reportBannerClick(configId, 1);
                            SearchCardItem.saveLatestBannerId(getContext(), configId);
                            reportBannerShow();
                        }
                        // Assigned after the check so that the comparison above sees the previous
                        // URL.
                        loadedImageUrl = url;
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);

                        // On failure the banner is hidden and its image cleared, which brings the
                        // date line back.
                        updateHeadIconVisible(false);
                        headIcon.setImageDrawable(null);
                    }
                });
    }

    @SensorsDataInstrumented
    private void onHeaderClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // A user close hides the banner, saves the close time, the config id and the last closed
        // id, and reports code 3.
        updateHeadIconVisible(false);
        SearchCardItem.saveHeadIconCloseTime(getContext());
        SearchCardItem.saveHeadIconCloseData(getContext(), configId);
        SearchCardItem.saveLastClosedConfigId(getContext(), configId);
        AnalyticsReporter.reportBannerClick(configId, 3);
    }

    @SensorsDataInstrumented
    private void onSettingsClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Opens the config's url or dpLink and reports code 2; under show-once it also saves the
        // show with true.
        SearchCardItem.startActivity(getContext(), url, dpLink);
        AnalyticsReporter.reportBannerClick(configId, 2);
        if (isShowOnceStrategy()) {
            SearchCardItem.saveHeadIconHasShow(getContext(), true, configId);
        }
    }
}
