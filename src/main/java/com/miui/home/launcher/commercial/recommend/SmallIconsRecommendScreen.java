/*
 * Builds, in code, a vertical layout of two rows: a title bar holding a text label and a switch,
 * and below it a RecommendAppsThumbnailView for the recommended icons. The constructor creates
 * every child view, so the public final views are ready right after construction. Callers read the
 * switch and title from the fields or the getter, and fill the strip through setContentAdapter,
 * which passes the adapter straight to the thumbnail view.
 */
package com.miui.home.launcher.commercial.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.ThumbnailAdapter;

/**
 * The recommendation area under an open folder: a title with the folder's recommend switch above
 * the strip of recommended app icons.
 */
public class SmallIconsRecommendScreen extends LinearLayout {
    public RecommendManager recommendManager;
    public final RecommendAppsThumbnailView recommendAppsView;
    private final TextView recommendTitle;
    public final Switch recommendSwitch;

    public SmallIconsRecommendScreen(Context context) {
        this(context, null);
    }

    public SmallIconsRecommendScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        recommendTitle = new TextView(context);
        recommendTitle.setTextColor(0xCCFFFFFF);
        recommendTitle.setText(R.string.recommend_apps_switch_title);
        // Zero width with weight 1 lets the title take all the row width the switch does not need,
        // which pushes the switch to the right end.
        titleBar.addView(recommendTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        recommendSwitch = new Switch(context);
        titleBar.addView(recommendSwitch);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recommendAppsView = new RecommendAppsThumbnailView(context, null);
        addView(recommendAppsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getRecommendTitle() {
        return recommendTitle;
    }

    /**
     * A null adapter empties the strip.
     */
    public void setContentAdapter(ThumbnailAdapter adapter) {
        recommendAppsView.setAdapter(adapter);
    }
}
