package com.miui.home.launcher;

import android.content.Context;

import com.miui.home.launcher.pending.PendingAppManager;
import com.miui.home.launcher.pending.ProgressShortcutInfo;

/**
 * Ends the install-progress tracking of packages whose icons go away, and tells a listener about
 * progress icons that were removed.
 */
public final class ProgressManager {
    private static ProgressManager instance;
    private final Context context;
    public ProgressListener progressListener;

    public interface ProgressListener {
        void onShortcutRemoved(ProgressShortcutInfo item);
    }

    private ProgressManager(Context context) {
        this.context = context;
    }

    public static synchronized ProgressManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProgressManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Whether item's icon shows install progress: a download icon, or an app whose package has
     * progress on record.
     */
    public static boolean isProgressItem(ShortcutInfo item) {
        return item instanceof ProgressShortcutInfo || (item.getPackageName() != null
                && ComponentRecordStore.getInstance(MainApplication.getInstance()).painter.progressMap.containsKey(item.getPackageName()));
    }

    public void removeProgress(String packageName) {
        if (packageName != null) {
            ComponentRecordStore.getInstance(context).painter.progressMap.remove(packageName);
            PendingAppManager.getInstance(context).removeRestoredPackage(packageName);
        }
    }
}
