package com.mi.android.pocolauncher.assistant.cards.ola.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;
import com.mi.android.pocolauncher.assistant.util.PackageUtils;
import com.mi.android.pocolauncher.assistant.widget.LoadingProgressView;
import com.miui.home.launcher.Finger;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStart;
import com.miui.home.launcher.WithStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The cab card's settings, opened as the card's gear opens them (the card itself stays hidden), with the home and
 * company destinations picked from the cab account's saved addresses on the stand-in server. The cab client keeps
 * its base address from its first use, so the class runs in a sandbox of its own (the empty package in
 * instrumentedPackages only sets it apart), as StandInServerJobsTest does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi", instrumentedPackages = "com.example.standin.cab")
public class CabSettingActivityTest extends WithStandInServer {
    @Test
    public void theSavedAddressesPickedForHomeAndCompanyShowOnTheirRowsAndStay() {
        ActivityController<CabSettingActivity> settings = openSettings();
        // A sign-in whose redirect carries no token: the request goes without one, and the server refuses it.
        AddAddressActivity picker = openPicker(settings, 0);
        signIn(picker, "");
        LoadingProgressView progress = (LoadingProgressView) content(picker).getChildAt(1);
        LauncherStart.waitUntil(() -> progress.messageView.isShown());
        assertEquals(picker.getString(R.string.ms_service_unavailiable), progress.messageView.getText().toString());

        picker.finish();
        settings.resume();
        picker = openPicker(settings, 0);
        signIn(picker, "test-token-7");
        assertEquals("[Green Villa 12 Lake Road, Tech Park 4 Outer Ring Road, Gym 88 Hill Street]", rows(addresses(picker)).toString());
        pick(settings, picker, 0);
        pick(settings, openPicker(settings, 1), 1);
        assertEquals("[Green Villa 12 Lake Road, Tech Park 4 Outer Ring Road]", rows(settingRows(settings)).toString());

        // A new start of the launcher and its cab settings shows them again.
        assertEquals("[Green Villa 12 Lake Road, Tech Park 4 Outer Ring Road]", rows(settingRows(openSettings())).toString());
    }

    /** Starts the launcher and opens the cab settings as the card's settings button does. */
    private static ActivityController<CabSettingActivity> openSettings() {
        Launcher launcher = LauncherStart.startLauncher();
        PackageUtils.openCabSettings(launcher, "key_ola_trip");
        return Robolectric.buildActivity(CabSettingActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
    }

    private static ViewGroup settingRows(ActivityController<CabSettingActivity> settings) {
        return (ViewGroup) settings.get().<ViewGroup>findViewById(R.id.fragment_container).getChildAt(0);
    }

    /** Taps the home (0) or company (1) row, which covers the settings with the saved-address screen. */
    private static AddAddressActivity openPicker(ActivityController<CabSettingActivity> settings, int row) {
        tap(settings.get(), settingRows(settings).getChildAt(row));
        settings.pause();
        return Robolectric.buildActivity(AddAddressActivity.class, shadowOf(settings.get()).getNextStartedActivity()).setup().get();
    }

    /** The saved addresses, once their request is answered. */
    private static ViewGroup addresses(AddAddressActivity picker) {
        ViewGroup list = (ViewGroup) content(picker).getChildAt(0);
        LauncherStart.waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    /** Taps the saved address in that row, which closes the screen and brings the settings back. */
    private static void pick(ActivityController<CabSettingActivity> settings, AddAddressActivity picker, int row) {
        tap(picker, addresses(picker).getChildAt(row));
        assertTrue(picker.isFinishing());
        settings.resume();
    }

    /** The shown fragment's view. */
    private static ViewGroup content(AddAddressActivity picker) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewGroup) picker.<ViewGroup>findViewById(R.id.content).getChildAt(0);
    }

    /**
     * Taps "Sign in", and does the host's part of the provider's sign-in page: its web view's client gets the redirect
     * that the page sends, with the token; the page's result goes back to the saved-address screen.
     */
    private static void signIn(AddAddressActivity picker, String token) {
        tap(picker, content(picker).getChildAt(0));
        ShadowActivity.IntentForResult open = shadowOf(picker).getNextStartedActivityForResult();
        AuthorizeWebViewActivity page = Robolectric.buildActivity(AuthorizeWebViewActivity.class, open.intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://redirect.example/#access_token=" + token + "&token_type=bearer&state=state123");
        assertTrue(page.isFinishing());
        // The token is stored on another thread.
        LauncherStart.waitUntil(() -> token.equals(CabPreference.getLoginToken(page)));
        shadowOf(picker).receiveResult(open.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /** Each shown row's name and address line. */
    private static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.isShown()) {
                rows.add(((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.address_line)).getText());
            }
        }
        return rows;
    }

    private static void tap(Activity activity, View view) {
        Finger.tap(activity, Finger.center(view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
