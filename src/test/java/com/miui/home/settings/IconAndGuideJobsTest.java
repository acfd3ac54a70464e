/*
 * Robolectric tests that drive the launcher through its first-start guide and privacy consent, the
 * notification-access badge on the hotseat, the icon size slider and icon pack switching, and
 * check the views, started intents, dialogs and stored preferences that result. The static helpers
 * send synthetic touches (tapLink, tap), find home-screen icons by title (iconOf), register an apk
 * built with aapt as an icon pack (installIconPack), walk the settings screens to apply a pack
 * (applyIconPack) and sample icon pixels (iconColour). After each interaction the tests idle the
 * paused main looper so that posted work runs before they assert. Stored settings are read back
 * through the shared DefaultPrefManager.sInstance.
 */
package com.miui.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.R;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.DeviceApps;
import com.miui.home.launcher.Finger;
import com.miui.home.launcher.ItemIcon;
import com.miui.home.launcher.HomeSettingsJobsTest;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStart;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.SplashActivity;
import com.miui.home.launcher.WebViewActivity;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

/** The first-start guide with its privacy consent, the notification access tip, icon size and icon packs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconAndGuideJobsTest {

    /** Taps a text's link the way LinkMovementMethod sees a finger on it. */
    private static void tapLink(TextView text, ClickableSpan link) {
        // Adding 1 to the span start puts the tap inside the link's first character rather than on
        // its leading edge.
        Spanned spanned = (Spanned) text.getText();
        int offset = spanned.getSpanStart(link) + 1;
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        // Layout positions are relative to the text area, so the total left padding is added to
        // turn them into view coordinates. The extra pixel moves the point off the glyph boundary.
        float x = text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 1;
        // This is the vertical middle of the link's line in view coordinates. For example, with a
        // top padding of 10, a line top of 0 and a line bottom of 60, y = 10 + 30 = 40.
        float y = text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        // Both events share one down time, and the up comes 50 ms later, so the view sees a short
        // tap rather than a long press.
        long down = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the click posted to the main looper before the caller inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the whole asset as one string. The "\\A" delimiter matches only at the start of
     * input, so next() yields the entire content. An empty asset makes next() throw
     * NoSuchElementException. The try block closes the stream.
     */
    private static String asset(Context context, String path) throws Exception {
        try (InputStream in = context.getAssets().open(path)) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    @Test
    public void theFirstStartGuideAsksForPrivacyConsentShowsThePolicyOfflineAndGoesOnOnceAgreed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LauncherStart.newProcess();
        DeviceApps.installDefaults(context);
        // Another home app is the default, so the guide is the wallpaper guide; the device is offline.
        DeviceApps.installOtherHome(context);
        // A null active network makes ConnectivityManager report no connection, which is how this
        // test puts the device offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Denying the permission up front forces the splash screen to request it, and the request
        // is checked below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.READ_EXTERNAL_STORAGE");

        // The first launcher does not show the home screen here; it starts the splash activity,
        // which is captured as its next started intent.
        Launcher first = Robolectric.buildActivity(Launcher.class, LauncherStart.HOME).setup().get();
        Intent toSplash = shadowOf(first).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        // Robolectric records started intents without launching them, so the splash activity is
        // built from the captured intent.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        // Advances the looper clock by three seconds so that delayed work, such as the permission
        // request, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The preview of the current wallpaper asks for the storage permission, which the user allows.
        assertEquals("android.permission.READ_EXTERNAL_STORAGE", shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted on the shadow first so that later permission checks agree with
        // the result handed to the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        // Request code 3 with grant result 0 (PERMISSION_GRANTED) delivers the user's "allow"
        // answer.
        splash.onRequestPermissionsResult(3, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new int[]{0});
        assertFalse(splash.isFinishing());

        // Each link of the consent line opens the offline page in the app's web view.
        TextView consent = splash.findViewById(R.id.text_guide_privacy);
        // The consent text is expected to carry exactly two clickable links. The pages table pairs
        // links[i] with the asset path and title it should open.
        ClickableSpan[] links = ((Spanned) consent.getText()).getSpans(0, consent.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[][] pages = {{"protocol_file/privacy.html", "Privacy policy"}, {"protocol_file/term.html", "User agreement"}};
        for (int i = 0; i < 2; i++) {
            tapLink(consent, links[i]);
            Intent page = shadowOf(splash).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i][1], page.getStringExtra("extra_title"));
            // Builds the captured web view intent so that the URL it loads and the asset behind it
            // can be checked.
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
            WebView view = web.findViewById(R.id.webview);
            assertEquals("file:///android_asset/" + pages[i][0], shadowOf(view).getLastLoadedUrl());
            // Confirms that the bundled file really contains the page heading, not just that its
            // URL was requested.
            assertTrue(asset(web, pages[i][0]).contains("<h1>" + pages[i][1] + "</h1>"));
        }

        // OK without the box ticked asks for consent; agreeing ticks it, is kept, and the guide ends.
        CheckBox box = splash.findViewById(R.id.checkbox_privacy);
        assertFalse(box.isChecked());
        // Pressing OK while the box is unticked must not finish the guide; it must open the
        // consent dialog instead.
        splash.findViewById(R.id.text_guide_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.guide_privacy_dialog_title),
                ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        // The end offset of 1000 is only a range wide enough to cover the whole dialog text, so
        // every link in it is counted.
        assertEquals(2, ((Spanned) ((TextView) dialog.findViewById(R.id.txt_content)).getText())
                .getSpans(0, 1000, ClickableSpan.class).length);
        // The guide is not yet recorded as shown, so only the dialog's OK below can set this flag.
        assertFalse(DefaultPrefManager.sInstance.isFirstLaunchGuideShown());
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(box.isChecked());
        assertTrue(DefaultPrefManager.sInstance.isFirstLaunchGuideShown());
        assertTrue(splash.isFinishing());

        // The home screen starts, this time without the guide.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
        Launcher launcher = Robolectric.buildActivity(Launcher.class, next).setup().get();
        assertFalse(launcher.isFinishing());
        // A non-null workspace shows that this launcher built its home screen instead of
        // redirecting to the guide again.
        assertTrue(launcher.workspace != null);
    }

    @Test
    public void theNotificationTipBadgesTheFirstHotseatAppThatIsNoCameraAndATapOnItAsksForAccessOnce() {
        Launcher launcher = LauncherStart.startLauncher();
        ItemIcon phone = (ItemIcon) launcher.hotSeats.getChildAt(0);
        assertEquals("Phone", ((ShortcutInfo) phone.getTag()).getTitle());
        // Only the first hotseat icon carries the "1" badge; the loop below checks that every
        // other hotseat icon has no message.
        assertEquals("1", phone.getMessage());
        for (int i = 1; i < launcher.hotSeats.getChildCount(); i++) {
            assertNull(((ItemIcon) launcher.hotSeats.getChildAt(i)).getMessage());
        }
        // What the start itself opened (its permission requests) is not the tap's.
        shadowOf(launcher).clearNextStartedActivities();

        Finger.tap(launcher, Finger.center(phone));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(launcher.getString(R.string.apply_for_permission), ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        // The tap opens only the dialog and no activity, and the badge is cleared as soon as the
        // icon is tapped.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertNull(phone.getMessage());
        dialog.findViewById(R.id.btn_ok).performClick();
        // The dialog's OK opens the system's notification listener settings screen.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(launcher).getNextStartedActivity().getAction());
        // Back from the settings without granting access.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(launcher);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(launcher);
        assertEquals(launcher.getString(R.string.set_notification_access_failed), ShadowToast.getTextOfLatestToast());

        // A freshly started launcher shows no badge, so the tip is offered only once.
        launcher = LauncherStart.startLauncher();
        assertNull(((ItemIcon) launcher.hotSeats.getChildAt(0)).getMessage());
    }

    /** Taps a view at a point given in its own coordinates. */
    static void tap(View view, float x, float y) {
        // The coordinates are in the view's own space because the events go straight to its
        // dispatchTouchEvent. Down and up are 50 ms apart, and the looper is then idled.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The icon view of the app with the given title on the current home page. */
    static ItemIcon iconOf(Launcher launcher, String title) {
        // This relies on LauncherStart.titles listing titles in the same order as the page's
        // children, so the list index is also the child index. It returns null when the title is
        // absent, which the waitUntil conditions check.
        CellLayout page = launcher.workspace.getCurrentCellLayout();
        int index = LauncherStart.titles(page).indexOf(title);
        return index < 0 ? null : (ItemIcon) page.getChildAt(index);
    }

    @Test
    public void theLargestIconSizeInIconLayoutMakesTheHomeScreenIconsLarger() {
        Launcher launcher = LauncherStart.startLauncher();
        // The icon's width in pixels at the default size, used as the base for the ratio check.
        int before = iconOf(launcher, "Contacts").findViewById(R.id.icon_icon).getWidth();
        HomeSettingsActivity settings = HomeSettingsJobsTest.openSettingsFromDrawer(launcher);
        HomeSettingsJobsTest.tapPreference(settings, "icon_customize_layout");
        View ok = settings.findViewById(R.id.btn_ok);
        // Waits until the layout screen shows its OK button, then idles another second so that the
        // screen settles before it is tapped.
        LauncherStart.waitUntil(() -> ok.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The last step of the size slider (120 %), then OK.
        View sizes = settings.findViewById(R.id.icon_size_selector);
        // The tap lands on the last pixel inside the right padding, at the slider's far end,
        // halfway down. For example, with a width of 1000 and a right padding of 40, x is 959.
        tap(sizes, sizes.getWidth() - sizes.getPaddingRight() - 1, sizes.getHeight() / 2f);
        ok.performClick();
        assertTrue(settings.isFinishing());
        assertEquals(1.2f, DefaultPrefManager.sInstance.getIconZoomRatio(), 0.001f);

        // Waits for the icon on the current page to come back with a changed width. The null check
        // covers the moment when the page no longer holds a Contacts icon.
        LauncherStart.waitUntil(() -> iconOf(launcher, "Contacts") != null && iconOf(launcher, "Contacts").findViewById(R.id.icon_icon).getWidth() != before);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The tolerance of 2 px allows for rounding. For example, a base width of 150 should
        // become about 180.
        assertEquals(before * 1.2f, iconOf(launcher, "Contacts").findViewById(R.id.icon_icon).getWidth(), 2);
        // Resizing must not move icons: the page keeps the same titles in the same order.
        assertEquals("[Settings, Contacts, Gallery, Tools]", LauncherStart.titles(launcher.workspace.getCurrentCellLayout()).toString());
    }

    /**
     * Installs the icon pack app of src/test/resources/iconpack as the device has it: its apk (built here
     * with aapt, as the build makes the launcher's) in the package manager and its activity in LauncherApps.
     */
    static void installIconPack(Context context) throws Exception {
        // The apk is written under target, and -f overwrites any earlier build.
        File apk = new File("target/iconpack.apk");
        // In the aapt command, -M names the manifest, -S the resources, -A the assets, -I the
        // framework resources to link against and -F the output apk. inheritIO sends aapt's output
        // to the test log.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", "src/test/resources/iconpack/AndroidManifest.xml",
                "-S", "src/test/resources/iconpack/res", "-A", "src/test/resources/iconpack/assets",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        // A non-zero exit code from aapt fails the test here, before a missing or stale apk is
        // registered.
        assertEquals(0, aapt.waitFor());
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = "com.example.iconpack";
        // Both source paths point at the built apk, so the package's resources can be loaded from
        // it.
        appInfo.sourceDir = appInfo.publicSourceDir = apk.getAbsolutePath();
        appInfo.enabled = true;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = appInfo.packageName;
        packageInfo.applicationInfo = appInfo;
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        ComponentName main = new ComponentName(appInfo.packageName, "com.example.iconpack.Main");
        ActivityInfo activity = shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        // This label is the one applyIconPack matches in the pack list.
        activity.nonLocalizedLabel = "Green icons";
        activity.applicationInfo = appInfo;
        UserHandle user = android.os.Process.myUserHandle();
        // The LauncherActivityInfo constructor is called through reflection. The
        // IncrementalStatesInfo describes a package that is not loading and has full progress.
        LauncherActivityInfo info = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context), ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(activity, new IncrementalStatesInfo(false, 1f, 0L), user)));
        // Adding the activity for the current user makes LauncherApps queries return the pack
        // alongside the other apps.
        shadowOf((LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE)).addActivity(user, info);
    }

    /** Opens the icon pack screen, picks the pack with the given label and applies it. */
    static void applyIconPack(Launcher launcher, String label) {
        HomeSettingsActivity settings = HomeSettingsJobsTest.openSettingsFromDrawer(launcher);
        HomeSettingsJobsTest.tapPreference(settings, "icon_pack_pref");
        View loading = settings.findViewById(R.id.loading_list);
        // Waits for the loading indicator to go away, so that the pack list has been filled.
        LauncherStart.waitUntil(() -> loading.getVisibility() == View.GONE);
        RecyclerView packs = settings.findViewById(R.id.third_party_recycler);
        // The list is measured and laid out by hand so that it creates its rows. A width of 1080
        // by at most 1920 matches the 360dp by 640dp screen at xxhdpi, which is 3x.
        packs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        packs.layout(0, 0, packs.getMeasuredWidth(), packs.getMeasuredHeight());
        View pack = null;
        List<String> labels = new ArrayList<>();
        // Every label is collected so that a failed lookup reports what was listed. If two labels
        // match, the later row wins.
        for (int i = 0; i < packs.getChildCount(); i++) {
            String title = ((TextView) packs.getChildAt(i).findViewById(R.id.title)).getText().toString();
            labels.add(title);
            if (title.equals(label)) {
                pack = packs.getChildAt(i);
            }
        }
        assertTrue(labels.toString(), pack != null);
        pack.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Applying a pack closes the settings screen.
        assertTrue(settings.isFinishing());
    }

    /** The colour in the middle of the icon that the app with the given title shows on the home screen. */
    static int iconColour(Launcher launcher, String title) {
        // Assumes that the icon is a BitmapDrawable; any other drawable type throws
        // ClassCastException. The sample is the centre pixel, for example (96, 96) in a 192×192
        // bitmap.
        Drawable icon = ((ImageView) iconOf(launcher, title).findViewById(R.id.icon_icon)).getDrawable();
        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void anInstalledIconPackIsListedAndAppliedAndSystemRestoresTheIcons() throws Exception {
        Launcher launcher = LauncherStart.startLauncher();
        // The pack is installed after the launcher has started, so it must be noticed at run time.
        installIconPack(launcher);
        // The colour that icons from the pack are expected to show at their centre.
        int green = 0xFF00C000;
        assertTrue(iconColour(launcher, "Contacts") != green);
        // Gallery's colour before any pack is applied, kept for the two comparisons below.
        int gallery = iconColour(launcher, "Gallery");

        applyIconPack(launcher, "Green icons");
        // Applying a pack stores its package name under the icon_pack_packagename key.
        assertEquals("com.example.iconpack", DefaultPrefManager.sInstance.getString("icon_pack_packagename", null));
        LauncherStart.waitUntil(() -> iconOf(launcher, "Contacts") != null && iconColour(launcher, "Contacts") == green);
        // An app the pack has no icon for keeps its own.
        assertEquals(gallery, iconColour(launcher, "Gallery"));

        // The "system" entry, whose label comes from a string resource, restores the default
        // icons.
        applyIconPack(launcher, launcher.getString(R.string.system_text));
        LauncherStart.waitUntil(() -> iconOf(launcher, "Contacts") != null && iconColour(launcher, "Contacts") != green);
        // The restored Contacts icon is compared against Gallery's untouched colour, so this
        // assumes that the two default icons share the same centre colour.
        assertEquals(gallery, iconColour(launcher, "Contacts"));
    }
}
