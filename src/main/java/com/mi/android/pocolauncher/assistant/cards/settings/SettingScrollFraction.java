/*
 * Turns a scroll offset into a progress fraction that is 0 at the express-brief top margin and 1
 * at 100 pixels beyond it, going negative above the margin and past 1 below the end.
 */
package com.mi.android.pocolauncher.assistant.cards.settings;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.activity.BaseActivity;
import com.mi.android.pocolauncher.assistant.widget.CustomScrollView;

public class SettingScrollFraction extends BaseActivity implements CustomScrollView.ScrollListener {
    @Override
    public final float onScroll(int scrollY) {
        int pivot = (int) getResources().getDimension(R.dimen.ms_setting_express_brief_margin_top);
        int end = pivot + 100;
        // For example, with a pivot of 200 and scrollY 250 this gives 50 / 100 = 0.5.
        return ((float) (scrollY - pivot)) / ((float) (end - pivot));
    }
}
