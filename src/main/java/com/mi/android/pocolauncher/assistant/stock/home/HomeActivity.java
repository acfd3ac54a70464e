/*
 * Shows the stock home screen: the user's stock list, settings rows for price color and title
 * display, and a footer that launches or installs an external stocks app. Picking an option in
 * either settings dialog updates that row's text and stores the choice in SharedPrefs. It then
 * notifies StockManager observers with 4 for color or 5 for title, and a title change also redraws
 * the list. Only one settings dialog is tracked at a time; it is dismissed before another opens
 * and on destroy.
 */
package com.mi.android.pocolauncher.assistant.stock.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.stock.activity.StockBaseActivity;
import com.mi.android.pocolauncher.assistant.stock.data.StockManager;
import com.mi.android.pocolauncher.assistant.stock.data.StockPreferences;
import com.mi.android.pocolauncher.assistant.stock.data.StockRequest;
import com.mi.android.pocolauncher.assistant.util.Logger;
import com.mi.android.pocolauncher.assistant.util.PackageUtils;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;
import com.mi.android.pocolauncher.assistant.widget.CustomActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CommonDialog;
import com.widget.DialogUtils;

/**
 * onCreate looks up views right after super.onCreate, so the layout from getLayoutId must already
 * be set by then.
 */
public class HomeActivity extends StockBaseActivity implements View.OnClickListener {
    /**
     * Application context used for preferences, StockManager and launching intents; set to null in
     * onDestroy.
     */
    private Context appContext;
    private StockListLayoutContainer listContainer;
    private StockRequest stockRequest;

    private LinearLayout footerView;
    private CustomActionBar actionBar;

    private View colorSchemaView;
    private TextView colorSchemaDesc;
    private View titleSchemaView;
    private TextView titleSchemaDesc;
    /**
     * Package of the external stocks app that the footer either opens or sends the user to
     * install.
     */
    private final String stocksPackage = "org.dayup.stocks";
    /**
     * Holds whichever list dialog was opened last, so it can be dismissed before a new one opens
     * and in onDestroy.
     */
    private CommonDialog schemaDialog;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        appContext = getApplicationContext();

        listContainer = (StockListLayoutContainer) findViewById(R.id.list_layout);
        // The container must already be inflated, because setup attaches the adapter to the list
        // view it found in onFinishInflate.
        listContainer.setup();

        colorSchemaView = findViewById(R.id.color_schema);
        colorSchemaDesc = (TextView) findViewById(R.id.color_schema_des);
        colorSchemaView.setOnClickListener(colorSchemaClickListener);
        // A stored color schema of 1 shows the red-grow text; any other value, including the
        // default, shows the opposite text.
        applyColorSchema(StockPreferences.getColorSchema(appContext));

        titleSchemaView = findViewById(R.id.title_schema);
        titleSchemaDesc = (TextView) findViewById(R.id.title_schema_des);
        titleSchemaView.setOnClickListener(titleSchemaClickListener);
        // Title schema 0, also the default when nothing is stored, shows the title text; any other
        // value shows the code text.
        applyTitleSchema(SharedPrefs.getInt("stock_title_schema", 0));

        footerView = (LinearLayout) findViewById(R.id.stock_home_footer);
        footerView.setOnClickListener(this);

        actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getResources().getString(R.string.ms_stock_title));
        actionBar.setSearchVisible(false);
        actionBar.setBackGroundColor(R.color.ms_secondary_item_background);
        // Back goes through finishOnBack so the click is tracked for analytics before the activity
        // finishes.
        actionBar.setOnBackPressListener(view -> finishOnBack(view));
    }

    @Override
    public int getLayoutId() {
        return R.layout.ms_stock_home_activity;
    }

    @Override
    public int getStatusBarColor() {
        return getResources().getColor(R.color.ms_secondary_item_background);
    }


    @SensorsDataInstrumented
    private void finishOnBack(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        finish();
    }

    @Override
    public void onDestroy() {
        if (stockRequest != null) {
            stockRequest = null;
        }
        // Dismissing here keeps a showing dialog from outliving the activity's window.
        if (schemaDialog != null && schemaDialog.isShowing()) {
            schemaDialog.dismiss();
        }

        appContext = null;
        super.onDestroy();
    }

    /**
     * Only 1 selects the red-grow text; StockUtils.openStockDetail maps the same stored value to
     * its color query value.
     */
    private void applyColorSchema(int colorSchema) {
        if (colorSchema == 1) {
            colorSchemaDesc.setText(R.string.ms_red_grow_blue_dowm);
        } else {
            colorSchemaDesc.setText(R.string.ms_red_dowm_blue_grow);
        }
    }

    private void applyTitleSchema(int titleSchema) {
        if (titleSchema == 0) {
            titleSchemaDesc.setText(R.string.ms_title_schema_title);
        } else {
            titleSchemaDesc.setText(R.string.ms_title_schema_code);
        }
    }

    private View.OnClickListener colorSchemaClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            if (schemaDialog != null && schemaDialog.isShowing()) {
                schemaDialog.dismiss();
            }
            // Rows come from the color schema string array, and the chosen row index goes to
            // onColorSchemaSelected.
            schemaDialog = DialogUtils.showListDialog(HomeActivity.this, R.array.ms_stock_color_schema,
                    (di, which) -> onColorSchemaSelected(di, which));
            schemaDialog.show();
        }

        @SensorsDataInstrumented
        private void onColorSchemaSelected(DialogInterface dialog, int which) {
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            // Row 0 maps to 0 and every other row to 1, so only 0 or 1 is ever stored whatever the
            // array length.
            int schema = (which == 0) ? 0 : 1;
            applyColorSchema(schema);
            // Written under "stock_color_schema", while onCreate reads the starting value through
            // StockPreferences.getColorSchema.
            SharedPrefs.putInt("stock_color_schema", schema);
            if (schemaDialog != null && schemaDialog.isShowing()) {
                schemaDialog.dismiss();
            }
            // Observers registered with StockManager receive 4 after a color change; the list
            // container's observer acts only on 1 and 2.
            StockManager.getInstance(appContext).notifyObserverAsync(4);
        }
    };

    private View.OnClickListener titleSchemaClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            if (schemaDialog != null && schemaDialog.isShowing()) {
                schemaDialog.dismiss();
            }
            schemaDialog = DialogUtils.showListDialog(HomeActivity.this, R.array.ms_stock_title_schema,
                    (di, which) -> onTitleSchemaSelected(di, which));
            schemaDialog.show();
        }

        @SensorsDataInstrumented
        private void onTitleSchemaSelected(DialogInterface dialog, int which) {
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            // Same 0-or-1 mapping as the color dialog: row 0 gives 0, any other row gives 1.
            int schema = (which == 0) ? 0 : 1;
            applyTitleSchema(schema);
            SharedPrefs.putInt("stock_title_schema", schema);
            // Redraws the visible rows so they can reflect the new setting; adapter is null only
            // before listContainer.setup has run.
            if (listContainer.adapter != null) {
                listContainer.adapter.notifyDataSetChanged();
            }
            if (schemaDialog != null && schemaDialog.isShowing()) {
                schemaDialog.dismiss();
            }
            // Observers receive 5 after a title change.
            StockManager.getInstance(appContext).notifyObserverAsync(5);

        }
    };

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Only the footer registers this activity as its click listener, and the id check keeps
        // any other view from triggering the launch.
        if (v.getId() == R.id.stock_home_footer) {
            // If the app is not installed, the store details page for it is opened; if it is
            // installed, the app is launched directly.
            if (!PackageUtils.isPackageInstalled(appContext, stocksPackage)) {
                final Context context = appContext;
                if (context == null || TextUtils.isEmpty(stocksPackage)) return;

                try {
                    String locate = "market://details?id=%s&ref=personalassistant&back=true";
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context rather than an Activity.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(locate, stocksPackage))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Setting the package sends the link straight to that store app when it is
                    // present; otherwise any handler of market links may take it.
                    if (PackageUtils.isPackageInstalled(context, "com.android.vending")) {
                        intent.setPackage("com.android.vending");
                    }
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger.logError("StockUtils", "start activity failed", e);
                }
            } else {
                final Context context = appContext;
                if (TextUtils.isEmpty(stocksPackage) || context == null) {
                    return;
                }
                try {
                    PackageManager packageManager = context.getPackageManager();
                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // activity; that case shows the same toast as a failed start.
                    Intent intent = packageManager.getLaunchIntentForPackage(stocksPackage);
                    if (intent != null) {
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "no found", Toast.LENGTH_SHORT).show();
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "no found", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
