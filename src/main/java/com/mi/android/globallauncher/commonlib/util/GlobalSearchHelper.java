/*
 * Hands out trending search keywords one at a time from an in-memory queue held by a single enum
 * instance, refilling it through the hot-keyword query, and reports seen and click events.
 * generateWord creates an Observable whose subscription runs fetchWords and delivers the word to
 * the consumer on the main thread. When the queue was empty, handleModel finishes that emission.
 * jumpToSearchView opens the search screen for a chosen keyword.
 */
package com.mi.android.globallauncher.commonlib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mi.android.globallauncher.commonlib.search.bing.bean.BingKeyWordModel;
import com.mi.android.globallauncher.commonlib.search.bing.manager.BingSearchManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;

public enum GlobalSearchHelper {
    INSTANCE;

    private ConcurrentLinkedQueue<BingKeyWordModel.KeyWordBean> mQueue;
    private HashSet<String> mReportSeenIds;

    GlobalSearchHelper() {
        mQueue = new ConcurrentLinkedQueue<>();
        mReportSeenIds = new HashSet<>();
    }

    @SuppressLint("CheckResult")
    public final void generateWord(Consumer<BingKeyWordModel.KeyWordBean> consumer) {
        // fetchWords runs on the subscribing thread because no subscribe scheduler is set; errors
        // go to logGenerateError instead of the consumer.
        Observable.create((ObservableEmitter<BingKeyWordModel.KeyWordBean> it) -> fetchWords(it))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, GlobalSearchHelper::logGenerateError);
    }

    private void fetchWords(ObservableEmitter<BingKeyWordModel.KeyWordBean> emitter) {
        String logMessage = "generateWord " + mQueue.size();
        // Captured before polling: when true, the caller's word must come from the refill, so
        // handleModel and the error callback finish the emitter.
        final boolean needQuery = mQueue.size() == 0;
        if (!needQuery) {
            emitter.onNext(mQueue.poll());
            emitter.onComplete();
        }
        // refill the queue once it runs low
        if (mQueue.size() > 5) {
            return;
        }
        BingSearchManager.INSTANCE.queryHotKeyWords(
                model -> handleModel(needQuery, emitter, model),
                e -> {
                    logQueryError(e);
                    if (needQuery) {
                        emitter.onError(e);
                    }
                });
    }

    private void handleModel(boolean needQuery, ObservableEmitter<BingKeyWordModel.KeyWordBean> emitter,
                             BingKeyWordModel model) {
        // A null or empty result only logs; when needQuery is true the subscriber then gets no
        // word and no completion.
        if (model == null || model.list == null || model.list.size() == 0) {
            Log.w("GlobalSearchHelper",
                    "generateWord: nothing return. \n" + model);
            return;
        }
        mQueue.addAll(model.list);
        if (needQuery) {
            emitter.onNext(mQueue.poll());
            emitter.onComplete();
        }
    }

    private static void logQueryError(Throwable e) {
        Log.e("GlobalSearchHelper", "queryHotKeyWords ", e);
    }

    private static void logGenerateError(Throwable e) {
        Log.e("GlobalSearchHelper", "generateWord ", e);
    }

    public static void reportSeen(BingKeyWordModel.KeyWordBean bean) {
        if (bean == null) {
            return;
        }
        // Repeat parent set ids are skipped, since each one reported is recorded in mReportSeenIds
        // for the life of the instance.
        if (INSTANCE.mReportSeenIds.contains(bean.parentSetId)) {
            return;
        }
        BingSearchManager.INSTANCE.reportSeen(bean.parentSetId);
        INSTANCE.mReportSeenIds.add(bean.parentSetId);
        String logMessage = "reportSeen " + bean.toString();
    }

    public static void reportClick(BingKeyWordModel.KeyWordBean bean) {
        if (bean == null) {
            return;
        }
        // Clicks are reported on every call, with both the parent set id and the keyword id.
        BingSearchManager.INSTANCE.reportClick(bean.parentSetId, bean.id);
        String logMessage = "reportClick " + bean.toString();
    }

    public static void jumpToSearchView(Context context, BingKeyWordModel.KeyWordBean bean, int source) {
        Intent intent = new Intent();
        intent.putExtra("key_word_bean", bean);
        intent.putExtra("source", source);
        intent.setAction("com.mi.android.globallauncher.assistant.search");
        // The action is resolved implicitly, and the new-task flag allows starting from a
        // non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
