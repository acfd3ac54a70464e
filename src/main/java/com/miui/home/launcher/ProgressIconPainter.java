package com.miui.home.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.miui.home.launcher.pending.PendingAppManager;
import com.miui.home.launcher.pending.ProgressConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Paints install progress over app icons, and keeps the last progress of every package in
 * progress. While paused (the launcher is stopped) the icons are not updated.
 */
public final class ProgressIconPainter {
    public volatile boolean paused;
    public final ConcurrentHashMap<String, Integer> progressMap = new ConcurrentHashMap<>();
    private final ComponentRecordStore store;

    ProgressIconPainter(ComponentRecordStore store) {
        this.store = store;
    }

    /**
     * Reads the installer's current progress of packages again and applies it on the main
     * thread. Runs off the main thread; packages no installer session knows are skipped.
     */
    public void refresh(ArrayList<String> packages) {
        HashMap<String, PendingAppManager.PendingAppInfo> pending = PendingAppManager.getInstance(store.context).getPendingApps();
        if (pending == null) {
            return;
        }
        ArrayList<String> found = new ArrayList<>();
        for (String packageName : packages) {
            if (pending.containsKey(packageName)) {
                found.add(packageName);
            }
        }
        int count = found.size();
        String[] labels = new String[count];
        int[] progress = new int[count];
        String[] types = new String[count];
        for (int i = 0; i < count; i++) {
            PendingAppManager.PendingAppInfo info = pending.get(found.get(i));
            labels[i] = info.label == null ? null : info.label.toString();
            progress[i] = info.progress;
            types[i] = ProgressConstants.DEFAULT_TYPE;
        }
        if (count > 0) {
            String[] names = found.toArray(new String[0]);
            new Handler(Looper.getMainLooper()).post(() -> store.applyProgressStatus(names, labels, progress, types, "com.android.vending"));
        }
    }

    /**
     * The launcher goes away: the kept progress is dropped and painting stops.
     */
    public void release() {
        paused = true;
        progressMap.clear();
    }

    /**
     * Draws progress over icon, in the icon's own pixel space: the part still to install is dimmed,
     * as a pie sweeping clockwise from the top, inside the icon's shape. A negative progress (a
     * waiting or paused install) dims the whole icon.
     */
    public static void drawProgress(Canvas canvas, Bitmap icon, int progress) {
        int width = icon.getWidth();
        int height = icon.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int layer = canvas.saveLayer(0, 0, width, height, null);
        canvas.drawBitmap(icon, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        paint.setColor(0x99000000);
        float done = progress < 0 ? 0 : Math.min(progress, 100) * 3.6f;
        // The oval reaches past the corners, so the pie covers the whole icon.
        RectF oval = new RectF(-width / 2f, -height / 2f, width * 1.5f, height * 1.5f);
        canvas.drawArc(oval, -90 + done, 360 - done, true, paint);
        canvas.restoreToCount(layer);
        if (progress >= 0 && progress < 100) {
            paint.setXfermode(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width / 24f);
            paint.setColor(Color.WHITE);
            float radius = width / 6f;
            RectF ring = new RectF(width / 2f - radius, height / 2f - radius, width / 2f + radius, height / 2f + radius);
            canvas.drawArc(ring, -90, done, false, paint);
        }
    }
}
