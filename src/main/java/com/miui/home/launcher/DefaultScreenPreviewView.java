/*
 * Shows a scrollable three-column grid of thumbnails, one per non-special workspace screen, and
 * lets a tap make that screen both current and default. setResource must provide the workspace
 * before updateState runs, because building, clicking and highlighting all query it.
 * updateState(true) inflates a thumbnail per screen and tags it with the screen id; the click
 * listener reads that tag back, updates the workspace and reruns updateThumbnailStates, which
 * highlights the thumbnail whose screen index matches the default. updateState(false) removes the
 * thumbnails again.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.view.FixedChildSizeGridView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DefaultScreenPreviewView extends ScrollView implements ThemeUtils.ThemeAware {
    private Workspace workspace;
    private FixedChildSizeGridView previewGrid;
    boolean isShowing = false;
    /**
     * Static, so every instance shares the sizes last read by a constructor; they size both the
     * grid cells and each thumbnail.
     */
    private static int thumbnailWidth;
    private static int thumbnailHeight;
    private final LayoutInflater inflater;
    private TextView titleView;
    private final View.OnClickListener thumbClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            // Only the thumbnails built in updateState carry a Long screen id as their tag.
            if (view instanceof ThumbnailContainer) {
                Long screenId = (Long) view.getTag();
                final int newDefaultScreenIndex = workspace.getScreenIndexById(screenId);
                // The announcement uses the 1-based position, e.g. index 2 is spoken as screen 3;
                // the text is built only when the supplier is called.
                LauncherUtils3.announceForAccessibility(() -> {
                    return getDefaultScreenAnnouncement(newDefaultScreenIndex);
                });

                workspace.setCurrentScreenById(screenId);

                workspace.setDefaultScreenId(screenId);
                DefaultScreenPreviewView.this.updateThumbnailStates();
            }

        }

        private String getDefaultScreenAnnouncement(int index) {
            return DefaultScreenPreviewView.this.getResources().getString(R.string.announce_for_choose_default_screen, index + 1);
        }
    };

    public DefaultScreenPreviewView(Context context) {
        this(context, (AttributeSet) null);
    }

    public DefaultScreenPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultScreenPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        thumbnailWidth = this.getResources().getDimensionPixelSize(R.dimen.default_screen_preview_thumbnail_view_width);
        thumbnailHeight = this.getResources().getDimensionPixelSize(R.dimen.default_screen_preview_thumbnail_view_height);
        // Top padding becomes the status bar height when the status bar must be cleared, else 0;
        // the other sides keep their padding.
        int statusBarHeight = LauncherUtils3.shouldPadForStatusBar() ? LauncherUtils3.getStatusBarHeight(this.getContext()) : 0;
        this.setPadding(this.getPaddingStart(), statusBarHeight, this.getPaddingEnd(), this.getPaddingBottom());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.previewGrid = (FixedChildSizeGridView) this.findViewById(R.id.preview_container);
        this.previewGrid.setColumnNum(3);
        this.previewGrid.setChildSize(thumbnailWidth, thumbnailHeight);
        this.titleView = (TextView) this.findViewById(R.id.default_screen_preview_title);
    }

    public final void updateState(boolean show) {
        if (show) {
            // Each show starts scrolled to the top.
            this.setScrollY(0);

            // Numbering counts special screens too: if screen 0 is special, the first thumbnail is
            // labelled 2 in its content description and no thumbnail gets the initial
            // accessibility focus.
            for (int screen = 0; screen < workspace.getScreenCount(); ++screen) {
                if (!workspace.getScreenAt(screen).isSpecialScreen()) {
                    CellScreen current = workspace.getCellScreen(screen);
                    if (current != null) {
                        long screenId = current.getCellLayout().getScreenId();
                        // Inflated without a parent; the grid adds it once the thumbnail inside is
                        // filled in.
                        View v = this.inflater.inflate(R.layout.workspace_preview_item, null);
                        if (v instanceof ThumbnailContainerBorder) {
                            ((ThumbnailContainerBorder) v).setDefaultScreenMode(true);
                        }

                        ThumbnailContainer thumbnailView = (ThumbnailContainer) v.findViewById(R.id.thumbnail);
                        // The screen id tag is what the click listener and updateThumbnailStates
                        // read back.
                        thumbnailView.setTag(screenId);
                        thumbnailView.setLayoutParams(new FrameLayout.LayoutParams(thumbnailWidth, thumbnailHeight));
                        thumbnailView.setCellLayoutThumbnail(current, thumbnailWidth, thumbnailHeight, v);
                        thumbnailView.setContentDescription(this.getResources().getString(R.string.content_description_workspace_thumbnail_item, new Object[]{String.valueOf(screen + 1)}));
                        thumbnailView.setOnClickListener(this.thumbClickListener);
                        this.previewGrid.addView(v);
                        if (screen == 0) {
                            // Moves accessibility focus to the first screen's thumbnail, only when
                            // accessibility is enabled.
                            LauncherUtils3.runWhenAccessibilityEnabled((Runnable) () -> {
                                announceThumbnail(v);
                            });
                        }
                    }
                }
            }

            // Marks the current default before the grid is first seen.
            this.updateThumbnailStates();
        } else {
            // Thumbnails are removed only here, when the view is hidden.
            this.previewGrid.removeAllViews();
        }

    }

    @SensorsDataInstrumented
    private static void announceThumbnail(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        LauncherUtils3.requestAccessibilityFocus(view);
    }

    /**
     * Children that are not ThumbnailContainerBorder or lack a thumbnail container are skipped;
     * each other one is flagged by comparing its tag's screen index with the default index, and
     * the grid is redrawn afterwards.
     */
    private void updateThumbnailStates() {
        for (int i = 0; i < this.previewGrid.getChildCount(); ++i) {
            if (this.previewGrid.getChildAt(i) instanceof ThumbnailContainerBorder) {
                ThumbnailContainer thumbnailView = ((ThumbnailContainerBorder) this.previewGrid.getChildAt(i)).getThumbnailContainer();
                if (thumbnailView != null) {
                    // The highlight is based on the workspace index of the thumbnail's screen id.
                    if (workspace.getScreenIndexById((Long) thumbnailView.getTag()) == workspace.getDefaultScreenIndex()) {
                        thumbnailView.setIsCurrentScreen(true);
                    } else {
                        thumbnailView.setIsCurrentScreen(false);
                    }
                }
            }
        }

        this.previewGrid.invalidate();
    }

    public void setIsShowing(boolean showing) {
        this.isShowing = showing;
    }

    public void setResource(Workspace workspace) {
        this.workspace = workspace;
    }

    /**
     * Switches the title between its dark and light colors when a title exists, then passes the
     * theme on to the grid.
     */
    @Override
    public final void onThemeChanged() {
        if (this.titleView != null) {
            if (ThemeUtils.isDarkMode()) {
                this.titleView.setTextColor(this.getResources().getColor(R.color.default_screen_preview_title_text_color_dark));
            } else {
                this.titleView.setTextColor(this.getResources().getColor(R.color.default_screen_preview_title_text_color));
            }
        }

        ThemeUtils.applyTheme(this.previewGrid);
    }
}
