/*
 * Accepts a pin request delivered by intent and, for shortcut requests only, installs the shortcut
 * without showing any screen. onCreate stores the request in a field, posts installShortcut to the
 * front of a helper queue and finishes at once. installShortcut later reads that field, builds a
 * shortcut intent from the request's shortcut info and passes it, with the request and the target
 * package, to InstallShortcutReceiver.
 */
package com.miui.home.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mi.android.globallauncher.commonlib.concurrent.AsyncThreadHelper;
import com.mi.android.globallauncher.commonlib.util.ContextUtils;
import com.miui.home.launcher.shortcuts.PinItemRequestCompat;
import com.miui.home.launcher.shortcuts.ShortcutEntry;
import com.miui.home.launcher.util.LauncherUtils3;

public class AddItemActivity extends Activity {

    private PinItemRequestCompat pinItemRequest;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ContextUtils.wrapContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pinItemRequest = PinItemRequestCompat.from(getIntent());
        // only shortcut requests (type 1) are handled
        if (pinItemRequest == null || pinItemRequest.getRequestType() != 1) {
            finish();
            return;
        }
        // The field is set before posting, so the posted task can read the request even though
        // finish() is called right after.
        AsyncThreadHelper.postAtFrontOfQueue(this::installShortcut);
        finish();
    }

    private void installShortcut() {
        ShortcutEntry shortcutEntry = new ShortcutEntry(pinItemRequest.invokeMethod("getShortcutInfo"));
        Intent intent = LauncherUtils3.createShortcutIntent(shortcutEntry.info);
        InstallShortcutReceiver.install(this, pinItemRequest, intent, shortcutEntry.intent.getPackage(), 14);
    }
}
