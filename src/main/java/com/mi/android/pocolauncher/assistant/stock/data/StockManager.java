/*
 * Process-wide entry point for the stock card: it combines the encrypted local list with remote
 * quote requests, saves every refreshed list and pushes integer change codes to registered
 * observers on a background executor. Callers register an Observer2, then read getStockList
 * synchronously or subscribe to loadStocks. Edits go through updateStock or saveStocksAsync, which
 * save first and then notify. While an observer is registered, a change to the color preference is
 * also broadcast. Codes used here are 1 for an added stock, 2 for a removed one, 3 for a batch
 * save and 4 for a color change.
 */
package com.mi.android.pocolauncher.assistant.stock.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mi.android.globallauncher.commonlib.util.GsonUtils;
import com.mi.android.globallauncher.commonlib.util.Observer2;
import com.mi.android.globallauncher.commonlib.util.Subject;
import com.mi.android.newsflow.executor.TaskExecutor;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.util.SharedPrefs;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class StockManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile StockManager instance = null;
    private Context appContext;
    public StockLocalRepository localRepository;
    public StockRemoteRepository remoteRepository;
    private StockObserver observer;
    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly; a lambda
     * created at registration time could be collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /**
     * Weakly keyed, so an observer that is garbage collected drops out without unregistering. The
     * preference listener is removed only when unregisterObserver leaves this set empty.
     */
    private final Set<Observer2> registeredObservers = Collections.newSetFromMap(new WeakHashMap<>());

    private StockManager(Context context) {
        // An Activity is swapped for its Application so the singleton does not keep the Activity
        // alive.
        if (context instanceof Activity) {
            this.appContext = ((Activity) context).getApplication();
        } else {
            this.appContext = context;
        }

        this.localRepository = new StockLocalRepository(this.appContext);
        this.remoteRepository = new StockRemoteRepository(this.appContext);
        this.observer = new StockObserver();

        preferenceListener = (sharedPreferences, key) -> onPreferenceChanged(sharedPreferences, key);
    }

    private void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the color scheme key reacts, and the notification runs off the thread that
        // delivered the preference change.
        if (!TextUtils.isEmpty(key)) {
            switch (key) {
                case "stock_color_schema":
                    if (observer == null) {
                        return;
                    }
                    TaskExecutor.execute(() -> notifyStockChanged());
                    break;
            }
        }
    }

    private void notifyStockChanged() {
        observer.notifyObservers(4);
    }

    public static StockManager getInstance(Context context) {
        if (instance == null) {
            synchronized (StockManager.class) {
                if (instance == null) {
                    instance = new StockManager(context);
                }
            }
        }
        return instance;
    }

    public final void registerObserver(Observer2 observer) {
        this.observer.addObserver(observer);
        // Registering the same listener again is harmless; it is removed only after the last
        // observer unregisters.
        synchronized (registeredObservers) {
            registeredObservers.add(observer);
            SharedPrefs.getPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
        }
    }

    public final void unregisterObserver(Observer2 observer) {
        synchronized (registeredObservers) {
            registeredObservers.remove(observer);
            if (registeredObservers.isEmpty()) {
                SharedPrefs.getPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
            }
        }
        this.observer.removeObserver(observer);
    }

    public final Observable<List<StockInfo>> fetchStocks(List<StockInfo> stocks) {
        // Callers pass a non-empty list, because the trailing-comma removal assumes at least one
        // id; e.g. ids 101 and 202 give "101,202".
        StringBuilder itemIdsBuilder = new StringBuilder();
        for (StockInfo stockInfo : stocks) {
            itemIdsBuilder.append(stockInfo.getTickerIder());
            itemIdsBuilder.append(",");
        }
        itemIdsBuilder = itemIdsBuilder.replace(itemIdsBuilder.length() - 1, itemIdsBuilder.length(), "");
        String ids = itemIdsBuilder.toString();
        return remoteRepository.getStocksByIds(ids);
    }

    /**
     * Every successful refresh overwrites the stored list with the fetched quotes. If the quote
     * request yields nothing, the stream completes without emitting and storage is untouched.
     */
    public final Observable<List<StockInfo>> loadStocks() {
        List<StockInfo> localStocks = localRepository.loadStocks();
        boolean fromLocal = true;
        boolean isFirstLoad = StockPreferences.getFlag("stock_first_init");
        Observable<List<StockInfo>> source;
        // On a first run with nothing stored, recommended ids are fetched. fetchRecommendStocks
        // clears the flag once the quotes arrive, so this path runs until it succeeds.
        if (isFirstLoad && localStocks.isEmpty()) {
            fromLocal = false;
            source = remoteRepository.getRecommendIds().flatMap((Function<List<Integer>, ObservableSource<List<StockInfo>>>) ids -> fetchRecommendStocks(ids));
        } else if (localStocks == null || localStocks.isEmpty()) {
            return Observable.just(new ArrayList<>());
        } else {
            source = fetchStocks(localStocks);
        }
        final boolean saveFromLocal = fromLocal;
        return source.flatMap((Function<List<StockInfo>, ObservableSource<List<StockInfo>>>) it -> saveRemoteResult(saveFromLocal, localStocks, it));
    }

    private ObservableSource<List<StockInfo>> fetchRecommendStocks(List<Integer> stockIds) {
        // Recommended ids are saved before their quotes are requested, so they persist even if the
        // quote request fails.
        StockManager.getInstance(appContext).saveRecommendIds(stockIds);
        StringBuilder idsBuilder = new StringBuilder();
        for (int fIndex = 0; fIndex < stockIds.size(); fIndex++) {
            idsBuilder.append(stockIds.get(fIndex));
            idsBuilder.append(",");
        }
        idsBuilder = idsBuilder.replace(idsBuilder.length() - 1, idsBuilder.length(), "");
        String stockIdsStr = idsBuilder.toString();
        // The first-init flag is cleared only when quotes are emitted, so an empty or failed
        // response keeps the first-run path active.
        return remoteRepository.getStocksByIds(stockIdsStr).doOnNext(it -> StockPreferences.getEditor().putBoolean("stock_first_init", false).commit());
    }

    private ObservableSource<List<StockInfo>> saveRemoteResult(boolean fromLocal, List<StockInfo> stockInfos, List<StockInfo> stockInfos1) {
        new StringBuilder(" save from request remote:").append(fromLocal).append(" origin size:").append(stockInfos.size());
        saveStocks(stockInfos1);
        return Observable.just(stockInfos1);
    }

    public final List<StockInfo> getStockList() {
        List<StockInfo> stockInfos = localRepository.loadStocks();
        List<StockInfo> result = new ArrayList<>();
        // Stored stocks, or a finished first run, are returned as is; otherwise loadStocks runs
        // here.
        if ((stockInfos != null && !stockInfos.isEmpty()) || !StockPreferences.getFlag("stock_first_init")) {
            return stockInfos;
        }
        // No scheduler is applied, so the whole chain, network calls included, runs on the calling
        // thread and result holds the fetched list on return; on error it stays empty.
        loadStocks().subscribe((Consumer<List<StockInfo>>) result::addAll, (Consumer<Throwable>) Throwable::printStackTrace);
        return result;
    }

    public final void notifyObserverAsync(int who) {
        if (observer != null) {
            TaskExecutor.execute(() -> notifyObserver(who));
        }
    }

    private void notifyObserver(int who) {
        observer.notifyObservers(who);
    }

    private void storeStocks(List<StockInfo> stocks) {
        // A null or empty list is stored as an empty list. The original, possibly null, list still
        // goes to the default tickers, which then become an empty string.
        if (stocks != null && stocks.size() > 0) {
            saveStocks(stocks);
        } else {
            saveStocks(new ArrayList<>());
        }
        persistLocal(stocks);
    }

    private void persistLocal(List<StockInfo> stocks) {
        localRepository.saveDefaultTickers(stocks);
    }

    public final void saveStocks(List<StockInfo> stocks) {
        localRepository.saveStocks(stocks);
    }

    public final Observable<Boolean> saveStocksAsync(final List<StockInfo> stocks) {
        return Observable.create(e -> saveStocksSync(stocks, e));
    }

    private void saveStocksSync(List stocks, ObservableEmitter e) {
        // Copies the list first, so later changes by the caller don't reach the save; this runs at
        // subscription and then emits true.
        storeStocks(new ArrayList<>(stocks));
        notifyObserverAsync(3);
        e.onNext(Boolean.TRUE);
        e.onComplete();
    }

    private void saveRecommendIds(List<Integer> recommends) {
        // Shares the local repository's lock, so this write doesn't interleave with stock list
        // saves.
        synchronized (localRepository.lock) {
            SharedPrefs.putString("key_stock_recommend_key", GsonUtils.toJson(recommends));
        }
    }

    final class StockObserver extends Subject {
        private StockObserver() {
        }

        @Override
        public final void notifyObservers(Object args) {
            // Wraps the inherited notify between setChanged and clearChanged, so callers never
            // handle the changed flag themselves.
            setChanged();
            super.notifyObservers(args);
            clearChanged();
        }
    }

    public final void updateStock(StockInfo stockInfo, boolean isAdd) {
        // Both branches reload the stored list, edit it, and rewrite both the list and the default
        // tickers before notifying. Removal goes through List.remove, so matching follows
        // StockInfo.equals.
        if (isAdd) {
            List<StockInfo> list = localRepository.loadStocks();
            list.add(stockInfo);
            storeStocks(list);
            notifyObserverAsync(1);
        } else {
            List<StockInfo> list = localRepository.loadStocks();
            list.remove(stockInfo);
            storeStocks(list);
            notifyObserverAsync(2);
        }
    }
}
