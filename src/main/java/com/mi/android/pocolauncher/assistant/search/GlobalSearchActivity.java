/*
 * Runs the assistant's full-screen search page: an action-bar text box whose typing drives live
 * suggestions, plus search history, popular keywords, an optional game card and a banner ad.
 * onCreate reads the intent's source number first, passes it to SearchEngineInfo and maps it to an
 * ad position, which then decides whether a banner is requested, shown and released. Typing
 * switches the page between the main container and the suggestion list through showGuessWords.
 * Back, an empty IME search and onActivityResult close that list when it is showing. Submitted
 * queries go to SearchEngineInfo, are added to history and are reported through AnalyticsReporter.
 */
package com.mi.android.pocolauncher.assistant.search;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.globallauncher.advertise.AdvertiseManager;
import com.mi.android.globallauncher.commonlib.search.bing.bean.BingKeyWordModel;
import com.mi.android.globallauncher.commonlib.search.bing.manager.BingSearchManager;
import com.mi.android.globallauncher.commonlib.util.PermissionUtils;
import com.mi.android.globallauncher.commonlib.util.StatusBarUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.game.ui.activity.GameListActivity;
import com.mi.android.pocolauncher.assistant.search.callback.KeyWordCallback;
import com.mi.android.pocolauncher.assistant.search.model.SearchEngineInfo;
import com.mi.android.pocolauncher.assistant.search.views.GlobalSearchActionBar;
import com.mi.android.pocolauncher.assistant.search.views.SearchEnginePopupWindow;
import com.mi.android.pocolauncher.assistant.search.views.SearchGuessWords;
import com.mi.android.pocolauncher.assistant.search.views.SearchHistory;
import com.mi.android.pocolauncher.assistant.search.views.SearchPageGameCard;
import com.mi.android.pocolauncher.assistant.search.views.SearchPopularKeyWords;
import com.mi.android.pocolauncher.assistant.stock.activity.StockBaseActivity;
import com.mi.android.pocolauncher.assistant.util.AnalyticsReporter;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.util.CardStatusUtils;
import com.mi.android.pocolauncher.assistant.util.Logger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdCallback;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.lang.ref.WeakReference;

public class GlobalSearchActivity extends StockBaseActivity implements KeyWordCallback {

    /**
     * Needed to read the wallpaper drawable; onCreate and onRequestPermissionsResult both check it
     * before using the wallpaper as the window background.
     */
    private final String storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Intent extra holding a BingKeyWordModel.KeyWordBean whose display text becomes the input
     * hint.
     */
    private final String keyWordBeanExtra = "key_word_bean";
    private final String sourceExtra = "source";
    private FrameLayout adContainer;
    /**
     * Set only by updateSearchSourceConfig, and only for sources 1 and 2. While it is empty, no
     * banner is requested, shown or released.
     */
    private String adPosition;
    private LinearLayout mainContainer;

    private SearchPopularKeyWords popularKeyWords;
    private SearchGuessWords guessWords;
    private LinearLayout popularContainer;
    private ObjectAnimator headerRotateAnimator;
    private SearchHistory history;

    /**
     * Source number from the intent extra, defaulting to 1 when the extra is absent.
     */
    private int searchSource;

    @Override
    public int getStatusBarColor() {
        return getResources().getColor(R.color.transparent);
    }

    private GlobalSearchActionBar actionBar;
    private EditText searchInput;
    private LinearLayout gameContainer;
    private SearchEnginePopupWindow searchPopup;

    @Override
    public int getLayoutId() {
        return R.layout.ms_activity_global_search;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The navigation bar is made transparent and the layout is drawn behind the status bar, so
        // the wallpaper or solid background fills the whole screen.
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        StatusBarUtils.applyStatusBarStyle(this);
        // Both branches set the same flag, so any API level from M up gets a fullscreen layout and
        // older levels get none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Background choice: a light wallpaper gets a solid dark color. Otherwise, with storage
        // permission, the wallpaper is darkened with the alpha60black color. Without permission,
        // the permission is requested and the solid color is used until onRequestPermissionsResult
        // swaps in the wallpaper.
        if (AssistHolderController.getInstance().isLightWallpaper()) {
            getWindow().setBackgroundDrawableResource(R.color.ms_main_text_dark);
        } else if (PermissionUtils.hasPermission(this, storagePermission)) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            Drawable drawable = wallpaperManager.getDrawable();
            drawable.setColorFilter(getResources().getColor(R.color.alpha60black), PorterDuff.Mode.DARKEN);
            getWindow().setBackgroundDrawable(drawable);
        } else {
            PermissionUtils.requestPermissions(this, new String[]{storagePermission});
            getWindow().setBackgroundDrawableResource(R.color.ms_main_text_dark);
        }

        mainContainer = findViewById(R.id.main_container);
        actionBar = findViewById(R.id.action_bar);
        actionBar.searchContainer.setVisibility(View.VISIBLE);
        actionBar.setSearchClickListener(this::onSearchClick);
        // The extra may be absent, in which case the input keeps its layout-defined hint.
        BingKeyWordModel.KeyWordBean keyWordBean = (BingKeyWordModel.KeyWordBean)
                getIntent().getSerializableExtra(keyWordBeanExtra);
        Log.d("GlobalSearchActivity", "onCreate: " + keyWordBean);
        searchInput = actionBar.getEditText();
        if (keyWordBean != null) {
            searchInput.setHint(keyWordBean.display);
        }
        // Listeners are attached before requestFocus, so text set later is handled through
        // textWatcher.
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnEditorActionListener(this::onEditorAction);
        actionBar.setActionBtnImgRes(R.drawable.ms_global_search_icon);
        actionBar.setActionBtnClickListener(this::onActionButtonClick);
        searchInput.requestFocus();

        // Must run before the ad request below, because it is what sets adPosition from the
        // intent's source.
        updateSearchSourceConfig();
        // The popup is anchored to the search icon; focusable plus outside-touchable lets a tap
        // elsewhere dismiss it.
        searchPopup = new SearchEnginePopupWindow(this, actionBar.getSearchIcon());
        searchPopup.setOutsideTouchable(true);
        searchPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        searchPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        searchPopup.setFocusable(true);
        searchPopup.setTouchable(true);
        history = findViewById(R.id.history_container);
        history.setHistoryClickListener(this);
        // Popular keywords are shown only when BingSearchManager reports its cloud config enabled,
        // although their views are wired either way.
        boolean cloundConfigEnable = BingSearchManager.INSTANCE.cloundConfigEnable();
        popularContainer = findViewById(R.id.popular_container);
        popularKeyWords = findViewById(R.id.keywords);
        popularKeyWords.setKeyWordCallback(this);
        ImageView refreshBtn = popularContainer.findViewById(R.id.header_but);
        // Each tap on the refresh button spins it one full turn counter-clockwise in 300 ms while
        // the keywords reload.
        headerRotateAnimator = ObjectAnimator.ofFloat(refreshBtn, "rotation", 0f, -360f);
        headerRotateAnimator.setDuration(300);
        refreshBtn.setOnClickListener(this::onPopularHeaderClick);
        popularContainer.setVisibility(cloundConfigEnable ? View.VISIBLE : View.GONE);

        guessWords = findViewById(R.id.search_recommend);
        guessWords.setKeyWordCallback(this);

        gameContainer = findViewById(R.id.game_container);

        // The game container reuses the same header layout as the popular section (header_icon,
        // header_but, keywords_title), so its icon, button image and title are filled in here.
        if (!CardStatusUtils.isCardAvailable(this, "key_game")) {
            gameContainer.setVisibility(View.GONE);
        } else {
            ImageView gameIcon = gameContainer.findViewById(R.id.header_icon);
            ImageView gameSettingBtn = gameContainer.findViewById(R.id.header_but);
            TextView gameName = gameContainer.findViewById(R.id.keywords_title);
            gameIcon.setImageResource(R.drawable.ms_game);
            gameSettingBtn.setImageResource(R.drawable.ms_search_page_setting);
            gameSettingBtn.setOnClickListener(this::onGameSettingClick);
            gameName.setText(R.string.ms_game);
            SearchPageGameCard gameCard = findViewById(R.id.game_card);
            gameCard.setItemClickListener(GlobalSearchActivity::onGameCardClick);
        }

        adContainer = findViewById(R.id.ad_container);
          // A source other than 1 or 2 leaves adPosition null, so no banner is requested for it.
          if (!TextUtils.isEmpty(adPosition)) {
              // The listener holds the activity weakly, so a late ad callback does not keep a
              // finished activity reachable.
              AdvertiseManager.INSTANCE.requestBannerAd(adPosition,
                      new BannerAdListener2(this));
          }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that updateSearchSourceConfig reads the new intent's source and
        // not the old one. The banner already requested is not requested again here.
        setIntent(intent);
        updateSearchSourceConfig();
    }

    /**
     * Source 2 and source 1 each pick their own ad position string. Any other value leaves
     * adPosition as it was, which is null on first launch.
     */
    private void updateSearchSourceConfig() {
        searchSource = getIntent().getIntExtra(sourceExtra,
                1);
        SearchEngineInfo.INSTANCE.updateSearchSourceConfig(searchSource);
        if(searchSource == 2) {
            adPosition =
                    "1.339.2.2";
        } else if(searchSource == 1) {
            adPosition =
                    "1.339.2.1";
        }
    }

    @SensorsDataInstrumented
    private void onGameSettingClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        GameListActivity.start(this);
        // Event 3 is reported for both the game settings button and game card clicks, tagged with
        // the current search source.
        AnalyticsReporter.reportGlobalSearchClick(3,
                SearchEngineInfo.INSTANCE.getSearchSource());
    }

    private static void onGameCardClick(Object object) {
        AnalyticsReporter.reportGlobalSearchClick(3,
                SearchEngineInfo.INSTANCE.getSearchSource());
    }

    @SensorsDataInstrumented
    private void onSearchClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        if (searchPopup != null) {
            int offsetX = 0;
            // A negative y offset equal to the anchor's height places the drop-down over the
            // anchor instead of below it.
            int offsetY = -view.getHeight();
            // Show the popup over the search icon
            searchPopup.showAsDropDown(view, offsetX, offsetY);
        }
    }

    /**
     * Handles only the keyboard's search action. It hides the keyboard, then either runs the
     * search or, for blank text, closes the suggestions. It returns false so the default editor
     * action handling still runs.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            Log.d("GlobalSearchActivity", "showInputDecorView() called with: activity = [" + this + "], show = [false]");
            View decorView = getWindow().peekDecorView();
            InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
            // Text made only of spaces counts as blank. Non-blank text is added to history and
            // searched untrimmed, while the action button below trims it.
            if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                if (history != null) {
                    history.addHistory(searchInput.getText().toString());
                }

                SearchEngineInfo.INSTANCE.startGlobalSearch(this, searchInput.getText().toString());
                AnalyticsReporter.reportGlobalSearchClick(
                        4,
                        SearchEngineInfo.INSTANCE.getSearchSource());

            } else if (guessWords.getVisibility() == View.VISIBLE) {
                showGuessWords(false);
            }
        }

        return false;
    }

    @SensorsDataInstrumented
    private void onActionButtonClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        if (searchInput.getText() != null) {
            String keyword = searchInput.getText().toString();
            if (!TextUtils.isEmpty(keyword.trim())) {
                SearchEngineInfo.INSTANCE.startGlobalSearch(this, keyword.trim());
                AnalyticsReporter.reportGlobalSearchClick(
                        4,
                        SearchEngineInfo.INSTANCE.getSearchSource());
                // Unlike the IME path, this calls history without a null check, relying on
                // onCreate having set it.
                history.addHistory(keyword.trim());
                return;
            }
            // Reached only when the trimmed text is empty; non-empty raw text here means it was
            // all whitespace, so nothing is searched.
            if (!TextUtils.isEmpty(keyword)) {
                return;
            }
            if (!TextUtils.isEmpty(searchInput.getHint())) {
                SearchEngineInfo.INSTANCE.startGlobalSearch(this, searchInput.getHint().toString());
                AnalyticsReporter.reportGlobalSearchClick(
                        4,
                        SearchEngineInfo.INSTANCE.getSearchSource());
            }
        }
    }

    @SensorsDataInstrumented
    private void onPopularHeaderClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // The animation runs alongside the refresh and does not wait for the new keywords.
        if (popularKeyWords != null) {
            headerRotateAnimator.start();
            popularKeyWords.refresh();
        }
    }

    @Override
    public void onKeyWordClick(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            history.addHistory(keyword);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button follows the raw length, while suggestions use the trimmed text. For
            // example, "  " shows the clear button but hides the suggestion list.
            String keyword = s.toString().trim();
            actionBar.clearButton.setVisibility(
                    s.length() > 0 ? View.VISIBLE : View.INVISIBLE);

            if (TextUtils.isEmpty(keyword)) {
                if (guessWords.getVisibility() == View.VISIBLE) {
                    showGuessWords(false);
                }
            } else {
                // Each change with non-blank text starts a new suggestion fetch and shows the list
                // at once.
                guessWords.fetchSuggestions(keyword);
                showGuessWords(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The two containers are kept mutually exclusive. INVISIBLE rather than GONE keeps their space
     * in the layout.
     */
    private void showGuessWords(boolean visible) {
        mainContainer.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        guessWords.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the suggestions; a second one leaves the activity.
        if (guessWords.getVisibility() == View.VISIBLE) {
            showGuessWords(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the keyword views' subscriptions stops pending suggestion or popular-keyword
        // results from arriving after the activity is destroyed.
        if (popularKeyWords != null && popularKeyWords.disposable != null) {
            popularKeyWords.disposable.dispose();
        }
        if (guessWords != null && guessWords.suggestionDisposable != null) {
            guessWords.suggestionDisposable.dispose();
        }
        searchInput.removeTextChangedListener(textWatcher);
        // Clearing the container and then releasing the banner by the same adPosition it was
        // requested with ends the ad lifecycle started in onCreate.
        adContainer.removeAllViews();
        if (!TextUtils.isEmpty(adPosition)) {
            AdvertiseManager.INSTANCE.releaseBannerAd(adPosition);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from any started activity, such as a search result page, shows the main page
        // again instead of the suggestions.
        if (guessWords.getVisibility() == View.VISIBLE) {
            showGuessWords(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted permission changes the background; here the wallpaper is set without the
        // darkening filter used in onCreate.
        if (PermissionUtils.hasPermission(this, storagePermission)) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            getWindow().setBackgroundDrawable(wallpaperManager.getDrawable());
        }
    }


    /**
     * Banner callback. Only adLoaded has behavior; the other callbacks are left empty.
     */
    static final class BannerAdListener2 implements BannerAdCallback {
        private WeakReference<GlobalSearchActivity> activityRef;

        public BannerAdListener2(GlobalSearchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void adLoaded() {
            GlobalSearchActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // A collected, finishing or destroyed activity is skipped, so no view is touched after
            // teardown.
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }

            activity.adContainer.setVisibility(View.VISIBLE);
              // Errors from showing the banner are logged and swallowed, and the request is still
              // recorded with saveAdRequestOnce afterwards.
              try {
                  if (!TextUtils.isEmpty(activity.adPosition)) {
                      AdvertiseManager.INSTANCE.showBannerAd(activity.adPosition, activity.adContainer);
                  }
              } catch (Exception e) {
                  Logger.error("GlobalSearchActivity","adLoaded: " ,e);
              }

            AdvertiseManager.saveAdRequestOnce(activity.adPosition);
        }

        @Override
        public void adLoaded(int width, int height) {

        }

        @Override
        public void adFailedToLoad(int errorCode) {

        }

        @Override
        public void adImpression(INativeAd nativeAd) {

        }
        @Override
        public void adDisliked(INativeAd nativeAd, int position) {
        }
        @Override
        public void adClicked(INativeAd nativeAd) {
        }
    }
}
