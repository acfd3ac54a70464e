/*
 * Shows every game group in a RecyclerView and, on a tap, refreshes the game account's token
 * before opening the game. onCreate wires the views and adapter, then builds a presenter over the
 * shared GameModel and asks it to load. The presenter answers through the GameGroupView callbacks,
 * which switch between the list and an error panel with a retry button. The activity and presenter
 * share one CompositeDisposable, which onDestroy clears after detaching the presenter.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.activity.BaseContentActivity;
import com.mi.android.pocolauncher.assistant.cards.game.model.GameModel;
import com.mi.android.pocolauncher.assistant.cards.game.model.entity.GameGroup;
import com.mi.android.pocolauncher.assistant.cards.game.presenter.impl.GameGroupListPresenter;
import com.mi.android.pocolauncher.assistant.cards.game.presenter.impl.LoginObserver;
import com.mi.android.pocolauncher.assistant.cards.game.ui.adapter.GameGroupAdapter;
import com.mi.android.pocolauncher.assistant.cards.game.ui.view.GameGroupView;
import com.mi.game.gamedata.GameInfo;
import com.mi.game.repository.AccountRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Full list of games, in the groups of assets/game.json (hot, new, then all others). Tapping a
 * game checks the game account's login and then opens the game.
 */
public class GameListActivity extends BaseContentActivity implements GameGroupView,
        GameGroupAdapter.OnGameItemClickListener {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private GameGroupListPresenter presenter;
    private GameGroupAdapter adapter;
    private RecyclerView groupList;
    private View errorView;
    private TextView errorText;

    public static void start(Context context) {
        Intent intent = new Intent(context, GameListActivity.class);
        // An activity started from a non-Activity context, such as the application, needs a new
        // task; from an Activity it opens in that activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setTitle(R.string.ms_game);
        groupList = findViewById(R.id.game_list);
        errorView = findViewById(R.id.error_view);
        errorText = findViewById(R.id.error_text);
        // presenter is assigned further down; the lambda reads it only when the button is tapped,
        // after onCreate has finished.
        errorView.findViewById(R.id.btn_retry).setOnClickListener(v -> presenter.loadGameGroups());

        adapter = new GameGroupAdapter(this);
        // Set before the adapter creates any row, since each row copies it.
        adapter.itemClickListener = this;
        groupList.setLayoutManager(new LinearLayoutManager(this));
        groupList.setAdapter(adapter);

        GameModel model = GameModel.InstanceHolder.getInstance().setUp(this);
        // GameModel comes from a shared holder, so a token store made here is kept and reused when
        // the list opens again.
        if (model.localStore == null) {
            model.localStore = new AccountRepository();
        }
        // Passing the same disposables lets onDestroy cancel the presenter's pending loads along
        // with the login checks.
        presenter = new GameGroupListPresenter(model, disposables);
        presenter.attachView(this);
        presenter.loadGameGroups();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ms_activity_game_list;
    }

    @Override
    public void onDestroy() {
        // Detached first so that no view callback reaches this activity while its subscriptions
        // are being cancelled.
        presenter.detachView();
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showGroups(List<GameGroup> groups) {
        // The whole list is replaced and every row is rebound; no item-level change is computed.
        adapter.groups = groups;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showContent() {
        errorView.setVisibility(View.GONE);
        groupList.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadFailed() {
        showError(R.string.ms_game_load_failed_tip);
    }

    @Override
    public void showNetworkError() {
        showError(R.string.ms_network_unavaliable);
    }

    private void showError(int textId) {
        // The list and the error panel are never visible together: showError hides the list, and
        // showContent hides the panel.
        groupList.setVisibility(View.GONE);
        errorText.setText(textId);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * sourceNumber is the game's group type; LoginObserver turns it into the analytics source.
     */
    @Override
    public void onGameItemClicked(GameInfo info, int sourceNumber) {
        // The token check runs on the io scheduler, and LoginObserver receives its result on the
        // main thread; the observer is handed the game, its group type and the shared disposables.
        presenter.model.localStore.refreshTokenIfNeeded()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginObserver(presenter, disposables, this, info, sourceNumber));
    }
}
