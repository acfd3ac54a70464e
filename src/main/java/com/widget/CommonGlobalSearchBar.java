/*
 * Search bar view that inflates its own layout, shows an icon taken from the searchIcon attribute
 * with a configurable left margin, and swaps keyword text through a TextSwitcher that slides
 * upward over 800 ms. Callers push a keyword model with setKeyWord, and the bar keeps the last one
 * so getKeyWord can return it.
 */
package com.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;

import com.mi.android.globallauncher.commonlib.R;
import com.mi.android.globallauncher.commonlib.search.bing.bean.BingKeyWordModel;

public class CommonGlobalSearchBar extends FrameLayout {

    private ImageView icon;
    private TextSwitcher textSwitcher;

    private BingKeyWordModel.KeyWordBean keyWord;

    private static View createSwitcherView(Context context) {
        // Inflating with a null parent drops the root's XML layout params, so MATCH_PARENT is set
        // explicitly on the next line.
        View textView = LayoutInflater.from(context).inflate(R.layout.common_global_searchbar_textview, null);
        textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return textView;
    }

    public CommonGlobalSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.common_global_searchbar, this);

        icon = (ImageView) findViewById(R.id.common_global_search_bar_icon);
        textSwitcher = (TextSwitcher) findViewById(R.id.common_global_search_bar_textswitcher);

        textSwitcher.setInAnimation(context, R.anim.vertical_enter_from_bottom);
        textSwitcher.setOutAnimation(context, R.anim.vertical_exit_to_top);

        // Runs after setInAnimation because getInAnimation returns the animation loaded there, and
        // this overrides the resource's duration.
        textSwitcher.getInAnimation().setDuration(800);
        textSwitcher.getOutAnimation().setDuration(800);

        // TextSwitcher calls the factory to create the two child views it alternates between.
        textSwitcher.setFactory(() -> createSwitcherView(context));

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonGlobalSearchBar);

        Drawable searchDrawable = typedArray.getDrawable(R.styleable.CommonGlobalSearchBar_searchIcon);
        if (searchDrawable != null) {
            icon.setImageDrawable(searchDrawable);
        }

        // Uses the dimension resource when the attribute is absent.
        int leftPadding = typedArray.getDimensionPixelOffset(R.styleable.CommonGlobalSearchBar_drawablePaddingLeft,
                getResources().getDimensionPixelSize(R.dimen.common_global_search_bar_g_padding));
        // The cast requires the icon's parent in the inflated layout to be a LinearLayout.
        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams)icon.getLayoutParams();
        iconParams.leftMargin = leftPadding;

        typedArray.recycle();
    }

    public void setSearchBarIcon(int resid) {
        icon.setImageResource(resid);
    }

    public void setKeyWord(BingKeyWordModel.KeyWordBean keyWord) {
        // Compares references only, so a different object with the same text still animates; null
        // is ignored until a keyword has been set.
        if (this.keyWord == keyWord) {
            return;
        }
        textSwitcher.setText(keyWord.display);
        this.keyWord = keyWord;
    }

    public BingKeyWordModel.KeyWordBean getKeyWord() {
        return keyWord;
    }
}
