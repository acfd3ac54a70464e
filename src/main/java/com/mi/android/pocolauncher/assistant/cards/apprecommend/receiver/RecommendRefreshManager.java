/*
 * Process-wide singleton that forwards two broadcasts to one weakly held listener: each broadcast
 * the connectivity receiver gets becomes onNetworkChanged, and the recommend-invalid action
 * becomes onRecommendInvalid. The receivers are public fields, so a caller registers them on
 * appContext itself, and nothing is forwarded until setListener has been given a live listener.
 */
package com.mi.android.pocolauncher.assistant.cards.apprecommend.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class RecommendRefreshManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile RecommendRefreshManager instance;
    public Context appContext;
    /**
     * Weak so the manager does not keep a listener such as a card view alive; null until
     * setListener is first called.
     */
    private WeakReference<RefreshListener> listener;

    private RecommendRefreshManager(Context context) {
        // Keeps the application context rather than the caller's, so the singleton holds no view
        // or activity context.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later calls return the same instance and ignore
     * their argument.
     */
    public static RecommendRefreshManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RecommendRefreshManager.class) {
                if (instance == null) {
                    instance = new RecommendRefreshManager(context);
                }
            }
        }
        return instance;
    }

    public interface RefreshListener {
        void onRecommendInvalid();

        void onNetworkChanged();
    }

    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (listener == null) {
                return;
            }
            RefreshListener refreshListener = listener.get();
            if (refreshListener != null) {
                refreshListener.onNetworkChanged();
            }
        }
    };
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (listener == null) {
                return;
            }
            RefreshListener refreshListener = listener.get();
            if (refreshListener == null) {
                return;
            }
            // The receiver checks the action itself, so other actions delivered to it do nothing.
            if ("poco_assistant.refresh_app_recommend_invalid".equals(intent.getAction())) {
                refreshListener.onRecommendInvalid();
            }
        }
    };

    public final void setListener(RefreshListener refreshListener) {
        // Passing null wraps null, so get() returns null and both receivers then drop broadcasts.
        this.listener = new WeakReference<>(refreshListener);
    }
}
