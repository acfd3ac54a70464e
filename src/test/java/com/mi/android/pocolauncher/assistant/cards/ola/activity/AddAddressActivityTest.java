package com.mi.android.pocolauncher.assistant.cards.ola.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.util.PermissionUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;
import com.mi.android.pocolauncher.assistant.cards.ola.fragment.FavoriteAddressListFragment;
import com.mi.android.pocolauncher.assistant.widget.LoadingProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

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
        Intent intent = new Intent(app, AddAddressActivity.class)
                .putExtra("title", "Home")
                .putExtra("option", "option_home");
        ActivityController<AddAddressActivity> controller =
                Robolectric.buildActivity(AddAddressActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static Fragment shown(AddAddressActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void signingInLeadsToTheAccountsSavedAddresses() throws InterruptedException {
        ActivityController<AddAddressActivity> controller = open();
        AddAddressActivity activity = controller.get();
        assertEquals("Home", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        Button signIn = (Button) ((ViewGroup) shown(activity).getView()).getChildAt(0);
        assertEquals(app.getString(R.string.ms_login_ola), signIn.getText().toString());

        signIn.performClick();
        ShadowActivity.IntentForResult authorize = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AuthorizeWebViewActivity.class.getName(), authorize.intent.getComponent().getClassName());

        // The authorization page stores the token and answers that the account is signed in.
        CabPreference.setLoginToken(app, "token-1");
        shadowOf(activity).receiveResult(authorize.intent, 100,
                new Intent().putExtra("access_token_status", true));
        shadowOf(Looper.getMainLooper()).idle();
        // The saved addresses of the account come next; the one picked becomes the home address.
        // (Their request answers on OkHttp's thread here: Retrofit only posts to the main thread
        // when java.vm.name is Dalvik, so what the list shows afterwards is not checked.)
        assertTrue(shown(activity) instanceof FavoriteAddressListFragment);
        assertEquals("option_home", ((FavoriteAddressListFragment) shown(activity)).option);
        // The answer must not reach the views once the next test runs: it is awaited, and the closed
        // screen cancels a request still open.
        LoadingProgressView loading = ReflectionHelpers.getField(shown(activity), "progressView");
        long deadline = System.currentTimeMillis() + 30_000;
        while (loading.getVisibility() == View.VISIBLE && loading.messageView.getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void offlineItShowsTheNetworkError() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        CabPreference.setLoginToken(app, "token-1");

        AddAddressActivity activity = open().get();
        LoadingProgressView error = (LoadingProgressView) shown(activity).getView();
        assertEquals(app.getString(R.string.ms_network_unavaliable), error.messageView.getText().toString());
        assertEquals(View.VISIBLE, error.actionButton.getVisibility());
    }
}
