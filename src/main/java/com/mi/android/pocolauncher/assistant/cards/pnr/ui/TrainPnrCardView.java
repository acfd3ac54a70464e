package com.mi.android.pocolauncher.assistant.cards.pnr.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mi.android.pocolauncher.assistant.view.BaseView;

/**
 * Train PNR card. Only its header (icon and title from the card registry) is shown; the tree
 * holds no PNR lookup to fill it.
 */
public class TrainPnrCardView extends BaseView {

    public TrainPnrCardView(Context context) {
        super(context);
    }

    public TrainPnrCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrainPnrCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public void onShow2() {
    }
}
