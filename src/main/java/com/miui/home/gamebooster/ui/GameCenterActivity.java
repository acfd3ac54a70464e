/*
 * Hosts the game center screen: a list backed by GameCardAdapter, a progress bar, and an error
 * view with a retry button. The adapter also serves as the presenter's CardListCallback, so loaded
 * cards go straight into the list. The activity itself implements LoadListener and switches
 * between the three views. Loading starts in onStart and on retry, and a pending request is
 * disposed in onStop. Loading and error states appear only while the adapter is empty, so cards
 * already on screen stay visible after a failed retry.
 */
package com.miui.home.gamebooster.ui;

import android.app.Application;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.gamebooster.adapter.GameCardAdapter;
import com.miui.home.gamebooster.analytics.GameCardTracker;
import com.miui.home.gamebooster.presenter.BannerCardPresenter;
import com.miui.home.launcher.util.ScreenUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class GameCenterActivity extends AppCompatActivity implements BannerCardPresenter.LoadListener {
    private ListView listView;
    private GameCardAdapter adapter;
    private BannerCardPresenter presenter;
    private ProgressBar progressBar;
    private View errorView;
    private TextView retryButton;
    private TextView errorText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page open is tracked on every onCreate, including when the activity is recreated.
        GameCardTracker.trackPageOpen();
        this.setContentView(R.layout.activity_game_center);
        this.listView = (ListView) this.findViewById(R.id.list);
        this.adapter = new GameCardAdapter(this);
        this.listView.setAdapter(this.adapter);
        // The presenter is built here, before onStart calls showLoading on it, and it gets the
        // private "game_center" preferences.
        this.presenter = new BannerCardPresenter((Application) this.getApplicationContext(), this.adapter, this.getApplication().getSharedPreferences("game_center", MODE_PRIVATE), this);
        this.progressBar = (ProgressBar) this.findViewById(R.id.loading_progress);
        // The MULTIPLY filter tints the spinner with the translucent black colour.
        this.progressBar.getIndeterminateDrawable().setColorFilter(this.getResources().getColor(R.color.alpha60black), PorterDuff.Mode.MULTIPLY);
        TextView titleView = (TextView) this.findViewById(R.id.title);
        titleView.setText(R.string.game_center);
        View backView = this.findViewById(R.id.back);
        backView.setOnClickListener((v) -> {
            this.onBackClick(v);
        });
        this.errorView = this.findViewById(R.id.error_view);
        this.retryButton = (TextView) this.findViewById(R.id.btn_retry);
        this.errorText = (TextView) this.findViewById(R.id.txt_error);
        // Rounded background with a pressed state for the retry button
        float radius = ScreenUtils.dpToPx(40.0F);
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setCornerRadius(radius);
        // SRC mode replaces the drawable's own colour with the given colour, so the shape is drawn
        // in solid blue.
        normalDrawable.setColorFilter(this.getResources().getColor(R.color.blue_light), PorterDuff.Mode.SRC);
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setCornerRadius(radius);
        pressedDrawable.setColorFilter(this.getResources().getColor(R.color.blue_press), PorterDuff.Mode.SRC);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        // The empty state set matches every state and StateListDrawable uses the first match, so
        // it must be added after the pressed state.
        background.addState(new int[0], normalDrawable);
        this.retryButton.setBackground(background);
        this.retryButton.setOnClickListener((v) -> {
            this.onRetryClick(v);
        });
    }

    @SensorsDataInstrumented
    private void onBackClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        this.finish();
    }

    @SensorsDataInstrumented
    private void onRetryClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Once cards have loaded, the presenter ignores this call.
        this.presenter.showLoading();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each return to the screen tries a load again until one succeeds.
        this.presenter.showLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing stops an in-flight request so its callbacks do not reach a stopped activity;
        // the next onStart starts a new request if nothing has loaded yet.
        if (this.presenter.disposable != null && !this.presenter.disposable.isDisposed()) {
            this.presenter.disposable.dispose();
        }
    }

    @Override
    public final void showLoading() {
        // With cards already showing, the list is left as it is and no spinner appears.
        if (this.adapter.getCount() == 0) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void showServerError() {
        // Errors are shown only over an empty list; otherwise the existing cards stay.
        if (this.adapter.getCount() == 0) {
            this.showError(this.getResources().getString(R.string.game_center_server_error));
        }
    }

    @Override
    public final void showNetworkError() {
        if (this.adapter.getCount() == 0) {
            this.showError(this.getResources().getString(R.string.network_settings_error));
        }
    }

    /**
     * The error view replaces both the list and the spinner.
     */
    private void showError(String errorStr) {
        this.errorView.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.GONE);
        this.errorText.setText(errorStr);
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void showContent() {
        // Shows the list and hides both the error view and the spinner, undoing an earlier
        // showError.
        this.errorView.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
    }
}
