package com.mi.android.newsflow.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mi.android.newsflow.bean.NewsFlowItem;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holder of a row built by ItemViewFactory: title, source line and the doc's first picture.
 */
public class ItemHolder extends NewsBaseHolder {
    private final TextView titleView;
    private final TextView sourceView;
    private final ImageView imageView;

    public ItemHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewWithTag(ItemViewFactory.TAG_TITLE);
        sourceView = (TextView) itemView.findViewWithTag(ItemViewFactory.TAG_SOURCE);
        imageView = (ImageView) itemView.findViewWithTag(ItemViewFactory.TAG_IMAGE);
    }

    /**
     * The row type this holder shows.
     */
    public int getItemType() {
        return getItemViewType();
    }

    /**
     * The rows have no divider of their own (the list's decoration draws it), so hideDivider
     * changes nothing here.
     */
    @Override
    public void bind(NewsFlowItem item, boolean hideDivider) {
        titleView.setText(item.title);
        sourceView.setText(item.source);
        String imageUrl = firstImage(item.images);
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        Glide.with(itemView.getContext()).load(imageUrl).into(imageView);
    }

    /**
     * images is the doc's "imgs" JSON array as text; empty when there is none.
     */
    private static String firstImage(String images) {
        if (TextUtils.isEmpty(images)) {
            return "";
        }
        try {
            return new JSONArray(images).optString(0);
        } catch (JSONException e) {
            return "";
        }
    }
}
