/*
 * Builds the home screen settings from home_screen_settings. It shows or removes items depending
 * on launcher type and personal-assistant support, loads their state from DefaultPrefManager or
 * system settings, and writes every change back in onPreferenceChange. On the MIUI launcher, a
 * background RxJava task reads SystemUI's package metadata to learn whether recent-app
 * recommendations are supported. If they are, a check box for them is added to the recents
 * category on the main thread. The subscription is disposed in onDestroy. On any other launcher,
 * the recents category is removed and adding new apps to the workspace asks for confirmation when
 * checked.
 */
package com.miui.home.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.MiuiSettings;

import com.mi.android.globallauncher.commonlib.ui.widget.MiuiCheckBoxPreference;
import com.mi.android.globallauncher.commonlib.ui.widget.PreferenceCategoryWithTitle;
import com.mi.android.pocolauncher.assistant.ui.PocoAssistHolderView;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.miui.home.R;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils;
import com.miui.home.launcher.widget.NeedConfirmMiuiCheckBoxPreference;
import com.miui.launcher.utils.MiuiSettingsUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import miui.os.UserHandle;

public class HomeScreenSettings extends PocoPreferenceFragment implements Preference.OnPreferenceChangeListener {
    private static final String TAG2 = "HomeScreenSettings";

    private PreferenceScreen preferenceScreen;
    private CheckBoxPreference autoFillEmptyPref;
    private CheckBoxPreference lockScreenCellsPref;
    private NeedConfirmMiuiCheckBoxPreference addNewAppPref;
    private NeedConfirmMiuiCheckBoxPreference personalAssistantPref;
    private PreferenceCategoryWithTitle recentsConfigCategory;
    private CheckBoxPreference showMemInfoPref;
    /**
     * Created only after SystemUI reports support, so it stays null otherwise; onPreferenceChange
     * checks for this.
     */
    private MiuiCheckBoxPreference recentRecommendPref;
    /**
     * Holds the support query so a result still pending can be dropped in onDestroy.
     */
    private io.reactivex.disposables.Disposable subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.home_screen_settings);
        preferenceScreen =  (PreferenceScreen)(findPreference("preference_screen"));
        autoFillEmptyPref = (CheckBoxPreference) findPreference("auto_fill_empty_pref");
        lockScreenCellsPref = (CheckBoxPreference) findPreference("lock_screen_cells_pref");
        addNewAppPref = (NeedConfirmMiuiCheckBoxPreference) findPreference("add_new_app_to_workspace_pref");
        personalAssistantPref = (NeedConfirmMiuiCheckBoxPreference) findPreference("open_personal_assistant_pref");
        recentsConfigCategory = (PreferenceCategoryWithTitle) findPreference("recents_config_pref");
        showMemInfoPref = (CheckBoxPreference) findPreference("show_mem_info_pref");

        // When assistant support is missing, the preference is removed from the screen, but the
        // field still refers to it, so the setChecked and listener calls below still run on it.
        if(LauncherConfig.isPersonalAssistantSupported()) {
            // Unchecking the assistant shows a confirmation dialog built from the parameters
            // below.
            personalAssistantPref.confirmOnUncheck = true;
            NeedConfirmMiuiCheckBoxPreference.ConfirmDialogParams personalAssistantDialogParams = new NeedConfirmMiuiCheckBoxPreference.ConfirmDialogParams( R.string.open_personal_assistant_dialog_title,
                    R.string.open_personal_assistant_dialog_desc,
                    R.string.open_personal_assistant_dialog_btn_confirm,
                    R.string.open_personal_assistant_dialog_btn_cancel, 1);
            personalAssistantPref.initUncheckDialog(personalAssistantDialogParams);
        } else {
            preferenceScreen.removePreference(personalAssistantPref);
        }

        if (!LauncherUtils.isMiuiLauncher()) {
            getPreferenceScreen().removePreference(recentsConfigCategory);
            LauncherUtils.checkAddNewAppsConfirm();
            // Checking the add-new-apps option shows a confirmation dialog built from the
            // parameters below.
            addNewAppPref.confirmOnCheck = true;
            NeedConfirmMiuiCheckBoxPreference.ConfirmDialogParams addToWorkSpaceDialogParams = new NeedConfirmMiuiCheckBoxPreference.ConfirmDialogParams(R.string.newapps_confirm_dialog_title,
                    R.string.newapps_confirm_dialog_content,
                    R.string.newapps_confirm_dialog_ok,
                    R.string.newapps_confirm_dialog_cancel, -1);
            addNewAppPref.initCheckDialog(addToWorkSpaceDialogParams);
        } else {
            // Query SystemUI support off the main thread, then update the UI on it
            subscription = Observable.create((ObservableOnSubscribe<Object>) subscriber -> {
                // The emitter receives exactly one value, the support flag, and is never
                // completed.
                queryRecentRecommendSupport(subscriber);
            }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(result -> {
                boolean showRecentsRecommend = (Boolean)result;
                showRecentRecommend(showRecentsRecommend);
            });
        }
        // Assumes the host is HomeSettingsActivity. When it was not opened from the launcher,
        // these three options are disabled but still show their stored values, loaded below.
        if (getActivity() != null && LauncherUtils.isMiuiLauncher() && !((HomeSettingsActivity) getActivity()).fromLauncher) {
            autoFillEmptyPref.setEnabled(false);
            lockScreenCellsPref.setEnabled(false);
            addNewAppPref.setEnabled(false);
        }

        autoFillEmptyPref.setChecked(DefaultPrefManager.sInstance.isAutoFillEmptyCellsSwitchOn());
        lockScreenCellsPref.setChecked(DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn());
        addNewAppPref.setChecked(DefaultPrefManager.sInstance.isAddNewAppsToWorkSpaceSwitchOn());
        personalAssistantPref.setChecked(DefaultPrefManager.sInstance.getPersonalAssistantSwitch());
        // The memory-info box is read and wired only on MIUI, because its category is removed on
        // other launchers.
        if(LauncherUtils.isMiuiLauncher()) {
            showMemInfoPref.setChecked(MiuiSettings.System.getBooleanForUser(MainApplication.getDelegate().getContentResolver(),
                    "miui_recents_show_mem_info", false, UserHandle.myUserId()));
        }
        autoFillEmptyPref.setOnPreferenceChangeListener(this);
        lockScreenCellsPref.setOnPreferenceChangeListener(this);
        addNewAppPref.setOnPreferenceChangeListener(this);
        if(LauncherUtils.isMiuiLauncher()) {
            showMemInfoPref.setOnPreferenceChangeListener(this);
        }
        personalAssistantPref.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null) {
            getActivity().setTitle(R.string.home_screen);
        }
    }

    private void queryRecentRecommendSupport(ObservableEmitter subscriber) {
        boolean supportRecentRecommend = false;
        PackageInfo pi = null;
        try {
            // This runs off the main thread. If the fragment has been detached, getActivity() is
            // null and the resulting exception is caught, leaving pi null so false is emitted.
            pi = getActivity().getPackageManager().getPackageInfo("com.android.systemui", PackageManager.GET_META_DATA);
        } catch (Exception e) {
            "isSupportRecentRecommend: getPackageInfo error.".concat(String.valueOf(e));
        }
        // Missing package info, application info or metadata all lead to false, the same as an
        // explicit false flag.
        if(pi != null && pi.applicationInfo != null && pi.applicationInfo.metaData != null) {
            Bundle metaData = pi.applicationInfo.metaData;
            supportRecentRecommend = metaData.getBoolean("SupportRecentsRecommend", false);
        }
        subscriber.onNext(supportRecentRecommend);
    }


    private void showRecentRecommend(boolean supportRecentRecommend) {
        if(supportRecentRecommend) {
            // The result arrives asynchronously, so the activity may already be gone; in that case
            // nothing is added.
            if(getActivity() == null) return;
            recentRecommendPref = new MiuiCheckBoxPreference(getActivity());
            recentsConfigCategory.addPreference(recentRecommendPref);
            recentRecommendPref.setTitle(R.string.show_recent_recommend_title);
            // The listener is wired here because this preference did not exist when onCreate set
            // up the others.
            recentRecommendPref.setOnPreferenceChangeListener(this);

            // If the cloud value is absent, the default is true. The user setting then falls back
            // to that default, so a user with no stored choice sees the box checked.
            boolean shouldShowRecentsRecommend = MiuiSettingsUtils.getCloudDataBoolean(getActivity().getContentResolver(), "showRecentsRecommend", "isShow", true);
            boolean isRecentsRecommendShowing = MiuiSettingsUtils.getBooleanFromCurrentUser(getActivity().getContentResolver(), "miui_recents_show_recommend", shouldShowRecentsRecommend);
            recentRecommendPref.setChecked(isRecentsRecommendShowing);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object object) {
        if(preference == autoFillEmptyPref) {
            DefaultPrefManager.sInstance.setAutoFillEmptyCellsSwitchOn((boolean) object);
        } else if(preference == lockScreenCellsPref) {
            DefaultPrefManager.sInstance.setLockScreenCellsSwitchOn((boolean) object);
        } else if(preference == addNewAppPref) {
            DefaultPrefManager.sInstance.setAddNewAppsToWorkSpaceSwitchOn((boolean) object);
        } else if(preference == personalAssistantPref) {
            DefaultPrefManager.sInstance.setPersonalAssistantSwitch((boolean)object);
            AssistHolderController controller = AssistHolderController.getInstance();
            boolean isChecked = (boolean) object;
            // The stored switch is always updated, but news flow is toggled only while the assist
            // holder view is still alive.
            if (controller.viewRef != null && controller.viewRef.get() != null) {
                if (isChecked) {
                    controller.viewRef.get();
                    PocoAssistHolderView.enableNewsFlow();
                } else {
                    controller.viewRef.get();
                    PocoAssistHolderView.disableNewsFlow();
                }
            }
        } else if(preference == showMemInfoPref) {
            MiuiSettings.System.putBooleanForUser(MainApplication.getDelegate().getContentResolver(), "miui_recents_show_mem_info",
                    (boolean) object, UserHandle.myUserId());
        } else if(recentRecommendPref != null && preference == recentRecommendPref) {
            MiuiSettingsUtils.putBooleanToCurrentUser(MainApplication.getDelegate().getContentResolver(),
                    "miui_recents_show_recommend", (boolean) object);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing prevents a late support result from reaching showRecentRecommend after the
        // fragment is destroyed.
        if(subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

}
