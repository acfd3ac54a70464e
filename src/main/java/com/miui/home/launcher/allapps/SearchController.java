/*
 * Runs a launcher search query through up to four paths: an immediate match over app titles, a
 * debounced online search request, a debounced auto-suggest fetch, and a local contact search.
 * search records the current query and callback, posts the ordered app matches to the main thread,
 * and pushes the query into RxJava pipelines whose emitters are captured in the constructor.
 * Online and suggestion results are delivered through the main Handler only if the controller is
 * not paused and their query still equals the latest one. setPaused(true) drops every pending
 * main-thread post.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import com.mi.android.globallauncher.commonlib.net.ServerAddress;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherAppState;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.allapps.item.TextItem;
import com.miui.home.launcher.search.manager.ContactSearch;
import com.miui.home.launcher.search.manager.SearchManager;
import com.miui.home.launcher.search.model.AutoSuggestModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.branch.search.BranchSearchRequest;
import io.branch.search.BranchSearchResult;
import io.branch.search.URLConnectionTask;
import io.branch.search.BranchConfiguration;
import io.branch.search.BranchSearch;
import io.branch.search.BranchSearchError;
import io.branch.search.BranchSearchNetworkHandler;
import io.branch.search.BranchSearchResponseHandler;
import io.branch.search.IBranchSearchEvents;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class SearchController {

    /**
     * App list scanned on every search. The list passed in is stored as is, not copied.
     */
    private final List<AppInfo> apps;
    protected final Handler mainHandler;
    /**
     * Checked by each asynchronous result path before posting to the callback.
     */
    boolean paused;
    private io.reactivex.ObservableEmitter suggestEmitter;
    public boolean localSearchEnabled;
    private io.reactivex.ObservableEmitter branchEmitter;
    private WeakSearchCallback branchCallback;
    private io.reactivex.ObservableEmitter localEmitter;
    BaseSearchBarController.SearchCallback searchCallback;
    /**
     * Latest query. Stale online and suggestion results are recognised by comparing their query
     * against it.
     */
    String query;
    private LauncherAppState launcherAppState;

    /**
     * Observable.create without subscribeOn calls the emitter setter during subscribe, so each
     * emitter field is set before the constructor returns. Without tracking, only the local
     * pipeline exists, and search skips the two null emitters.
     */
    public SearchController(List<AppInfo> appList, boolean tracking) {
        localSearchEnabled = false;
        branchCallback = new WeakSearchCallback(this);
        apps = appList;
        mainHandler = new Handler();
        if (tracking) {
            launcherAppState = LauncherAppState.getInstance(MainApplication.getInstance());
            // Waits for 450 ms of quiet before the online search, so fast typing sends only the
            // last query. By default, debounce delivers on RxJava's computation scheduler, so
            // searchBranch runs off the main thread.
            io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<String>) SearchController.this::setSuggestEmitter)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .debounce(450L, TimeUnit.MILLISECONDS)
                    .subscribe((Consumer<String>) (text) -> SearchController.this.searchBranch(text), (t) -> SearchController.logBranchError(t));
            // Auto-suggest path: a 150 ms debounce, then a clear of suggestions for queries under
            // 3 characters, which are then dropped; longer queries are fetched and delivered on
            // the main thread. For example, "ab" clears and stops, while "abc" fetches.
            io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<String>) (s) -> SearchController.this.setBranchEmitter(s))
                    .debounce(150L, TimeUnit.MILLISECONDS)
                    .doOnNext((Consumer<String>) (text) -> SearchController.this.clearIfShort(text))
                    .filter((io.reactivex.functions.Predicate<String>) text -> SearchController.isLongEnough(text))
                    .flatMap((io.reactivex.functions.Function) ((io.reactivex.functions.Function<String, io.reactivex.ObservableSource>) text -> SearchController.fetchSuggestions(text)))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((Consumer<AutoSuggestModel>) (model) -> SearchController.this.deliverSuggestions(model), (Consumer<Throwable>) (t) -> SearchController.logSuggestError(t));
        }

        // The local contact search is always wired up, but search feeds it only when
        // localSearchEnabled is set.
        io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<String>) (s) -> SearchController.this.setLocalEmitter(s))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<String>) (text) -> SearchController.this.searchLocal(text), (t) -> SearchController.logLocalError(t));
    }

    private void setSuggestEmitter(io.reactivex.ObservableEmitter emitter) {
        suggestEmitter = emitter;
    }

    /**
     * Sends an online search for queries of 3 or more characters, adding the device location when
     * known and settings from the BranchSearch configuration. Any pending run task is removed and
     * the current task cancelled first, so only the newest request stays in flight. Nothing is
     * sent when no BranchSearch instance exists.
     */
    @SensorsDataInstrumented
    private void searchBranch(String s) {
        SensorsDataAutoTrackHelper.trackTabHost(s);
        if (!TextUtils.isEmpty(s) && s.length() > 2) {
            Location location = launcherAppState.getLocation();
            BranchSearchRequest request = BranchSearchRequest.of(s);
            if (location != null) {
                if (location != null) {
                    request.latitude = location.getLatitude();
                    request.longitude = location.getLongitude();
                }

                new StringBuilder("location:").append(location.toString());
            }

            WeakSearchCallback callback = branchCallback;
            BranchSearch current = BranchSearch.getInstance();
            if (current != null) {
                BranchConfiguration config = current.getBranchConfiguration();
                request.gaid = config.getGoogleAdID();
                request.branchKey = config.getBranchKey();
                request.country = config.getCountryCode();
                BranchSearchNetworkHandler connection = current.getNetworkHandler();
                String url = ServerAddress.rewrite(config.getUrl());
                JSONObject json = request.toJson(false);
                // Responses go to branchCallback, which checks the query before delivering.
                BranchSearchResponseHandler responseHandler = new BranchSearchResponseHandler(callback, request);
                connection.handler.removeCallbacks(connection.runTask);
                if (connection.currentTask != null) {
                    connection.currentTask.cancel(true);
                }

                connection.currentTask = new URLConnectionTask(url, responseHandler, json, URLConnectionTask.TaskType.POST);
                connection.handler.post(connection.runTask);
            }
        }

    }

    private static void logBranchError(Throwable th) {
        th.printStackTrace();
    }

    private void setBranchEmitter(io.reactivex.ObservableEmitter emitter) {
        branchEmitter = emitter;
    }

    @SensorsDataInstrumented
    private void clearIfShort(String s) {
        SensorsDataAutoTrackHelper.trackTabHost(s);
        // Short queries clear the suggestions through the main handler, since the filter below
        // drops them before any fetch.
        if (s.length() < 3) {
            mainHandler.post(() -> SearchController.this.clearCallback());
        }

    }

    private void clearCallback() {
        // A null model tells the callback there are no suggestions to show.
        searchCallback.onAutoSuggest((AutoSuggestModel) null);
    }

    private static boolean isLongEnough(String s) {
        return s.length() >= 3;
    }

    /**
     * Wraps the request so that an error is replaced by an empty stream. Without this, one failed
     * fetch would terminate the flatMap and end the whole suggest pipeline for later queries.
     */
    private static io.reactivex.ObservableSource fetchSuggestions(String s) {
        io.reactivex.Observable postBody = SearchManager.sInstance.getSearchApi().fetchAutoSuggest(SearchManager.sInstance.getSearchSuggestionPostBody(s));
        io.reactivex.functions.Function<Throwable, io.reactivex.ObservableSource> recoverFunction = SearchController::recoverFromError;
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(recoverFunction, "resumeFunction is null");
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableOnErrorNext(postBody, recoverFunction, false));
    }

    /**
     * The error is turned into an empty result, so a failed request simply yields no suggestions.
     */
    private static io.reactivex.ObservableSource recoverFromError(Throwable th) {
        StringBuilder append = new StringBuilder("auto suggest ex:").append(th.toString());
        return io.reactivex.Observable.empty();
    }

    /**
     * Drops suggestions that arrive while paused or whose query no longer matches the latest one,
     * because flatMap can let an older request finish after a newer query.
     */
    private void deliverSuggestions(AutoSuggestModel model) {
        if (!paused && TextUtils.equals(model.getQuery(), query)) {
            mainHandler.post(() -> notifyCallback(model));
        } else {
            return;
        }
    }

    private void notifyCallback(AutoSuggestModel model) {
        searchCallback.onAutoSuggest(model);
    }

    private static void logSuggestError(Throwable th) {
        th.printStackTrace();
    }

    private void setLocalEmitter(io.reactivex.ObservableEmitter emitter) {
        localEmitter = emitter;
    }

    /**
     * Starts a contact query for the text wrapped in % signs and restarts its loader on the
     * launcher. Results arrive in notifyLocalResults. Nothing happens when the launcher is not
     * available.
     */
    @SensorsDataInstrumented
    private void searchLocal(String s) {
        SensorsDataAutoTrackHelper.trackTabHost(s);
        ContactSearch adManager = new ContactSearch();
        adManager.listener = (contacts) -> notifyLocalResults(contacts);
        adManager.selectionArgs[0] = "%" + s + "%";
        Launcher launcher = adManager.adManager.launcher;
        if (launcher != null) {
            launcher.getSupportLoaderManager().restartLoader(adManager.loaderId, null, adManager.loaderCallbacks);
        }
    }

    private void notifyLocalResults(List contacts) {
        searchCallback.onSearchResults(contacts);
    }

    private static void logLocalError(Throwable th) {
        th.printStackTrace();
    }

    /**
     * Pausing removes every pending main-handler post, including app matches and suggestion
     * clears, and results that arrive later are dropped. Resuming does not replay them; reload
     * does that.
     */
    public final void setPaused(boolean paused) {
        if (paused) {
            mainHandler.removeCallbacksAndMessages((Object) null);
        }
        this.paused = paused;
    }

    /**
     * Runs the current query again, for example when the network is back and online results can
     * be fetched. Nothing happens before the first query or while paused.
     */
    public final void reload() {
        if (!paused && !TextUtils.isEmpty(query) && searchCallback != null) {
            search(query, searchCallback);
        }
    }

    /**
     * The query and callback are stored first because every asynchronous path compares against
     * them. App matching uses the lowercased query, while the pipelines receive the original text.
     */
    public final void search(final String query, BaseSearchBarController.SearchCallback searchCallback_) {
        this.query = query;
        searchCallback = searchCallback_;
        String s = query.toLowerCase();
        ArrayList prefixMatches = new ArrayList();
        ArrayList wordMatches = new ArrayList();
        for (AppInfo appInfo : this.apps) {
            int match = matchScore(appInfo, s);
            if (match == 2) {
                prefixMatches.add(appInfo.getComponentKey());
            } else if (match == 1) {
                wordMatches.add(appInfo.getComponentKey());
            }
        }

        // Prefix matches come before in-word matches, and each group keeps the order of the app
        // list.
        prefixMatches.addAll(wordMatches);
        mainHandler.post(() -> {
            searchCallback_.onAppsSuggest(query, prefixMatches);
        });

        // Both online paths run only when tracking created their emitters and the search manager
        // reports online search as open.
        if (branchEmitter != null && SearchManager.sInstance.isBranchOpen()) {
            branchEmitter.onNext(query);
        }

        if (suggestEmitter != null && SearchManager.sInstance.isBranchOpen()) {
            suggestEmitter.onNext(query);
        }

        if (localEmitter != null && localSearchEnabled) {
            localEmitter.onNext(query);
        }

    }

    /**
     * Scores an app title against the query: 2 when the title starts with it, 1 when it starts at
     * another word start or matches the title index, and 0 otherwise, including for an empty query
     * or one longer than the title. Word starts are decided from the Character.getType values of
     * the current, previous and next characters. The first character always counts, because the
     * previous type starts at 0. For "Google Maps", "go" scores 2, "ma" scores 1 because M follows
     * a space, and "oo" finds no word start and falls back to the index.
     */
    private static int matchScore(AppInfo appInfo, String string) {
        int length = string.length();
        String title = appInfo.getTitle((Context) null).toString();
        int titleLength = title.length();
        TextItem titleIndex = appInfo.titleIndex;
        boolean flag;
        int lastStart;
        int nextType;
        int prevType;
        int currentType;
        if (length > 0) {
            if (titleLength < length) {
                return 0;
            } else {
                int type = Character.getType(title.codePointAt(0));
                lastStart = titleLength - length;
                currentType = type;
                prevType = 0;
                // Only start positions where the query still fits are tried, up to the title
                // length minus the query length.
                for (int i3 = 0; i3 <= lastStart; ++i3) {
                    if (i3 < titleLength - 1) {
                        nextType = Character.getType(title.codePointAt(i3 + 1));
                    } else {
                        nextType = 0;
                    }

                    // Decide from the character types whether a word starts at this position
                    switch (currentType) {
                        // An uppercase letter (type 1) starts a word unless it follows another
                        // uppercase letter. It still counts after one when the next character is
                        // also uppercase.
                        case 1: {
                            flag = nextType == 1 || prevType != 1;
                            break;
                        }
                        // A lowercase letter (type 2) starts a word only after a non-letter, since
                        // types 1 to 5 are the letter categories.
                        case 2: {
                            flag = prevType > 5 || prevType <= 0;
                            break;
                        }
                        // A titlecase letter (type 3) starts a word unless it follows an uppercase
                        // letter.
                        case 3: {
                            flag = prevType != 1;
                            break;
                        }
                        default: {
                            // Dash punctuation (20) and other punctuation, math and currency
                            // symbols (24 to 26) always count. Numbers (9 to 11) count unless they
                            // follow another number. Any other type counts only where the previous
                            // type is 0, as at the start of the title.
                            if (currentType != 20) {
                                switch (currentType) {
                                    case 9:
                                    case 10:
                                    case 11: {
                                        flag = prevType != 9 && prevType != 10 && prevType != 11;
                                        break;
                                    }
                                    default: {
                                        switch (currentType) {
                                            case 24:
                                            case 25:
                                            case 26: {
                                                flag = true;
                                                break;
                                            }
                                            default: {
                                                flag = prevType == 0;
                                                break;
                                            }
                                        }

                                        break;
                                    }
                                }
                            } else {
                                flag = true;
                            }
                            break;
                        }
                    }

                    if (flag && title.substring(i3, i3 + length).equalsIgnoreCase(string)) {
                        return i3 == 0 ? 2 : 1;
                    }

                    // The types shift by one, so the next iteration sees this character as its
                    // previous one.
                    prevType = currentType;
                    currentType = nextType;
                }

                // Fallback when no word start matched. The full title is searched only when the
                // index is marked checked, and then the index text is searched. Both checks use
                // the lowercased query, so the title check is case-sensitive.
                if (titleIndex != null) {
                    if (titleIndex.checked && title.contains(string)) {
                        return 1;
                    }

                    if (titleIndex.text.contains(string)) {
                        return 1;
                    }
                }

                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Receives online search callbacks through a weak reference, so a pending network response
     * does not keep the controller alive. Once the controller is collected, callbacks are ignored.
     */
    static final class WeakSearchCallback implements IBranchSearchEvents {
        private WeakReference<SearchController> ownerRef;

        public WeakSearchCallback(SearchController controller) {
            this.ownerRef = new WeakReference(controller);
        }

        @Override
        public final void onBranchSearchResult(BranchSearchResult response) {
            if (this.ownerRef != null) {
                SearchController controller = this.ownerRef.get();
                // Results for a superseded query are dropped, so only the latest query's results
                // reach the callback.
                if (controller != null && !controller.paused && TextUtils.equals(controller.query, response.request.query)) {
                    controller.mainHandler.post(() -> postResult(controller, response));
                }

            }
        }

        private static void postResult(SearchController controller, BranchSearchResult response) {
            controller.searchCallback.onBranchResult(response);
        }

        @Override
        public final void onBranchSearchError(BranchSearchError error) {
            if (this.ownerRef != null) {
                SearchController controller = this.ownerRef.get();
                // Errors are not matched against the query: any error while not paused posts a
                // null result to the callback.
                if (controller != null && !controller.paused) {
                    controller.mainHandler.post(() -> postError(controller));
                }

            }
        }

        private static void postError(SearchController controller) {
            controller.searchCallback.onBranchResult((BranchSearchResult) null);
        }
    }
}
