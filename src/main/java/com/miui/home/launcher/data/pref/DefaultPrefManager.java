/*
 * Wraps the app's default SharedPreferences in a single process-wide enum instance and offers
 * typed get/put helpers and named accessors for launcher settings, counters and timestamps. The
 * constructor registers one change listener and then runs a migration that folds older keys into
 * their current forms. SharedPreferences reports each change to that listener, which passes it to
 * dispatchPrefChanged; that method looks up the listeners registered for the key in
 * mDefaultPrefChangeListenerManager and either posts to a listener's handler or calls the listener
 * directly. The plain put helpers use apply, which writes in the background, while the WithCommit
 * helpers write on the caller's thread and return whether the write succeeded.
 */
package com.miui.home.launcher.data.pref;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.miui.home.launcher.transition.TransitionEffects;
import com.miui.home.launcher.util.LauncherUtils3;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single enum constant means the constructor, with its listener registration and migration, runs
 * exactly once, when the enum class is initialized.
 */
public enum DefaultPrefManager {
    sInstance;

    public static final String DATABASE_READY_PREF_KEY = "database_ready_pref_key";
    public static final String HOME_DATA_CREATE_TIME_KEY = "home_data_create_time_key";
    public static final String KEY_PRE_VERSION_CODE = "app_pre_version_code";
    public static final String APP_VERSION = "app_version";
    public static final String APPLY_ICON_PACK = "apply_icon_pack";
    public static final String MIUI_HOME_SCREEN_CELLS_SIZE = "miui_home_screen_cells_size";
    public static final String MIUI_ICON_PACK = "miui_icon_pack";
    public static final String PREF_KEY_USE_THEME_CELLS_SIZE = "pref_key_use_theme_cells_size"; // -- use cell layout size from theme
    public static final String PREF_KEY_CELL_X = "pref_key_cell_x";
    public static final String PREF_KEY_CELL_Y = "pref_key_cell_y";
    public static final String LOCK_SCREEN_CELLS_SWITCH = "lock_screen_cells_switch";
    public static final String ICON_PACK_PACKAGE_NAME = "icon_pack_packagename";
    public static final String SCORE_DIALOG_SHOWN_TIME = "score_dialog_shown_time"; // -- 上次显示score 对话框时间
    public static final String SCORE_DIALOG_SHOWN_COUNT = "score_dialog_shown_count";
    public static final String CLEAR_BUTTON_CLICK_TIME = "clear_button_click_time"; // -- 上次点击 clear 时间
    public static final String CLEAR_BUTTON_CLICK_COUNT = "clear_button_click_count";
    public static final String IS_FIRST_LAUNCH_GUIDE_SHOWN = "is_first_launch_guide_shown";
    public static final String NEED_SHOW_FIRST_GUIDE = "need_show_first_guide";
    public static final String NEED_TO_SHOW_NOTIFICATION_TIPS = "need_to_show_notification_tips";
    public static final String SETTING_DEFAULT_AFTER_CLEAN = "setting_default_after_clean";
    // 每天显示一次设置界面的Default开关提示
    public static final String SETTING_DEFAULT_DAILY_SHOW_TIME = "setting_default_daily_show_time";
    public static final String IS_FIRST_CLEAR_BOOST = "is_first_clear_boost";
    public static final String ALL_APPS_GROUP_APPS_SWITCH = "all_apps_group_apps_switch";
    public static final String ALL_APPS_COLOR_FILTER_SWITCH = "all_apps_color_filter_switch";
    public static final String PREDICT_APP_SWITCH = "predict_app_switch";
    public static final String AUTO_FILL_EMPTY_CELLS_SWITCH = "auto_fill_empty_cells_switch";
    public static final String ADD_NEW_APPS_TO_WORKSPACE_SWITCH = "add_new_apps_to_workspace_switch";
    public static final String PREF_KEY_LAST_LABEL_LOCALE = "pref_key_last_label_locale"; // -- check  locale label chenged
    public static final String SCORE_RATED_ON_GP = "score_rated_on_gp";// -- 五星评分是否根据跳转
    public static final String REQUEST_PERMISSION = "request_permission";
    public static final String ICON_ZOOM_RATIO = "icon_zoom_ratio";
    public static final String HIDE_APPS_LOCK_PASSWORD = "hide_apps_lock_password";
    public static final String PERSONAL_ASSISTANT_SWITCH = "personal_assistant_switch";
    public static final String DRAWER_UI_MODE = "drawer_ui_mode";
    public static final String DRAWER_TRANSPARENCY_TYPE = "drawer_transparency_type";
    @Deprecated
    public static final String DRAWER_BACKGROUND_MODE = "drawer_background_mode";
    public static final String GP_LAYOUT_QSB_POSITION = "gp_layout_qsb_position";
    public static final String SHOW_NOTIFICATION_TIPS = "show_notification_tips";
    public static final String NOTIFICATION_BADGE_MODE = "notification_badge_mode";
    @Deprecated
    public static final String SP_SETTINGS_DOUBLE_TAP_LOCK = "settings_double_tap_lock";
    public static final String HIDE_APPS_SWITCH = "hide_apps_switch";
    public static final String REMOTE_CONFIG_DEFAULT_EFFECT = "remote_config_default_effect";
    public static final String DRAG_ICON_TO_HOMESCREEN_FLAG = "drag_icon_to_homescreen_flag";
    public static final String ALL_APPS_CATEGORY_ITEM_KEY = "all_apps_category_item";
    /**
     * Field names inside the JSON object stored under ALL_APPS_CATEGORY_ITEM_KEY; the migration
     * fills "hidden" and "order" with JSON arrays taken from the two older keys.
     */
    public static final String ALL_APPS_CATEGORY_ITEM_KEY_HIDDEN = "hidden";
    public static final String ALL_APPS_CATEGORY_ITEM_KEY_ORDER = "order";
    @Deprecated
    public static final String ALL_APPS_CATEGORY_ITEM_NOT_SHOW_KEY_OLD = "all_apps_category_item_not_show";
    @Deprecated
    public static final String ALL_APPS_CATEGORY_ITEM_ORDER_KEY_OLD = "all_apps_category_item_order";
    public static final String HIDE_APPS_KEY = "hide_apps";
    public static final String SHOW_DISCOVERY_BOUNCE_ONCE = "show_discovery_bounce_once";
    public static final String KEY_LAST_CHANGE_DUAL_CLOCK_ENABLE = "last_change_dual_clock_enable";
    public static final String KEY_LOCK_SCREEN_MODE = "lock_screen_mode";
    public static final String CANCEL_FINGERPRINT_VERIFY_TIMES = "cancel_fingerprint_verify_times";
    public static final String CANCEL_FINGERPRINT_GUIDE_TIMES = "cancel_fingerprint_guide_times";
    public static final String PRIVACY_PASSWORD_FINGERPRINT_AUTHENTICATION_NUM = "privacy_password_finger_authentication_num";
    public static final String HIDEAPPSLOCK_UNLOCK_MODE = "hideappslock_unlock_mode";
    /**
     * Values stored under KEY_LOCK_SCREEN_MODE. isDoubleTapOn treats any non-zero mode, immediate
     * or timer, as on.
     */
    public static final int VALUE_LOCK_MODE_NONE = 0;
    public static final int VALUE_LOCK_MODE_IMMEDIATELY = 1;
    public static final int VALUE_LOCK_MODE_TIMER = 2;
    public static final String HIDEAPPSLOCK_TIMER_DEADLINE = "hideappslock_countDownTimer_deadline";
    public static final String HIDEAPPS_LOCK_USE_FINGERPRINT_STATE = "hideapps_lock_use_fingerprint_state";
    public static final String KEY_PAI_WIDGET_LOADING = "key_pai_widget_loading";
    public static final String IS_REMOVED_PREDICTION_APP_COUNTS = "has_removed_prediction_app_count";
    public static final String IS_NEW_INSTALL_PREDICTION_INIT = "is_new_install_prediction_init";
    public static final String KEY_COLOR_GROUP_ANIM = "key_color_group_anim_open";
    public static final String BRANCH_OPEN = "branch_open";
    public static final String HIDE_APPS_NEED_TO_SHOW_GUIDE_IN_DRAWER = "hide_apps_need_to_show_guide_in_drawer";
    public static final String HIDE_APPS_GUIDE_SHOW_TIME = "hide_apps_guide_show_time";
    public static final String USE_LETTER_FAST_SCROLLBAR = "use_letter_fast_scroll_bar";
    public static final String FINGERPRINT_DIALOG_NOTIFY = "fingerprint_dialog_notify";
/**
 * Combined with an int type to build one key per type. For example, type 3 gives the key
 * "ver_app_cate_3".
 */
private final String VERSION_APP_CATE_PREFIX = "ver_app_cate_";
    private final String CATE_UPDATE_TIME = "cate_update_time";
    private final String FIRST_LAUNCH_TIME = "first_launch_time";
/**
 * Every accessor reads and writes through this instance. updateSharePreference can replace it, so
 * the field is not final.
 */
private SharedPreferences mPref;
    /**
     * Held in a field because SharedPreferences keeps only a weak reference to registered
     * listeners; a listener that is only a local lambda could be collected and stop receiving
     * changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener
            = (sharedPreferences, key) -> dispatchPrefChanged(sharedPreferences, key);
    /**
     * Maps each preference key to its set of listener wrappers. Every read and write of the map is
     * done while synchronized on the map itself.
     */
    public PrefChangeListenerManager mDefaultPrefChangeListenerManager;

    /**
     * The manager is created before onDataMigration because the migration writes preferences, and
     * those writes reach dispatchPrefChanged, which reads mDefaultPrefChangeListenerManager
     * without a null check.
     */
    DefaultPrefManager() {
        mPref = PreferenceManager.getDefaultSharedPreferences(SystemUtil.getNormalBaseContext());
        mPref.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
        mDefaultPrefChangeListenerManager = new PrefChangeListenerManager();
        onDataMigration();
    }

    /**
     * Rewrites keys from older layouts into their current forms. Category order and hidden lists
     * become one JSON string, the double-tap boolean becomes a lock mode, and the clear-boost flag
     * becomes the first-guide flag. Each old key is removed once it has been read, so a later
     * start finds nothing left to migrate.
     */
    private void onDataMigration() {
        //migrate old data
        new StringBuilder("onDataMigration -- begin ").append(System.currentTimeMillis());
        // The removals of the two old category keys are staged on this editor. They take effect
        // only through the commit inside the needCommit branch below.
        SharedPreferences.Editor editor = mPref.edit();
        boolean needCommit = false;
        JSONObject appCategoryData = new JSONObject();
        //migrate category data
        if (containKey(ALL_APPS_CATEGORY_ITEM_ORDER_KEY_OLD)) {
            // If the stored text is not a valid JSON array, the exception is printed and the
            // "order" field is left out, but the old key is still removed.
            String orderStr = getString(ALL_APPS_CATEGORY_ITEM_ORDER_KEY_OLD, "[]");
            try {
                appCategoryData.put(ALL_APPS_CATEGORY_ITEM_KEY_ORDER, new JSONArray(orderStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
            editor.remove(ALL_APPS_CATEGORY_ITEM_ORDER_KEY_OLD);
            needCommit = true;
        }
        if (containKey(ALL_APPS_CATEGORY_ITEM_NOT_SHOW_KEY_OLD)) {
            String hiddenSortStr = getString(ALL_APPS_CATEGORY_ITEM_NOT_SHOW_KEY_OLD, "[]");
            try {
                appCategoryData.put(ALL_APPS_CATEGORY_ITEM_KEY_HIDDEN, new JSONArray(hiddenSortStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
            editor.remove(ALL_APPS_CATEGORY_ITEM_NOT_SHOW_KEY_OLD);
            needCommit = true;
        }

        //double tap mode
        if (containKey(SP_SETTINGS_DOUBLE_TAP_LOCK)) {
            // A stored true becomes mode 1, immediate lock. A stored false leaves the lock mode
            // untouched, so it reads as 0 unless it was already set.
            boolean doubleTap = getBoolean(SP_SETTINGS_DOUBLE_TAP_LOCK, false);
            if (doubleTap) {
                setLockScreenMode(VALUE_LOCK_MODE_IMMEDIATELY);     // false -> 0   true -> 1
            }
            // This uses its own editor and commits at once, so the double-tap key is gone even
            // when the category branch below does not commit.
            mPref.edit().remove(SP_SETTINGS_DOUBLE_TAP_LOCK).commit();
        }
        // For example, old values "[1,2]" for order and "[5]" for hidden produce
        // {"order":[1,2],"hidden":[5]}. That string is written only when an old key was found and
        // no new-format entry exists yet, and it goes out in the same commit as the staged
        // removals.
        if (needCommit && !containKey(ALL_APPS_CATEGORY_ITEM_KEY)) {
            editor.putString(ALL_APPS_CATEGORY_ITEM_KEY, appCategoryData.toString());
            editor.commit();
        }

        // The old flag's value carries over to NEED_SHOW_FIRST_GUIDE, defaulting to true. The put
        // and the removal are applied together in one commit.
        if(containKey(IS_FIRST_CLEAR_BOOST)){
            boolean isFirstClearBoost = getBoolean(IS_FIRST_CLEAR_BOOST, true);
            SharedPreferences.Editor prefEditor2 = mPref.edit();
            prefEditor2.putBoolean(NEED_SHOW_FIRST_GUIDE, isFirstClearBoost);
            prefEditor2.remove(IS_FIRST_CLEAR_BOOST);
            prefEditor2.commit();
        }
        new StringBuilder("onDataMigration -- end ").append(System.currentTimeMillis());
    }

    /**
     * Fetches the default preferences again and registers the same field listener on the result.
     * Later accessor calls use the new instance.
     */
    public final void updateSharePreference() {
        mPref = PreferenceManager.getDefaultSharedPreferences(SystemUtil.getNormalBaseContext());
        mPref.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    public final boolean containKey(String key) {
        return mPref.contains(key);
    }
    /**
     * Removal goes through apply, so it runs in the background, though a read right afterwards
     * through the same instance already sees the key missing.
     */
    public final void removeKey(String key){
        mPref.edit().remove(key).apply();
    }

    /**
     * After this, dispatchPrefChanged is no longer invoked. Registrations already in mListenerMap
     * stay in place until they are unregistered.
     */
    public final void release() {
        mPref.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    /**
     * Runs for every key changed through mPref. It notifies only the listeners registered for that
     * exact key and removes wrappers whose listener has become null as it goes.
     */
    private void dispatchPrefChanged(SharedPreferences sharedPreferences, String key) {
        PrefChangeListenerManager prefChangeListenerManager = mDefaultPrefChangeListenerManager;
        // Takes the same lock as register and unregister, so the per-key set cannot change while
        // it is being walked.
        synchronized (prefChangeListenerManager.mListenerMap) {
            HashSet<ListenerWrapper> set = prefChangeListenerManager.mListenerMap.get(key);
            if (set == null) {
                return;
            }
            Iterator<ListenerWrapper> iterator = set.iterator();
            while (iterator.hasNext()) {
                PrefChangeListener l = iterator.next().getListener();
                if (l != null) {
                    // With a handler set, the key is handed to a KeyChangedRunnable and posted to
                    // that handler's looper. Without one, onPrefChanged runs inline on the thread
                    // that delivered the SharedPreferences callback.
                    if (l.handler != null) {
                        PrefChangeListener.KeyChangedRunnable keyChangedRunnable = l.new KeyChangedRunnable();
                        keyChangedRunnable.setKey(key);
                        l.handler.post(keyChangedRunnable);
                    } else {
                        l.onPrefChanged(key);
                    }
                } else {
                    // A wrapper that no longer returns a listener is dropped through the iterator,
                    // which is the only way to remove from the set during the loop without a
                    // ConcurrentModificationException.
                    iterator.remove();
                    continue;
                }
            }
            // If pruning left the set empty, the key is removed so that the map holds only keys
            // that still have listeners.
            if (set.size() == 0) {
                prefChangeListenerManager.mListenerMap.remove(key);
            }
        }
    }

    /**
     * Creates the set for a key the first time that key is registered. Each call adds a freshly
     * created wrapper around the listener.
     */
    public final void registerOnSharedPreferenceChangeListener(String s, PrefChangeListener prefChangeListener) {
        PrefChangeListenerManager prefChangeListenerManager = mDefaultPrefChangeListenerManager;
        synchronized (prefChangeListenerManager.mListenerMap) {
            HashSet<ListenerWrapper> hashset;
            ListenerWrapper w;
            hashset = prefChangeListenerManager.mListenerMap.get(s);
            if (hashset == null) {
                hashset = new HashSet<>();
                prefChangeListenerManager.mListenerMap.put(s, hashset);
            }
            w = new ListenerWrapper(prefChangeListener);
            hashset.add(w);

        }
    }

    /**
     * Scans every key, because the listener may have been registered under several keys. It
     * removes wrappers holding this exact listener object, compared by identity, together with any
     * whose listener is null, and then drops keys whose set is now empty.
     */
    public final void unRegisterOnSharedPreferenceChangeListener(PrefChangeListener prefChangeListener) {
        PrefChangeListenerManager prefChangeListenerManager = mDefaultPrefChangeListenerManager;
        synchronized (prefChangeListenerManager.mListenerMap) {
            Iterator<Map.Entry<String, HashSet<ListenerWrapper>>> iterator = prefChangeListenerManager.mListenerMap.entrySet().iterator();
            // The do-while(true) loop with a break on !hasNext is simply a loop over all entries
            // of the map.
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                HashSet<ListenerWrapper> value = iterator.next().getValue();
                if (value != null) {
                    Iterator<ListenerWrapper> iterator1 = value.iterator();
                    while (iterator1.hasNext()) {
                        PrefChangeListener l = iterator1.next().getListener();
                        if (l == null || l == prefChangeListener) {
                            iterator1.remove();
                        }
                    }
                    if (value.size() == 0) {
                        iterator.remove();
                    }
                }
            } while (true);
        }
    }

    //string节点操作
    public final void putString(String key, String value) {
        // apply returns at once and writes to disk in the background, so the caller gets no
        // success result. Use putStringWithCommit when the result matters.
        mPref.edit().putString(key, value).apply();
    }

    public final String getString(String key, String defaultValue) {
        return mPref.getString(key, defaultValue);
    }

    //stringSet节点操作
    public final void putStringSet(String key, Set<String> values) {
        mPref.edit().putStringSet(key, values).apply();
    }

    /**
     * The returned set belongs to SharedPreferences and must not be modified in place. Copy it
     * before editing, then store the copy with putStringSet.
     */
    public final Set<String> getStringSet(String key, Set<String> defaultValue) {
        return mPref.getStringSet(key, defaultValue);
    }

    //int节点操作
    public final void putInt(String key, int value) {
        mPref.edit().putInt(key, value).apply();
    }

    public final int getInt(String key, int defaultValue) {
        return mPref.getInt(key, defaultValue);
    }

    //long节点操作
    public final void putLong(String key, long value) {
        mPref.edit().putLong(key, value).apply();
    }

    /**
     * commit blocks until the write finishes and returns false if it fails, so a caller on the
     * main thread waits on disk I/O.
     */
    public final boolean putLongWithCommit(String key, long value) {
        return mPref.edit().putLong(key, value).commit();
    }

    public final long getLong(String key, long defaultValue) {
        return mPref.getLong(key, defaultValue);
    }

    //float节点操作
    public final void putFloat(String key, float value) {
        mPref.edit().putFloat(key, value).apply();
    }

    public final float getFloat(String key, float defaultValue) {
        return mPref.getFloat(key, defaultValue);
    }

    //boolean节点操作
    public final void putBoolean(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }

    public final boolean putStringWithCommit(String key, String value) {
        return mPref.edit().putString(key, value).commit();
    }

    public final boolean putBooleanWithCommit(String key, boolean value) {
        return mPref.edit().putBoolean(key, value).commit();
    }

    public final boolean putStringSetWithCommit(String key, Set<String> values) {
        return mPref.edit().putStringSet(key, values).commit();
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        return mPref.getBoolean(key, defaultValue);
    }

    public final boolean putIntWithCommit(String key, int value) {
        return mPref.edit().putInt(key, value).commit();
    }

    /**
     * Returns an empty string when the given type has never had a version stored.
     */
    public final String getAppCateVersion(int type) {
        return getString(VERSION_APP_CATE_PREFIX + type, "");
    }

    public final void setAppCateVersion(int type, String value) {
        putString(VERSION_APP_CATE_PREFIX + type, value);
    }

    public final long getFirstLaunchTime() {
        return getLong(FIRST_LAUNCH_TIME, 0);
    }

    /**
     * A stored 0 means "unset", so only the first non-zero value is kept. For example, a call with
     * 1000 stores it, a later call with 2000 is ignored, and a call with 0 never writes.
     */
    public final void setFirstLaunchTime(long value) {
        if (value == 0) {
            return;
        }
        if (getFirstLaunchTime() == 0) {
            putLong(FIRST_LAUNCH_TIME, value);
        }
    }

    public final long getAppCategoryUpdateTime() {
        return getLong(CATE_UPDATE_TIME, 0);
    }

    /**
     * Committed synchronously, unlike most setters here, so the time is on disk before this method
     * returns.
     */
    public final void setAppCategoryUpdateTime(long value) {
        putLongWithCommit(CATE_UPDATE_TIME, value);
    }

    /**
     * Defaults to true, so category grouping counts as on until it is switched off explicitly.
     */
    public final boolean isAllAppsModeCategory() {
        return getBoolean(ALL_APPS_GROUP_APPS_SWITCH, true);
    }

    public final void setAllAppsGroupAppsSwitch(boolean value) {
        putBoolean(ALL_APPS_GROUP_APPS_SWITCH, value);
    }

    /**
     * Show app predictions
     */
    public final boolean isPredictAppSwitchOn() {
        return getBoolean(PREDICT_APP_SWITCH, true);
    }

    public final void setPredictAppSwitch(boolean value) {
        putBoolean(PREDICT_APP_SWITCH, value);
    }

    public final boolean isAutoFillEmptyCellsSwitchOn() {
        return getBoolean(AUTO_FILL_EMPTY_CELLS_SWITCH, false);
    }

    public final void setAutoFillEmptyCellsSwitchOn(boolean value) {
        putBoolean(AUTO_FILL_EMPTY_CELLS_SWITCH, value);
    }

    public final boolean isLockScreenCellsSwitchOn() {
        return getBoolean(LOCK_SCREEN_CELLS_SWITCH, false);
    }

    public final void setLockScreenCellsSwitchOn(boolean value) {
        putBoolean(LOCK_SCREEN_CELLS_SWITCH, value);
    }

    /**
     * Add new apps to homegrid
     */
    public final boolean isAddNewAppsToWorkSpaceSwitchOn() {
        return getBoolean(ADD_NEW_APPS_TO_WORKSPACE_SWITCH, false);
    }

    public final void setAddNewAppsToWorkSpaceSwitchOn(boolean value) {
        putBoolean(ADD_NEW_APPS_TO_WORKSPACE_SWITCH, value);
    }

    /**
     * personal assistant
     */
    public final boolean getPersonalAssistantSwitch() {
        return getBoolean(PERSONAL_ASSISTANT_SWITCH, true);
    }

    public final void setPersonalAssistantSwitch(boolean value) {
        putBoolean(PERSONAL_ASSISTANT_SWITCH, value);
    }

    public final boolean isAllAppsColorFilterSwitchOn() {
        return getBoolean(ALL_APPS_COLOR_FILTER_SWITCH, false);
    }

    public final void setAllAppsColorFilterSwitch(boolean value) {
        putBoolean(ALL_APPS_COLOR_FILTER_SWITCH, value);
    }

    // --------------------------------------score dialog related-----------------------------------

    public final long getScoreDialogShownTime() {
        return getLong(SCORE_DIALOG_SHOWN_TIME, 0);
    }

    public final void setScoreDialogShownTime(long value) {
        putLong(SCORE_DIALOG_SHOWN_TIME, value);
    }

    public final int getScoreDialogShownCount() {
        return getInt(SCORE_DIALOG_SHOWN_COUNT, 0);
    }

    /**
     * Reads the current count, adds one and writes it back. For example, a stored 2 becomes 3, and
     * a missing key counts as 0 and becomes 1.
     */
    public final void addScoreDialogShownCount() {
        putInt(SCORE_DIALOG_SHOWN_COUNT, getScoreDialogShownCount() + 1);
    }

    public final boolean isScoreRatedOnGP() {
        return getBoolean(SCORE_RATED_ON_GP, false);
    }

    public final void setScoreRatedOnGp() {
        putBoolean(SCORE_RATED_ON_GP, true);
    }

    // ---------------------------------------clear button click count related--------------------------
    public final int getClearButtonClickCount() {
        return getInt(CLEAR_BUTTON_CLICK_COUNT, 0);
    }

    /**
     * Same read-increment-write pattern as the score dialog counter. resetClearButtonClickCount
     * sets it back to 0.
     */
    public final void addClearButtonClickCount() {
        putInt(CLEAR_BUTTON_CLICK_COUNT, getClearButtonClickCount() + 1);
    }

    public final void resetClearButtonClickCount() {
        putInt(CLEAR_BUTTON_CLICK_COUNT, 0);
    }

    public final long getClearButtonClickTime() {
        return getLong(CLEAR_BUTTON_CLICK_TIME, 0);
    }

    public final void setClearButtonClickTime(long value) {
        putLong(CLEAR_BUTTON_CLICK_TIME, value);
    }

    // ---------------------------------first launch guide shown--------------------------------
    public final boolean isFirstLaunchGuideShown() {
        return getBoolean(IS_FIRST_LAUNCH_GUIDE_SHOWN, false);
    }

    /**
     * Committed rather than applied, so the flag is on disk before the method returns.
     */
    public final void setIsFirstLaunchGuideShown() {
        putBooleanWithCommit(IS_FIRST_LAUNCH_GUIDE_SHOWN, true);
    }

    /**
     * Defaults to true. On upgraded installs the value may have been seeded by onDataMigration
     * from the old clear-boost flag.
     */
    public final boolean needShowFirstGuide() {
        return getBoolean(NEED_SHOW_FIRST_GUIDE, true);
    }

    public final void setFirstGuideShown() {
        putBoolean(NEED_SHOW_FIRST_GUIDE, false);
    }
    // -------------------------------- notification tips--------------------------------------------------
    public final boolean isNeedToShowNotificationTips() {
        return getBoolean(NEED_TO_SHOW_NOTIFICATION_TIPS, true);
    }

    public final void setNeedToShowNotificationTips(boolean value) {
        putBoolean(NEED_TO_SHOW_NOTIFICATION_TIPS, value);
    }

    // ------------------------- setting default related ------------------------------
    public final long getDailySettingDefaultLastShowtime() {
        return getLong(SETTING_DEFAULT_DAILY_SHOW_TIME, 0);
    }

    public final void setDailySettingDefaultTime(long value) {
        putLong(SETTING_DEFAULT_DAILY_SHOW_TIME, value);
    }

    public final boolean showSettingDefaultInFirstGuide() {
        return getBoolean(SETTING_DEFAULT_AFTER_CLEAN, true);
    }

    public final void setSettingDefaultInFirstGuide(boolean value) {
        putBoolean(SETTING_DEFAULT_AFTER_CLEAN, value);
    }

    public final void setIconZoomRatio(float ratio) {
        putFloat(ICON_ZOOM_RATIO, ratio);
    }

    public final float getIconZoomRatio() {
        // 1.0f is the default ratio when no zoom has been stored.
        return getFloat(ICON_ZOOM_RATIO, 1.0f);
    }

    public final void setGpLayoutQsbPosition(int postion) {
        putInt(GP_LAYOUT_QSB_POSITION, postion);
    }

    public final int getGpLayoutQsbPosition() {
        return getInt(GP_LAYOUT_QSB_POSITION, 1);
    }

    public final int getDrawerBackgroundMode() {
        LauncherUtils3.isDrawerEnabled();
        // Falls back to 1 when the deprecated key is absent.
        return getInt(DRAWER_BACKGROUND_MODE, 1);
    }

    public final void setDrawerTransparencyType(int mode) {
        putInt(DRAWER_TRANSPARENCY_TYPE, mode);
    }

    public final int getDrawerTransparencyType() {
        return  getInt(DRAWER_TRANSPARENCY_TYPE, 0);
    }

    public final void setDrawerUiMode(int mode) {
        putInt(DRAWER_UI_MODE, mode);
    }

    public final int getDrawerUiMode() {
        LauncherUtils3.isDrawerEnabled();
        return getInt(DRAWER_UI_MODE, 1);
    }

    public final void setNotificationBadgeMode(int mode) {
        putInt(NOTIFICATION_BADGE_MODE, mode);
    }

    public final int getNotificationBadgeMode() {
        return getInt(NOTIFICATION_BADGE_MODE, 0);
    }

    public final void setShowingNotificationBadgeTips(boolean value) {
        putBoolean(SHOW_NOTIFICATION_TIPS, value);
    }

    public final boolean needShowingNotificationBadgeTips() {
        return getBoolean(SHOW_NOTIFICATION_TIPS, true);
    }

    /**
     * Both mode 1 (immediate) and mode 2 (timer) count as on. Only mode 0 or a missing key returns
     * false, which matches how the migration mapped the old boolean.
     */
    public final boolean isDoubleTapOn() {
        return getLockMode() != 0;
    }

    public final void setHideAppsGuideShowTime(long time){
        putLong(HIDE_APPS_GUIDE_SHOW_TIME, time);
    }

    public final long getHideAppsGuideShowTime() {
        return getLong(HIDE_APPS_GUIDE_SHOW_TIME, 0);
    }

    public final void setLockScreenMode(int value){
        putInt(KEY_LOCK_SCREEN_MODE, value);
    }

    /***
     * @return  0 :  不锁定
     * 1 : 立即锁定
     * 2 ： 定时锁定
     */
    public final int getLockMode(){
        return getInt(KEY_LOCK_SCREEN_MODE, 0);
    }

    public final void setScrollbarVibratorEnable(boolean value){
        putBoolean("scroll_bar_vibrator_enable", value);
    }

    /**
     * Defaults to true, so vibration is on until it is set to false.
     */
    public final boolean isScrollbarVibratorEnable(){
        return getBoolean("scroll_bar_vibrator_enable", true);
    }

    public final int getRemoteConfigDefaultEffect(){
        return getInt(REMOTE_CONFIG_DEFAULT_EFFECT, 0);
    }

    public final void setRemoteConfigDefaultEffect(int value){
        putInt(REMOTE_CONFIG_DEFAULT_EFFECT, value);
    }

    /**
     * The value is stored as a string. If the key is missing, the default comes from the
     * remote-config effect mapped by TransitionEffects. Stored text that is not a decimal
     * integer makes Integer.valueOf throw NumberFormatException.
     */
    public final int getTransformationType(){
        // The fallback string is computed on every call, even when the key is present. For
        // example, a stored "3" returns 3 no matter what the remote effect is.
        return Integer.valueOf(getString("pref_key_transformation_type", String.valueOf(TransitionEffects.toTransformationType(DefaultPrefManager.sInstance.getRemoteConfigDefaultEffect()))));
    }

    /**
     * Stored as text, so the value must be a decimal integer string for getTransformationType to
     * parse it.
     */
    public final void setTransformationType(String value){
        putString("pref_key_transformation_type", value);
    }

    public final void setRemovePredictionAppCountsState(boolean value) {
        putBooleanWithCommit(IS_REMOVED_PREDICTION_APP_COUNTS, value);
    }

    public final boolean isRemovedPredictionAppCounts() {
        return getBoolean(IS_REMOVED_PREDICTION_APP_COUNTS, false);
    }

    public final void setInitNewInstallPrediction(boolean value) {
        putBooleanWithCommit(IS_NEW_INSTALL_PREDICTION_INIT, value);
    }

    public final boolean hasInitNewInstallPrediction() {
        return getBoolean(IS_NEW_INSTALL_PREDICTION_INIT, false);
    }

    public final boolean hasShowDiscoveryBounceOnce() {
        return getBoolean(SHOW_DISCOVERY_BOUNCE_ONCE, false);
    }

    public final void setShowDiscoveryBounceOnce() {
        putBoolean(SHOW_DISCOVERY_BOUNCE_ONCE, true);
    }

    public final void setNewInstallAppsIndicatorColor(int color) {
        putInt("new_intall_indicator_color", color);
    }

    public final int getNewInstallAppsIndicatorColor(int defaultColor) {
        // The caller supplies the fallback color, which is returned while no color has been stored
        // under this key.
        return getInt("new_intall_indicator_color", defaultColor);
    }

    public final void setFolderShowIndicator(boolean canNewInstallIndicatorShowInFolder) {
        putBoolean("can_folder_show_indicator", canNewInstallIndicatorShowInFolder);
    }

    public final boolean canFolderShowIndicator(boolean defaultValue) {
        return getBoolean("can_folder_show_indicator", defaultValue);
    }

    public final void setUUid(String uuid) {
        putString("uuid", uuid);
    }

    public final String getUUid() {
        return getString("uuid", "");
    }

    public final void setUUidExpire() {
        // Stores the current time in milliseconds, not a future deadline. getUUidExpire returns
        // that stamp, or 0 if it was never set.
        putLong("uuid_expire", System.currentTimeMillis());
    }

    public final long getUUidExpire() {
        return getLong("uuid_expire", 0);
    }

    public final boolean needShowCustomCategoryTip() {
        return getBoolean("need_show_category_tip", true);
    }

    public final void hideCustomCategoryTip() {
        putBoolean("need_show_category_tip", false);
    }

    public final boolean needShowSettingTip() {
        return getBoolean("need_show_setting_tip", true);
    }

    public final void hideSettingsTip() {
        putBoolean("need_show_setting_tip", false);
    }

    public final boolean needShowCustomCategoryGuideView() {
        return getBoolean("need_show_category_guide", true);
    }

    public final void disableCustomCategoryGuideView() {
        putBoolean("need_show_category_guide", false);
    }

    public final void setAppVersion(int version) {
        // Committed synchronously. getVersion returns -1 while no version has been recorded.
        putIntWithCommit(APP_VERSION, version);
    }

    public final int getVersion() {
        return getInt(APP_VERSION, -1);
    }

    public final boolean isColorGroupAnimOpen() {
        return getBoolean(KEY_COLOR_GROUP_ANIM, false);
    }

    public final void setColorGroupAnimOpen(boolean value){
        putBoolean(KEY_COLOR_GROUP_ANIM, value);
    }

    public final int getPreVersionCode() {
        // -1 marks that no previous version code has been stored yet.
        return getInt(KEY_PRE_VERSION_CODE, -1);
    }

    public final void setPreVersionCode(int code) {
        putInt(KEY_PRE_VERSION_CODE, code);
    }

    public final boolean getPaiWidgetLoading(){
        return getBoolean(KEY_PAI_WIDGET_LOADING, true);
    }

    public final void setPaiWidgetLoading(boolean value){
        putBoolean(KEY_PAI_WIDGET_LOADING, value);
    }

    public final boolean isBranchOpen(){
        return getBoolean(BRANCH_OPEN, false);
    }

    public final void setBranchOpen(boolean value){
        putBoolean(BRANCH_OPEN, value);
    }

    public final boolean shouldShowSearchHint(){
        return getBoolean("show_search_hint", false);
    }

    /**
     * Only ever sets the flag to true; no method in this class sets it back to false.
     */
    public final void setShowSearchHint(){
        putBoolean("show_search_hint", true);
    }

    public final long getLastGetSearchHintTime(){
        return getLong("last_get_search_hint_time", 0);
    }

    public final void setLastGetSearchHintTime(long time){
        putLong("last_get_search_hint_time", time);
    }

    public final int getUniSearchPermissionGuideShowTimes(){
        return getInt("uni_search_permission_guide_show_time", 0);
    }

    /**
     * The caller passes the new total rather than an increment; the getter returns 0 until a value
     * is stored.
     */
    public final void setUniSearchPermissionGuideShowTimes(int times){
        putInt("uni_search_permission_guide_show_time", times);
    }

    public final int getUniSearchPermissionAction() {
        return getInt("uni_search_permission_action", 0);
    }

    public final void setHasUniSearchPermissionAction(int action) {
        putInt("uni_search_permission_action", action);
    }

    public final long getLastGetLocationTime(){
        return getLong("get_location_time", 0);
    }

    public final void setGetLocationTime(long time) {
        putLong("get_location_time", time);
    }

    public final void setCreatedGameCenterShortcut(boolean create) {
        putBoolean("key_game_center_short_cut", create);
    }

    /**
     * Defaults to false, so the shortcut counts as not created until
     * setCreatedGameCenterShortcut(true) is called.
     */
    public final boolean hasCreatedGameCenterShortcut() {
        return getBoolean("key_game_center_short_cut", false);
    }
}
