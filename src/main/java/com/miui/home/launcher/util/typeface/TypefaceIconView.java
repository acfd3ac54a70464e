/*
 * A TextView that draws one glyph of the mihome_icons.ttf asset font as an icon. The glyph code,
 * called the pattern, becomes the view's single character of text. Color and size map onto text
 * color and text size, so normal TextView styling drives the icon. The font comes from
 * TypefaceCache, which falls back to Typeface.DEFAULT.
 */
package com.miui.home.launcher.util.typeface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.miui.home.R;

@SuppressLint("AppCompatCustomView")
public class TypefaceIconView extends TextView {
    String fontName;
    /**
     * Last glyph code given to setPattern; getPattern and getIcon both return it.
     */
    int pattern;

    public TypefaceIconView(Context context) {
        this(context, null);
    }

    public TypefaceIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attribute indices 0 and 1 must match the order in the TypefaceIconView styleable. Any
     * exception leaves the view with whatever was applied so far; the finally block always
     * recycles the array.
     */
    public TypefaceIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TypefaceIconView, defStyle, 0);
        this.fontName = "mihome_icons.ttf";
        try {
            setPattern(array.getInteger(0, 0));
            setPatternColor(array.getColor(1, Color.BLACK));
            setTypeface(TypefaceCache.getTypeface(context, "mihome_icons.ttf"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            array.recycle();
        }
    }

    /**
     * Reapplies the cached font with a style such as Typeface.BOLD, and does nothing when fontName
     * is empty.
     */
    private void setTypeface(int style) {
        if (!TextUtils.isEmpty(this.fontName)) {
            Typeface tf = TypefaceCache.getTypeface(getContext(), this.fontName);
            if (tf != null) {
                setTypeface(tf, style);
            }
        }
    }

    /**
     * The size scales with the user's font setting.
     */
    public void setPatternSize(float size) {
        setPatternSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setPatternSize(int unit, float size) {
        super.setTextSize(unit, size);
    }

    public float getPatternSize() {
        // getTextSize returns pixels. For example, 12sp with a scaled density of 3 reads back as
        // 36.
        return getTextSize();
    }

    public void setPatternColor(int color) {
        super.setTextColor(color);
    }

    public int getPatternColor() {
        return getCurrentTextColor();
    }

    public void setPattern(int pattern) {
        this.pattern = pattern;
        // The char cast keeps only the low 16 bits, so 0x1E001 becomes 0xE001. The text is exactly
        // one char, so code points above 0xFFFF cannot be shown.
        setText(new char[]{(char) pattern}, 0, 1);
    }

    public int getPattern() {
        return this.pattern;
    }

    public final int getIcon() {
        return this.pattern;
    }
}
