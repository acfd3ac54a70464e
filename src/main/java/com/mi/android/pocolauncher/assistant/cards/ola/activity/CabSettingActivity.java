/*
 * Hosts the trip settings fragment in the shared setting-detail layout and sets the action bar
 * title.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.activity.BaseContentActivity;
import com.mi.android.pocolauncher.assistant.cards.ola.fragment.OlaSettingFragment;

public class CabSettingActivity extends BaseContentActivity {
    public static String settingTypeExtra = "setting_type";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getIntent().getStringExtra(settingTypeExtra);
        // A new fragment with an empty argument bundle is committed on every onCreate, including
        // after recreation, replacing whatever is in fragment_container.
        Fragment fragment = new OlaSettingFragment();
        fragment.setArguments(new Bundle());
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fragment_container, fragment);
        beginTransaction.commit();
        this.actionBar.setTitle(R.string.ms_ola_trip);
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.ms_common_setting_detail;
    }
}
