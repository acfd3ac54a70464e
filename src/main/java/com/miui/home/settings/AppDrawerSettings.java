/*
 * Shows the app drawer settings: four check boxes and one clickable entry for the scroll-bar
 * style. Each item is loaded in onCreate from DefaultPrefManager or LauncherUtils2 and written
 * back through the change or click listeners. The color-animation box is enabled only while the
 * color-filter box is on, both at load time and whenever the filter is toggled. Clicking the
 * scroll-bar entry opens a two-item list dialog that is built once and reused; a selection stores
 * the style and updates the entry's summary. A dialog still showing is dismissed when the view is
 * destroyed.
 */
package com.miui.home.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.miui.home.R;
import com.miui.home.launcher.allapps.throttle.AllAppsScrollController;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.dialog.CustomDialog;
import com.miui.home.launcher.util.LauncherUtils2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AppDrawerSettings extends PocoPreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    /**
     * A plain Preference rather than a check box, because it opens a choice dialog instead of
     * toggling.
     */
    private Preference letterScrollPref;
    private CheckBoxPreference predictAppPref;
    private CheckBoxPreference colorPref;
    private CheckBoxPreference scrollBarVibratorPref;
    private CheckBoxPreference colorAnimPref;

    /**
     * Built on the first click of the scroll-bar entry and reused for later clicks.
     */
    private CustomDialog scrollBarDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.app_drawer_settings);
        // Each key must exist in the resource with the matching preference type, since the results
        // are cast and used below without null checks.
        predictAppPref = (CheckBoxPreference) findPreference("predict_app_pref");
        colorPref = (CheckBoxPreference) findPreference("color_pref");
        letterScrollPref = findPreference("drawer_use_letter_fast_scroll");
        scrollBarVibratorPref = (CheckBoxPreference) findPreference("scroll_bar_vibrator_option");
        colorAnimPref = (CheckBoxPreference) findPreference("color_anim_setting");

        predictAppPref.setChecked(DefaultPrefManager.sInstance.isPredictAppSwitchOn());
        colorPref.setChecked(DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn());
        letterScrollPref.setSummary(LauncherUtils2.isUseLetterFastScrollBar()?R.string.all_apps_setting_letter_scrollbar: R.string.all_apps_setting_original_scrollbar);
        scrollBarVibratorPref.setChecked(DefaultPrefManager.sInstance.isScrollbarVibratorEnable());
        colorAnimPref.setChecked(DefaultPrefManager.sInstance.isColorGroupAnimOpen());

        // Reads the stored filter switch again so the animation option starts greyed out whenever
        // the filter is off.
        boolean colorSwitchOn = DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn();
        colorAnimPref.setEnabled(colorSwitchOn);

        predictAppPref.setOnPreferenceChangeListener(this);
        colorPref.setOnPreferenceChangeListener(this);
        letterScrollPref.setOnPreferenceClickListener(this);
        scrollBarVibratorPref.setOnPreferenceChangeListener(this);
        colorAnimPref.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null) {
            getActivity().setTitle(R.string.drawer_settings);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object object) {
        // Each branch casts object to boolean, as every preference routed here is a check box;
        // returning true lets the box keep the new state.
        if(preference == predictAppPref) {
            DefaultPrefManager.sInstance.setPredictAppSwitch((boolean) object);
        } else  if(preference == colorPref) {
            // Turning the filter off greys out the animation option but leaves its stored value
            // unchanged.
            colorAnimPref.setEnabled((boolean) object);
            DefaultPrefManager.sInstance.setAllAppsColorFilterSwitch((boolean)object);
        } else if(preference == scrollBarVibratorPref) {
            boolean enable = (boolean) object;
            // Updates the live scroll controller as well as the stored value, so the change
            // applies without reloading the drawer.
            AllAppsScrollController.getInstance().vibratorEnabled = enable;
            DefaultPrefManager.sInstance.setScrollbarVibratorEnable(enable);
        } else if(preference == colorAnimPref) {
            DefaultPrefManager.sInstance.setColorGroupAnimOpen((boolean)object);
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the scroll-bar entry is handled; any other key returns false so the default click
        // handling runs.
        switch (preference.getKey()) {
            case "drawer_use_letter_fast_scroll":
                if(scrollBarDialog == null && getActivity() != null) {
                    // Item order is fixed: index 0 is the letter scroll bar and index 1 the
                    // original one, matching isLetterScrollbarSelected and onScrollBarDialogClick.
                    String[] items = new String[]{getActivity().getString(R.string.all_apps_setting_letter_scrollbar),
                            getActivity().getString(R.string.all_apps_setting_original_scrollbar)};
                    scrollBarDialog = ListDialogs.createListDialog(getActivity(), R.string.all_apps_setting_scroll_bar,
                            items, AppDrawerSettings::isLetterScrollbarSelected, this::onScrollBarDialogClick);
                }
                scrollBarDialog.show();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Tells the dialog which row to mark. With the letter style on, index 0 gives true and index 1
     * false; with it off, the result is reversed.
     */
    private static boolean isLetterScrollbarSelected(int index) {
        boolean newStyle = LauncherUtils2.isUseLetterFastScrollBar();
        return (newStyle && index == 0) || (!newStyle && index == 1);
    }

    @SensorsDataInstrumented
    private void onScrollBarDialogClick(DialogInterface dialog, int which) {
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        // Index 0 selects the letter style; any other index, such as 1, selects the original
        // scroll bar.
        boolean useNewStyle = which == 0;
        LauncherUtils2.setUseLetterFastScrollBar(useNewStyle);
        if (letterScrollPref != null) {
            int summaryId = which == 0 ? R.string.all_apps_setting_letter_scrollbar
                    : R.string.all_apps_setting_original_scrollbar;
            letterScrollPref.setSummary(summaryId);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a dialog still on screen so its window does not outlive the fragment's view.
        if (scrollBarDialog != null && scrollBarDialog.isShowing()) {
            scrollBarDialog.dismiss();
        }
    }
}
