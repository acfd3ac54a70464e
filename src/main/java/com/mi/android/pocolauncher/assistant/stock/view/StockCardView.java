/*
 * Drives the stock card: it shows a stock list, swaps between an empty prompt and a list inflated
 * on first use, and animates the card open or closed. Stock lists reach showStocks on the main
 * thread by three routes. StockManager observer callbacks in update read the local repository and
 * then fetch fresh quotes; onHide and connectivity broadcasts reload through loadStocks; and
 * onDataLoaded shows whatever fetchData returned. stockManager exists only between onShow and
 * onUpdate, and refreshSubscription holds the single in-flight load, which is disposed before each
 * new one starts.
 */
package com.mi.android.pocolauncher.assistant.stock.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.util.NetworkUtils2;
import com.mi.android.globallauncher.commonlib.util.Observer2;
import com.mi.android.globallauncher.commonlib.util.Subject;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.model.CardInfo;
import com.mi.android.pocolauncher.assistant.stock.adapter.StockAdapter;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.stock.data.StockManager;
import com.mi.android.pocolauncher.assistant.stock.data.StockPreferences;
import com.mi.android.pocolauncher.assistant.stock.util.StockUtils;
import com.mi.android.pocolauncher.assistant.stock.home.HomeActivity;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.mi.android.pocolauncher.assistant.widget.LinearLayoutForListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Card that shows the user's stock list. It switches between an empty view and a list that is
 * inflated on first use, and reloads when StockManager notifies it (registered in onShow).
 */
public class StockCardView extends BaseView implements Observer2 {

    private StockManager stockManager;
    private StockAdapter adapter;
    private LinearLayoutForListView listView;
    private Disposable refreshSubscription;
    /**
     * Set only after a successful loadStocks result. It starts at 0, so the first onHide always
     * reloads.
     */
    private long lastRefreshTime;
    private ViewStub contentViewStub;
    private View contentView;
    private ImageView headerIcon;
    private View emptyView;
    private TextView addButton;
    private int colorScheme;
    /**
     * Static, so every instance shares the dp10 size in pixels that the most recent constructor
     * read. showStocks uses it as the height at or below which the card counts as collapsed.
     */
    private static int cardMargin;
    private List<StockInfo> stockList;


    public StockCardView(Context context) {
        this(context, null);
    }

    public StockCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StockCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cardMargin = (int) context.getResources().getDimension(R.dimen.dp10);
    }

    /**
     * Re-reads the color scheme preference and applies it to the header icon and the adapter. No
     * stock data is loaded here.
     */
    private void loadData() {
        updateIcon();
        if (adapter != null) {
            adapter.updateSchema();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        headerIcon = (ImageView) findViewById(R.id.header_icon);
        updateIcon();
        emptyView = findViewById(R.id.stock_empty_view);
        addButton = (TextView) emptyView.findViewById(R.id.stock_add);
        addButton.setOnClickListener(clickListener);
        contentViewStub = (ViewStub) findViewById(R.id.stock_content_view_stub);
        // The adapter exists only from this point on, which is why loadData and onStocksLoaded
        // check it for null.
        adapter = new StockAdapter(getContext());
    }

    private void updateIcon() {
        colorScheme = StockPreferences.getColorSchema(getContext());
        if (headerIcon != null) {
            // Scheme value 1 selects the red icon; every other value selects green.
            headerIcon.setImageResource(1 == colorScheme ? R.drawable.ms_stock_card_icon_red: R.drawable.ms_stock_card_icon_green);
        }
    }

    @Override
    public final void applyHeaderInfo() {
        if (cardInfo != null) {
            TextView nameView = (TextView) findViewById(R.id.header_name);
            if (nameView != null && cardInfo.titleRes > 0) {
                nameView.setText(cardInfo.titleRes);
            }
        }
    }

    /**
     * Keeps the list in this.stockList, which is the reference that update tags and
     * onCachedStocksLoaded compares against. An empty or null list shows the empty view and
     * collapses the card; a non-empty one expands the card if needed and binds the list.
     */
    private void showStocks(List<StockInfo> stockList) {
        loadData();
        this.stockList = stockList;
        // headerLayout, expanded, settingButton, headerDesc and cardInfo are inherited from
        // BaseView.
        headerLayout.setOnClickListener(settingButton_clickListener);
        if (isStockListEmpty(stockList)) {
            emptyView.setVisibility(View.VISIBLE);
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
            animateExpand(getContentView(), false);
        } else {
            // The card is expanded only when it is not already expanded and its content view is
            // either hidden or no taller than cardMargin.
            if (!expanded && (getContentView().getHeight() <= cardMargin || getContentView().getVisibility() == View.GONE)) {
                animateExpand(getContentView(), true);
            }
            if (this.stockList.size() > 0) {
                contentViewStub.setVisibility(View.GONE);
                if (contentView == null) {
                    // ViewStub.inflate replaces the stub in the hierarchy, so contentView caches
                    // the result and inflation happens at most once.
                    contentView = contentViewStub.inflate();
                    listView = (LinearLayoutForListView) contentView.findViewById(R.id.list_view);
                }
                contentView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.stockList = this.stockList;
                adapter.updateSchema();
                listView.setAdapter(adapter);
            }
        }
    }

    private OnClickListener clickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            StockUtils.openSearch(getContext());
        }
    };

    OnClickListener settingButton_clickListener = new OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            // With stocks present, a header tap is only tracked. Only the empty card toggles open
            // and closed.
            if (isStockListEmpty(stockList)) {
                boolean expandState = !expanded;
                animateExpand(getContentView(), expandState);
            }
        }
    };

    private static boolean isStockListEmpty(List<StockInfo> stocks) {
        return null == stocks || stocks.isEmpty();
    }

    @Override
    public final void updateHeaderBackground(boolean expand) {
        if (headerLayout != null) {
            LinearLayout header = this.headerLayout;
            GradientDrawable drawable = new GradientDrawable();
            int cardColorDataIntegrationModuleId = SystemUtil.isLauncherInDarkMode() ? R.color.ms_card_dark : R.color.ms_card_light;
            float corners = getResources().getDimension(R.dimen.ms_dimen_card_radius);
            drawable.setColor(getResources().getColor(cardColorDataIntegrationModuleId));
            if (expand) {
                // The eight radii are x/y pairs for the top-left, top-right, bottom-right and
                // bottom-left corners, so an expanded header is rounded on top only and stays
                // square where it meets the content below.
                drawable.setCornerRadii(new float[]{corners, corners, corners,
                        corners, 0, 0, 0, 0});
            } else {
                drawable.setCornerRadius(corners);
            }
            header.setBackground(drawable);
        }
        if (expand) {
            settingButton.setVisibility(VISIBLE);
            headerDesc.setVisibility(GONE);
        } else {
            settingButton.setVisibility(GONE);
            headerDesc.setVisibility(VISIBLE);
        }
    }

    @Override
    public final void onCardReady(CardInfo cardInfo) {
        super.onCardReady(cardInfo);
        settingButton.setVisibility(VISIBLE);
    }

    @Override
    public final void onSettingsChanged() {
        Context context = getContext();
        Intent intent = new Intent(context, HomeActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        StockUtils.launchInApp(context, intent);
    }

    @Override
    public View getContentView() {
        // Expand and collapse animations in this class therefore act on the empty view, not on the
        // inflated list.
        return emptyView;
    }

    @Override
    public final boolean isExpandable() {
        return false;
    }

    @Override
    public final void onHide() {
        // Reloads only if more than 3000 ms have passed since the last successful load. Math.abs
        // makes a clock set backwards count as elapsed time too.
        if (Math.abs(System.currentTimeMillis() - lastRefreshTime) > 3000) {
            subscribeStocks();
        }
    }

    private void subscribeStocks() {
        // Disposing first keeps at most one load or fetch subscribed at a time, because update
        // shares this field.
        disposeSubscription();
        refreshSubscription = stockManager.loadStocks()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<List<StockInfo>>) stockList -> onStocksLoaded(stockList),
                        e -> onRefreshError(e));
    }

    private void onStocksLoaded(List stockList) {
        if (adapter != null && stockList != null) {
            showStocks(stockList);
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    private static void onRefreshError(Throwable error) {
    }

    @Override
    public final void onShow() {
        stockManager = StockManager.getInstance(getContext());
        stockManager.registerObserver(this);
    }

    @Override
    public final void onClose() {
        boolean noData = true;
        if (adapter != null && adapter.getCount() != 0) {
            noData = false;
        }
        if (noData) {
            animateExpand(getContentView(), false);
        }
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        stockManager.unregisterObserver(this);
        disposeSubscription();
        stockManager = null;
    }

    @Override
    public void update(Subject subject, Object extra) {
        // An Integer extra of 4 refreshes only the color scheme; the list is not reloaded.
        if (extra != null && extra.equals(4)) {
            loadData();
            return;
        }
        // The local repository is read synchronously on the calling thread, so the card shows
        // stored stocks before any network result arrives.
        List stockList = stockManager.localRepository.loadStocks();
        showStocks(stockList);
        // The tag records which list this fetch belongs to, and onCachedStocksLoaded compares
        // against it.
        setTag(this.stockList);
        if (stockList != null && !stockList.isEmpty()) {
            disposeSubscription();
            refreshSubscription = stockManager.fetchStocks(stockList)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((Consumer<List>) localStockList -> onCachedStocksLoaded(localStockList),
                            (Consumer<Throwable>) e -> onSubscribeError(e));
        }
    }

    private void onCachedStocksLoaded(List stockList) {
        // The result is applied only when this.stockList is still the tagged reference, so any
        // other showStocks call in between causes it to be dropped. The sizes must also match, so
        // a 3-stock fetch cannot replace a 4-stock list. The fetched list is then saved.
        if (getTag() == this.stockList && stockManager != null
                && this.stockList.size() == stockList.size()) {
            showStocks(stockList);
            stockManager.saveStocks(stockList);
        }
    }

    private static void onSubscribeError(Throwable error) {
    }

    private void disposeSubscription() {
        if (refreshSubscription != null) {
            refreshSubscription.dispose();
        }
    }

    @Override
    public final void onIntentReceived(Context context, Intent intent) {
        if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE") && NetworkUtils2.isNetworkAvailable(context)) {
            // Reloads after connectivity returns only when the adapter holds no items yet.
            if (adapter.getCount() == 0) {
                subscribeStocks();
            }
        }
    }

    @Override
    public final void onDataLoaded(Object data) {
        showStocks((List) data);
    }

    @Override
    public final Object fetchData() {
        // stockManager is set only in onShow, so this call needs onShow to have run and onUpdate
        // not to have run since.
        return stockManager.getStockList();
    }
}
