/*
 * A launcher card view that shows a four-column grid of games loaded by a presenter, with an add
 * tile at the end and an error panel that offers retry. onFinishInflate wires up the presenter,
 * adapter and error views. Loads start from fetchData, from attaching to the window, or from the
 * retry button. The presenter answers through the GameListView callbacks showGames, showContent,
 * showLoadFailed and showNetworkError. Game tiles open through the presenter, while the add tile
 * and a settings change open the full game list activity.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.game.presenter.impl.GameCardPresenter;
import com.mi.android.pocolauncher.assistant.cards.game.util.GameAnalytics;
import com.mi.android.pocolauncher.assistant.cards.game.model.GameModel;
import com.mi.android.pocolauncher.assistant.cards.game.model.entity.GameListItem2;
import com.mi.android.pocolauncher.assistant.cards.game.ui.adapter.GameItemAdapter;
import com.mi.android.pocolauncher.assistant.cards.game.ui.activity.GameListActivity;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

public class GameCard extends BaseView implements GameListView {
	private RecyclerView gameList;
	private GameItemAdapter adapter;

	private View errorView;
	private TextView errorText;
	private GameCardPresenter presenter;
	private CompositeDisposable disposables;

	public GameCard(Context context) {
		super(context);
	}

	public GameCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GameCard(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		disposables = new CompositeDisposable();
		presenter = new GameCardPresenter(GameModel.InstanceHolder.getInstance().setUp(getContext()),disposables);
		presenter.attachView(this);
		// Sets the presenter's count field to 3 before this view starts any load.
		presenter.count =3;
		adapter = new GameItemAdapter(getContext(), R.layout.ms_game_item);
		// Tile clicks go to onGameItemClick, which branches on the item's type.
		adapter.onItemClickListener = this::onGameItemClick;
		gameList = findViewById(R.id.game_list);
		gameList.setLayoutManager(new GridLayoutManager(getContext(), 4));
		gameList.setAdapter(adapter);

		errorView = findViewById(R.id.error_view);
		// The retry button inside the error panel reloads through onHeaderClick.
		errorView.findViewById(R.id.btn_retry).setOnClickListener(this::onHeaderClick);
		errorText = findViewById(R.id.error_text);
	}

	/**
	 * Add tiles report an entry from the card source and open the game list. Game tiles are opened
	 * by the presenter. Items of any other type do nothing.
	 */
	private void onGameItemClick(GameListItem2 item) {
		if (item.type == GameListItem2.TYPE_ADD) {
			GameAnalytics.reportGameEnter(GameAnalytics.SOURCE_CARD);
			GameListActivity.start(getContext());
		} else if (item.type == GameListItem2.TYPE_GAME) {
			presenter.openGame(getContext(), item);
		}
	}

	@Override
	public final boolean isExpandable() {
		return false;
	}

	@Override
	public final void onShow() {

	}
	@Override
	public final void onDataLoaded(Object data) {
	}
	@Override
	public final void showContent() {
		gameList.setVisibility(VISIBLE);
		errorView.setVisibility(GONE);
		// When no games have arrived yet, placeholder tiles fill the grid so it is not shown
		// empty.
		if (adapter.getItemCount() == 0) {
			adapter.addPlaceholders();
		}
	}

	@Override
	public View getContentView() {
		return gameList;
	}

	@Override
	public final void showGames(List<GameListItem2> games) {

		// Appends the add tile to the caller's own list, so it sits last in the data given to the
		// adapter. The list must be non-null and mutable, or this throws.
		games.add(new GameListItem2(GameListItem2.TYPE_ADD));
		adapter.setNewData(games);
	}

	@Override
	public final void showLoadFailed() {
		String tips = getResources().getString(R.string.ms_game_load_failed_tip);
		showError(tips);
	}

	@Override
	public final void refresh() {
		presenter.loadGameCards();
	}

	@Override
	public final void showNetworkError() {
		String tips = getResources().getString(R.string.ms_network_unavaliable);
		showError(tips);
	}

	private void showError(String tips) {
		// Clearing the adapter first means the next showContent finds zero items and adds
		// placeholders again.
		adapter.setNewData(null);
		errorView.setVisibility(VISIBLE);
		gameList.setVisibility(GONE);
		errorText.setText(tips);
	}


	@Override
	public final Object fetchData() {
		// Posting defers the load to the view's message queue. This returns null at once, and
		// results arrive later through the view callbacks.
		this.post(this::loadData);
		return null;
	}

	private void loadData() {
		presenter.loadGameCards();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reattaches and reloads only when the presenter holds no view. If a view is still held,
		// attaching to the window starts no load.
		if (presenter.view == null) {
			presenter.attachView(this);
			loadData();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Detaches the presenter before the framework's own detach handling runs.
		// onAttachedToWindow checks the presenter's view to decide whether to reattach.
		presenter.detachView();
		super.onDetachedFromWindow();
	}

	@Override
	public final void setPosition(int position) {
		super.setPosition(position);
		Log.i("GameCard", "game card visible:" + position);
		// The show event is reported only from position 60 upward. For example, 59 only logs,
		// while 60 logs and reports.
		if (position >= 60) {
			GameAnalytics.reportGameShow();
		}
	}

	@Override
	public final void onSettingsChanged() {
		// A settings change is reported as an entry from the list source, unlike add-tile taps,
		// which use the card source.
		GameAnalytics.reportGameEnter(GameAnalytics.SOURCE_LIST);
		GameListActivity.start(getContext());
	}

	@SensorsDataInstrumented
	private void onHeaderClick(View v) {
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
		presenter.loadGameCards();
	}

}
