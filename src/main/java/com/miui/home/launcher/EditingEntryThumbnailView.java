/*
 * Thumbnail strip of edit-mode entry buttons: clicking the entry with tag 0 opens wallpaper
 * settings, tag 1 shows the thumbnails, and tag 2 shows the edit menu and logs a page view.
 * refreshItems inflates one item per index in entryIndexes, taking the title from one string array
 * and a numeric tag from a parallel values array. That tag picks both the click action and the
 * icon row, and ThumbnailView.themeIndex picks the light or dark column. updateItemDrawables
 * reapplies icons to every item when the theme changes, and setLauncher must be called before any
 * click.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.R;
import com.miui.home.launcher.util.IntentUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class EditingEntryThumbnailView extends ThumbnailView implements View.OnClickListener {
    /**
     * Entry background images in the same two-column order as iconDrawables, indexed by
     * themeIndex.
     */
    private static final int[] backgroundDrawables = new int[]{R.drawable.thumbnail_entry_background,
            R.drawable.thumbnail_entry_background_dark};

    /**
     * Static, so shared by all instances; both arrays are reloaded on every refreshItems.
     */
    private static String[] entryTitles;
    private static String[] entryValues;
    private Launcher launcher;
    private int[][] iconDrawables = (int[][]) null;
    /**
     * Indexes into the title and value arrays, fixed to 0, 1, 2 in the constructor.
     */
    private ArrayList<Integer> entryIndexes = new ArrayList();
    private LayoutInflater inflater;
    private Context context;

    public EditingEntryThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditingEntryThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.entryIndexes.add(Integer.valueOf(0));
        this.entryIndexes.add(Integer.valueOf(1));
        this.entryIndexes.add(Integer.valueOf(2));
        // Loaded here only to size the icon table; rows 0 to 2 are filled below, so the array
        // needs at least three entries.
        entryTitles = context.getResources().getStringArray(R.array.editing_mode_entries);
        // One row per entry: [light icon, dark icon]
        this.iconDrawables = (int[][]) Array.newInstance(Integer.TYPE, new int[]{entryTitles.length, 2});
        this.iconDrawables[1][0] = R.drawable.thumbnail_entry_tools;
        this.iconDrawables[1][1] = R.drawable.thumbnail_entry_tools_dark;
        this.iconDrawables[0][0] = R.drawable.thumbnail_entry_set_wallpaper;
        this.iconDrawables[0][1] = R.drawable.thumbnail_entry_set_wallpaper_dark;
        this.iconDrawables[2][0] = R.drawable.thumbnail_entry_setting;
        this.iconDrawables[2][1] = R.drawable.thumbnail_entry_setting_dark;
        // The second setScreenLayoutMode call replaces the first; ThumbnailView interprets the
        // mode numbers.
        setVisibleItemCount(10);
        setScrollWholeScreen(false);
        setScreenLayoutMode(0);
        setFixedGap(getResources().getDimensionPixelSize(R.dimen.editing_entry_thumbnail_view_gap));
        updatePaddingTop();
        setScreenLayoutMode(3);
    }

    /** The thumbnail padding follows the screen size. */
    public final void onScreenSizeChanged() {
        updatePaddingTop();
    }

    /**
     * setPadding is called only when the value differs, avoiding a needless relayout.
     */
    public final void updatePaddingTop() {
        int paddingTop = LauncherConfig.getThumbnailPaddingTop(getContext());
        if (getPaddingTop() != paddingTop) {
            setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    public final void refreshItems() {
        removeAllViews();
        entryTitles = this.context.getResources().getStringArray(R.array.editing_mode_entries);
        entryValues = this.context.getResources().getStringArray(R.array.editing_mode_values);
        for (int i = 0; i < this.entryIndexes.size(); i++) {
            int entryIndex = this.entryIndexes.get(i).intValue();
            AutoLayoutThumbnailItem itemView = (AutoLayoutThumbnailItem) this.inflater.inflate(R.layout.thumbnail_item, this, false);
            // The value string is parsed as an int, so a non-numeric entry throws
            // NumberFormatException; a value of "1" gives tag 1, which selects the icon row and
            // the click action of that entry.
            itemView.setTag(Integer.valueOf(Integer.valueOf(entryValues[entryIndex]).intValue()));
            itemView.setOnClickListener(this);
            ThumbnailIcon icon = (ThumbnailIcon) itemView.findViewById(R.id.icon);
            icon.drawMask = false;
            ViewGroup.LayoutParams param = icon.getLayoutParams();
            // -2 is WRAP_CONTENT, letting the icon take its drawable's size.
            param.width = -2;
            param.height = -2;
            // setIconDrawable reads the tag, so the tag has to be set first.
            setIconDrawable(itemView);
            ((TextView) itemView.findViewById(R.id.title)).setText(entryTitles[entryIndex]);
            // The theme is applied before the item is added to the strip.
            ThemeUtils.applyTheme(itemView, true);
            addView(itemView);
        }
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    private void setIconDrawable(View iconView) {
        // themeIndex picks column 0 or 1 of both tables, the non-dark or the _dark resources.
        int themeIndex = ThumbnailView.themeIndex;
        ImageView imageView = (ImageView) iconView.findViewById(R.id.background);
        // The background image is optional in the item layout; the icon is not.
        if (!(imageView == null)) {
            imageView.setImageDrawable(this.context.getResources().getDrawable(backgroundDrawables[themeIndex]));
        }
        ImageView iconImage = (ImageView) iconView.findViewById(R.id.icon);
        iconImage.setImageDrawable(this.context.getResources().getDrawable(this.iconDrawables[((Integer) iconView.getTag()).intValue()][themeIndex]));
    }

    @Override
    protected final void updateItemDrawables() {
        for (int i = 0; i < getScreenCount(); i++) {
            setIconDrawable(getScreen(i));
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // Clicks are ignored while the strip is not shown.
        if (isShown()) {
            switch (((Integer) view.getTag()).intValue()) {
                case 0:
                    IntentUtils.openWallpaperSettings(this.launcher);
                    return;
                case 1:
                    this.launcher.setThumbnailVisible(true);
                    return;
                case 2:
                    this.launcher.setEditMenuShowing(true);
                    EventBuilder.create("Page_View").addParam("page_name", "setting_menu").send();
                    break;
            }
        }
    }

    @Override
    protected final boolean isWorkspaceScrollEnabled() {
        return false;
    }
}
