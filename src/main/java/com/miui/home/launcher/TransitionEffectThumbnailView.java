/*
 * Builds one item per transition effect name and tags each with its array index, which serves as
 * the transition type. updateItemDrawables highlights the item whose tag equals the workspace's
 * current type, and onClick sets that type, then previews it by turning pages. Until setLauncher
 * is called, clicks do nothing and type 0 counts as current.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.R;

/**
 * The edit-mode strip of page transition effects. Tapping one gives it to the workspace and plays
 * it once (a turn to the next page and back); the effect in use is the highlighted item. The
 * launcher stores the choice when the strip closes.
 */
public class TransitionEffectThumbnailView extends ThumbnailView implements View.OnClickListener {
    /**
     * Indexed by themeIndex: 0 picks the light item background, 1 the dark one.
     */
    private static final int[] BACKGROUNDS = {R.drawable.thumbnail_item_bg, R.drawable.thumbnail_item_bg_dark};
    private Launcher launcher;

    public TransitionEffectThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransitionEffectThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScrollWholeScreen(false);
        setScreenLayoutMode(3);
        setFixedGap(getResources().getDimensionPixelSize(R.dimen.editing_entry_thumbnail_view_gap));
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void refreshItems() {
        removeAllViews();
        String[] names = getResources().getStringArray(R.array.transition_effect_entries);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int type = 0; type < names.length; type++) {
            View item = inflater.inflate(R.layout.thumbnail_item, this, false);
            // The index is compared with and passed to the workspace's transition type, so the
            // order of the entries is taken as the type numbering.
            item.setTag(type);
            item.setOnClickListener(this);
            ((TextView) item.findViewById(R.id.title)).setText(names[type]);
            addView(item);
        }
        updateItemDrawables();
    }

    @Override
    protected void updateItemDrawables() {
        int current = launcher == null ? 0 : launcher.workspace.getScreenTransitionType();
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            ((ImageView) item.findViewById(R.id.icon)).setImageResource(BACKGROUNDS[themeIndex]);
            // Tags were set as Integer in refreshItems, so the unboxed value compares directly
            // with the int type.
            boolean selected = (Integer) item.getTag() == current;
            item.setSelected(selected);
            // Unselected effects are dimmed to half opacity so that the one in force stands out.
            item.setAlpha(selected ? 1f : 0.5f);
        }
    }

    @Override
    public void onClick(View view) {
        // Ignores taps before setLauncher or while the strip is hidden.
        if (launcher == null || !isShown()) {
            return;
        }
        final ScreenView workspace = launcher.workspace;
        workspace.setScreenTransitionType((Integer) view.getTag());
        updateItemDrawables();
        final int current = workspace.getCurrentScreenIndex();
        // Uses the next page, or the previous page when on the last one. With 3 screens and
        // current 2, neighbour is 1; with a single screen it is -1 and no preview runs.
        int neighbour = current + 1 < workspace.getScreenCount() ? current + 1 : current - 1;
        if (neighbour >= 0) {
            workspace.snapToScreen(neighbour);
            // Waits the longest snap duration so that the first turn can finish before turning
            // back.
            workspace.postDelayed(() -> workspace.snapToScreen(current), workspace.getScreenSnapMaxDuration());
        }
    }
}
