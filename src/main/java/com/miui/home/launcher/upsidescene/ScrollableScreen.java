package com.miui.home.launcher.upsidescene;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.miui.home.launcher.upsidescene.data.ScreenData;

import java.util.ArrayList;
import java.util.List;

/**
 * The scrolling strip of a scene: its screens side by side, each a FreeLayout as wide as its
 * screen data says.
 */
public class ScrollableScreen extends HorizontalScrollView {
    private final LinearLayout strip;
    private final List<FreeLayout> screens = new ArrayList<>();

    public ScrollableScreen(Context context) {
        this(context, null);
    }

    public ScrollableScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    final void setScreens(List<ScreenData> screenDatas, SceneScreen sceneScreen) {
        strip.removeAllViews();
        screens.clear();
        for (ScreenData screenData : screenDatas) {
            FreeLayout layout = new FreeLayout(getContext());
            layout.setSceneScreen(sceneScreen);
            // FreeLayout.setScreenData sizes the layout params, so they must be set first.
            strip.addView(layout, new LinearLayout.LayoutParams(screenData.width, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.setScreenData(screenData);
            screens.add(layout);
        }
    }

    final List<FreeLayout> getScreens() {
        return screens;
    }

    /**
     * The screen whose left part is in view.
     */
    final FreeLayout getCurrentScreen() {
        FreeLayout current = screens.isEmpty() ? null : screens.get(0);
        for (FreeLayout layout : screens) {
            if (layout.getLeft() <= getScrollX()) {
                current = layout;
            }
        }
        return current;
    }

    /**
     * Brings the screen at index into view; false when there is no such screen laid out yet.
     */
    final boolean scrollToScreen(int index, boolean smooth) {
        if (index < 0 || index >= screens.size() || !screens.get(index).isLaidOut()) {
            return false;
        }
        int x = screens.get(index).getLeft();
        if (smooth) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
        return true;
    }
}
