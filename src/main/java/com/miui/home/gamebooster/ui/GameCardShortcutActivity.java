/*
 * Answers a CREATE_SHORTCUT request by returning a result intent that describes a game center
 * shortcut. The result holds a launch intent aimed at GameCenterActivity, the game center name and
 * the icon resource. The activity finishes straight away in every case, so it never shows a screen
 * of its own.
 */
package com.miui.home.gamebooster.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.miui.home.R;

public class GameCardShortcutActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent shortcutIntent = new Intent("android.intent.extra.shortcut.INTENT");
        Intent intent = this.getIntent();
        if ("android.intent.action.CREATE_SHORTCUT".equals(intent.getAction())) {
            // This inner intent is what the shortcut will launch; its component points at
            // GameCenterActivity in this package.
            Intent newIntent = new Intent("android.intent.extra.shortcut.INTENT");
            ComponentName component = new ComponentName(this.getPackageName(), GameCenterActivity.class.getName());
            newIntent.setComponent(component);
            // The result intent takes its component from the incoming request.
            shortcutIntent.setComponent(intent.getComponent());
            shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", newIntent);
            shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", this.getString(R.string.game_center));
            Intent.ShortcutIconResource resource = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon_game_center);
            shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", resource);
            // Any other action finishes without setting a result.
            this.setResult(Activity.RESULT_OK, shortcutIntent);
        }

        // Finishing here on both paths returns control to the caller at once.
        this.finish();
    }
}
