/*
 * Opens the saved-address picker for the home destination, with a stored login token but no
 * network. It checks that the fragment in the picker's content container is a loading view that
 * shows the network message with its action button visible. Before each test, setUp gives
 * SystemUtil the application and grants every permission in PermissionUtils.REQUIRED_PERMISSIONS.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.util.PermissionUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;
import com.mi.android.pocolauncher.assistant.widget.LoadingProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AddAddressActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SystemUtil.setNormalBaseContext(app);
        shadowOf(app).grantPermissions(PermissionUtils.REQUIRED_PERMISSIONS);
    }

    /** The intent the cab settings screen sends for the home row. */
    private ActivityController<AddAddressActivity> open() {
        // The extras the picker reads: the title shown and the option key of the home row.
        Intent intent = new Intent(app, AddAddressActivity.class)
                .putExtra("title", "Home")
                .putExtra("option", "option_home");
        ActivityController<AddAddressActivity> controller =
                Robolectric.buildActivity(AddAddressActivity.class, intent).setup();
        // Drains the main looper so posted work, such as a fragment transaction, runs before the
        // fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static Fragment shown(AddAddressActivity activity) {
        // Uses the platform FragmentManager (android.app.Fragment), not the support one, to find
        // what fills R.id.content.
        return activity.getFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void offlineItShowsTheNetworkError() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The token is stored before opening, so the screen starts signed in and only the network
        // is missing.
        CabPreference.setLoginToken(app, "token-1");

        AddAddressActivity activity = open().get();
        // The cast fails if the shown fragment's root is any other kind of view.
        LoadingProgressView error = (LoadingProgressView) shown(activity).getView();
        assertEquals(app.getString(R.string.ms_network_unavaliable), error.messageView.getText().toString());
        assertEquals(View.VISIBLE, error.actionButton.getVisibility());
    }
}
