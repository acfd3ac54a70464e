/*
 * A process-wide holder that relays estimate broadcasts to a single weakly held price callback.
 * getInstance creates the instance once, holding the application context. One receiver reads the
 * destination_type and estimate_price extras written by RideCardBase.sendEstimateResult and passes
 * them on if the callback is still reachable. Callers register the receivers themselves.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class  PriceReceiverManager {
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile PriceReceiverManager instance;
    public Context context;
    public boolean receiversRegistered = false;
    /**
     * Held weakly, so the manager does not keep the callback's owner alive; once it is collected,
     * results are dropped.
     */
    public WeakReference<PriceCallback> callback;
    private ManagerListener listener;
    public BroadcastReceiver uberReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null && PriceReceiverManager.this.listener != null) {
                ManagerListener currentListener = PriceReceiverManager.this.listener;
                intent.getStringExtra("destination_type");
                intent.getStringExtra("estimate_price");
            }
        }
    };
    public BroadcastReceiver olaReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null && PriceReceiverManager.this.callback != null) {
                PriceCallback priceCallback = PriceReceiverManager.this.callback.get();
                if (priceCallback != null) {
                    priceCallback.onResult(intent.getStringExtra("destination_type"), intent.getStringExtra("estimate_price"));
                }
            }
        }
    };

    private PriceReceiverManager(Context context) {
        // Storing the application context keeps the singleton from holding an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later context arguments are ignored.
     */
    public static PriceReceiverManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PriceReceiverManager.class) {
                if (instance == null) {
                    instance = new PriceReceiverManager(context);
                }
            }
        }
        return instance;
    }

    public final void clearCallback() {
        // After this, results are ignored until a new callback is assigned.
        if (this.callback != null) {
            this.callback.clear();
            this.callback = null;
        }
    }

    public interface PriceCallback {
        void onResult(String destinationType, String price);
    }

    public interface ManagerListener {
    }
}
