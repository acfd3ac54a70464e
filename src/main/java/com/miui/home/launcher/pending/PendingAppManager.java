/*
 * Lazily creates one shared pending-app manager. It picks the session-based implementation from
 * Lollipop on and the legacy one before that. Both provide the three operations declared here.
 * getInstance holds a lock, so concurrent first calls build only one instance. Only the context
 * from the first call is kept; later contexts are ignored.
 */
package com.miui.home.launcher.pending;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.util.HashMap;

public abstract class PendingAppManager {
    private static PendingAppManager instance;
    private static final Object lock = new Object();

    public static final class PendingAppInfo {
        public CharSequence label;
        public int progress;
        public Drawable icon;

        /**
         * The percent is stored as given; the session manager passes session progress times 100,
         * truncated.
         */
        PendingAppInfo(CharSequence label, int progressPercent, Drawable icon) {
            this.label = label;
            this.progress = progressPercent;
            this.icon = icon;
        }
    }

    public static PendingAppManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    instance = new SessionPendingAppManager(context);
                } else {
                    instance = new LegacyPendingAppManager();
                }
            }
            return instance;
        }
    }

    public abstract void addPendingPackage(String str);

    public abstract HashMap<String, PendingAppInfo> getPendingApps();

    public abstract void removeRestoredPackage(String str);
}
