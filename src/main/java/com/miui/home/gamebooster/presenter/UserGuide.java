/*
 * Builds a fixed header card with the game center's icon and name. Everything is set once in
 * custom from app resources, and the holder overrides only custom, so the content never depends on
 * card data.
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
import com.miui.home.gamebooster.bean.BaseCard;

/**
 * Card type 0: the game center's icon and name, shown above the cards on the first load only.
 */
public final class UserGuide extends BaseCard {

    public UserGuide() {
        super(R.layout.gbg_user_guide, Holder.class);
    }

    public static class Holder extends GlobalCardVH {
        @Override
        public void custom(View view, boolean isFirst, boolean isLast) {
            super.custom(view, isFirst, isLast);
            Context context = view.getContext();
            LinearLayout row = newRow(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView icon = new ImageView(context);
            // One 40 dp value is used for both sides, so the icon is square.
            int size = dp(context, 40);
            icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            icon.setImageResource(R.drawable.icon_game_center);
            row.addView(icon);
            TextView title = newTitle(context);
            // The 12 dp left padding keeps the name apart from the icon; the view stays local
            // because nothing changes it after custom.
            title.setPadding(dp(context, 12), 0, 0, 0);
            title.setText(R.string.game_center);
            row.addView(title);
            ((LinearLayout) view).addView(row);
        }
    }
}
