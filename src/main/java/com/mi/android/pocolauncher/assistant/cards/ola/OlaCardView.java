/*
 * Concrete cab card for the Ola type that also receives price results. onShow registers two local
 * broadcast receivers held by PriceReceiverManager, points its callback at this card and listens
 * for address changes in CabPreference; onUpdate undoes all of it. Loading goes through
 * OlaPriceLoader and is throttled by a time stamp shared by all instances, and prices come back
 * through onResult into the home and company labels.
 */
package com.mi.android.pocolauncher.assistant.cards.ola;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.mi.android.pocolauncher.assistant.cards.ola.receiver.LocationReceiver;
import com.mi.android.pocolauncher.assistant.cards.ola.receiver.PriceReceiverManager;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabRideSettings;

import java.lang.ref.WeakReference;

public class OlaCardView extends CabCardView implements PriceReceiverManager.PriceCallback {
    
    /**
     * Static, so the throttle applies across every OlaCardView; access goes through the
     * synchronized accessors.
     */
    public static long lastUpdatePriceTime;
    
    public OlaCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getCabType() {
        return "key_ola_trip";
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public final boolean isExpandable() {
        return false;
    }

    @Override
    public final Object fetchData() {
        return loadData();
    }

    @Override
    public final void onHide() {
        super.onHide();
        // The reload runs when the card hides; a throttled load returns null and leaves the card
        // as it is.
        CabRideSettings routeData = loadData();
        if(routeData == null){
            return;
        }
        onDataLoaded(routeData);
    }
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public final void onShow() {
        super.onShow();
        // A weak reference, so the manager's callback does not keep this view reachable.
        PriceReceiverManager.getInstance(getContext()).callback = new WeakReference<>(this);
        PriceReceiverManager manager = PriceReceiverManager.getInstance(getContext());
        IntentFilter uberFilter = new IntentFilter();
        uberFilter.addAction("miui.home.launcher.assistant.uber.CALLAPI");
        LocalBroadcastManager.getInstance(manager.context).registerReceiver(manager.uberReceiver, uberFilter);
        IntentFilter olaFilter = new IntentFilter();
        olaFilter.addAction("miui.home.launcher.assistant.ola.CALLAPI");
        LocalBroadcastManager.getInstance(manager.context).registerReceiver(manager.olaReceiver, olaFilter);
        // Tells onUpdate there are receivers to unregister.
        manager.receiversRegistered = true;
        // Changes to the home or company address or pick word reload through loadPriceData, which
        // bypasses the 10 s throttle in loadData.
        preferenceListener = (preferences, key) -> {
            if (key.equals("address_home")
                    || key.equals("pick_word_home")
                    || key.equals("address_school")
                    || key.equals("pick_word_school")) {
                "on address changed:".concat(String.valueOf(key));
                CabRideSettings routeData = loadPriceData();
                if (routeData != null) {
                    onDataLoaded(routeData);
                }
            }
        };
        CabPreference.getSharedPreferences(getContext())
                .registerOnSharedPreferenceChangeListener(preferenceListener);
    }
    
    @Override
    public final void onUpdate() {
        super.onUpdate();
        PriceReceiverManager manager = PriceReceiverManager.getInstance(context);
        if (manager.receiversRegistered) {
            if (manager.uberReceiver != null) {
                LocalBroadcastManager.getInstance(manager.context).unregisterReceiver(manager.uberReceiver);
            }
            if (manager.olaReceiver != null) {
                manager.clearCallback();
                LocalBroadcastManager.getInstance(manager.context).unregisterReceiver(manager.olaReceiver);
            }
            manager.receiversRegistered = false;
        }
        // Clears the callback even when the receivers were not registered.
        PriceReceiverManager.getInstance(context).clearCallback();
        CabPreference.getSharedPreferences(getContext())
                .unregisterOnSharedPreferenceChangeListener(preferenceListener);
        // Pending location requests are dropped only once a loader has been created.
        if (priceLoader != null) {
            LocationReceiver.clearPending();
        }
    }
    
    public synchronized static long getLastUpdatePriceTime() {
        return lastUpdatePriceTime;
    }
    
    public synchronized static void setLastUpdatePriceTime(long time) {
        lastUpdatePriceTime = time;
    }

    @Override
    public final void onResult(String tag, String data) {
        // Empty results are ignored and do not mark the load as successful.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if ("destination_home".equals(tag)) {
            setGoingHomePrice(data);
        } else if ("destination_company".equals(tag)) {
            setGoingCompanyPrice(data);
        }
        // Any non-empty result, even one with an unknown tag, sets loadSuccess.
        setLoadSuccess(true);
    }
    
    private CabRideSettings loadData() {
        // Example: with a successful price stamped at time 0, a call at 9000 ms returns null while
        // one at 12000 ms queries again and restamps; before any success every call queries.
        if (loadSuccess && System.currentTimeMillis() - getLastUpdatePriceTime() <= 10000) {
            return null;
        }
        CabRideSettings routeData = loadPriceData();
        setLastUpdatePriceTime(System.currentTimeMillis());
        return routeData;
    }
    
    /**
     * Creates the loader on first use and subscribes this card so update can take its start point.
     */
    private CabRideSettings loadPriceData() {
        if (priceLoader == null) {
            priceLoader = new OlaPriceLoader(context);
            priceLoader.addObserver(this);
        }
        return priceLoader.queryItem("key_ola_trip");
    }
    
    /**
     * Kept in a field because SharedPreferences holds its change listeners only weakly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
}
