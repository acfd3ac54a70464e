package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.pending.ProgressShortcutInfo;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The process-wide record of app components in transit: the progress of apps being installed,
 * which it passes on to their progress icons, and the items of apps that went away, which it
 * writes to a file so that their icons can come back where they were.
 */
public final class ComponentRecordStore {
    private static ComponentRecordStore instance;
    public final Context context;
    public final ProgressIconPainter painter;
    public final ArrayList<WeakReference<Listener>> listeners = new ArrayList<>();
    public Listener listener;
    public long lastUpdateTime;
    private WeakReference<Launcher> launcher = new WeakReference<>(null);

    /**
     * Told when the launcher has bound its items (progress can be shown) and when it is destroyed.
     */
    public interface Listener {
        void onReady();

        void onDestroy();
    }

    private ComponentRecordStore(Context context) {
        this.context = context;
        this.painter = new ProgressIconPainter(this);
    }

    public static synchronized ComponentRecordStore getInstance(Context context) {
        if (instance == null) {
            instance = new ComponentRecordStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The launcher whose progress icons follow the progress from now on; null when it goes away.
     */
    public void setLauncher(Launcher launcher) {
        this.launcher = new WeakReference<>(launcher);
    }

    /**
     * New progress of apps being installed, one entry per package: its label, its percent (or a
     * negative state code), the kind of the record, and the installer that reports it. The
     * progress icons of these packages follow it.
     */
    public void applyProgressStatus(String[] packages, String[] labels, int[] progress, String[] types, String installer) {
        lastUpdateTime = System.currentTimeMillis();
        for (int i = 0; i < packages.length; i++) {
            painter.progressMap.put(packages[i], progress[i]);
        }
        Launcher launcher = this.launcher.get();
        if (launcher == null || painter.paused) {
            return;
        }
        for (ShortcutInfo item : launcher.getAllItems()) {
            if (item instanceof ProgressShortcutInfo) {
                ProgressShortcutInfo progressItem = (ProgressShortcutInfo) item;
                for (int i = 0; i < packages.length; i++) {
                    if (TextUtils.equals(packages[i], item.getPackageName())) {
                        progressItem.marketPackage = installer;
                        if (!TextUtils.isEmpty(labels[i])) {
                            progressItem.setTitle(labels[i]);
                        }
                        progressItem.updateProgress(launcher, progress[i], packages[i], null);
                    }
                }
            }
        }
    }

    /**
     * Writes the items of removed components to the file at path, one tab-separated line each:
     * component, label, flags and position.
     */
    public void record(String[] components, String[] labels, int[] flags, String[] positions, String path) {
        try (Writer writer = new FileWriter(path, false)) {
            for (int i = 0; i < components.length; i++) {
                writer.write(components[i] + '\t' + labels[i] + '\t' + flags[i] + '\t' + positions[i] + '\n');
            }
        } catch (IOException e) {
            Log.e("ComponentRecordStore", "record removed components failed", e);
        }
    }

    /**
     * A tap on the icon of an app that another store installs opens the app's page in that store.
     */
    public void handleProgressClick(ProgressShortcutInfo item) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.getPackageName()));
        intent.setPackage(item.marketPackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("ComponentRecordStore", "no store for " + item.marketPackage, e);
        }
    }
}
