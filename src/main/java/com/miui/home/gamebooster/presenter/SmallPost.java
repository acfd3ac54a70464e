/*
 * Builds a card with a picture and its title side by side. custom makes a horizontal row holding a
 * 96 by 64 dp image and a title padded 12 dp away from it, and adds the row to the card's root.
 * Both views are kept in fields that bind fills from each card's data, so custom must run before
 * bind.
 */
package com.miui.home.gamebooster.presenter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.gamebooster.adapter.GlobalCardVH;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.BaseCard;

/**
 * Card type 4: a small picture with the card's title beside it.
 */
public final class SmallPost extends BaseCard {

    public SmallPost() {
        super(R.layout.gbg_card_post_small, Holder.class);
    }

    public static class Holder extends GlobalCardVH {
        private ImageView image;
        private TextView title;

        @Override
        public void custom(View view, boolean isFirst, boolean isLast) {
            super.custom(view, isFirst, isLast);
            Context context = view.getContext();
            LinearLayout row = newRow(context);
            // Vertical centring lines the title up with the middle of the picture in the row.
            row.setGravity(Gravity.CENTER_VERTICAL);
            image = newImage(context, dp(context, 96), dp(context, 64));
            title = newTitle(context);
            title.setPadding(dp(context, 12), 0, 0, 0);
            row.addView(image);
            row.addView(title);
            ((LinearLayout) view).addView(row);
        }

        @Override
        public void bind(Context context, BannerCardBean card) {
            bindPicture(context, card, image);
            bindTitle(context, card, title);
        }
    }
}
