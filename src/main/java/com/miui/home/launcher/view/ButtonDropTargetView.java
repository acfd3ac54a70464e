/*
 * A button built from a glyph icon and a title, inflated from button_drop_target_view. Text color
 * and enabled state are always applied to both children together, so they stay visually in step.
 * icon and title stay null until onFinishInflate has looked them up, so every method that touches
 * them needs that to have happened first.
 */
package com.miui.home.launcher.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.typeface.TypefaceIconView;

public class ButtonDropTargetView extends LinearLayout {
    private TypefaceIconView icon;
    protected boolean active;
    private TextView title;

    public ButtonDropTargetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.active = true;
        inflate(context, R.layout.button_drop_target_view, this);
    }

    public ButtonDropTargetView(Context context) {
        this(context, null);
    }

    public ButtonDropTargetView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.icon = (TypefaceIconView) findViewById(R.id.drop_icon);
        this.title = (TextView) findViewById(R.id.drop_title);
        // Selecting the title lets a marquee ellipsize scroll its text, if the layout sets one.
        this.title.setSelected(true);
    }

    public final ColorStateList getTextColors() {
        return this.title.getTextColors();
    }

    public void setTextColor(ColorStateList colors) {
        // A null color list is rejected before either child changes, so the two children never end
        // up with different colors.
        if (colors == null) {
            throw new NullPointerException();
        }
        this.icon.setTextColor(colors);
        this.title.setTextColor(colors);
    }

    public void setTextColor(int color) {
        this.icon.setTextColor(color);
        this.title.setTextColor(color);
    }

    public void setIcon(int id) {
        // id names an integer resource holding the glyph code, not a drawable.
        this.icon.setPattern(getResources().getInteger(id));
    }

    public void setButtonActive(boolean isActive) {
        // Does nothing when the state is unchanged. Because active starts true, a first call with
        // true leaves both children as they are.
        if (this.active != isActive) {
            this.icon.setEnabled(isActive);
            this.title.setEnabled(isActive);
            this.active = isActive;
        }
    }

    public CharSequence getText() {
        return this.title.getText();
    }

    public final void setText(CharSequence text) {
        this.title.setText(text);
    }

    public final void setText(int text) {
        this.title.setText(text);
    }

    public final TypefaceIconView getIcon() {
        return this.icon;
    }
}
