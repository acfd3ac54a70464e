/*
 * A container holding the widget thumbnail list and an edit-mode top menu. Each time it becomes
 * visible, it sets its background to the wallpaper colour blended with a mask colour.
 * onFinishInflate finds the menu and the list, sets the menu's visibility and enlarges the menu's
 * height. setLauncher, setDragController and setScreenType pass straight through to the list, so
 * they need inflation to have finished.
 */
package com.miui.home.launcher.widget;

import android.app.WallpaperManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.EditModeTopMenu;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.util.LauncherUtils3;

public class WidgetThumbnailContainerView extends LinearLayout {
    public WidgetThumbnailView widgetListView;
    private WallpaperManager wallpaperManager;
    private int wallpaperMaskColor;
    private EditModeTopMenu topMenu;

    public WidgetThumbnailContainerView(Context context) {
        this(context, null);
    }

    public WidgetThumbnailContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetThumbnailContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wallpaperManager = WallpaperManager.getInstance(context);
        wallpaperMaskColor = getResources().getColor(R.color.widget_thumbnail_view_bg_mask);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Only the visible case recomputes the background; hiding keeps the last colour.
        if ((visibility == View.VISIBLE)) {
            int backgroundColor;
            try {
                backgroundColor = LauncherUtils3.blendColor(LauncherUtils3.getDrawableColor(wallpaperManager.getDrawable()), wallpaperMaskColor);
            } catch (Exception e) {
                // If reading or blending the wallpaper throws, the plain mask colour is used.
                backgroundColor = wallpaperMaskColor;
            }

            setBackgroundColor(backgroundColor);
            // Lets the wallpaper manager drop the wallpaper loaded by getDrawable once its colour
            // has been taken.
            wallpaperManager.forgetLoadedWallpaper();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        topMenu = (EditModeTopMenu)findViewById(R.id.widget_edit_top_menu) ;
        setOnFullScreenChanged();
        // Adds the status bar height when the status bar is transparent, otherwise a fixed
        // dimension. The value is added to the existing height, so each run of this line makes the
        // menu taller.
        topMenu.getLayoutParams().height += LauncherUtils3.isTransparentStatusBar() ? LauncherUtils3.getStatusBarHeight(getContext()) :
                getResources().getDimensionPixelSize(R.dimen.dp36);
        widgetListView = (WidgetThumbnailView)findViewById(R.id.widget_list_view);
    }

    public void setOnFullScreenChanged () {
        // The menu is hidden only on MIUI when the edit top menu is disabled in config.
        if(LauncherUtils3.isMiuiSystem() && !LauncherConfig.isEditTopMenuEnabled()) {
            topMenu.setVisibility(View.GONE);
        } else {
            topMenu.setVisibility(View.VISIBLE);
        }
    }


    public void setLauncher(Launcher launcher) {
        widgetListView.setLauncher(launcher);
    }

    public void setDragController(DragController dragController) {
        widgetListView.setDragController(dragController);
    }

    public void setScreenType(int screenType) {
        widgetListView.setScreenType(screenType);
    }

    public WidgetThumbnailView getWidgetThumbnailView () {
        return widgetListView;
    }
}
