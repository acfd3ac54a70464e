/*
 * An edit-mode menu that ties six rows to launcher actions and stored switches. Three rows close
 * the edit menu and hand off to the launcher: a state change, the default-screen preview and the
 * home settings screen. The auto-fill, lock and hide-apps rows only flip their CheckBox, and that
 * CheckBox's change listener does the persisting. Every click and switch change is reported
 * through SensorsDataAutoTrackHelper first. refreshSwitches re-reads all three settings so the
 * switches follow changes made elsewhere.
 */
package com.miui.home.launcher;

import android.view.accessibility.AccessibilityEvent;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.LauncherUtils3;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LauncherMenu extends LinearLayout {
    private Context context;
    private Launcher launcher;
    private LinearLayout transEffectItem;
    private LinearLayout defaultScreenPreviewItem;
    private LinearLayout lockItem;
    private LinearLayout moreItem;
    private LinearLayout autoFillItem;
    private LinearLayout hideAppsItem;
    private CheckBox autoFillSwitch;
    private CheckBox lockSwitch;
    private CheckBox hideAppsSwitch;
    /**
     * When a view with a content description gains accessibility focus, that description is
     * announced in place of the normal event. Other events, and views without a description, take
     * the default path.
     */
    private AccessibilityDelegate accessibilityDelegate = new AccessibilityDelegate() {
        public void sendAccessibilityEvent(View host, int eventType) {
            if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED && host != null && !TextUtils.isEmpty(host.getContentDescription())) {
                LauncherUtils3.announceForAccessibility(() -> {
                    return contentDescriptionText(host);
                });
            } else {
                super.sendAccessibilityEvent(host, eventType);
            }
        }

        private String contentDescriptionText(View host) {
            return host.getContentDescription().toString();
        }
    };

    public LauncherMenu(Context context) {
        super(context);
        // The context must be the Launcher activity; any other context makes this cast throw
        // ClassCastException.
        this.launcher = (Launcher)context;
        this.context = context;
    }

    public LauncherMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.launcher = (Launcher)context;
        this.context = context;
    }

    public LauncherMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.launcher = (Launcher)context;
        this.context = context;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.transEffectItem = (LinearLayout)this.findViewById(R.id.menu_trans_effect);
        this.defaultScreenPreviewItem = (LinearLayout)this.findViewById(R.id.menu_default_screen_preview);
        this.autoFillItem = (LinearLayout)this.findViewById(R.id.menu_auto_fill);
        this.lockItem = (LinearLayout)this.findViewById(R.id.menu_lock);
        this.hideAppsItem = (LinearLayout) this.findViewById(R.id.menu_hide_apps);
        this.moreItem = (LinearLayout)this.findViewById(R.id.menu_more);
        this.autoFillSwitch = (CheckBox)this.findViewById(R.id.auto_fill_sliding_button);
        this.hideAppsSwitch = this.findViewById(R.id.hide_apps_sliding_button);
        this.lockSwitch = (CheckBox)this.findViewById(R.id.lock_sliding_button);
        this.transEffectItem.setOnClickListener(view -> onTransEffectClick(view));
        this.defaultScreenPreviewItem.setOnClickListener(view -> onDefaultScreenPreviewClick(view));
        this.autoFillItem.setOnClickListener(view -> onAutoFillClick(view));
        this.lockItem.setOnClickListener(view -> onLockClick(view));
        this.lockSwitch.setOnCheckedChangeListener((switch1, checked) -> onLockSwitchChanged(switch1, checked));
        this.autoFillSwitch.setOnCheckedChangeListener((switch1, checked) -> onAutoFillSwitchChanged(switch1, checked));
        this.hideAppsItem.setOnClickListener(view -> onHideAppsClick(view));
        this.hideAppsSwitch.setOnCheckedChangeListener((switch1,checked) -> onHideAppsSwitchChanged(switch1, checked));
        // These calls run after the listeners are attached. A value change here therefore calls
        // the switch handler, which writes the same value back and reports a click. The hide-apps
        // switch is not seeded here; only refreshSwitches sets it.
        this.autoFillSwitch.setChecked(DefaultPrefManager.sInstance.isAutoFillEmptyCellsSwitchOn());
        this.lockSwitch.setChecked(DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn());
        this.moreItem.setOnClickListener(view -> onMoreClick(view));
        this.transEffectItem.setAccessibilityDelegate(this.accessibilityDelegate);
        this.defaultScreenPreviewItem.setAccessibilityDelegate(this.accessibilityDelegate);
        this.autoFillItem.setAccessibilityDelegate(this.accessibilityDelegate);
        this.lockItem.setAccessibilityDelegate(this.accessibilityDelegate);
        this.hideAppsItem.setAccessibilityDelegate(this.accessibilityDelegate);
        this.moreItem.setAccessibilityDelegate(this.accessibilityDelegate);
    }

    @SensorsDataInstrumented
    private void onTransEffectClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        this.launcher.setEditMenuShowing(false);
        this.launcher.setState(13);
    }

    @SensorsDataInstrumented
    private void onDefaultScreenPreviewClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        this.launcher.setEditMenuShowing(false);
        this.launcher.setDefaultPreviewShowing(true);
    }

    @SensorsDataInstrumented
    private void onAutoFillClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // Flipping the CheckBox fires onAutoFillSwitchChanged, which stores the new value.
        this.autoFillSwitch.setChecked(!this.autoFillSwitch.isChecked());
    }

    @SensorsDataInstrumented
    private void onLockClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // Flipping the CheckBox fires onLockSwitchChanged, which stores the new value.
        this.lockSwitch.setChecked(!this.lockSwitch.isChecked());
    }

    @SensorsDataInstrumented
    private static void onLockSwitchChanged(CompoundButton switchButton, boolean isChecked) {
        SensorsDataAutoTrackHelper.trackViewOnClick(switchButton);
        DefaultPrefManager.sInstance.setLockScreenCellsSwitchOn(isChecked);
    }

    @SensorsDataInstrumented
    private static void onAutoFillSwitchChanged(CompoundButton switchButton, boolean isChecked) {
        SensorsDataAutoTrackHelper.trackViewOnClick(switchButton);
        DefaultPrefManager.sInstance.setAutoFillEmptyCellsSwitchOn(isChecked);
    }

    @SensorsDataInstrumented
    private void onHideAppsClick(final View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        hideAppsSwitch.setChecked(!hideAppsSwitch.isChecked());
    }

    @SensorsDataInstrumented
    private void onHideAppsSwitchChanged(final CompoundButton buttonView, boolean isChecked) {
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        // Changes that already match the stored setting are ignored, such as refreshSwitches
        // setting the switch to the current value.
        if (isChecked == HideAppsUtils.isHideAppsEnabled()) {
            return;
        }

        if (isChecked) {
            // Enabling takes effect at once. If the guide should be shown, the launcher switches
            // state and opens the app drawer.
            HideAppsUtils.setHideAppsEnabled(isChecked);
            if (HideAppsUtils.shouldShowGuideInDrawer()) {
                launcher.setState(7);
                launcher.showAllApps(true, false);
            }
        } else {
            if (HideAppsUtils.isHideAppsEnabled()) {
                // With a lock password, the setting is not changed here; showHideAppsVerify(false)
                // is called instead. The switch then shows unchecked while the stored setting
                // stays enabled, and refreshSwitches realigns them.
                if (HideAppsUtils.hasLockPassword()) {
                    launcher.showHideAppsVerify(false);
                } else {
                    HideAppsUtils.setHideAppsEnabled(isChecked);
                }
            }
        }
    }

    @SensorsDataInstrumented
    private void onMoreClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        this.launcher.setEditMenuShowing(false);
        // The edit menu is closed before home settings are started.
        com.miui.home.launcher.util.IntentUtils.startHomeSettings(this.launcher);
    }

    /**
     * Each setChecked fires its listener only if the value changes, and the new value always
     * equals the stored one.
     */
    public final void refreshSwitches() {
        this.autoFillSwitch.setChecked(DefaultPrefManager.sInstance.isAutoFillEmptyCellsSwitchOn());
        this.lockSwitch.setChecked(DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn());
        this.hideAppsSwitch.setChecked(HideAppsUtils.isHideAppsEnabled());
    }
}
