/*
 * Loads the banner card configuration from the server, decodes it into card beans and passes the
 * filtered list to a CardListCallback. Along the way it moves a LoadListener through its loading,
 * error and content states. showLoading starts an RxJava request on the computation scheduler,
 * observed on the main thread. A result goes through parseResponse into dispatchCards, and a
 * failure goes to onLoadError. The loaded flag makes later showLoading calls do nothing once a
 * non-empty list has been dispatched. getCardType maps a card type number to an entry in a lazily
 * built, shared table of BaseCard objects.
 */
package com.miui.home.gamebooster.presenter;

import android.app.Application;
import android.content.SharedPreferences;

import com.mi.android.globallauncher.commonlib.util.NetworkUtils2;
import com.miui.home.gamebooster.analytics.GameCardTracker;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.BaseCard;
import com.miui.home.gamebooster.bean.CardType;
import com.miui.home.gamebooster.common.BoosterUtils;
import com.miui.home.gamebooster.common.GameBoosterApp;
import com.miui.home.gamebooster.common.Logger;
import com.miui.home.gamebooster.http.ResponseDecoder;
import com.miui.home.gamebooster.http.Result;
import com.miui.home.gamebooster.http.api.ApiClient;
import com.miui.home.launcher.util.CollectionUtils2;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.operators.observable.ObservableRetryPredicate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BannerCardPresenter {
    private LoadListener listener;
    private CardListCallback callback;
    /**
     * Set only by dispatchCards when a non-empty list arrives; it is never cleared, so there is no
     * reload afterwards.
     */
    private boolean loaded;
    /**
     * Static, so it is shared by every presenter; it is built on the first getCardType call.
     */
    private static BaseCard[] cardTypes;

    /**
     * Callbacks that come from the request arrive on the Android main thread because of observeOn.
     */
    public interface LoadListener {
        void showLoading();

        void showServerError();

        void showNetworkError();

        void showContent();
    }

    public BannerCardPresenter(Application app, CardListCallback callback, SharedPreferences keyValueProvider, LoadListener listener) {
        // GameBoosterApp must be set up here, because showLoading reads
        // GameBoosterApp.getContext() for its network check.
        GameBoosterApp.init(app, keyValueProvider);
        this.callback = callback;
        this.listener = listener;
        BoosterUtils.init();
    }

    public final void showLoading() {
        // After a successful load, retry clicks and later onStart calls return here without a
        // request.
        if (loaded) {
            return;
        }
        // With no network, only showNetworkError is called and no request is made.
        if (!NetworkUtils2.isNetworkAvailable(GameBoosterApp.getContext())) {
            new RuntimeException("No network");
            listener.showNetworkError();
            return;
        }
        listener.showLoading();
        Observable observable = ((ApiClient) null).getInstance().cfgData.compose(ResponseDecoder.createTransformer())
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation());
        // Retry predicate that rejects every error, so errors reach the error callback
        Predicate predicate = io.reactivex.internal.functions.Functions.alwaysFalse();
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(predicate, "predicate is null");
        // The subscription is kept in the public field so the owning activity can dispose it; each
        // call replaces the stored value.
        disposable = io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableRetryPredicate(observable, Long.MAX_VALUE, predicate))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Result>) this::parseResponse, (Consumer<Throwable>) this::onLoadError);
    }

    public io.reactivex.disposables.Disposable disposable;

    private void parseResponse(Result fromContent) {
        try {
            // The head time from the response is passed into decoding together with the data, and
            // the result is expected to be JSON array text.
            String json = ResponseDecoder.decode(fromContent.getHead().getTime(), fromContent.getData());
            JSONArray array = new JSONArray(json);
            ArrayList<BannerCardBean> cardList = new ArrayList<BannerCardBean>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                BannerCardBean card = new BannerCardBean(jsonObject);
                // Beans with the unjson flag set are skipped rather than failing the whole list.
                if (!card.unjson) {
                    cardList.add(card);
                }
            }
            dispatchCards(cardList);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
            GameCardTracker.trackLoadFailed();
            listener.showServerError();
        }
    }

    private void onLoadError(Throwable throwable) {
        GameCardTracker.trackLoadFailed();
        listener.showServerError();
    }

    private void dispatchCards(List<BannerCardBean> cardList) {
        // An empty list leaves loaded false and calls no listener method, so the loading state
        // stays and the next showLoading tries again.
        if (CollectionUtils2.isCollectionEmpty(cardList)) {
            Logger.log("empty data");
            return;
        }
        loaded = true;

        ArrayList<BannerCardBean> filteredList = new ArrayList<BannerCardBean>();
        // The guide card is added in front only once, and it is marked as shown before it is
        // added.
        if (!BoosterUtils.isUserGuideShown()) {
            BoosterUtils.markUserGuideShown();
            BannerCardBean guideCard = new BannerCardBean(0);
            guideCard.isFirst = true;
            filteredList.add(guideCard);
        }
        for (int i = 0; i < cardList.size(); i++) {
            Object object = cardList.get(i);
            if (object instanceof BannerCardBean) {
                BannerCardBean card = (BannerCardBean) object;
                if (!card.invalidData()) {
                    // A real card gets isFirst only when no guide card was added ahead of it.
                    if (filteredList.size() == 0) {
                        card.isFirst = true;
                    }
                    // isLast checks the index in the unfiltered list. For example, with three
                    // cards where the third is invalid, no card is marked last.
                    if (i == cardList.size() - 1) {
                        card.isLast = true;
                    }
                    filteredList.add(card);
                }
            }
        }
        callback.onCardsLoaded(filteredList);
        listener.showContent();
    }

    /**
     * Types 6 and 7 map to null entries and give null. Types above 11 are clamped to the last
     * entry, and a negative type would throw.
     */
    public static BaseCard getCardType(BannerCardBean card, @CardType.Type int type) {
        if (cardTypes == null) {
            cardTypes = (new BaseCard[] {
                new UserGuide(),
                new HorizontalList(),
                new VerticalList(),
                new BigPost(),
                new SmallPost(),
                new PureImage(),
                null,
                null,
                new H5OneRowList(),
                new PureTitle(),
                new H5TwoRowList(),
                new H5TorrentList(),
            });
        }
        // Larger one-row H5 lists switch to the two-row or torrent layout
        if (type == 8 && !CollectionUtils2.isCollectionEmpty(card.getGameList())) {
            // Example: type 8 with 20 games becomes 11 (H5TorrentList), with 5 to 16 games becomes
            // 10 (H5TwoRowList), and with 1 to 4 games stays 8 (H5OneRowList).
            if (card.getGameList().size() >= 17) {
                type = 11;
            } else if (card.getGameList().size() >= 5) {
                type = 10;
            }
        }
        return cardTypes[Math.min(type, cardTypes.length - 1)];
    }
}
