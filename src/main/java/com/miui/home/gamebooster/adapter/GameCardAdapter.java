/*
 * Feeds a list widget with cards: onCardsLoaded wraps each BannerCardBean in a CardItem, replaces
 * the current list and asks the view to redraw. Each card's layout id picks both the layout to
 * inflate and, through a fixed map, one of ten view types. getView inflates or reuses a row,
 * attaches a view holder chosen by the card on first use, binds the card, and sends shown and
 * end-of-list reports through CardReporter.
 */
package com.miui.home.gamebooster.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miui.home.R;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.CardItem;
import com.miui.home.gamebooster.presenter.CardListCallback;
import com.miui.home.gamebooster.report.CardReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class GameCardAdapter extends BaseAdapter implements CardListCallback {
    private Context mContext;
    private List<BaseModel> mCards;
    /**
     * Makes the list-shown report go out once per adapter, on the first bound row.
     */
    private boolean mHasReported = false;
    /**
     * Maps each known card layout to a view type 0 to 9; every model's layout must be a key, since
     * getItemViewType unboxes the lookup and a missing one throws NullPointerException.
     */
    private HashMap<Integer, Integer> mLayoutTypes = new HashMap();

    public GameCardAdapter(Context context) {
        this.mContext = context;
        this.mCards = new ArrayList();
        this.mLayoutTypes.put(R.layout.gbg_card_horizontal_list, 0);
        this.mLayoutTypes.put(R.layout.gbg_card_game_list_vertical, 1);
        this.mLayoutTypes.put(R.layout.gbg_card_post, 2);
        this.mLayoutTypes.put(R.layout.gbg_card_post_small, 3);
        this.mLayoutTypes.put(R.layout.gbg_pure_image, 4);
        this.mLayoutTypes.put(R.layout.gbg_pure_title, 5);
        this.mLayoutTypes.put(R.layout.gbg_user_guide, 6);
        this.mLayoutTypes.put(R.layout.gbg_card_h5_1row_list, 7);
        this.mLayoutTypes.put(R.layout.gbg_card_h5_2row_list, 8);
        this.mLayoutTypes.put(R.layout.gbg_card_h5_torrent_list, 9);
    }

    @Override
    public final void onCardsLoaded(List<BannerCardBean> list) {
        // The new list is built in full before the old one is cleared, so cards are replaced
        // wholesale rather than appended.
        List arrayList = new ArrayList();
        for (BannerCardBean cardItem : list) {
            arrayList.add(new CardItem(cardItem));
        }
        this.mCards.clear();
        this.mCards.addAll(arrayList);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.mCards.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.mCards.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // Ids are just positions, so they change when the list is reloaded.
        return (long) i;
    }

    @Override
    public final int getItemViewType(int i) {
        return this.mLayoutTypes.get(Integer.valueOf(((BaseModel) getItem(i)).getLayoutId())).intValue();
    }

    @Override
    public final int getViewTypeCount() {
        // Ten, the number of layouts in the map; the widget keeps one recycle pool per type.
        return this.mLayoutTypes.size();
    }

    @Override
    public final View getView(final int i, View view, ViewGroup viewGroup) {
        BaseModel baseModel = (BaseModel) getItem(i);
        int layoutId = baseModel.getLayoutId();
        if (view == null) {
            view = View.inflate(this.mContext, layoutId, null);
        }
        CardItem cardItem = baseModel instanceof CardItem ? (CardItem) baseModel : null;
        // A null tag marks a freshly inflated view, so the holder is built and attached only once
        // per view.
        if (view.getTag() == null) {
            GlobalCardVH globalCardVH = null;
            try {
                if (!(cardItem == null || cardItem.bean == null)) {
                    // The holder class comes from the card and is created by reflection; any
                    // failure is printed and falls back to a plain GlobalCardVH.
                    globalCardVH = (GlobalCardVH) cardItem.getCardUpdate().getHolderClass().newInstance();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (globalCardVH == null) {
                globalCardVH = new GlobalCardVH();
            }
            if (cardItem == null || cardItem.bean == null) {
                globalCardVH.custom(view, false, false);
            } else {
                // First and last flags from the bean let the holder style the ends of a group;
                // without a bean both are false.
                globalCardVH.custom(view, cardItem.bean.isFirst, cardItem.bean.isLast);
            }
            view.setTag(globalCardVH);
        }
        baseModel.bindView(i, view, this.mContext, this);
        if (!this.mHasReported) {
            this.mHasReported = true;
            CardReporter.reportListShown();
        }
        // Fires each time the last position is bound, so scrolling back to it reports again.
        if (i == getCount() - 1) {
            CardReporter.reportListEnd();
        }
        // Per-card reports need the bean, so models without one are not reported.
        if (!(cardItem == null || cardItem.bean == null)) {
            CardReporter.reportCardShown(i, cardItem.bean);
        }
        return view;
    }
}
