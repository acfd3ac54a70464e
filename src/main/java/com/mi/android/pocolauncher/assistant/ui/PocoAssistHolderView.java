/*
 * Hosts the assistant's card list, a RecyclerView fed by CardAdapter with card order read from
 * SettingOrderManager on an io thread. The constructor registers this view with the
 * AssistHolderController singleton and adds the controller's screen-update receiver to
 * LocalBroadcastManager. onShown reloads the cards on the first show or after a language change;
 * otherwise it only tells the adapter the screen was entered. In both cases
 * VisibilityScrollListener measures each visible card's percentage, and dispatchVisibility passes
 * it to that card's BaseView. Broadcasts arriving through onReceive are forwarded to the adapter.
 */
package com.mi.android.pocolauncher.assistant.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mi.android.globallauncher.commonlib.receiver.BroadcastDispatcher;
import com.mi.android.globallauncher.commonlib.util.RegionUtil;
import com.mi.android.newsflow.prefs.NewsFlowPrefs;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.adapter.CardAdapter;
import com.mi.android.pocolauncher.assistant.cards.settings.SettingOrderManager;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.view.BaseView;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PocoAssistHolderView extends FrameLayout implements BroadcastDispatcher.DispatchCallback {

    private FrameLayout screenLayout;
    private RecyclerView cardList;

    private LinearLayoutManager layoutManager;
    private VisibilityScrollListener visibilityListener;

    private LayoutInflater inflater;

    /**
     * Compared with the current language in onShown to decide whether the cards must be rebuilt.
     */
    private String lastLanguage;

    /**
     * False until the first onShown, which therefore always loads the cards.
     */
    private boolean hasLoaded;

    public CardAdapter cardAdapter;

    public PocoAssistHolderView(Context context) {
        this(context, null);
    }

    public PocoAssistHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AssistHolderController controller = AssistHolderController.getInstance();
        // The singleton holds this view weakly and keeps only the application context, so it does
        // not stop the view or its Activity from being collected.
        controller.viewRef = new WeakReference<>(this);
        controller.context = context.getApplicationContext();
        LocalBroadcastManager.getInstance(controller.context).registerReceiver(controller.screenUpdateReceiver, new IntentFilter("miui.intent.action.MINUS_SCREEN_UPDATE_pocolauncher"));

        inflater = LayoutInflater.from(getContext());
        lastLanguage = RegionUtil.getLanguage(getContext());
        screenLayout = (FrameLayout) inflater.inflate(R.layout.ms_assist_screen, this);
        cardList = (RecyclerView) findViewById(R.id.card_list);
        layoutManager = new LinearLayoutManager(getContext());
        cardList.setLayoutManager(layoutManager);
        cardAdapter = new CardAdapter(getContext());
        cardList.setAdapter(cardAdapter);
        visibilityListener = new VisibilityScrollListener();
        visibilityListener.recyclerView = cardList;
        visibilityListener.recyclerView.addOnScrollListener(visibilityListener);
        // notifyVisibleItems calls the listener without a null check, so it must be set before the
        // first idle scroll or onShown.
        visibilityListener.listener = visibles -> dispatchVisibility(visibles);
    }

    /**
     * Keys are adapter positions and values are percentages from 0 to 100. A position missing from
     * viewCache, or one whose view is not a BaseView, is skipped.
     */
    private void dispatchVisibility(SparseIntArray visibles) {
        CardAdapter adapter = cardAdapter;
        for (int i = 0; i < visibles.size(); i++) {
            int position = visibles.keyAt(i);
            int value = visibles.get(position);
            View view = adapter.viewCache.get(position);
            if (view instanceof BaseView) {
                ((BaseView) view).setPosition(value);
            }
        }
    }

    public static void enableNewsFlow() {
        NewsFlowPrefs.setBoolean("nf_news_enable", true);
    }

    public static void disableNewsFlow() {
        NewsFlowPrefs.setBoolean("nf_news_enable", false);
    }

    private io.reactivex.disposables.Disposable loadSubscription;
    public io.reactivex.disposables.Disposable refreshSubscription;

    /**
     * Replaces loadSubscription without disposing the previous one. refresh() calls cancelLoad
     * first, and onShown loads through refresh().
     */
    private void subscribeCards() {
        loadSubscription = Observable.create((ObservableOnSubscribe<Object>) emitter -> emitCards(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) cards -> updateCards((List) cards),
                        e -> onLoadError(e));
    }

    private void updateCards(List cards) {
        cardAdapter.setData(cards);
    }

    private static void onLoadError(Throwable th) {
    }

    public final void refresh() {
        cancelLoad();
        subscribeCards();
    }

    /**
     * Runs on the io scheduler and emits the ordered card list once; updateCards then applies it
     * on the main thread.
     */
    private void emitCards(ObservableEmitter emitter) {
        List orderedCards = SettingOrderManager.getInstance().getOrderedCards(getContext());
        emitter.onNext(orderedCards);
    }

    private float downX = 0.0F;
    private float downY = 0.0F;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AssistHolderController controller = AssistHolderController.getInstance();
        boolean miniScreenShown = controller.miniScreenShown;
        // The controller is asked to refresh only while its miniScreenShown flag is set.
        if (miniScreenShown) {
            controller.refreshView();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        String switchState = "onVisibilityChanged: ".concat(String.valueOf(visibility));
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        String switchState = "onWindowVisibilityChanged: ".concat(String.valueOf(visibility));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The distances are taken after downX/downY are updated, so on ACTION_DOWN they measure
        // from the current down point.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        float moveX = Math.abs(ev.getX() - downX);
        float moveY = Math.abs(ev.getY() - downY);
        // A move counts as vertical when dy exceeds 0.3 times dx. For dx 100 and dy 40, 40 > 30,
        // so the parent is told not to intercept and the list keeps the drag. For dy 20 the parent
        // may take it as a horizontal swipe.
        if (moveY > (0.3F * moveX)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        return super.fitSystemWindows(insets);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        cardAdapter.dispatchIntent(context, intent);
    }

    public final void setScreenAlpha(boolean focused) {
        if (screenLayout != null) {
            // A focused screen fades out over 300 ms and an unfocused one fades in from 0.1 over
            // 500 ms. Each fade is skipped if the alpha is already at its target.
            if (focused && screenLayout.getAlpha() != 0.0F) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(screenLayout, "alpha", 1.0F, 0.0F, 0.0F);
                animator.setDuration(300);
                animator.start();
            } else if (!focused && screenLayout.getAlpha() != 1.0F) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(screenLayout, "alpha", 0.1F, 1.0F);
                animator.setDuration(500);
                animator.start();
            }
        }
    }

    public final void onShown() {
        boolean languageChanged = false;
        if (hasLoaded) {
            String language = RegionUtil.getLanguage(getContext());
            languageChanged = !TextUtils.equals(lastLanguage, language);
            if (languageChanged) {
                lastLanguage = language;
            }
            // Same language on a later show: no reload, only the enter event and a fresh
            // visibility pass.
            if (!languageChanged) {
                cardAdapter.dispatchEnter();
                visibilityListener.notifyVisibleItems();
                return;
            }
        }
        hasLoaded = true;
        refresh();
        // The list reports visibility only when scrolling stops, so after a reload it is measured
        // once more on the main thread 350 ms later.
        refreshSubscription = Observable.timer(350L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(t -> onTimerTick(t));
    }

    private void onTimerTick(Long aLong) {
        visibilityListener.notifyVisibleItems();
    }

    /**
     * Disposes only the card-load subscription; refreshSubscription is left untouched.
     */
    public final void cancelLoad() {
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }
    }
}
