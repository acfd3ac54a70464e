package com.miui.home.launcher.shortcuts;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.popup.PopupContainerWithArrow;

/**
 * A row of the long-press popup: an icon and a label, for a deep shortcut of the app or for a
 * system shortcut. A tap on a deep shortcut starts it and closes the popup.
 */
public class DeepShortcutView extends LinearLayout {
    private View iconView;
    private TextView bubbleText;

    public DeepShortcutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = findViewById(R.id.icon);
        bubbleText = (TextView) findViewById(R.id.bubble_text);
        bubbleText.setPadding(bubbleText.getPaddingLeft() + getPaddingLeft(), 0, 0, 0);
        bubbleText.setSingleLine(true);
        bubbleText.setEllipsize(TextUtils.TruncateAt.END);
    }

    public View getIconView() {
        return iconView;
    }

    public TextView getBubbleText() {
        return bubbleText;
    }

    /**
     * Shows the shortcut: its icon and its short label (the long one while the short one is
     * empty).
     */
    public void applyShortcutInfo(ShortcutInfo info, ShortcutEntry entry, Launcher launcher) {
        setTag(info);
        iconView.setBackground(info.getIcon(launcher));
        CharSequence label = entry.info.getShortLabel();
        bubbleText.setText(TextUtils.isEmpty(label) ? entry.info.getLongLabel() : label);
        setOnClickListener(view -> {
            launcher.onClick(view);
            PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(launcher);
            if (popup != null) {
                popup.hide(true);
            }
        });
    }
}
