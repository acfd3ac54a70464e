/*
 * Lets the user pick the app drawer's night mode and transparency level, shows a preview, and
 * applies the choice on OK. onCreateView wires the views, fills ColorAdapter with the options from
 * DrawerBackgroundHelper and seeds the level from preferences. Each change from a colour card or
 * the seek bar calls updatePreview, which copies the mode and level into the pager adapter and
 * rebuilds the pager in a posted task. Nothing is stored until onOkClick, which applies and saves
 * only changed values, refreshes the launcher's all-apps colours and finishes the activity after a
 * short delay.
 */
package com.miui.home.settings.background;

import android.app.Activity;
import android.app.Fragment;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherAppState;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.settings.customize.selector.SeekBarSelector;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class DrawerBackgroundFragment extends Fragment {
    private CustomViewPager previewPager;
    private RecyclerView colorRecyclerView;
    private SeekBarSelector transparencySelector;
    private TextView okButton;

    private IconPackPagerAdapter previewAdapter;
    private ColorAdapter colorAdapter;
    private Drawable wallpaperDrawable;

    /**
     * Copied from the adapter only when OK is pressed.
     */
    private int selectedUiMode;
    /**
     * Transparency level, kept within 0 to getTransparencyLevelCount()-1 by the seek bar listener
     * and saved on OK.
     */
    int transparencyType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drawer_background_fragment, container, false);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.drawer_background);
        }

        previewPager = (CustomViewPager) view.findViewById(R.id.preview_viewpager);
        colorRecyclerView = (RecyclerView) view.findViewById(R.id.color_recycler_view);
        transparencySelector = (SeekBarSelector) view.findViewById(R.id.transparency_selector);
        okButton = (TextView) view.findViewById(R.id.btn_ok);

        previewAdapter = new IconPackPagerAdapter();
        colorAdapter = new ColorAdapter(getActivity());
        // This runs after the adapter has stored the new selection, so updatePreview sees it.
        colorAdapter.itemClickListener = DrawerBackgroundFragment.this::onColorItemClick;
        colorRecyclerView.setAdapter(colorAdapter);
        // One column per option puts every option on a single row: three columns with system mode
        // support, otherwise two.
        GridLayoutManager vertical = new GridLayoutManager(colorRecyclerView.getContext(), DrawerBackgroundHelper.getUiModeOptionCount(), GridLayoutManager.VERTICAL, false);
        colorRecyclerView.setLayoutManager(vertical);

        transparencySelector.setOnProgressChangedListener(new SeekBarSelector.OnProgressChangedListener() {
            @Override
            public final void onProgressChanged(int i) {
                // Clamps to 0..getTransparencyLevelCount()-1, which is 0..4 with the five alpha levels, so 7 becomes 4 and
                // -1 becomes 0. getAlphaForLevel clamps again on read.
                if (i < 0) {
                    i = 0;
                } else if (i >= DrawerBackgroundHelper.getTransparencyLevelCount()) {
                    i = DrawerBackgroundHelper.getTransparencyLevelCount() - 1;
                }
                transparencyType = i;
                updatePreview();
            }

            // Applies the same clamping as onProgressChanged to the committed value.
            @Override
            public final void onProgressCommitted(int i) {
                if (i < 0) {
                    i = 0;
                } else if (i >= DrawerBackgroundHelper.getTransparencyLevelCount()) {
                    i = DrawerBackgroundHelper.getTransparencyLevelCount() - 1;
                }
                transparencyType = i;
                updatePreview();
            }
        });

        okButton.setOnClickListener(DrawerBackgroundFragment.this::onOkClick);
        List<ColorItem> items = new ArrayList<>();
        for (int uiMode : DrawerBackgroundHelper.getUiModeOptions()) {
            ColorItem item = new ColorItem();
            item.titleResId = DrawerBackgroundHelper.getUiModeTitleRes(uiMode);
            item.backgroundResId = DrawerBackgroundHelper.getUiModeItemRes(uiMode);
            item.uiMode = uiMode;
            items.add(item);
        }

        // The adapter's list is refilled in place rather than replaced, because the adapter binds
        // from that field.
        if (colorAdapter.items != null) {
            colorAdapter.items.clear();
            colorAdapter.items.addAll(items);
        }
        colorAdapter.notifyDataSetChanged();
        // The stored level seeds both the field and the seek bar before the first preview, so an
        // untouched seek bar saves nothing new.
        transparencyType = DefaultPrefManager.sInstance.getDrawerTransparencyType();
        transparencySelector.setSelectedIndex(transparencyType);
        updatePreview();
        return view;
    }

    @SensorsDataInstrumented
    private void onColorItemClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        updatePreview();
    }

    @SensorsDataInstrumented
    private void onOkClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        boolean applyToAllApps;
        // The adapter's selection is the only source of the chosen mode. Nothing has been saved
        // before this point.
        selectedUiMode = colorAdapter.selectedUiMode;
        Launcher launcher = LauncherAppState.getInstance(getActivity()).launcher;
        // Night mode is applied and saved only when the choice differs from the stored mode.
        // Choosing the stored mode again leaves both alone.
        if (selectedUiMode != DefaultPrefManager.sInstance.getDrawerUiMode()) {
            applyToAllApps = true;
        } else {
            applyToAllApps = false;
        }
        if (applyToAllApps) {
            // Following the system is applied only when a launcher exists and
            // needToChangeColorWhenFollowSystem() returns true. The mode is still saved below
            // either way.
            if (selectedUiMode == -1) {
                if (launcher != null && SystemUtil.needToChangeColorWhenFollowSystem()) {
                    launcher.uiModeChangePending = true;
                    DrawerBackgroundHelper.applySystemUiMode();
                    launcher.onUiModeChanged();
                }
            } else {
                // While following the system, night mode is applied only if the chosen explicit
                // mode differs from the system mode (see differsFromSystemUiMode).
                if (SystemUtil.isFollowSystemUiMode()) {
                    if (launcher != null && DrawerBackgroundHelper.differsFromSystemUiMode(selectedUiMode)) {
                        launcher.uiModeChangePending = true;
                        DrawerBackgroundHelper.applyUiMode(selectedUiMode);
                    }
                } else {
                    // When the system is not being followed, the explicit mode is applied even if
                    // no launcher is running. Only the pending flag needs the launcher.
                    if (launcher != null) {
                        launcher.uiModeChangePending = true;
                    }
                    DrawerBackgroundHelper.applyUiMode(selectedUiMode);
                }
            }
            DrawerBackgroundHelper.saveUiMode(selectedUiMode);
        }

        // The level is written only when it has changed.
        if (transparencyType != DefaultPrefManager.sInstance.getDrawerTransparencyType()) {
            DefaultPrefManager.sInstance.setDrawerTransparencyType(transparencyType);
        }
        if (getActivity() != null) {
            // Finishing waits 190 ms. finishSelf checks again because by then the activity may
            // already be finishing or gone.
            LauncherUtils3.postDelayed(DrawerBackgroundFragment.this::finishSelf, 190L);
        }
        if (MainApplication.getLauncher() != null) {
            // The state change to 7 is requested only from the normal state. The all-apps colours
            // are then refreshed immediately, after the new mode and level have been stored above.
            if (MainApplication.getLauncher().isInNormalState()) {
                MainApplication.getLauncher().setState(7);
            }
            MainApplication.getLauncher().allAppsContainer.updateBackgroundColor();
            MainApplication.getLauncher().allAppsContainer.updateTextColor();
        }
    }

    private void finishSelf() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Turns -1 into the system's concrete mode, so the preview always shows an actual light or
     * dark style. The pager adapter's iconPackId field carries the transparency level. The rebuild
     * is posted so the pager's height is read later on the UI thread rather than inside
     * onCreateView, where a view that has not been laid out yet reports 0.
     */
    final void updatePreview() {
        int i = DrawerBackgroundHelper.resolveUiMode(colorAdapter.selectedUiMode);
        previewAdapter.previewStyle = i;
        previewAdapter.iconPackId = transparencyType;
        previewPager.post(DrawerBackgroundFragment.this::applyPreviewAdapter);
    }

    private void applyPreviewAdapter() {
        previewAdapter.previewWidth = previewPager.getHeight();
        // The wallpaper preview is built once and cached. A failed load leaves null, and the load
        // is tried again on the next update.
        if (wallpaperDrawable == null) {
            wallpaperDrawable = loadWallpaperPreview(previewPager.getHeight());
        }
        if (wallpaperDrawable != null) {
            previewAdapter.defaultBackground = wallpaperDrawable;
        }
        // Detaching and reattaching the same adapter makes the pager rebuild its pages with the
        // new style and level.
        previewPager.setAdapter(null);
        previewPager.setAdapter(previewAdapter);

        // When one page takes half the width or less, both pages already fit, so swiping is turned
        // off: 0.5 gives 1.0 and blocks, while 0.6 gives 1.2 and does not.
        if (previewAdapter.getPageWidth(0) * 2 <= 1.0f) {
            // Disable ViewPager Swipe
            previewPager.touchBlocked = Boolean.TRUE;
        }
    }

    /**
     * Scales the wallpaper into a 9:16 frame of the given height, ignoring its own aspect ratio.
     * For height 1600 and a 1080 x 2400 bitmap, the width is 900 and the scales are 0.833 and
     * 0.667. Returns null when no bitmap is available or scaling throws.
     */
    private Drawable loadWallpaperPreview(int height) {
        Drawable wallpaperDrawable = null;
        WallpaperManager instance = WallpaperManager.getInstance(MainApplication.getDelegate());
        Bitmap wallpaperBitmap = LauncherUtils3.getWallpaperBitmap(instance);
        // Releases WallpaperManager's internal reference to its loaded wallpaper once the bitmap
        // has been obtained.
        instance.forgetLoadedWallpaper();
        if (wallpaperBitmap != null) {
            int width = (height * 9) / 16;
            float heightScale = ((float) height) / ((float) wallpaperBitmap.getHeight());
            float widthScale = ((float) width) / ((float) wallpaperBitmap.getWidth());
            Matrix matrix = new Matrix();
            matrix.setScale(widthScale, heightScale);
            try {
                wallpaperBitmap = Bitmap.createBitmap(wallpaperBitmap, 0, 0, wallpaperBitmap.getWidth(), wallpaperBitmap.getHeight(), matrix, true);
                wallpaperDrawable = new BitmapDrawable(getResources(), wallpaperBitmap);
            } catch (Exception e2) {
                e2.printStackTrace();
                wallpaperDrawable = null;
            }
        }
        return wallpaperDrawable;
    }
}
