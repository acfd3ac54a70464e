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
    private final Class<? extends GlobalCardVH> holderClass;

    protected BaseCard(int layoutId, Class<? extends GlobalCardVH> holderClass) {
        this.layoutId = layoutId;
        this.holderClass = holderClass;
    }

    public final int getLayoutId() {
        return layoutId;
    }

    /**
     * The holder the adapter creates for a new view of this layout; it must have a no-argument
     * constructor.
     */
    public final Class<? extends GlobalCardVH> getHolderClass() {
        return holderClass;
    }

    /**
     * The view's tag holds the holder made from getHolderClass; a tag of another class is left
     * unbound.
     */
    public final void bindView(int position, View view, Context context, BannerCardBean card) {
        if (holderClass.isInstance(view.getTag())) {
            ((GlobalCardVH) view.getTag()).bind(context, card);
        }
    }
}
