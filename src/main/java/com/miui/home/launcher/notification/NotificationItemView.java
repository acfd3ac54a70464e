/*
 * Builds its layout in code: a 32 dp icon beside a vertical column that holds a bold title over a
 * body line, both single-line, with 8 dp padding around the row and between the icon and the text.
 * applyNotificationInfos fills the row from a list. The list's first entry is shown and also
 * becomes the row's click listener, so tapping the row acts on that notification.
 */
package com.miui.home.launcher.notification;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The notification row at the top of the long-press popup: the newest notification of the app,
 * and how many more there are.
 */
public class NotificationItemView extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView textView;

    public NotificationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Density turns dp into pixels and the cast truncates; at density 2.75, 8 dp gives 22 px
        // and 32 dp gives 88 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        int iconSize = (int) (32 * getResources().getDisplayMetrics().density);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(iconSize, iconSize));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setSingleLine(true);
        textView = new TextView(context);
        textView.setSingleLine(true);
        texts.addView(titleView);
        texts.addView(textView);
        // Width 0 with weight 1 lets the text column take all the width the icon leaves.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Shows the first of notifications; with none the row hides.
     */
    public void applyNotificationInfos(List<NotificationInfo> notifications) {
        // An empty list hides the row with GONE so it takes no space.
        if (notifications.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        NotificationInfo info = notifications.get(0);
        iconView.setImageDrawable(info.getIconForBackground());
        titleView.setText(info.title);
        CharSequence text = info.text;
        if (notifications.size() > 1) {
            // The count of the other notifications is appended: text "Hi" with three notifications
            // becomes "Hi  +2", and a null text becomes "+2".
            text = (text == null ? "" : text + "  ") + "+" + (notifications.size() - 1);
        }
        textView.setText(text);
        // Each call replaces the click listener, so a tap acts on the entry currently shown.
        setOnClickListener(info);
    }
}
