/*
 * Hosts the settings fragments under a custom action bar whose title text and back button replace
 * the stock ones. When launched with CREATE_SHORTCUT, it returns a shortcut intent that points
 * back at itself and finishes without building any UI. Otherwise it sets up the window, shows
 * SettingsFragment as the first back-stack entry, logs a page view, and chooses divider and
 * system-bar styling by dark mode. Back presses pop fragments until the stack is empty, then
 * finish the activity.
 */
package com.miui.home.settings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.base.BaseActivity;
import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.R;
import com.miui.home.launcher.compat.SystemBarsManagerCompat;
import com.miui.home.launcher.util.LauncherUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@SuppressLint("ExportedPreferenceActivity")
public class HomeSettingsActivity extends BaseActivity {
    /**
     * Package-private flag read by HomeScreenSettings to decide whether layout options are
     * editable. Nothing in this class assigns it, so within this class it stays false.
     */
    boolean fromLauncher;
    private TextView titleView;
    private ImageView backButton;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && "android.intent.action.CREATE_SHORTCUT".equals(intent.getAction())) {
            // Both intents use the shortcut-extra key as their action and target the launching
            // component; the inner one is what the created shortcut opens.
            Intent shortcutIntent = new Intent("android.intent.extra.shortcut.INTENT");
            Intent targetIntent = new Intent("android.intent.extra.shortcut.INTENT");
            targetIntent.setComponent(intent.getComponent());
            shortcutIntent.setComponent(intent.getComponent());
            shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", targetIntent);
            // The shortcut's label is the launcher title on MIUI and the settings title elsewhere.
            shortcutIntent.putExtra("android.intent.extra.shortcut.NAME",
                    LauncherUtils.isMiuiLauncher() ? getResources().getString(R.string.launcher_title) : getResources().getString(R.string.poco_settings_title));
            shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                    Intent.ShortcutIconResource.fromContext(this, R.drawable.poco_setting_ic));
            setResult(Activity.RESULT_OK, shortcutIntent);
            finish();
            return;
        }
        // The shortcut path returns before this point, so titleView is set only on the normal
        // path, and the setTitle overrides depend on it.
        LauncherUtils.setupActivityWindow(this);
        setContentView(R.layout.home_settings_activity);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        backButton = (ImageView) findViewById(R.id.settings_back);
        backButton.setOnClickListener(this::onBackClick);

        View line = findViewById(R.id.bottom_line);
        if (SystemUtil.isLauncherInDarkMode()) {
            line.setVisibility(View.INVISIBLE);
        } else {
            line.setVisibility(View.VISIBLE);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_content, new SettingsFragment());
        // Keeping the first fragment on the back stack means one back press pops it and leaves a
        // stack count of 0. The next press then finishes the activity.
        transaction.addToBackStack(null);
        // Commits allowing state loss so the transaction does not throw if the activity state has
        // already been saved.
        transaction.commitAllowingStateLoss();
        EventBuilder.create("Page_View").addParam("page_name", "setting").send();
        // Dark mode hides the bottom line above and turns off light system bars; light mode does
        // the opposite.
        if (SystemUtil.isLauncherInDarkMode()) {
            SystemBarsManagerCompat.activateLightSystemBarsOnLauncher(false);
        } else {
            SystemBarsManagerCompat.activateLightSystemBarsOnLauncher(true);
        }

    }

    @SensorsDataInstrumented
    private void onBackClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Fragments call setTitle on their activity, so their titles land in this custom title
        // view instead of the stock action bar.
        titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            finish();
            return;
        }
        // Marks the state as not saved before popping so the pop is not rejected as coming after
        // onSaveInstanceState.
        onStateNotSaved();
        getFragmentManager().popBackStack();
    }
}
