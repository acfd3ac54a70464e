/*
 * Robolectric tests that drive the launcher through the drawer's search and through a drag from
 * the drawer. The contacts test registers DeviceContacts, an in-memory contacts provider, and
 * seeds it with addContact. It then opens the search with openSearch, grants the permission
 * through answerContactsRequest and finds result views by id with withId. The store test installs
 * an app and checks the intent its row starts. The drag test sends raw touch events through touch
 * to the window's decor view. Each test starts from LauncherStart.newProcess, which runs before
 * the test calls startLauncher.
 */
package com.miui.home.launcher.allapps;

import static com.miui.home.launcher.allapps.AllAppsJobsTest.idle;
import static com.miui.home.launcher.allapps.AllAppsJobsTest.swipeUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.content.ComponentName;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mi.android.newsflow.activity.WallpaperShadow;
import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.DeviceApps;
import com.miui.home.launcher.Finger;
import com.miui.home.launcher.LauncherFilePaths;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The drawer's search beyond the apps: contacts, the app store row; and an app dragged out of the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerSearchJobsTest {
    @Before
    public void newProcess() {
        LauncherStart.newProcess();
    }

    /** The device's contacts provider: contacts and their data rows (phones, photos) in a database. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Created in onCreate, so query and insert depend on onCreate having run first;
         * Robolectric.setupContentProvider calls it when it registers the provider.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each registration of the provider starts
            // with no rows.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, photo_uri TEXT)");
            // Data rows point back to their contact through contact_id; mimetype is what query
            // uses to pick out phone rows.
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, raw_contact_id INTEGER,"
                    + " mimetype TEXT, data1 TEXT, data15 BLOB)");
            return true;
        }

        /**
         * Contacts.CONTENT_URI has the path "contacts" and Phone.CONTENT_URI has "data/phones", so
         * the first segment names the table for both.
         */
        static String table(Uri uri) {
            return uri.getPathSegments().get(0);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A URI with more than one segment, such as data/phones, is narrowed to phone rows.
            // The caller's selection is wrapped in parentheses and joined with AND, so
            // "contact_id=?" becomes "mimetype = '…' AND (contact_id=?)".
            if (uri.getPathSegments().size() > 1) {
                // data/phones: the phone rows.
                selection = "mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"
                        + (selection == null ? "" : " AND (" + selection + ")");
            }
            // Projection, arguments and sort order go straight to SQLite, with no grouping.
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (uri.getPathSegments().size() > 1) {
                // Mirrors query: rows inserted through data/phones get the phone mimetype, so the
                // query's filter finds them again.
                values.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            }
            // The returned URI ends in the new row id, which addContact parses. db.insert gives -1
            // when the insert fails, and that value would be appended as well.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Deletes and updates change nothing and report zero rows; the tests only insert and
         * query.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Inserts a contact holding only a display name, then one phone row. That row uses the new id
     * as both contact_id and raw_contact_id. The number is stored as given, with its space, while
     * the test later expects "5550101" to be shown.
     */
    static void addContact(String name, String phone) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        long id = ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact));
        ContentValues number = new ContentValues();
        number.put("contact_id", id);
        number.put("raw_contact_id", id);
        number.put("data1", phone);
        resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, number);
    }

    /** Opens the drawer and its search as a user does. */
    static AllAppsContainerView openSearch(Launcher launcher) {
        // Goes through swipeUp and a click on the search bar, then waits a second before
        // asserting. The caller therefore always gets a drawer already showing its result page.
        swipeUp(launcher);
        AllAppsContainerView drawer = launcher.allAppsContainer;
        drawer.searchBarContainer.findViewById(R.id.search_bar).performClick();
        idle(1000);
        assertTrue(drawer.isSearchResultVisible());
        return drawer;
    }

    /**
     * Depth-first walk that adds each view that has the id and is shown to out, parents before
     * children. It returns out so callers can pass a new list inline. isShown also drops views
     * whose ancestors are hidden.
     */
    static List<View> withId(View view, int id, List<View> out) {
        if (view.getId() == id && view.isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                withId(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
        return out;
    }

    @Test
    public void aTypedNameShowsTheContactAndItsCallButtonDials() {
        // Registered under ContactsContract.AUTHORITY before the launcher starts, so the
        // launcher's contact queries reach DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        addContact("Anna Berg", "555 0101");
        addContact("Otto Kern", "555 0202");
        Launcher launcher = LauncherStart.startLauncher();
        AllAppsContainerView drawer = openSearch(launcher);
        // The search asks for the contacts permission; the user allows it.
        ShadowActivity.PermissionsRequest first = answerContactsRequest(launcher);
        drawer.searchBarController.searchInput.setText("ann");
        View results = drawer.getSearchResultPageView();
        // Polls until a name appears, then idles so that later results settle before counting;
        // "ann" must match only Anna Berg.
        LauncherStart.waitUntil(() -> !withId(results, R.id.contact_name, new ArrayList<>()).isEmpty());
        idle(500);
        List<View> names = withId(results, R.id.contact_name, new ArrayList<>());
        assertEquals(1, names.size());
        assertEquals("Anna Berg", ((TextView) names.get(0)).getText().toString());
        assertEquals("5550101", ((TextView) withId(results, R.id.contact_number, new ArrayList<>()).get(0)).getText().toString());

        // The call button must start ACTION_DIAL with a tel: URI holding the number without its
        // space.
        withId(results, R.id.contact_call, new ArrayList<>()).get(0).performClick();
        idle(100);
        android.content.Intent dial = shadowOf(launcher).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550101", dial.getDataString());

        // Back leaves the search; opened again, it asks again and the granted permission is answered at once.
        drawer.searchBarController.searchInput.setText("");
        launcher.onBackPressed();
        LauncherStart.waitUntil(() -> !drawer.isSearchResultVisible());
        drawer.searchBarContainer.findViewById(R.id.search_bar).performClick();
        idle(1000);
        // Compared by identity: the second request must be a new object, not the first one still
        // recorded by the shadow.
        assertNotSame(first, answerContactsRequest(launcher));
        drawer.searchBarController.searchInput.setText("otto");
        // The same results page view serves the reopened search.
        LauncherStart.waitUntil(() -> !withId(results, R.id.contact_name, new ArrayList<>()).isEmpty());
        assertEquals("Otto Kern", ((TextView) withId(results, R.id.contact_name, new ArrayList<>()).get(0)).getText().toString());
    }

    /** The system's answer to the launcher's last permission request: READ_CONTACTS granted. */
    static ShadowActivity.PermissionsRequest answerContactsRequest(Launcher launcher) {
        // Only the first requested permission is checked. The shadow application then grants them
        // all, and the result code 0 is PackageManager.PERMISSION_GRANTED.
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals("android.permission.READ_CONTACTS", request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        return request;
    }

    @Test
    public void theStoreRowOffersTheQueryToTheStoreApp() {
        // The store the row looks for first.
        DeviceApps.install(RuntimeEnvironment.getApplication(), "com.xiaomi.mipicks", "com.xiaomi.mipicks.Main", "GetApps");
        Launcher launcher = LauncherStart.startLauncher();
        AllAppsContainerView drawer = openSearch(launcher);
        drawer.searchBarController.searchInput.setText("maps");
        idle(1000);
        List<View> rows = withId(drawer.getSearchResultPageView(), R.id.search_text, new ArrayList<>());
        // Exactly one shown search_text row, whose text quotes the query in curly quotes and ends
        // with the label given at install.
        assertEquals(1, rows.size());
        assertEquals("Search \u201cmaps\u201d in GetApps", ((TextView) rows.get(0)).getText().toString());

        ((View) rows.get(0).getParent()).performClick();
        idle(100);
        android.content.Intent search = shadowOf(launcher).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, search.getAction());
        // The query travels in the q parameter, and the intent names the store package explicitly.
        assertEquals("market://search?c=apps&q=maps&ref=com.xiaomi.mipicks", search.getDataString());
        assertEquals("com.xiaomi.mipicks", search.getPackage());
    }

    /**
     * Every event of a gesture shares the same down time, so the views see one continuous gesture.
     * The event is recycled after dispatch, and idle(50) lets the main looper run between events.
     */
    static void touch(View window, long down, int action, int[] at) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        window.dispatchTouchEvent(event);
        event.recycle();
        idle(50);
    }

    @Test
    public void aLongPressedAppIsDraggedFromTheDrawerOntoTheHomeScreen() {
        Launcher launcher = LauncherStart.startLauncher();
        swipeUp(launcher);
        List<View> icons = AllAppsJobsTest.shownApps(launcher.allAppsContainer.allAppsContainer.getCurrentRecyclerView(), new ArrayList<>());
        // The A_TO_Z apps are taken to be the last icons shown. With 30 icons, 10 names and Clock
        // at index 2, this picks 30 - 10 + 2 = 22.
        View clock = icons.get(icons.size() - AllAppsJobsTest.A_TO_Z.size() + AllAppsJobsTest.A_TO_Z.indexOf("Clock"));
        assertEquals("Clock", ((AppInfo) clock.getTag()).getTitle());
        CellLayout page = launcher.workspace.getCellLayoutAt(0);
        View any = page.getChildAt(0);
        int[] pageAt = new int[2];
        page.getLocationInWindow(pageAt);
        // The empty cell (1,2) of the first page.
        int[] cell = {pageAt[0] + page.getPaddingLeft() + any.getWidth() + any.getWidth() / 2,
                pageAt[1] + page.getPaddingTop() + 2 * any.getHeight() + any.getHeight() / 2};

        View window = launcher.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        int[] from = Finger.center(clock);
        touch(window, down, MotionEvent.ACTION_DOWN, from);
        // Holds the press still for 600 ms so it becomes a long press before any move.
        idle(600);
        // The finger moves off: the drawer gives way to the home screen under it.
        for (int i = 1; i <= 10; i++) {
            // Ten linear steps with integer division; at i = 5 the finger is halfway to the cell.
            touch(window, down, MotionEvent.ACTION_MOVE, new int[]{from[0] + (cell[0] - from[0]) * i / 10, from[1] + (cell[1] - from[1]) * i / 10});
        }
        idle(1000);
        assertFalse(launcher.isAllAppsVisible());
        assertTrue(launcher.dragController.isDragging());
        // A last move onto the exact cell point and an up at the same point, so the drop lands
        // there.
        touch(window, down, MotionEvent.ACTION_MOVE, cell);
        touch(window, down, MotionEvent.ACTION_UP, cell);
        idle(1000);

        View icon = null;
        // Finds the child by its layout params; the last child at (1,2) wins, and icon stays null
        // if none matches.
        for (int i = 0; i < page.getChildCount(); i++) {
            CellLayout.CellParams params = (CellLayout.CellParams) page.getChildAt(i).getLayoutParams();
            if (params.cellX == 1 && params.cellY == 2) {
                icon = page.getChildAt(i);
            }
        }
        assertTrue(icon.isShown());
        ShortcutInfo dropped = (ShortcutInfo) icon.getTag();
        assertEquals("Clock", dropped.getTitle());
        assertEquals(new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock"), dropped.intent.getComponent());
        // Reads the persisted favorite by the dropped item's id to check the stored cell, screen,
        // container and intent.
        try (Cursor c = launcher.getContentResolver().query(LauncherFilePaths.Favorites.CONTENT_URI,
                new String[]{"cellX", "cellY", "screen", "container", "intent"}, "_id=" + dropped.id, null, null)) {
            assertTrue(c.moveToNext());
            // Joined into one string so that a failure shows all four stored values together.
            assertEquals("1,2@" + page.getScreenId() + " in -100", c.getInt(0) + "," + c.getInt(1) + "@" + c.getLong(2) + " in " + c.getLong(3));
            // The intent column must hold the short flattened form of the Clock component.
            assertTrue(c.getString(4), c.getString(4).contains("com.android.deskclock/.DeskClock"));
        }
    }
}
