package com.miui.home.gamebooster.bean;

import android.content.Context;
import android.view.View;

import com.miui.home.gamebooster.adapter.GlobalCardVH;

/**
 * Renders one card type: names its layout and view holder and binds a card into a view made from
 * that layout. One instance serves every card of its type.
 */
public abstract class BaseCard {
    private final int layoutId;

    protected BaseCard(int layoutId) {
        this.layoutId = layoutId;
    }

    public final int getLayoutId() {
        return layoutId;
    }

    /**
     * The holder the adapter creates for a new view of this layout; it must have a no-argument
     * constructor.
     */
    public abstract Class<? extends GlobalCardVH> getHolderClass();

    /**
     * The view's tag holds the holder made from getHolderClass.
     */
    public abstract void bindView(int position, View view, Context context, BannerCardBean card);
}
