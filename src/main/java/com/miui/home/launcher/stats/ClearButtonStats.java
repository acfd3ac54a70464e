package com.miui.home.launcher.stats;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.Gravity;

import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.dialog.CustomDialog;

/**
 * The "rate us" prompt that follows memory cleans. Cleans are counted until the user has rated
 * the app; after CLICKS_BEFORE_PROMPT cleans the prompt is offered, at most MAX_PROMPTS times and
 * not twice within PROMPT_INTERVAL.
 */
public final class ClearButtonStats {
    private static final int CLICKS_BEFORE_PROMPT = 3;
    private static final int MAX_PROMPTS = 3;
    private static final long PROMPT_INTERVAL = 7 * DateUtils.DAY_IN_MILLIS;

    public static boolean shouldCountClicks() {
        DefaultPrefManager prefs = DefaultPrefManager.sInstance;
        return !prefs.isScoreRatedOnGP() && prefs.getScoreDialogShownCount() < MAX_PROMPTS;
    }

    public static boolean isEnabled() {
        DefaultPrefManager prefs = DefaultPrefManager.sInstance;
        return shouldCountClicks()
                && prefs.getClearButtonClickCount() >= CLICKS_BEFORE_PROMPT
                && System.currentTimeMillis() - prefs.getScoreDialogShownTime() >= PROMPT_INTERVAL;
    }

    /**
     * Shows the prompt over the launcher; source names what led to it in the analytics event.
     */
    public final void start(Launcher launcher, String source) {
        DefaultPrefManager prefs = DefaultPrefManager.sInstance;
        prefs.setScoreDialogShownTime(System.currentTimeMillis());
        prefs.addScoreDialogShownCount();
        prefs.resetClearButtonClickCount();
        EventBuilder.create("Score_Dialog_Show").addParam("source", source).send();
        CustomDialog.create(new CustomDialog.DialogBuilder(launcher)
                .setGravity(Gravity.BOTTOM)
                .setTitle(R.string.score_dialog_title)
                .setMessage(R.string.score_dialog_message)
                .setPositiveButton(R.string.score_dialog_rate, v -> rate(launcher, source))
                .setNegativeButton(R.string.later, v -> { })
                .params).show();
    }

    private static void rate(Launcher launcher, String source) {
        DefaultPrefManager.sInstance.setScoreRatedOnGp();
        EventBuilder.create("Score_Dialog_Rate").addParam("source", source).send();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + launcher.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            launcher.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app on the device: the rating is only recorded.
        }
    }
}
