/*
 * Coordinates the assistant's minus-one screen with the host lifecycle through one shared
 * instance. A local broadcast reports when that screen is entered or left. The receiver then
 * updates miniScreenShown, moves focus on the weakly held PocoAssistHolderView, notifies its card
 * adapter and records analytics through trackEnter and trackStay. Entering also pulls card status
 * and shortcut config from RemoteConfig at most once per day. The lifecycle callbacks forward
 * resume and pause to the cards only while the screen is shown, and onDestroy releases the view's
 * work, the receiver and the game model.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.arch.lifecycle.LifecycleOwner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.mi.android.globallauncher.commonlib.config.RemoteConfig;
import com.mi.android.globallauncher.commonlib.interfaces.ShortcutsProvider;
import com.mi.android.globallauncher.commonlib.util.GsonUtils;
import com.mi.android.pocolauncher.assistant.cards.game.model.GameModel;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortcutCardManager;
import com.mi.android.pocolauncher.assistant.interfaces.BaseLifePersenter;
import com.mi.android.pocolauncher.assistant.model.CardStatusMode;
import com.mi.android.pocolauncher.assistant.ui.PocoAssistHolderView;
import com.mi.android.pocolauncher.assistant.wallpaper.WallpaperProvider;
import com.mi.launcher.analytics.EventBuilder;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AssistHolderController extends BaseLifePersenter {

    /**
     * Used to unregister the receiver in onDestroy and as the context for card sync, so it must be
     * set before either runs.
     */
    public Context context;

    /**
     * Volatile because the receiver and the lifecycle callbacks both read and write it. It is true
     * from an enter broadcast until a leave broadcast.
     */
    public volatile boolean miniScreenShown;

    /**
     * -1 means no open visit. trackEnter sets a start time and trackStay clears it.
     */
    private long launchTime = -1;

    /**
     * Held weakly so this long-lived singleton does not keep the view alive. Each use checks for a
     * cleared or unset reference.
     */
    public WeakReference<PocoAssistHolderView> viewRef;

    private static volatile AssistHolderController instance;
    public ShortcutsProvider cardHolder = null;

    /**
     * Guards reads of cardHolder in getCardHolder.
     */
    public ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public WallpaperProvider wallpaperHelper;
    public GameModel gameModel;

    /**
     * Double-checked locking. The volatile field lets the unsynchronized first check see a fully
     * built instance, and the synchronized second check stops two threads from each creating one.
     */
    public static AssistHolderController getInstance() {
        if (instance == null) {
            synchronized (AssistHolderController.class) {
                if (instance == null) {
                    instance = new AssistHolderController();
                }
            }
        }
        return instance;
    }

    public final ShortcutsProvider getCardHolder() {
        try {
            lock.readLock().lock();
            return cardHolder;
        } finally {
            lock.readLock().unlock();
        }
    }


    /**
     * Does nothing when no view is attached.
     */
    public final void updateFocus(boolean isInFocus) {
        PocoAssistHolderView view = viewRef == null ? null : viewRef.get();
        if (view != null) {
            view.setScreenAlpha(isInFocus);
        }
    }

    public final void refreshView() {
        PocoAssistHolderView view = viewRef == null ? null : viewRef.get();
        if (view != null) {
            view.refresh();
        }
    }

    public final boolean isLightWallpaper() {
        return wallpaperHelper != null && wallpaperHelper.isLightWallPaper();
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        super.onResume(owner);
        // A resume counts as entering only while the screen is showing, so resuming with another
        // screen visible records no MS_Enter.
        if (miniScreenShown) {
            trackEnter();
            PocoAssistHolderView view = viewRef == null ? null : viewRef.get();
            if (view != null) {
                view.cardAdapter.dispatchResume();
            }
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        super.onPause(owner);
        if (miniScreenShown) {
            trackStay();
            PocoAssistHolderView view = viewRef == null ? null : viewRef.get();
            if (view != null) {
                view.cardAdapter.dispatchPause();
            }
        }
    }

    /**
     * Unlike resume and pause, this cleanup does not depend on miniScreenShown.
     */
    @Override
    public void onDestroy(LifecycleOwner owner) {
        super.onDestroy(owner);
        PocoAssistHolderView view = viewRef == null ? null : viewRef.get();
        if (view != null) {
            view.cancelLoad();
            view.cardAdapter.dispatchDestroy();
            if (view.refreshSubscription != null && !view.refreshSubscription.isDisposed()) {
                view.refreshSubscription.dispose();
            }
        }

        LocalBroadcastManager.getInstance(context).unregisterReceiver(screenUpdateReceiver);
        if (gameModel != null) {
            if (!gameModel.disposables.isDisposed()) {
                gameModel.disposables.dispose();
            }
            gameModel.listeners.clear();
        }
    }


    public BroadcastReceiver screenUpdateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            new StringBuilder(" ").append(intent.toString());
            if (TextUtils.equals("miui.intent.action.MINUS_SCREEN_UPDATE_pocolauncher", intent.getAction())) {
                // A leave while not shown returns early, so a repeated leave broadcast neither
                // records a second stay nor dispatches a second exit.
                if (intent.getBooleanExtra("leavePersonalAssistant", false)) {
                    if (!miniScreenShown) {
                        return;
                    }
                    trackStay();
                    PocoAssistHolderView view = viewRef == null ? null : viewRef.get();
                    if (view != null) {
                        view.setFocusableInTouchMode(false);
                        view.clearFocus();
                    }
                    miniScreenShown = false;
                    if (view != null) {
                        view.cardAdapter.dispatchExit();
                    }
                } else {
                    // An enter broadcast must carry extras. One without any is ignored and leaves
                    // the state unchanged.
                    if (intent.getExtras() == null) {
                        return;
                    }
                    Context appContext = AssistHolderController.this.context;
                    boolean needSync;
                    // Remote card and shortcut config is synced at most once a day.
                    final long syncTime = SharedPrefs.getLong("ms_sync_time", 0L);
                    final long currentTime = System.currentTimeMillis();
                    // The comparison is strict and the new time is stored before syncing, so a
                    // failed parse is not retried until the next day. Example: after a sync at
                    // 10:00, enters before 10:00 the next day skip it, and the first enter after
                    // that time syncs again.
                    if (currentTime > syncTime + TimeUnit.DAYS.toMillis(1)) {
                        SharedPrefs.putLong("ms_sync_time", currentTime);
                        needSync = true;
                    } else {
                        needSync = false;
                    }
                    if (needSync) {
                        String data = RemoteConfig.mInstance.getString("ms_card_status");
                        "syncCardStatus: data = ".concat(String.valueOf(data));
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                CardStatusMode mode = GsonUtils.fromJson(data, CardStatusMode.class);
                                if (!(mode == null || mode.cards == null)) {
                                    for (CardStatusMode.CardStatus card : mode.cards) {
                                        CardStatusUtils.syncCardStatus(appContext, card);
                                    }
                                }
                            } catch (Exception e) {
                                // A parse failure is only logged and leaves card states unchanged;
                                // the shortcut config below is still fetched and passed on.
                                Logger.error("FirebaseSync", "bad json data = ".concat(String.valueOf(data)), e);
                            }
                        }
                        String shortcutsData = RemoteConfig.mInstance.getString("ms_shortcuts");
                        "syncShortcutsCard: data = ".concat(String.valueOf(shortcutsData));
                        ShortcutCardManager.InstanceHolder.getInstance().refreshAsync(appContext, shortcutsData);
                    }
                    PocoAssistHolderView view2 = viewRef == null ? null : viewRef.get();
                    if (view2 != null) {
                        view2.onShown();
                    }
                    miniScreenShown = true;
                    if (view2 != null) {
                        view2.setFocusableInTouchMode(true);
                        view2.requestFocus();
                    }
                    // Timing starts after the optional sync, so its synchronous part is not
                    // counted toward MS_Stay.
                    trackEnter();
                }
            }
            new StringBuilder("onReceive: ").append(Thread.currentThread()).append(miniScreenShown);
        }
    };

    /**
     * Sends MS_Enter and opens a visit. A second call without trackStay in between restarts the
     * clock.
     */
    public final void trackEnter() {
        EventBuilder.create("MS_Enter").send();
        launchTime = System.currentTimeMillis();
    }

    /**
     * Example: launchTime 10,000 and now 75,500 give 65,500 ms, reported as 65 seconds. Stays
     * under one second round to 0 and are not sent, nor are stays over a day or times from a clock
     * that moved backwards. launchTime is reset in every case, so each visit is reported at most
     * once.
     */
    public final void trackStay() {
        if (launchTime != -1) {
            final long currentTime = System.currentTimeMillis();
            if (currentTime > launchTime) {
                long stayMillis = currentTime - launchTime;
                final long appStay = TimeUnit.MILLISECONDS.toSeconds(stayMillis);
                "trackAppClose: stay time = ".concat(String.valueOf(appStay));
                if (appStay > 0 && appStay <= TimeUnit.DAYS.toSeconds(1)) {
                    new StringBuilder("appStay: ").append(appStay).append("");
                    EventBuilder.create("MS_Stay").addParam("duration", appStay).send();
                }
            }
            launchTime = -1;
        }
    }
}
