/*
 * Builds every row in code rather than from layout XML. It returns a LinearLayout whose title,
 * source and image views carry string tags, and ItemHolder finds those views with findViewWithTag.
 * The tag constants and the views built here must therefore stay in step. Only isWideType changes
 * the arrangement, and it strips the first-row mask, so a masked large-picture type still gets the
 * wide layout.
 */
package com.mi.android.newsflow.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.newsflow.bean.NewsFlowBean;
import com.mi.android.newsflow.widgeet.ResizeFrameLayout;

/**
 * Builds the view of a news row for a row type. Large-picture rows show the title above a picture
 * across the width; all other rows show the title and source beside a small picture. ItemHolder
 * finds the parts by their tags.
 */
public final class ItemViewFactory {
    /**
     * These tags are shared with ItemHolder. If one side changes without the other, the holder
     * finds no view for that tag.
     */
    static final String TAG_TITLE = "title";
    static final String TAG_SOURCE = "source";
    static final String TAG_IMAGE = "image";

    /**
     * True for the first row's type, which carries NewsFlowBean.FIRST_ROW_MASK.
     */
    public static boolean isMaskedType(int viewType) {
        // All mask bits must be set. For example, 0xff00004 matches, but a type carrying only some
        // of those bits does not.
        return (viewType & NewsFlowBean.FIRST_ROW_MASK) == NewsFlowBean.FIRST_ROW_MASK;
    }

    public static View create(ViewGroup parent, int type, LayoutInflater inflater) {
        return createView(parent, type, inflater);
    }

    /**
     * parent may be null; the view is not attached to it.
     */
    public static View createView(ViewGroup parent, int type, LayoutInflater inflater) {
        // The views are built with the inflater's context so that they take its theme. The
        // inflater never inflates anything here.
        Context context = inflater.getContext();
        // 16dp in pixels. Half of it, 8dp, is the vertical padding and the gap between the picture
        // and the text.
        int padding = dp(context, 16);

        TextView title = new TextView(context);
        title.setTag(TAG_TITLE);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setMaxLines(3);
        title.setEllipsize(TextUtils.TruncateAt.END);

        TextView source = new TextView(context);
        source.setTag(TAG_SOURCE);
        // Alpha 0x99 is 153 of 255, so this is white at about 60 percent opacity.
        source.setTextColor(0x99ffffff);
        source.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        source.setSingleLine(true);

        ImageView image = new ImageView(context);
        image.setTag(TAG_IMAGE);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        LinearLayout row = new LinearLayout(context);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        if (NewsFlowBean.Type.isWideType(type)) {
            row.setOrientation(LinearLayout.VERTICAL);
            row.addView(title);
            ResizeFrameLayout frame = new ResizeFrameLayout(context);
            // 0.5625 equals 9/16. The picture fills the frame, and the frame spans the row's
            // width.
            frame.setRatioXY(0.5625f);
            frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            frameParams.topMargin = padding / 2;
            row.addView(frame, frameParams);
            row.addView(source);
        } else {
            row.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(title);
            texts.addView(source);
            // Width 0 with weight 1 lets the text column take all the width left over after the
            // fixed picture and its margin.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // The small picture is a fixed 110 by 74 dp box. CENTER_CROP fills it without
            // distortion.
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dp(context, 110), dp(context, 74));
            imageParams.leftMargin = padding / 2;
            row.addView(image, imageParams);
        }
        // Full list width, with the height taken from the content.
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * Converts dp with the display density and truncates. For example, 110dp at density 2.0 gives
     * 220 px, and 16dp at density 1.33 gives 21.28, which becomes 21.
     */
    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
