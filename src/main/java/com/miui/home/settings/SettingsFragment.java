/*
 * Builds the launcher's main settings screen from launcher_settings XML, removes entries the
 * device cannot use, fills summaries from stored preferences, and routes every click and checkbox
 * change through this fragment. usePreferredSettings selects one of two ways to handle the default
 * home app. In one, a PreferredSettings activity is started and launcher-dependent entries are
 * enabled only while this package is the default. In the other, the launcher's
 * defaultLauncherHelper makes the request and an RxJava subscription reports the state. Work that
 * depends on the user returning from another screen is queued in mPendingActions and runs at the
 * next onResume. Lock mode and badge style are chosen through ListDialogs, and permission results
 * return through onActivityResult.
 */
package com.miui.home.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.mi.android.globallauncher.commonlib.ui.widget.PreferenceCategoryWithTitle;
import com.mi.android.globallauncher.commonlib.ui.widget.PreferenceWithTips;
import com.mi.android.globallauncher.commonlib.util.ActivityStarter;
import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherAppState;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.dialog.CustomDialog;
import com.miui.home.launcher.gadget.LockReceiver;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.guide.NotificationGuide;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.PermissionUtils;
import com.miui.home.settings.background.DrawerBackgroundFragment;
import com.miui.home.settings.background.DrawerBackgroundHelper;
import com.miui.home.settings.customize.IconCustomizeFragment;
import com.miui.home.settings.iconpack.AppInfoUtils;
import com.miui.home.settings.iconpack.IconPackFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class SettingsFragment extends PocoPreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "SettingsFragment";

    /**
     * MAIN/HOME intent used to resolve the current default home app; it stays null unless
     * usePreferredSettings is true.
     */
    private Intent preferredIntent;
    /**
     * Extras are filled in onCreate in preferred-settings mode, and the chosen package is updated
     * whenever a new default is reported.
     */
    private Intent preferredAppIntent = new Intent();

    private PackageManager packageManager;

    private Preference defaultLauncherPref;
    private String screenTitle;
    private Preference systemSettingsPref;
    private PreferenceCategoryWithTitle personalizationCategory;
    private PreferenceCategoryWithTitle additionalCategory;
    private Preference iconPackPref;
    private Preference drawerSettingsPref;
    private PreferenceWithTips managerGroupPref;
    private Preference drawerBackgroundPref;
    private Preference iconCustomizePref;
    private Preference homeScreenSettingsPref;
    private PreferenceWithTips notificationBadgesPref;
    private CheckBoxPreference hideIconPref;
    private Preference gestureControlTapPref;
    private CheckBoxPreference gestureControlCheckPref;
    private Preference aboutPref;

    /**
     * The titles, summaries and values are parallel arrays for lock modes 0, 1 and 2; a dialog row
     * index selects from all three.
     */
    private String[] lockModeTitles;
    private String[] lockModeSummaries;
    private int[] lockModeValues;
    /**
     * Badge style dialog, created on the first badge click and reused afterwards.
     */
    private CustomDialog mListDialog;
    private boolean enableCustomCategoryTips = false;
    /**
     * Runs and clears in onResume, so each queued action runs once, after the user comes back from
     * a system screen.
     */
    private ArrayList<Runnable> mPendingActions = new ArrayList<>();
    private Disposable mDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.launcher_settings);
        packageManager = MainApplication.getInstance().getPackageManager();

        if (LauncherUtils3.usePreferredSettings()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MAIN);
            intentFilter.addCategory(Intent.CATEGORY_HOME);

            preferredIntent = new Intent(Intent.ACTION_MAIN);
            preferredIntent.addCategory(Intent.CATEGORY_HOME);

            preferredAppIntent.setClassName(MainApplication.getInstance().getPackageName(), "com.miui.home.settings.PreferredSettings");
            preferredAppIntent.putExtra("preferred_app_intent_filter", intentFilter);
            preferredAppIntent.putExtra("preferred_app_intent", preferredIntent);

            String defaultLauncher = MainApplication.getDelegate().getResources().getString(R.string.defalut_launcher_title);
            preferredAppIntent.putExtra("preferred_label", defaultLauncher);
        }

        // Every preference is looked up before any removal. Removed ones, such as the gesture
        // checkbox, are still configured further down, so these keys must exist in the XML.
        defaultLauncherPref = findPreference("setting_default");
        systemSettingsPref = findPreference("system_settings");
        personalizationCategory = (PreferenceCategoryWithTitle) findPreference("personalization");
        iconPackPref = findPreference("icon_pack_pref");
        iconCustomizePref = findPreference("icon_customize_layout");
        drawerBackgroundPref = findPreference("drawer_background");
        additionalCategory = (PreferenceCategoryWithTitle) findPreference("additional_settings");
        managerGroupPref = (PreferenceWithTips) findPreference("manager_group_settings");
        managerGroupPref.setOnPreferenceClickListener(this);
        drawerSettingsPref = findPreference("drawer_settings");
        homeScreenSettingsPref = findPreference("home_screen_settings");
        notificationBadgesPref = (PreferenceWithTips) findPreference("notification_badges");
        hideIconPref = (CheckBoxPreference) findPreference("hide_icon");
        gestureControlTapPref = findPreference("gesture_control_tap");
        gestureControlCheckPref = (CheckBoxPreference) findPreference("gesture_control_check");
        aboutPref = findPreference("about");

        if(LauncherUtils3.usePreferredSettings()) {
            getPreferenceScreen().removePreference(systemSettingsPref);
        }

        if (!LauncherUtils3.isNotificationBadgeSupported()) {
            additionalCategory.removePreference(notificationBadgesPref);
        } else {
            // The tip appears only while the stored flag is set and notification access is not yet
            // granted; without an attached activity it is hidden.
            boolean tipsVisible = DefaultPrefManager.sInstance.needShowingNotificationBadgeTips() &&
                    (getActivity() != null && !PermissionUtils.isNotificationAccessGranted(getActivity()));
            notificationBadgesPref.setTipsVisible(tipsVisible);
        }

        // The gesture lock checkbox is always hidden, whatever the check returns
        LauncherUtils3.isGestureLockSupported();
        additionalCategory.removePreference(gestureControlCheckPref);
        // The tap-to-lock entry needs API 23, which canWriteSystemSettings also relies on for mode
        // 2.
        if (!LauncherUtils3.isAtLeastM()) {
            additionalCategory.removePreference(gestureControlTapPref);
        }

        lockModeTitles = new String[]{
                getResources().getString(R.string.lock_mode_off),
                getResources().getString(R.string.lock_mode_instantly),
                getResources().getString(R.string.lock_mode_delay)};
        lockModeSummaries = new String[]{
                getResources().getString(R.string.lock_mode_off_summary),
                getResources().getString(R.string.lock_mode_instantly_summary),
                getResources().getString(R.string.lock_mode_delay_summary)};
        lockModeValues = new int[]{0, 1, 2};

        defaultLauncherPref.setTitle(LauncherUtils3.usePreferredSettings() ? R.string.defalut_launcher_title : R.string.setting_default_title);
        iconPackPref.setSummary(AppInfoUtils.getAppLabel(
                DefaultPrefManager.sInstance.getString("icon_pack_packagename", "com.ltv.android.oklauncher")));
        // For cell counts of 4 and 6 the summary reads "4*6".
        iconCustomizePref.setSummary(LauncherConfig.getCellCountX() + "*" + LauncherConfig.getCellCountY());
        drawerBackgroundPref.setSummary(DrawerBackgroundHelper.getUiModeTitleRes(DefaultPrefManager.sInstance.getDrawerUiMode()));
        hideIconPref.setChecked(HideAppsUtils.isHideAppsEnabled());
        notificationBadgesPref.setSummary(getBadgeSummary());

        if (LauncherUtils3.usePreferredSettings()) {
            String defaultPackageName = null;
            // A missing resolution or empty package name becomes "", which never equals this app's
            // package. updatePreferenceStates then disables the dependent entries, and the label
            // falls back to the not-selected text if the lookup fails.
            ResolveInfo resolveInfo = packageManager.resolveActivity(preferredIntent, 0);
            if (resolveInfo == null) {
                defaultPackageName = "";
            } else {
                defaultPackageName = resolveInfo.activityInfo.packageName;
                if (TextUtils.isEmpty(defaultPackageName)) {
                    defaultPackageName = "";
                } else {
                    // Only a real package name is handed to PreferredSettings as the current
                    // default.
                    preferredAppIntent.putExtra("preferred_app_package_name", defaultPackageName);
                }
            }

            updatePreferenceStates(defaultPackageName);
            String appLabel = getLauncherLabel(defaultPackageName);
            defaultLauncherPref.setSummary(appLabel);
        } else {
            // In this mode the enabled state of the default-launcher entry follows the observed
            // default state rather than a one-time resolution.
            observeLauncherState();
        }

        int lockMode = DefaultPrefManager.sInstance.getLockMode();
        // Mode 0 means off; modes 1 and 2 both show the checkbox as checked.
        if (lockMode == 0) {
            gestureControlCheckPref.setChecked(false);
        } else {
            gestureControlCheckPref.setChecked(true);
        }
        // The stored lock mode must be 0, 1 or 2, because it indexes lockModeTitles.
        gestureControlTapPref.setSummary(lockModeTitles[lockMode]);

        enableCustomCategoryTips = DefaultPrefManager.sInstance.needShowCustomCategoryTip();
        managerGroupPref.setTipsVisible(enableCustomCategoryTips);

        defaultLauncherPref.setOnPreferenceClickListener(this);
        systemSettingsPref.setOnPreferenceClickListener(this);
        iconPackPref.setOnPreferenceClickListener(this);
        iconCustomizePref.setOnPreferenceClickListener(this);
        drawerBackgroundPref.setOnPreferenceClickListener(this);
        drawerSettingsPref.setOnPreferenceClickListener(this);
        homeScreenSettingsPref.setOnPreferenceClickListener(this);
        notificationBadgesPref.setOnPreferenceClickListener(this);
        aboutPref.setOnPreferenceClickListener(this);
        gestureControlTapPref.setOnPreferenceClickListener(this);
        gestureControlCheckPref.setOnPreferenceChangeListener(this);
        hideIconPref.setOnPreferenceChangeListener(this);

        // The title is applied in onResume, so it is set again each time this fragment resumes.
        screenTitle = getString(LauncherUtils3.usePreferredSettings() ? R.string.launcher_title : R.string.poco_settings_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(screenTitle);
        // Actions are run by index and the list is cleared afterwards, so none runs twice across
        // resumes.
        if (mPendingActions.size() > 0) {
            for (int i = 0; i < mPendingActions.size(); i++) {
                mPendingActions.get(i).run();
            }
            mPendingActions.clear();
        }
    }

    /**
     * Returns an empty summary when detached or without notification access; otherwise mode 0
     * gives the circle text and any other mode the number text.
     */
    private String getBadgeSummary() {
        if (getActivity() != null && PermissionUtils.isNotificationAccessGranted(getActivity())) {
            return NotificationBadgeUtil.isCircleBadgeMode() ? getString(R.string.circle_badge) : getString(R.string.number_badge);
        }
        return "";
    }

    /**
     * Without a launcher instance nothing is subscribed. The check runs on an io thread and the
     * result is delivered on the main thread, where the preference can be touched.
     */
    private void observeLauncherState() {
        Launcher launcher = MainApplication.getLauncher();
        if (launcher != null) {
            mDisposable = launcher.defaultLauncherHelper.observeIsDefault().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::setDefaultLauncherEnabled);
        }
    }

    /**
     * The entry is disabled while the observed value is true, e.g. true leads to
     * setEnabled(false).
     */
    private void setDefaultLauncherEnabled(Boolean isMiuiHome) {
        defaultLauncherPref.setEnabled(!isMiuiHome);
    }

    /**
     * Enables the launcher-dependent entries only when this app's package is the default and a
     * launcher instance exists; in every other case it disables them. Either way, the host
     * activity's fromLauncher flag is set to match. Disabling personalizationCategory also
     * disables the entries inside it.
     */
    private void updatePreferenceStates(String defaultPackageName) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        LauncherAppState launcherState = LauncherAppState.getInstance(activity);
        Launcher launcher = launcherState.launcher;
        boolean isMiuiHome = activity.getPackageName().equals(defaultPackageName);

         if (!isMiuiHome || launcher == null) {
             setHomeSettingsFlag(false);
             personalizationCategory.setEnabled(false);
             drawerSettingsPref.setEnabled(false);
             hideIconPref.setEnabled(false);
             notificationBadgesPref.setEnabled(false);
             aboutPref.setEnabled(false);
             gestureControlCheckPref.setEnabled(false);
             gestureControlTapPref.setEnabled(false);
         } else {
             setHomeSettingsFlag(true);
             personalizationCategory.setEnabled(true);
             drawerSettingsPref.setEnabled(true);
             hideIconPref.setEnabled(true);
             notificationBadgesPref.setEnabled(true);
             aboutPref.setEnabled(true);
             gestureControlCheckPref.setEnabled(true);
             gestureControlTapPref.setEnabled(true);
         }
    }

    /**
     * The host activity must be a HomeSettingsActivity, or the cast fails.
     */
    private void setHomeSettingsFlag(boolean value) {
        if (getActivity() != null) {
            ((HomeSettingsActivity) getActivity()).fromLauncher = value;
        }
    }

    /**
     * Returning true lets the checkbox take newValue; returning false keeps its old state.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (preference.getKey()) {
            case "hide_icon":
                Boolean hideIcon = (Boolean) newValue;
                if (getActivity() == null) {
                    return false;
                }
                // Turning hiding on is saved at once, and the settings activity closes when
                // HideAppsUtils says the drawer guide should show.
                if (hideIcon) {
                    HideAppsUtils.setHideAppsEnabled(hideIcon);
                    if (HideAppsUtils.shouldShowGuideInDrawer()) {
                        getActivity().finish();
                    }
                } else if (HideAppsUtils.isHideAppsEnabled()) {
                    // With a lock password, turning hiding off only starts verification in the
                    // launcher and brings the launcher forward; the stored setting is not changed
                    // in this branch.
                    if (HideAppsUtils.hasLockPassword()) {
                        Launcher launcher = LauncherAppState.getInstance(getActivity()).launcher;
                        // Without a launcher the change is rejected, so the checkbox stays
                        // checked.
                        if (launcher == null) {
                            return false;
                        }
                        launcher.showHideAppsVerify(false);
                        getActivity().finish();
                        launcher.startActivity(new Intent(launcher, Launcher.class));
                    } else {
                        HideAppsUtils.setHideAppsEnabled(hideIcon);
                    }
                }
                break;
            case "gesture_control_check":
                Boolean checked = (Boolean) newValue;
                // The checkbox can only store mode 1 or 0; mode 2 is reachable only through the
                // tap dialog.
                DefaultPrefManager.sInstance.setLockScreenMode(checked ? 1 : 0);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        switch (preference.getKey()) {
            case "setting_default":
                if (LauncherUtils3.usePreferredSettings()) {
                    // The chosen default comes back through onActivityResult with request code
                    // 1003.
                    startActivityForResult(preferredAppIntent, 1003);
                } else {
                    Launcher launcher = MainApplication.getLauncher();
                    if (launcher != null) {
                        launcher.defaultLauncherHelper.requestSetDefault(9, "", false);
                        // The refresh is queued for the next onResume so a change made on the
                        // system screen is picked up after the user returns.
                        mPendingActions.add(this::refreshDefaultLauncher);
                    }
                }
                break;
            case "system_settings":
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                ActivityStarter.startActivityInNewTask(getActivity(), intent);
                break;
            case "icon_pack_pref":
                replaceFragment(new IconPackFragment());
                break;
            case "drawer_settings":
                replaceFragment(new AppDrawerSettings());
                break;
            case "manager_group_settings":
                replaceFragment(new ManageGroupSettingsFragment());
                break;
            case "home_screen_settings":
                replaceFragment(new HomeScreenSettings());
                break;
            case "icon_customize_layout":
                replaceFragment(new IconCustomizeFragment());
                break;
            case "drawer_background":
                replaceFragment(new DrawerBackgroundFragment());
                break;
            case "notification_badges":
                // The first click clears the tip for good by storing the flag as false.
                if (DefaultPrefManager.sInstance.needShowingNotificationBadgeTips()) {
                    DefaultPrefManager.sInstance.setShowingNotificationBadgeTips(false);
                    notificationBadgesPref.setTipsVisible(false);
                }
                Context context = getActivity();
                // The checker reads the stored badge mode on every row bind, so reopening the
                // reused dialog shows the current choice.
                if (mListDialog == null && context != null) {
                    mListDialog = ListDialogs.createListDialog(context, R.string.notification_badges, new String[]{context.getString(R.string.circle_badge), context.getString(R.string.number_badge)}, SettingsFragment::isNotificationBadgeMode, new BadgeDialogClickListener(context));
                }
                if (mListDialog != null) {
                    mListDialog.show();
                }
                break;
            case "about":
                replaceFragment(new AboutSettingsFragment());
                break;
            case "gesture_control_tap":
                // A new dialog is built on every click and not kept, so it needs an attached
                // activity at this point.
                ListDialogs.createListDialog(getActivity(), R.string.gesture_tap_lock, lockModeTitles, lockModeSummaries,
                        SettingsFragment::isLockModeMatch,
                        this::onLockModeSelected).show();
                break;
            default:
                return false;
        }
        return true;
    }

    private static boolean isLockModeMatch(int index) {
        return index == DefaultPrefManager.sInstance.getLockMode();
    }

    @SensorsDataInstrumented
    private void onLockModeSelected(final DialogInterface dialog, int which) {
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        int lockMode = lockModeValues[which];
        switch (lockMode) {
            case 0:
                setLockMode(0);
                break;
            case 1:
                if (!isDeviceAdminActive()) {
                    // LockReceiver is the component that must be granted device admin rights for
                    // mode 1.
                    ComponentName adminReceiver = new ComponentName(getActivity(), LockReceiver.class);
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminReceiver);
                    startActivityForResult(intent, 1);
                } else {
                    setLockMode(1);
                }
                break;
            case 2:
                if (!canWriteSystemSettings()) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    // The package URI opens the write-settings page for this app only.
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(intent, 2);
                } else {
                    setLockMode(2);
                }
                break;
        }
    }

    private boolean isDeviceAdminActive() {
        ComponentName adminReceiver = new ComponentName(getActivity(), LockReceiver.class);
        DevicePolicyManager dpm = ((DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE));
        return dpm.isAdminActive(adminReceiver);
    }

    private boolean canWriteSystemSettings() {
        // Settings.System.canWrite exists only from API 23, so the version check comes first;
        // below that the answer is always false.
        return LauncherUtils3.isAtLeastM() && Settings.System.canWrite(getActivity());
    }

    /**
     * The old subscription is disposed before a new one starts, so only one observer updates the
     * entry.
     */
    private void refreshDefaultLauncher() {
        if (!LauncherUtils3.usePreferredSettings()) {
            disposeQuietly(mDisposable);
            observeLauncherState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The grant is checked again instead of reading resultCode, so a declined request
            // leaves the lock mode unchanged.
            case 1:
                if (isDeviceAdminActive()) {
                    LauncherUtils3.showToast(getActivity(), R.string.lock_screen_grant_permission_success, Toast.LENGTH_SHORT);
                    setLockMode(1);
                } else {
                    LauncherUtils3.showToast(getActivity(), R.string.lock_screen_grant_permission_failed, Toast.LENGTH_SHORT);
                }
                break;
            case 2:
                if (canWriteSystemSettings()) {
                    LauncherUtils3.showToast(getActivity(), R.string.lock_screen_grant_permission_success, Toast.LENGTH_SHORT);
                    setLockMode(2);
                } else {
                    LauncherUtils3.showToast(getActivity(), R.string.lock_screen_grant_permission_failed, Toast.LENGTH_SHORT);
                }
                break;
            case 1003:
                // Only result code 1004 with data carries the newly chosen package. That package
                // then updates the summary, the intent extra and the enabled entries.
                if (1003 == requestCode &&
                        1004 == resultCode &&
                        data != null) {
                    String packageName = data.getStringExtra("current_default_launcher_package_name");
                    String appLabel = getLauncherLabel(packageName);
                    defaultLauncherPref.setSummary(appLabel);
                    preferredAppIntent.putExtra("preferred_app_package_name", packageName);
                    updatePreferenceStates(packageName);
                }
                break;
            default:
                break;
        }
    }

    /**
     * lockMode must be 0, 1 or 2; it is stored and also used to pick the entry's summary.
     */
    private void setLockMode(int lockMode) {
        DefaultPrefManager.sInstance.setLockScreenMode(lockMode);
        gestureControlTapPref.setSummary(lockModeTitles[lockMode]);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void replaceFragment(Fragment fragment) {
        // Opening any child screen hides the custom category tip and stores that it was seen.
        if (enableCustomCategoryTips) {
            managerGroupPref.setTipsVisible(false);
            DefaultPrefManager.sInstance.hideCustomCategoryTip();
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_content, fragment);
        transaction.addToBackStack(null);
        // The transaction is added to the back stack so Back returns here, and it may still commit
        // after state has been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subscription is released first, then the host activity is finished along with this
        // fragment.
        disposeQuietly(mDisposable);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Null or already disposed subscriptions are ignored, so this can run more than once.
     */
    private static void disposeQuietly(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Falls back to the not-selected text when the package cannot be found or its label is empty.
     * It also falls back for the platform package "android".
     */
    private String getLauncherLabel(String defaultPackageName) {
        String appLabel = MainApplication.getDelegate().getString(R.string.preferred_app_settings_not_selected);
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(defaultPackageName, 0);
            CharSequence label = applicationInfo.loadLabel(packageManager);
            if (!TextUtils.isEmpty(label) && !defaultPackageName.equals("android")) {
                appLabel = label.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appLabel;
    }

    /**
     * Without notification access no row is reported as checked, so the badge dialog shows no
     * selection.
     */
    private static boolean isNotificationBadgeMode(int index) {
        return PermissionUtils.isNotificationAccessGranted(LauncherAppState.instance.context)
                && DefaultPrefManager.sInstance.getNotificationBadgeMode() == index;
    }

    @Override
    public void onDestroyView() {
        // Any badge dialog still open is dismissed when the view goes away, so it does not outlive
        // its window.
        super.onDestroyView();
        if (mListDialog != null && mListDialog.isShowing()) {
            mListDialog.dismiss();
        }
    }

    /**
     * Reads the fragment's notificationBadgesPref, mListDialog and mPendingActions, so it only
     * works while attached to this fragment.
     */
    final class BadgeDialogClickListener implements DialogInterface.OnClickListener {

        Context host;

        BadgeDialogClickListener(Context context) {
            host = context;
        }

        @Override
        @SensorsDataInstrumented
        public final void onClick(DialogInterface dialog, int which) {
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            // Row 0 means circle mode 0; any other row means number mode 1, and the row index
            // itself is what gets stored.
            int titleId = which == 0 ? R.string.circle_badge : R.string.number_badge;
            int badgeMode = which == 0 ? 0 : 1;
            if (PermissionUtils.isNotificationAccessGranted(host)) {
                // The summary and stored mode change only when the choice differs from the current
                // mode.
                if (DefaultPrefManager.sInstance.getNotificationBadgeMode() != badgeMode) {
                    notificationBadgesPref.setSummary(titleId);
                    DefaultPrefManager.sInstance.setNotificationBadgeMode(which);
                }
            } else {
                // host must be an Activity. Without access, the settings screen is opened and the
                // chosen mode is stored anyway. The summary update is queued for the next
                // onResume.
                PermissionUtils.openNotificationListenerSettings((Activity) host);
                NotificationGuide.showAccessToast(host);
                final BadgeDialogClickListener self = this;
                DefaultPrefManager.sInstance.setNotificationBadgeMode(which);
                mPendingActions.add(self::updateBadgeSummary);
            }
            mListDialog.dismiss();
        }

        /**
         * Runs once on return from the access settings: it toasts whether access was granted, then
         * recomputes the summary, which stays empty without access.
         */
        private void updateBadgeSummary() {
            if (PermissionUtils.isNotificationAccessGranted(host)) {
                LauncherUtils3.showToast(host, R.string.set_notification_access_successfully, Toast.LENGTH_SHORT);
            } else {
                LauncherUtils3.showToast(host, R.string.set_notification_access_failed, Toast.LENGTH_SHORT);
            }
            notificationBadgesPref.setSummary(getBadgeSummary());
        }
    }
}
