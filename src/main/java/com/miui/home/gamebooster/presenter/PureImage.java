/*
 * Adds a single picture view to the card when its holder is set up. Each bind loads the card's
 * image into it and lets a tap anywhere on the card reach BannerCardHelper's click handler.
 */
package com.miui.home.gamebooster.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.gamebooster.adapter.GlobalCardVH;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.BaseCard;

/**
 * Card type 5: a picture alone.
 */
public final class PureImage extends BaseCard {

    public PureImage() {
        super(R.layout.gbg_pure_image, Holder.class);
    }

    public static class Holder extends GlobalCardVH {
        private ImageView image;

        @Override
        public void custom(View view, boolean isFirst, boolean isLast) {
            // Runs first because it stores itemView, which bindPicture needs for the card-wide
            // click.
            super.custom(view, isFirst, isLast);
            Context context = view.getContext();
            // Full width at a fixed 120 dp height, lower than the big post's 180 dp, cropped to
            // fill.
            image = newImage(context, ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 120));
            ((LinearLayout) view).addView(image);
        }

        @Override
        public void bind(Context context, BannerCardBean card) {
            bindPicture(context, card, image);
        }
    }
}
