/*
 * Shows a card with a grid of utility apps read from the remote config key ms_utilities_config.
 * fetchData parses that config into a list of UtilitiesModel. onDataLoaded then either hands a
 * non-empty list to the adapter or shows a text message instead. The message is a network notice
 * when the device is offline, otherwise a no-apps notice. bindHeaderViews must run before
 * onDataLoaded, updateHeaderState and the message helpers, because it creates the recycler view,
 * adapter and message view they use.
 */
package com.mi.android.pocolauncher.assistant.cards.utilities.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.config.RemoteConfig;
import com.mi.android.globallauncher.commonlib.util.GsonUtils;
import com.mi.android.globallauncher.commonlib.util.NetworkUtils2;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.utilities.adapter.UtilitiesAdapter;
import com.mi.android.pocolauncher.assistant.cards.utilities.mode.UtilitiesModel;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class UtilitiesCardView extends BaseView {

    private RecyclerView recyclerView;
    private UtilitiesAdapter adapter;
    private LinearLayout container;
    private TextView emptyView;
    /**
     * The last list delivered by onDataLoaded. It is null when the loaded result was not a List.
     */
    private List<UtilitiesModel> models;

    public UtilitiesCardView(Context context) {
        this(context, null);
    }

    public UtilitiesCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UtilitiesCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onReset() {
        
    }
    @Override
    public final void bindHeaderViews() {
        super.bindHeaderViews();
        container = (LinearLayout) findViewById(R.id.container);
        emptyView = (TextView) findViewById(R.id.empty_detail_content);
        // Cells per grid row come from a resource integer. For example, with a value of 4, ten
        // apps fill three rows.
        final int spanCount = getResources().getInteger(R.integer.ms_integer_shortcut_grid_number);
        recyclerView = (RecyclerView) findViewById(R.id.utilities_recyclerview);
        // The grid is shown inside a card, so it never scrolls by itself
        GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount) {
            @Override
            public final boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public final boolean canScrollVertically() {
                return false;
            }
        };
        // Created once here. onDataLoaded later gives it data by assigning its models field.
        adapter = new UtilitiesAdapter(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final Object fetchData() {
        // An empty or missing config makes this return null, which onDataLoaded turns into the
        // fallback message.
        final String config = RemoteConfig.mInstance.getString("ms_utilities_config");
        if (!TextUtils.isEmpty(config)) {
            return GsonUtils.parseJsonArray(config, UtilitiesModel.class);
        }
        return null;
    }

    @Override
    public final void onDataLoaded(Object info) {
        "refreshView info: ".concat(String.valueOf(info));
        // Hidden first, so every fallback path leaves the grid hidden. Only a non-empty list makes
        // it visible again.
        recyclerView.setVisibility(GONE);
        // A null result from fetchData fails this check, so an empty config reaches showFallback
        // here.
        if (!(info instanceof List)) {
            models = null;
            showFallback();
            return;
        }
        // An unchecked cast, so the element types are not verified here.
        models = (List<UtilitiesModel>) info;
        if (!models.isEmpty()) {
            List<UtilitiesModel> models = this.models;
            emptyView.setVisibility(GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The card and the adapter now share the same list object until the next load.
            adapter.models = models;
            adapter.notifyDataSetChanged();
            // Full width and content height let the container grow with the grid. For example,
            // with four columns, five apps take two rows.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(params);
            recyclerView.invalidate();
        } else {
            showFallback();
        }
    }

    @Override
    public final void updateHeaderState() {
        LinearLayout header = (LinearLayout) findViewById(R.id.card_header);
        // isExpandable is true only when the config is empty. The header toggles only in that
        // case; otherwise its listener is removed.
        if (isExpandable()) {
            header.setOnClickListener(view -> onHeaderClick(view));
        } else {
            header.setOnClickListener(null);
        }
        initContent();
        if (!expanded) {
            // While collapsed, the message view stays hidden even if a fallback message was set.
            emptyView.setVisibility(GONE);
        }
    }

    @SensorsDataInstrumented
    private void onHeaderClick(View view) {
        // Reports the click to SensorsData auto-tracking before the expansion toggles.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        toggleExpand();
    }

    @Override
    public final boolean isExpandable() {
        // Reads the config key again on every call, so a config change is reflected at the next
        // header update.
        return TextUtils.isEmpty(RemoteConfig.mInstance.getString("ms_utilities_config"));
    }

    @Override
    public View getContentView() {
        return container;
    }

    /**
     * Replaces the grid with the no-apps message.
     */
    private void loadData() {
        recyclerView.setVisibility(GONE);
        emptyView.setVisibility(View.VISIBLE);
        setContentText(R.string.ms_no_utilities_apps);
    }

    private void showNetworkError() {
        recyclerView.setVisibility(GONE);
        emptyView.setVisibility(View.VISIBLE);
        setContentText(R.string.ms_today_apps_network_unavaliable);
    }

    private void setContentText(int textId) {
        // Guards calls made before bindHeaderViews has found the message view.
        if (emptyView != null) {
            emptyView.setText(textId);
        }
    }
    @Override
    public final void onClose() {
        super.onClose();
        // Content is rebuilt on close only for an expandable card that is currently expanded.
        if (isExpandable() && expanded) {
            initContent();
        }
    }

    @Override
    public final void onHide() {
        super.onHide();
        // Each time the card is hidden, the base view's background load is started. onShow does
        // nothing.
        loadInBackground();
    }

    @Override
    public final void onShow() {
    }

    private void showFallback() {
        // The offline check comes first, so with no network the network notice shows even when the
        // config simply had no apps.
        if (!NetworkUtils2.isNetworkAvailable(getContext())) {
            showNetworkError();
            return;
        }
        loadData();
    }
}
