/*
 * Watches preference changes through PrefChangeListener, and when "use_letter_fast_scroll_bar"
 * changes while the recycler view keeps its scroll bar visible, replaces the current bar with one
 * of the other kind built by AllAppsScrollBarCreator.
 */
package com.miui.home.launcher.allapps;

import android.os.Handler;
import android.text.TextUtils;

import com.miui.home.launcher.BaseRecyclerViewScrollBar;
import com.miui.home.launcher.DefaultFastScrollBar;
import com.miui.home.launcher.LetterIndexBar;
import com.miui.home.launcher.data.pref.PrefChangeListener;
import com.miui.home.launcher.util.LauncherUtils2;

final class LetterScrollBarPrefListener extends PrefChangeListener {
    final AllAppsScrollBarCreator creator;

    LetterScrollBarPrefListener(final AllAppsScrollBarCreator scrollBarCreator, Handler handler) {
        super(handler);
        creator = scrollBarCreator;
    }

    @Override
    public final void onPrefChanged(String key) {
        // Other keys, or a recycler view that does not keep its scroll bar visible, are ignored.
        if (!TextUtils.isEmpty(key) && creator.recyclerView.keepScrollBarVisible && key.equals("use_letter_fast_scroll_bar")) {
            BaseRecyclerViewScrollBar scrollBar = creator.recyclerView.getScrollBar();
            if (creator.recyclerView.getScrollBar() != null) {
                // Rebuild the scroll bar only when its current type no longer matches the preference
                boolean recreate = LauncherUtils2.isUseLetterFastScrollBar()
                        ? scrollBar instanceof DefaultFastScrollBar
                        : scrollBar instanceof LetterIndexBar;
                if (recreate) {
                    BaseRecyclerViewScrollBar newScrollBar;
                    // The old bar is detached, any running category scroll is cancelled, and the
                    // bar is removed from the container before createScrollBar adds the new one
                    // there; the select listener is then carried over so index selection keeps
                    // working.
                    scrollBar.prepareForDetach();
                    creator.recyclerView.scrollController.cancelScroll();
                    creator.container.removeView(scrollBar);
                    newScrollBar = creator.createScrollBar();
                    newScrollBar.setOnSelectIndexItemListener(creator.selectListener);
                    creator.recyclerView.setScrollBar(newScrollBar);
                    newScrollBar.setDetachThumbOnFastScroll();
                    creator.recyclerView.updateScrollBarVisibility(true);
                }
            }
        }
    }
}
