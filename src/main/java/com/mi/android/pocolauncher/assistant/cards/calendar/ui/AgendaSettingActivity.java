/*
 * Settings screen for the agenda card: a birthday-reminder switch stored under the shared
 * preference "key_birthday_remind", a row that opens the calendar account settings, and a back
 * button. onCreate attaches the listeners before it loads the stored switch state. It sets
 * sendBroadcastOnChange only after that, so restoring the state sends no BIRTHDAY_REMINDER
 * broadcast. Later toggles save the preference and then send the broadcast.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.base.BaseActivity;
import com.mi.android.globallauncher.commonlib.ui.widget.SlidingButton;
import com.mi.android.globallauncher.commonlib.util.StatusBarUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;
import com.miui.calendar.api.CalendarAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AgendaSettingActivity extends BaseActivity {
    private ImageView backButton;
    private SlidingButton birthdayRemindSwitch;
    private Context context;
    /**
     * Stays false through onCreate's initial setChecked and becomes true at its end, so only user
     * toggles broadcast.
     */
    private boolean sendBroadcastOnChange;
    private TextView titleView;

    /**
     * Saves the new switch state for the birthday_remind id, then broadcasts BIRTHDAY_REMINDER
     * with isFromSetting set to true once setup has finished.
     */
    private CompoundButton.OnCheckedChangeListener birthdayCheckListener = (buttonView, isChecked) -> {
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        if (buttonView.getId() == R.id.birthday_remind) {
            Context context = AgendaSettingActivity.this.context;
            SharedPrefs.putBoolean("key_birthday_remind", isChecked);
        }
        if (sendBroadcastOnChange) {
            Intent intent = new Intent();
            intent.setAction("com.mi.android.pocolauncher.assistant.cards.calendar.BIRTHDAY_REMINDER");
            intent.putExtra("isFromSetting", true);
            sendBroadcast(intent);
        }
    };
    private View.OnClickListener clickListener = arg0 -> {
        SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
        int id = arg0.getId();
        // Tapping anywhere on the row flips the switch, and the switch's listener then saves and
        // broadcasts the change.
        if (id == R.id.rl_birthday_remind) {
            birthdayRemindSwitch.setChecked(!birthdayRemindSwitch.isChecked());
        } else if (id == R.id.calendar_account) {
            CalendarAPI.viewAccountSettingActivity(AgendaSettingActivity.this, 268435456);
        }
    };


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ms_agenda_setting_fragment);
        StatusBarUtils.applyStatusBarStyle(this);
        this.context = this;
        ((RelativeLayout) findViewById(R.id.calendar_account)).setOnClickListener(this.clickListener);
        ((RelativeLayout) findViewById(R.id.rl_birthday_remind)).setOnClickListener(this.clickListener);
        this.titleView = (TextView) findViewById(R.id.actionbar_title);
        this.backButton = (ImageView) findViewById(R.id.settings_back);
        this.backButton.setOnClickListener((v) -> {
            onBackClicked(v);
        });
        this.birthdayRemindSwitch = (SlidingButton) findViewById(R.id.birthday_remind);
        // The listener is attached before the stored value is applied below, so that initial
        // setChecked may pass through it with broadcasting still off.
        this.birthdayRemindSwitch.setOnCheckedChangeListener(this.birthdayCheckListener);
        this.titleView.setText(R.string.ms_agenda_assistant);
        this.birthdayRemindSwitch.setChecked(SharedPrefs.getBoolean("key_birthday_remind"));
        this.sendBroadcastOnChange = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes the activity after the default back handling; the back button in the action bar
        // takes the same path.
        finish();
    }

    @SensorsDataInstrumented
    private void onBackClicked(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        onBackPressed();
    }

}
