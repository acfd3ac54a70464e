/*
 * Tests the dialog activity that requests permissions for the agenda card and reports the outcome
 * by broadcast. Each case opens the activity with an intent that carries a permission list and a
 * request code, and sets the granted or denied permissions on the application's shadow. It then
 * reads back the permission request the activity made and the result broadcasts, filtered by
 * action. The first test covers a partial grant, a refusal and a cancelled dialog. The second
 * covers answering at once when nothing is missing, and ignoring a result whose code does not
 * match.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionDialogActivityTest {
    /**
     * Action of the result broadcast; results() keeps only intents that carry it.
     */
    private static final String RESULT = "com.mi.android.globallauncher.REQUEST_PERMISSION";
    private static final String[] CALENDAR_AND_CONTACTS =
            {Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CONTACTS};

    /** The intent the agenda card sends when it may not read the calendar. */
    private static RequestPermissionDialogActivity open(String[] permissions, int code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestPermissionDialogActivity.class)
                .putExtra("key_need_permissions", permissions)
                .putExtra("key_permission_request_code", code);
        // setup() runs create, start and resume, so the activity has already asked or answered
        // when it is returned.
        return Robolectric.buildActivity(RequestPermissionDialogActivity.class, intent).setup().get();
    }

    /**
     * Keeps broadcasts in sending order, so index 0 is the first answer of the test and index 1
     * the second; broadcasts pile up across one test.
     */
    private static List<Intent> results(Application app) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (RESULT.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void asksForTheMissingPermissionsAndReportsWhichWereRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the calendar permission is held, so of the two listed, only contacts should go to
        // the system dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        RequestPermissionDialogActivity activity = open(CALENDAR_AND_CONTACTS, 7);

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, asked.requestedPermissions);
        assertEquals(7, asked.requestCode);
        // Nothing is broadcast while the system dialog is still open.
        assertTrue(results(app).isEmpty());

        // The user refuses in the system dialog.
        activity.onRequestPermissionsResult(7, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        Intent result = results(app).get(0);
        // The result is limited to the application's own package.
        assertEquals(app.getPackageName(), result.getPackage());
        assertFalse(result.getBooleanExtra("key_permission_allgranted", true));
        // Lists only what was asked and refused; calendar was already held, so it is absent.
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                result.getStringArrayExtra("key_permission_denied"));
        assertEquals(7, result.getIntExtra("key_permission_request_code", -1));
        assertTrue(activity.isFinishing());

        // Asked again, the user cancels the system dialog: it answers with no results.
        RequestPermissionDialogActivity again = open(CALENDAR_AND_CONTACTS, 8);
        // Empty arrays are what a cancelled dialog delivers, and they must still be reported as
        // not all granted; index 1 follows the refusal's broadcast.
        again.onRequestPermissionsResult(8, new String[0], new int[0]);
        assertFalse(results(app).get(1).getBooleanExtra("key_permission_allgranted", true));
    }

    @Test
    public void grantedOrEmptyRequestsAnswerAtOnceAndAForeignAnswerIsIgnored() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(CALENDAR_AND_CONTACTS);
        // With nothing missing, or with an empty list on the next line, the activity answers
        // during setup and closes without asking.
        assertTrue(open(CALENDAR_AND_CONTACTS, 7).isFinishing());
        assertTrue(open(new String[0], 8).isFinishing());
        List<Intent> sent = results(app);
        assertEquals(2, sent.size());
        for (Intent result : sent) {
            assertTrue(result.getBooleanExtra("key_permission_allgranted", false));
            // The denied extra is present even when nothing was refused: an empty array, not a
            // missing extra.
            assertEquals(0, result.getStringArrayExtra("key_permission_denied").length);
        }

        // Revoking contacts makes this third open wait on the system dialog.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        RequestPermissionDialogActivity waiting = open(CALENDAR_AND_CONTACTS, 9);
        // Code 3 does not match the 9 the request was opened with.
        waiting.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(waiting.isFinishing());
        // The count stays at 2 although the activity closes, so a result with another code sends
        // no broadcast.
        assertEquals(2, results(app).size());
    }
}
