/*
 * Builds the post card's picture and title once, when the holder is set on a new view, and fills
 * them on each bind. The picture comes from the card's image. A tap on the whole card goes to the
 * handler BannerCardHelper sets, and the title hides when the card has none.
 */
package com.miui.home.gamebooster.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.gamebooster.adapter.GlobalCardVH;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.BaseCard;

/**
 * Card type 3: a wide picture with the card's title under it.
 */
public final class BigPost extends BaseCard {

    public BigPost() {
        super(R.layout.gbg_card_post, Holder.class);
    }

    public static class Holder extends GlobalCardVH {
        private ImageView image;
        private TextView title;

        @Override
        public void custom(View view, boolean isFirst, boolean isLast) {
            // This must run first: it stores itemView, which bindPicture gives the card's click
            // handler, and it pads the card.
            super.custom(view, isFirst, isLast);
            Context context = view.getContext();
            // Full width at a fixed 180 dp height, cropped to fill.
            image = newImage(context, ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 180));
            title = newTitle(context);
            // Replaces newTitle's 4 dp top and 8 dp bottom padding with 8 dp above only, so the
            // gap sits between picture and text.
            title.setPadding(0, dp(context, 8), 0, 0);
            ((LinearLayout) view).addView(image);
            ((LinearLayout) view).addView(title);
        }

        @Override
        public void bind(Context context, BannerCardBean card) {
            bindPicture(context, card, image);
            bindTitle(context, card, title);
        }
    }
}
