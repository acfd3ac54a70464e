/*
 * A launcher card that hosts a news card view and resets it when the card is hidden or when data
 * is fetched. The two shorter constructors chain to the three-argument one with null attributes
 * and a zero default style. fetchData posts the reset onto the view's queue, so the reset runs
 * after the call returns, and it passes on the base class's result.
 */
package com.mi.android.pocolauncher.assistant.cards.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mi.android.newsflow.view.NewsCardView;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.view.BaseView;

public class NewsCard extends BaseView {
	private NewsCardView newsCardView;

	public NewsCard(Context context) {
		this(context, null);
	}

	public NewsCard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewsCard(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		newsCardView = findViewById(R.id.news_card);
	}

	@Override
	public final boolean isExpandable() {
		return false;
	}


	@Override
	public final void onShow() {

	}

	@Override
	public final void onHide() {
		super.onHide();
		// Resets the embedded news view after the base class's hide handling has run.
		newsCardView.reset();
	}

	@Override
	public final void onClose() {
		super.onClose();
	}

	@Override
	public View getContentView() {
		return null;
	}

	private void loadData() {
		newsCardView.reset();
	}


	@Override
	public final Object fetchData() {
		this.post(this::loadData);
		return super.fetchData();
	}
}
