/*
 * Wires up banner card clicks and images. setClickListener registers a click action on the given
 * views that works out a link, taking the card's own link first and otherwise the game item's
 * link. It opens that link inside the app or as a web page, then records the click. loadImage sets
 * the card corner radius on rounded image views before Glide loads the URL.
 */
package com.miui.home.gamebooster.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.miui.home.R;
import com.miui.home.gamebooster.analytics.GameCardTracker;
import com.miui.home.gamebooster.bean.BannerCardBean;
import com.miui.home.gamebooster.bean.GameListItem;
import com.miui.home.gamebooster.common.BoosterUtils;
import com.miui.home.gamebooster.common.GameBoosterApp;
import com.miui.home.gamebooster.view.RoundedImageView;

public final class BannerCardHelper {

    public static void setClickListener(Context context, BannerCardBean card, GameListItem gameItem, View... views) {

        // The lambda captures card, gameItem and context, so the link is worked out when the click
        // happens, not when the listener is set.
        BoosterUtils.setOnClick(()-> openCardLink(card, gameItem, context), views);
    }

    private static void openCardLink(BannerCardBean card, GameListItem item, Context context) {
        String link = "";
        String title = "";
        if (!TextUtils.isEmpty(card.getLink())) {
            link = card.getLink();

            // The title comes from the same source as the link, so the card's title is never
            // paired with the game's link.
            title = card.getTitle();
        } else if (item != null && !TextUtils.isEmpty(item.getGameLink())) {

            link = item.getGameLink();
            title = item.getName();
        }

        // If neither source has a link, nothing opens, but the click is still tracked below.
        if (!TextUtils.isEmpty(link)) {
            if (BoosterUtils.isInternalLink(link)) {
                BoosterUtils.openLink(context, link);
            } else {

                // An empty title falls back to the app name as the page title.
                BoosterUtils.openWebPage(context, link, TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title);
            }
        }
        // With a null item, the game name is recorded as "" and the game index as 1.
        GameCardTracker.trackCardClick(card.index, card.title, card.type, item == null ? "" : item.name, item == null ? 1 : item.gameIndex);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        final int cornerRadius = getCornerRadius(context);
        if (imageView instanceof RoundedImageView) {
            ((RoundedImageView) imageView).setCornerRadius(cornerRadius);
        }
        // Glide is given the context held by GameBoosterApp rather than the caller's context.
        Glide.with(GameBoosterApp.getContext())
                .load(url)
                .into(imageView);
    }

    static int getCornerRadius(Context context) {
        // The dimension is returned as a whole pixel offset, so any fraction is dropped.
        return context.getResources().getDimensionPixelOffset(R.dimen.gbg_card_button_radius);
    }
}
