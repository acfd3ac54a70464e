package com.mi.android.pocolauncher.assistant.cards.ola.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.util.PermissionUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CabSettingActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSavedDestinationsAndATapPicksANewOne() {
        Application app = RuntimeEnvironment.getApplication();
        SystemUtil.setNormalBaseContext(app);
        shadowOf(app).grantPermissions(PermissionUtils.REQUIRED_PERMISSIONS);
        // Stored when the user picked a saved address of the cab account for home.
        CabPreference.getSharedPreferences(app).edit()
                .putString("pick_word_home", "Green Villa")
                .putString("address_home", "12 Lake Road")
                .apply();

        CabSettingActivity activity = Robolectric.buildActivity(CabSettingActivity.class,
                new Intent(app, CabSettingActivity.class).putExtra("setting_type", "key_ola_trip")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildAt(0);
        View home = rows.getChildAt(0);
        View company = rows.getChildAt(1);
        assertEquals("Green Villa", text(home, R.id.name));
        assertEquals("12 Lake Road", text(home, R.id.address_line));
        assertEquals("Company", text(company, R.id.name));
        assertEquals("", text(company, R.id.address_line));

        company.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddAddressActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("Company", pick.getStringExtra("title"));
        assertEquals("option_school", pick.getStringExtra("option"));
    }
}
