package com.miui.home.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.example.standin.StandInServer;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortcutCardManager;
import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.R;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.pref.PrefChangeListenerManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The start: boots the application from the manifest, installs the default layout's apps as a device has
 * them, sends the HOME intent (the first start goes through SplashActivity and its storage guide), and writes
 * the home screen to target/launcher-home.png. Run as `mvn -B test -Dtest=LauncherStart`; the job tests
 * start the launcher the same way through {@link #startLauncher()}. Before the application starts, the
 * stand-in server of stubs/ is started and set as launcher.server, so the jobs that fetch data are
 * answered; the tests of those jobs start it the same way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {
    public static final Intent HOME = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage("com.miui.home");
    static StandInServer server;

    /** Starts the stand-in server and points every web client at it, before the application starts. */
    @BeforeClass
    public static void startStandInServer() throws IOException {
        server = new StandInServer().start();
        System.setProperty("launcher.server", server.baseUrl());
    }

    @AfterClass
    public static void stopStandInServer() {
        System.clearProperty("launcher.server");
        server.stop();
    }

    /**
     * A new process: nothing is left from an earlier start in this JVM, whose statics outlive the test's
     * application (launcher state, LauncherApps, the preference manager's preferences and listeners, the grid,
     * the assistant's shortcut tiles).
     * A test that sets preferences before starting the launcher calls this first.
     */
    public static void newProcess() {
        Context context = RuntimeEnvironment.getApplication();
        LauncherAppState.instance = null;
        ReflectionHelpers.setStaticField(LauncherAppsCompat.class, "sInstance", null);
        DefaultPrefManager prefs = DefaultPrefManager.sInstance;
        prefs.mDefaultPrefChangeListenerManager = new PrefChangeListenerManager();
        prefs.updateSharePreference();
        LauncherConfig.reload(context);
        ReflectionHelpers.setField(ShortcutCardManager.InstanceHolder.getInstance(), "items", Collections.synchronizedList(new ArrayList<>()));
        // The ad SDK's task thread: Robolectric resets its queue between tests under the waiting thread, which now and then
        // takes no new work after that.
        ReflectionHelpers.setStaticField(com.xiaomi.utils.TaskExecutor.class, "sHandler", null);
    }

    /** Installs the apps, goes through the first-start guide and returns the loaded launcher. */
    public static Launcher startLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        newProcess();
        DeviceApps.installDefaults(context);
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, HOME).setup();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        if (next != null && next.getComponent() != null && SplashActivity.class.getName().equals(next.getComponent().getClassName())) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
            splash.findViewById(R.id.text_permission_allow).performClick();
            splash.onRequestPermissionsResult(3, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new int[]{0});
            controller = Robolectric.buildActivity(Launcher.class, shadowOf(splash).getNextStartedActivity()).setup();
        }
        // The window manager focuses the home window once it shows.
        controller.windowFocusChanged(true);
        Launcher launcher = controller.get();
        waitUntil(() -> launcher.model.isReady());
        // The assistant left of the first page, when switched on, is put in place from another thread.
        ViewGroup assistant = launcher.findViewById(R.id.minus_container);
        if (LauncherConfig.isMinusScreenEnabled() && DefaultPrefManager.sInstance.getPersonalAssistantSwitch() && assistant != null) {
            waitUntil(() -> assistant.getChildCount() > 0);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return launcher;
    }

    /** Runs the main looper until the condition holds (the loader reads on its own thread). */
    public static void waitUntil(java.util.function.BooleanSupplier condition) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.nanoTime() < deadline);
        throw new AssertionError("timed out");
    }

    /** The icon of the page with that title. */
    public static View icon(CellLayout page, String title) {
        int i = titles(page).indexOf(title);
        if (i < 0) {
            throw new AssertionError(title + " not on the page: " + titles(page));
        }
        return page.getChildAt(i);
    }

    /** The centre of a cell of the page, in window coordinates (a page's icons are one cell each). */
    public static int[] cellCenter(CellLayout page, int cellX, int cellY) {
        View any = page.getChildAt(0);
        int[] location = new int[2];
        page.getLocationInWindow(location);
        return new int[]{location[0] + page.getPaddingLeft() + cellX * any.getWidth() + any.getWidth() / 2,
                location[1] + page.getPaddingTop() + cellY * any.getHeight() + any.getHeight() / 2};
    }

    /** The bottom edge of the view, in window coordinates. */
    public static int bottom(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1] + view.getHeight();
    }

    /** The stored "cellX,cellY@screen in container" of an item, or null when it is gone. */
    public static String row(Context context, long id) {
        try (Cursor c = context.getContentResolver().query(LauncherFilePaths.Favorites.CONTENT_URI,
                new String[]{"cellX", "cellY", "screen", "container"}, "_id=" + id, null, null)) {
            return c.moveToNext() ? c.getInt(0) + "," + c.getInt(1) + "@" + c.getLong(2) + " in " + c.getLong(3) : null;
        }
    }

    /** The titles of the icons and folders in a container, in child order. */
    public static List<String> titles(ViewGroup container) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            Object tag = container.getChildAt(i).getTag();
            if (tag instanceof ShortcutInfo) {
                titles.add(((ShortcutInfo) tag).getTitle());
            } else if (tag instanceof FolderInfo) {
                titles.add(String.valueOf(((FolderInfo) tag).getDisplayTitle(container.getContext())));
            }
        }
        return titles;
    }

    @Test
    public void startAndDrawTheHomeScreen() throws Exception {
        Launcher launcher = startLauncher();
        View root = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The system draws the wallpaper behind the launcher's see-through window.
        Drawable wallpaper = WallpaperManager.getInstance(launcher).getDrawable();
        wallpaper.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        wallpaper.draw(canvas);
        root.draw(canvas);
        File png = new File("target/launcher-home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen written to " + png.getAbsolutePath());
        System.out.println("Stand-in server (stubs/com/example/standin): " + server.baseUrl());
        System.out.println("Pages: " + launcher.workspace.getScreenCount());
        System.out.println("Current page: " + titles(launcher.workspace.getCurrentCellLayout()));
        System.out.println("Hotseat: " + titles(launcher.hotSeats));
    }
}
