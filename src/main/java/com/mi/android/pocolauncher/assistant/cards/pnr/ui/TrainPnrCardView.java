package com.mi.android.pocolauncher.assistant.cards.pnr.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.util.NetworkUtils2;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.util.AnalyticsReporter;
import com.mi.android.pocolauncher.assistant.util.Logger;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Train PNR card. The user enters the 10-digit PNR number of a train booking; the card follows it
 * (pref "card_data_pnr_str") and shows the booking's status from the PNR service, a JSON object
 * {train, date, status}, when it is bound and each time the assistant screen is entered.
 */
public class TrainPnrCardView extends BaseView<String> implements View.OnClickListener {
    private static final String PREF_PNR = "card_data_pnr_str";
    private static final String STATUS_URL = "https://pnr-status.example/pnr/";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private View content;
    private EditText pnrInput;
    private TextView statusView;

    public TrainPnrCardView(Context context) {
        super(context);
    }

    public TrainPnrCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrainPnrCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = findViewById(R.id.pnr_content);
        pnrInput = (EditText) findViewById(R.id.pnr_input);
        statusView = (TextView) findViewById(R.id.pnr_status);
        findViewById(R.id.pnr_check).setOnClickListener(this);
    }

    @Override
    public View getContentView() {
        return content;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    /**
     * The followed number shows at once; its status follows when fetchData returns.
     */
    @Override
    public void onShow() {
        pnrInput.setText(SharedPrefs.getString(PREF_PNR, ""));
    }

    /**
     * The assistant screen was entered: the followed booking's status is fetched again.
     */
    @Override
    public void onHide() {
        super.onHide();
        loadInBackground();
    }

    /**
     * Runs off the main thread. Null when no number is followed; otherwise the status text, or
     * the reason it could not be had.
     */
    @Override
    public String fetchData() {
        String pnr = SharedPrefs.getString(PREF_PNR, "");
        if (TextUtils.isEmpty(pnr)) {
            return null;
        }
        if (!NetworkUtils2.isNetworkAvailable(getContext())) {
            return getContext().getString(R.string.ms_network_unavaliable);
        }
        try (Response response = CLIENT.newCall(new Request.Builder().url(STATUS_URL + pnr).build()).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                JSONObject json = new JSONObject(response.body().string());
                return json.optString("train") + " · " + json.optString("date") + "\n" + json.optString("status");
            }
        } catch (IOException | JSONException e) {
            Logger.error("TrainPnrCardView", "pnr status failed", e);
        }
        return getContext().getString(R.string.ms_data_error_show);
    }

    @Override
    public void onDataLoaded(String status) {
        super.onDataLoaded(status);
        statusView.setVisibility(status == null ? View.GONE : View.VISIBLE);
        if (status != null) {
            statusView.setText(status);
        }
    }

    /**
     * Check: a 10-digit number becomes the followed booking and its status is fetched.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        String pnr = pnrInput.getText().toString().trim();
        if (!pnr.matches("\\d{10}")) {
            pnrInput.setError(getContext().getString(R.string.ms_train_pnr_invalid));
            return;
        }
        SharedPrefs.putString(PREF_PNR, pnr);
        AnalyticsReporter.reportPnrClick(1);
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(R.string.ms_today_apps_loading);
        loadInBackground();
    }
}
