/*
 * RecyclerView adapter for assistant cards. Each card's key is its view type and picks a layout by
 * matching CardManager.Key ordinals. Bound views are kept in viewCache, keyed by adapter position.
 * The dispatch methods walk this cache: each builds an Observable over the cached views, keeps the
 * ones that implement CardEventListener, and calls one listener method on each. Lifecycle events
 * therefore reach only views bound since the cache was last cleared. setData runs dispatchDestroy,
 * which clears the cache, before it replaces the list.
 */
package com.mi.android.pocolauncher.assistant.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.interfaces.CardEventListener;
import com.mi.android.pocolauncher.assistant.manager.CardManager;
import com.mi.android.pocolauncher.assistant.model.CardCallback;
import com.mi.android.pocolauncher.assistant.model.CardInfo;
import com.mi.android.pocolauncher.assistant.util.Logger;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;

    /**
     * setData replaces this by reference. It starts empty, so the item count is 0 before any data
     * arrives.
     */
    private List<CardInfo> cards = new ArrayList<>();
    /**
     * Maps position to bound view. Each view is stored under at most one position, because
     * onBindViewHolder removes its old entry before storing it again.
     */
    public SparseArray<View> viewCache = new SparseArray<>();

    /**
     * The old views receive onUpdate and the cache is emptied before the new list is stored and
     * the whole list is redrawn.
     */
    public final void setData(List<CardInfo> data) {
        "setData: ".concat(String.valueOf(data));
        dispatchDestroy();
        cards = data;
        notifyDataSetChanged();
    }

    public CardAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getItemViewType(int position) {
        if (cards.isEmpty()) {
            return position;
        } else {
            // The card's key is the view type that onCreateViewHolder matches against
            // CardManager.Key ordinals.
            return cards.get(position).key;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardViewHolder cardViewHolder = (CardViewHolder) holder;
        // The lookup is by position. A miss means nothing was bound here since the cache was last
        // cleared, so the new view gets onShow as a first showing.
        View oldView = viewCache.get(position);
        View view = cardViewHolder.itemView;
        if (oldView == null) {
            if (view instanceof CardEventListener) {
                "onCreate:".concat(String.valueOf(view));
                ((CardEventListener) view).onShow();
            }
        }
        // A different view now fills this position, for example after recycling. The old view gets
        // onUpdate and the new one onShow, but only when the old view is a CardEventListener.
        if (oldView != null && oldView != cardViewHolder.itemView) {
            if (oldView instanceof CardEventListener) {
                ((CardEventListener) oldView).onUpdate();
                ((CardEventListener) view).onShow();
                "onCreate:".concat(String.valueOf(view));
            }
        }
        if (oldView != view) {
            // Example: a view cached at position 2 and now bound at 5 loses its entry at 2 before
            // it is stored at 5, so later dispatch calls reach it once, not twice.
            int stale = viewCache.indexOfValue(view);
            if (stale >= 0) {
                viewCache.removeAt(stale);
            }
            viewCache.put(position, cardViewHolder.itemView);
        }
        CardInfo card = cards.get(position);
        // Every bind, whether first or repeated, hands the card's data to a view that implements
        // CardCallback.
        if (cardViewHolder.view instanceof CardCallback) {
            ((CardCallback) cardViewHolder.view).onCardReady(card);
        }
    }

    @Override
    public final int getItemCount() {
        if (cards.isEmpty()) {
            return 0;
        } else {
            return cards.size();
        }
    }

    /**
     * Enter maps to onHide on each cached card view. There is no scheduler, so the calls run on
     * the calling thread before this method returns.
     */
    public final void dispatchEnter() {
        cardViews().subscribe(view -> {
            enterView(view);
        });
    }

    @SensorsDataInstrumented
    private static void enterView(View view) {
        // Each lifecycle dispatch is reported to the analytics helper as a view click before the
        // listener is called.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // An exception from one card is logged and swallowed, so the remaining cached views still
        // receive the event.
        try {
            "onEnter".concat(String.valueOf(view));
            ((CardEventListener) view).onHide();
        } catch (Exception e) {
            Logger.e("AssistAdapter", "onEnter: ", e);
        }
    }

    /**
     * Exit maps to onClose on each cached card view.
     */
    public final void dispatchExit() {
        cardViews().subscribe(view -> {
            exitView(view);
        });
    }

    @SensorsDataInstrumented
    private static void exitView(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        try {
            "onExit".concat(String.valueOf(view));
            ((CardEventListener) view).onClose();
        } catch (Exception e) {
            Logger.e("AssistAdapter", "onExit: ", e);
        }
    }

    /**
     * Resume maps to onRefresh on each cached card view.
     */
    public final void dispatchResume() {
        cardViews().subscribe(view -> {
            resumeView(view);
        });
    }

    @SensorsDataInstrumented
    private static void resumeView(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        try {
            "onResume".concat(String.valueOf(view));
            ((CardEventListener) view).onRefresh();
        } catch (Exception e) {
            Logger.e("AssistAdapter", "onResume: ", e);
        }
    }

    /**
     * Pause maps to onReset on each cached card view.
     */
    public final void dispatchPause() {
        cardViews().subscribe(view -> {
            pauseView(view);
        });
    }

    @SensorsDataInstrumented
    private static void pauseView(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        try {
            "onPause".concat(String.valueOf(view));
            ((CardEventListener) view).onReset();
        } catch (Exception e) {
            Logger.e("AssistAdapter", "onPause: ", e);
        }
    }

    public final void dispatchDestroy() {
        cardViews().subscribe(view -> {
            destroyView(view);
        });
        // The cache is cleared only after the subscription has run, because cardViews reads
        // viewCache when it is subscribed. Clearing first would reach no views.
        viewCache.clear();
    }

    @SensorsDataInstrumented
    private static void destroyView(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        try {
            "onDestroy:".concat(String.valueOf(view));
            ((CardEventListener) view).onUpdate();
        } catch (Exception e) {
            Logger.e("AssistAdapter", "onDestroy: ", e);
        }
    }

    private Observable<View> observeViews() {
        // Observable.create is lazy: the cache is read on each subscribe, not when the Observable
        // is built, so each dispatch sees the views cached at that moment.
        return Observable.create((ObservableOnSubscribe<View>) this::emitViews);
    }

    private void emitViews(ObservableEmitter e) {
        for (int i = 0, size = viewCache.size(); i < size; i++) {
            // valueAt takes an index, so views cached at positions 0, 1 and 4 (size 3) are all
            // emitted.
            View view = viewCache.valueAt(i);
            // A position whose stored value is null is skipped rather than emitted.
            if (view != null) {
                e.onNext(view);
            }
        }
        e.onComplete();
    }

    private static boolean isCardView(View view) {
        if (view instanceof CardEventListener) {
            return true;
        } else {
            return false;
        }
    }

    private Observable<View> cardViews() {
        return observeViews().filter((Predicate<View>) CardAdapter::isCardView);
    }

    public final void dispatchIntent(Context context, Intent intent) {
        // Only cached views that are both a CardEventListener and a BaseView receive the intent.
        // Other views are passed over silently.
        cardViews().subscribe((View view) -> sendIntent(context, intent, view));
    }

    private static void sendIntent(Context context, Intent intent, View view) {
        if (view instanceof BaseView) {
            ((BaseView) view).onIntentReceived(context, intent);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == CardManager.Key.SEARCH.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_search_view, parent, false);
        } else if (viewType == CardManager.Key.FUNCTION.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_shotcut_view, parent, false);
        } else if (viewType == CardManager.Key.NOTEBOARD.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_note_view, parent, false);
        } else if (viewType == CardManager.Key.OLA_TRIP.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_view_cab, parent, false);
        } else if (viewType == CardManager.Key.UTILITIES.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_utilities_view, parent, false);
        } else if (viewType == CardManager.Key.STOCK.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_stock_view, parent, false);
        } else if (viewType == CardManager.Key.TRAIN_PNR.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_view_train_pnr, parent, false);
        } else if (viewType == CardManager.Key.AGENDA_ASSISTANT.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_calendar, parent, false);
        } else if (viewType == CardManager.Key.CRICKET_MATCH.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_view_new_cricket, parent, false);
        } else if (viewType == CardManager.Key.SETTINGS.ordinal()) {
            view = inflater.inflate(R.layout.ms_setting_card_view, parent, false);
        } else if (viewType == CardManager.Key.NEWSFLOW.ordinal()) {
            view = inflater.inflate(R.layout.ms_news_card_view, parent, false);
        } else if (viewType == CardManager.Key.SECURITY_CENTER.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_view_security_center, parent, false);
        } else if (viewType == CardManager.Key.APP_RECOMMENT.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_view_app_recomment, parent, false);
        } else if (viewType == CardManager.Key.GAME.ordinal()) {
            view = inflater.inflate(R.layout.ms_game_card_view, parent, false);
        } else if (viewType == CardManager.Key.TWITTER.ordinal()) {
            view = inflater.inflate(R.layout.ms_card_view_news_flow, parent, false);
        } else {
            // Any view type that matches no known key ordinal falls back to the settings card
            // layout.
            view = inflater.inflate(R.layout.ms_setting_card_view, parent, false);
        }
        return new CardViewHolder(view);
    }

    static final class CardViewHolder extends RecyclerView.ViewHolder {

        /**
         * The same object as itemView. onBindViewHolder checks it for CardCallback.
         */
        View view;

        CardViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }
}
