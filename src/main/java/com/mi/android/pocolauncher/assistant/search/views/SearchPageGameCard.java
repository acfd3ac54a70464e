/*
 * Shows a four-column grid of game tiles on the search page, with an error panel and retry button
 * in place of the grid when loading fails. It is a GameListView driven by a GameCardPresenter. The
 * presenter is built when the layout finishes inflating, bound and asked to load when the view is
 * attached, and unbound on detach. The presenter reports back through showGames, showContent,
 * showLoadFailed and showNetworkError, which switch between the grid and the error panel. Tile
 * taps open the game list or a game and are then passed to an optional external listener.
 */
package com.mi.android.pocolauncher.assistant.search.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gamecenter.card.listener.OnGameItemClickListener;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.game.presenter.impl.GameCardPresenter;
import com.mi.android.pocolauncher.assistant.cards.game.model.GameModel;
import com.mi.android.pocolauncher.assistant.cards.game.model.entity.GameListItem2;
import com.mi.android.pocolauncher.assistant.cards.game.ui.activity.GameListActivity;
import com.mi.android.pocolauncher.assistant.cards.game.ui.adapter.GameItemAdapter;
import com.mi.android.pocolauncher.assistant.cards.game.ui.view.GameListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class SearchPageGameCard extends FrameLayout implements GameListView {
    private RecyclerView recyclerView;
    private GameItemAdapter gameAdapter;
    private View retryButton;
    private View errorView;
    private TextView errorText;
    /**
     * Handed to the presenter when it is built.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    private GameCardPresenter presenter;
    private OnGameItemClickListener itemClickListener;

    public SearchPageGameCard(Context context) {
        this(context, null);
    }

    public SearchPageGameCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchPageGameCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The presenter and every view field are set here, so the card must come from an XML inflate;
     * onAttachedToWindow uses the presenter without a null check.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        disposables = new io.reactivex.disposables.CompositeDisposable();
        // The page may open before any game card has set the model up, as from the news search.
        presenter = new GameCardPresenter(GameModel.InstanceHolder.getInstance().setUp(getContext()), disposables);
        // Set to 4, the same as the grid's span below.
        presenter.count = 4;

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        gameAdapter = new GameItemAdapter(getContext(), R.layout.ms_game_item);
        // Takes a color resource id, not a color value.
        gameAdapter.titleColor = R.color.white;
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(gameAdapter);
        errorText = ((TextView) findViewById(R.id.error_text));
        errorView = findViewById(R.id.error_view);
        gameAdapter.onItemClickListener = this::onGameItemClick;
        retryButton = findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this::onRetryClick);
    }

    /**
     * The external listener hears about every tap, whatever its type, after the built-in action
     * has run.
     */
    private void onGameItemClick(GameListItem2 item) {
        if (item.type == GameListItem2.TYPE_ADD) {
            GameListActivity.start(getContext());
        } else if (item.type == GameListItem2.TYPE_GAME) {
            presenter.openGame(getContext(), item);
        }
        if (itemClickListener != null) {
            itemClickListener.onClickItem(item);
        }
    }

    @SensorsDataInstrumented
    private void onRetryClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // Results come back through the show callbacks, which hide the error panel again on
        // success.
        presenter.loadGameCards();
    }

    public void setItemClickListener(OnGameItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view is attached before loading starts, so the presenter has this view when the load
        // begins.
        presenter.attachView(this);
        presenter.loadGameCards();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView();
    }

    @Override
    public final void showContent() {
        recyclerView.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
        // Placeholders are added only to an empty adapter, so games already shown are kept.
        if (gameAdapter.getItemCount() == 0) {
            gameAdapter.addPlaceholders();
        }
    }

    @Override
    public final void showLoadFailed() {
        String tip = getResources().getString(R.string.ms_game_load_failed_tip);
        showError(tip);
    }

    @Override
    public final void refresh() {
        presenter.loadGameCards();
    }

    @Override
    public final void showNetworkError() {
        String tip = getResources().getString(R.string.ms_network_unavaliable);
        showError(tip);
    }

    private void showError(String err) {
        // Emptying the data means a later showContent finds zero items and adds placeholders.
        gameAdapter.setNewData(null);
        errorView.setVisibility(VISIBLE);
        recyclerView.setVisibility(GONE);
        errorText.setText(err);
    }

    @Override
    public final void showGames(List<GameListItem2> items) {
        gameAdapter.setNewData(items);
        // Redraws the grid after the data is replaced.
        gameAdapter.notifyDataSetChanged();
    }
}
