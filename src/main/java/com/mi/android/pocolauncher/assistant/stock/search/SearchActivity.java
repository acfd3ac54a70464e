/*
 * Runs a debounced stock search from the action bar's text field and shows the results in a
 * RecyclerView through SearchResultAdapter. Every text change stores the keyword and reschedules
 * MSG_SEARCH on a Handler that holds the activity weakly, so a search fires only after typing
 * pauses. search cancels any earlier request before starting a new one on the io scheduler.
 * Results and errors come back as handler messages that update the adapter and the tip line, which
 * also reports when the network is down. Connectivity changes either clear the list or rerun the
 * last keyword.
 */
package com.mi.android.pocolauncher.assistant.stock.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.mi.android.globallauncher.commonlib.util.GsonUtils;
import com.mi.android.globallauncher.commonlib.util.NetworkUtils2;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.stock.activity.StockBaseActivity;
import com.mi.android.pocolauncher.assistant.stock.bean.SearchStockResult;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.stock.data.StockManager;
import com.mi.android.pocolauncher.assistant.widget.CustomActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SearchActivity extends StockBaseActivity implements View.OnClickListener {

    private EditText searchInput;
    private TextView tipView;
    /**
     * Latest text from the field, written on each change and by search. It is read when the
     * delayed search fires and when results arrive, to set the highlight keyword.
     */
    private CharSequence keyword;
    private RecyclerView resultList;
    private View emptyView;
    private SearchResultAdapter resultAdapter;
    private CustomActionBar actionBar;
    private Context appContext;
    /**
     * The in-flight search request. It is disposed before each new search and in onDestroy.
     */
    private Disposable searchDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, not the activity, is what gets passed to StockManager and to
        // the network checks.
        appContext = getApplicationContext();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.ms_secondary_item_background));
        actionBar = ((CustomActionBar) findViewById(R.id.action_bar));
        actionBar.setSearchVisible(true);
        actionBar.setTitleVisible(false);
        actionBar.setBackGroundColor(R.color.ms_secondary_item_background);
        actionBar.setOnBackPressListener(this::closeActivity);
        searchInput = actionBar.getEditText();
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnEditorActionListener(this::onEditorAction);
        searchInput.requestFocus();

        resultList = (RecyclerView) findViewById(R.id.recycler_view);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        emptyView = findViewById(R.id.empty_view);
        resultAdapter = new SearchResultAdapter(this);
        resultList.setAdapter(resultAdapter);
        tipView = (TextView) findViewById(R.id.search_tip);
        // Only the offline case is reported at start; when online, the tip keeps whatever state
        // the layout gives it.
        if (!NetworkUtils2.isNetworkAvailable(appContext)) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(getString(R.string.ms_network_unavaliable));
        }
    }

    @Override
    public int getStatusBarColor() {
        return getResources().getColor(R.color.ms_secondary_item_background);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ms_search_activity;
    }

    @SensorsDataInstrumented
    private void closeActivity(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        finish();
    }

    /**
     * The search key only hides the keyboard, because the query itself runs from the text watcher.
     * Returning false lets the field's default editor-action handling continue.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                                            0);
            }
        }
        return false;
    }

    private void search(CharSequence text) {
        keyword = text;
        // Null or empty text cancels any pending request and shows an empty result list instead of
        // querying.
        if (TextUtils.isEmpty(text)) {
            cancelSearch();
            ArrayList<StockInfo> emptyList = new ArrayList<>();
            resultAdapter.updateStocks(emptyList);
            return;
        }
        cancelSearch();
        StockManager stockManager = StockManager.getInstance(appContext);
        // The request runs on the io scheduler and its results are observed on the main thread.
        // cancelSearch has just disposed the previous subscription, so only the latest query can
        // deliver a result.
        searchDisposable =
                stockManager.remoteRepository.searchStock(text.toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(this::onSearchResult, this::onSearchError);

    }

    /**
     * The result is routed through the handler, so it is handled next to the other UI messages and
     * skipped once the activity has been collected.
     */
    private void onSearchResult(SearchStockResult stockList) {
        handler.sendMessage(handler.obtainMessage(MSG_SHOW_SEARCH_RESULT, stockList));
    }

    /**
     * An error whose message is exactly "Canceled" is ignored, so a cancelled request does not
     * show the error tip. Any other error, including a null one, posts MSG_SEARCH_ERROR.
     */
    private void onSearchError(Throwable error) {
        if (error != null && !TextUtils.isEmpty(error.getMessage()) && error.getMessage()
            .equals("Canceled")) {
            return;
        }
        handler.sendEmptyMessage(MSG_SEARCH_ERROR);
    }

    private void cancelSearch() {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            keyword = s;
            // The clear button uses INVISIBLE rather than GONE when the field is empty, so it
            // keeps its space in the bar.
            actionBar.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            // Debounce: each change removes the pending MSG_SEARCH and posts a new one
            // SEARCH_DELAY_TIME ms later. Example: keystrokes at 0 ms and 300 ms cancel the first
            // message, and one search for the full text runs at 800 ms.
            handler.removeMessages(MSG_SEARCH);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_SEARCH), SEARCH_DELAY_TIME);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    Handler handler = new SearchHandler(this);

    /**
     * Static, holding only a WeakReference, so queued or delayed messages do not keep a finished
     * activity alive. Messages that arrive after it is collected are dropped.
     */
    static final class SearchHandler extends Handler {
        WeakReference<SearchActivity> activityRef;

        public SearchHandler(SearchActivity activity) {
            activityRef = new WeakReference<SearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;

            SearchActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (what) {
                case MSG_SEARCH: {
                    // Searches with the keyword current when the delay expires, which is the last
                    // text typed.
                    activity.search(activity.keyword);
                    break;
                }
                case MSG_SEARCH_ERROR: {
                    activity.tipView.setVisibility(View.VISIBLE);
                    // On error the tip shows the no-results text when the network is up, and the
                    // offline text otherwise.
                    if (NetworkUtils2.isNetworkAvailable(activity)) {
                        activity.tipView.setText(activity.getString(R.string.ms_stock_search_empty));
                    } else {
                        activity.tipView.setText(activity.getString(R.string.ms_network_unavaliable));
                    }
                    break;
                }
                case MSG_SHOW_SEARCH_RESULT: {
                    // A null or foreign payload is ignored.
                    if (!(msg.obj instanceof SearchStockResult)) {
                        break;
                    }
                    SearchStockResult result = (SearchStockResult) msg.obj;
                    new StringBuilder("onTextChanged search = ").append(GsonUtils.toJson(result));
                    // A result with a null list leaves the list and the tip unchanged. The adapter
                    // keyword is set after updateStocks, but rows are rebound on the next layout
                    // pass, so the highlight still applies to them.
                    if (result.list != null) {
                        activity.resultAdapter.updateStocks(result.list);
                        activity.resultAdapter.keyword = activity.keyword.toString();
                        // Zero results show the empty tip; otherwise the tip is hidden and
                        // cleared.
                        if (result.list.size() == 0) {
                            activity.tipView.setVisibility(View.VISIBLE);
                            activity.tipView.setText(activity.getString(R.string.ms_stock_search_empty));
                        } else {
                            activity.tipView.setVisibility(View.GONE);
                            activity.tipView.setText("");
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Quiet time, in milliseconds, after the last keystroke before a search runs.
     */
    private static final int SEARCH_DELAY_TIME = 500;

    private static final int MSG_SEARCH = 100;

    private static final int MSG_SEARCH_ERROR = 101;

    private static final int MSG_SHOW_SEARCH_RESULT = 102;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops late results, clearing the handler drops queued searches and results,
        // and removing the watcher stops new messages from being posted.
        cancelSearch();
        handler.removeCallbacksAndMessages(null);
        searchInput.removeTextChangedListener(textWatcher);
    }

    @Override
    public void onNetworkConnected(boolean isConnected) {
        super.onNetworkConnected(isConnected);
        // Going offline hides both the list and the empty view, shows the offline tip, empties the
        // adapter and cancels any request. Coming back online restores the list and repeats the
        // last keyword; a null or empty keyword just clears the list.
        if (!isConnected) {
            emptyView.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(getString(R.string.ms_network_unavaliable));
            resultList.setVisibility(View.GONE);
            ArrayList<StockInfo> emptyList = new ArrayList<>();
            resultAdapter.updateStocks(emptyList);
            cancelSearch();
        } else {
            tipView.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            search(keyword);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        int id = v.getId();
        // Only the home id closes the screen; other ids are recorded for analytics and otherwise
        // ignored.
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
    }
}
