package com.mi.android.pocolauncher.assistant.optimizemanage;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.mi.android.pocolauncher.assistant.activity.BaseActivity;
import com.mi.android.pocolauncher.assistant.optimizemanage.model.CleanItem;

import java.util.List;

/**
 * In-app memory boost, used where the system optimizer is missing: stops the background processes
 * of the selected clean-list packages, then shows the result screen.
 */
public class OptimizemanageMainActivity extends BaseActivity {
    /**
     * True when the boost did not finish; the result then says so and hides the memory line.
     */
    public boolean boostFailed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            boostFailed = savedInstanceState.getBoolean("boost_failed");
        }
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            boostFailed = !boost();
            getFragmentManager().beginTransaction().replace(container.getId(), new ResultFragment()).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("boost_failed", boostFailed);
    }

    /**
     * False when the processes could not be stopped.
     */
    private boolean boost() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<CleanItem> items = CleanListBuilder.getCleanItems(this);
        try {
            for (CleanItem item : items) {
                if (item.selected && !getPackageName().equals(item.pkgName)) {
                    activityManager.killBackgroundProcesses(item.pkgName);
                }
            }
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    @Override
    protected boolean needRequestAllPermissions() {
        return false;
    }
}
