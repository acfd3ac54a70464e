/*
 * Lets the user choose the icon grid's column count and icon zoom, with a live preview drawn over
 * a cropped wallpaper. onCreateView wires the two seek bars and the OK button, seeds them from
 * saved settings, and starts loading up to 15 visible apps on a computation thread. When the apps
 * arrive, updateIconItems starts the wallpaper load on an io thread, creates the grid layout
 * manager, and reveals the controls. Each seek bar move sets columnCount or iconZoomRatio and
 * calls refreshPreviewGrid. OK saves both values and closes the activity.
 */
package com.miui.home.settings.customize;

import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.settings.customize.selector.SeekBarSelector;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class IconCustomizeFragment extends Fragment {
    private static final String TAG = "IconCustomizeFragment";
    /**
     * Indexed by the row selector position 0 to 2.
     */
    static final int[] COLUMN_COUNTS = new int[]{3, 4, 5};
    /**
     * Indexed by the size selector position 0 to 4. getZoomIndex and getZoomRatio use a 1-based
     * index into this same array.
     */
    static final float[] ZOOM_RATIOS = new float[]{0.8f, 0.9f, 1.0f, 1.1f, 1.2f};
    float iconZoomRatio;
    private GridLayoutManager layoutManager;
    private ProgressBar loadingView;
    private LinearLayout customizeLayout;
    int columnCount;
    SeekBarSelector iconSizeSelector;
    private RecyclerView previewRecyclerView;
    private TextView okButton;
    private SeekBarSelector rowCountSelector;
    private IconPreviewAdapter previewAdapter;
    private List<IconItem> iconItems = new ArrayList<>();
    private List<IconItem> pendingItems = new ArrayList<>();
    private LinearLayout previewContainer;
    /**
     * Single slot holding the label of the currently selected icon size.
     */
    final String[] iconSizeLabel = new String[]{""};

    public IconCustomizeFragment() {
        this.previewAdapter = new IconPreviewAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.icon_customize_fragment, container, false);
        if (this.getActivity() != null) {
            this.getActivity().setTitle(R.string.customize_layout);
        }

        this.customizeLayout = root.findViewById(R.id.icon_customize_layout);
        this.previewContainer = root.findViewById(R.id.customize_preview_container);
        this.previewRecyclerView = root.findViewById(R.id.preview_recycler_view);
        this.rowCountSelector = root.findViewById(R.id.icon_row_count_selector);
        this.iconSizeSelector = root.findViewById(R.id.icon_size_selector);
        this.okButton = root.findViewById(R.id.btn_ok);
        this.loadingView = root.findViewById(R.id.icon_customize_loading);
        // Controls stay hidden but keep their space until updateIconItems has data to show.
        this.customizeLayout.setVisibility(View.INVISIBLE);
        this.okButton.setVisibility(View.INVISIBLE);

        this.rowCountSelector.setOnProgressChangedListener(new SeekBarSelector.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Clamps out-of-range progress. For example, 7 becomes index 2, which is 5
                // columns, and -1 becomes index 0, which is 3 columns.
                progress = Math.max(0, Math.min(progress, IconCustomizeFragment.COLUMN_COUNTS.length - 1));
                IconCustomizeFragment.this.columnCount = IconCustomizeFragment.COLUMN_COUNTS[progress];
                IconCustomizeFragment.this.refreshPreviewGrid();
            }

            @Override
            public void onProgressCommitted(int progress) {
                // A committed value is handled exactly like a live change.
                progress = Math.max(0, Math.min(progress, IconCustomizeFragment.COLUMN_COUNTS.length - 1));
                IconCustomizeFragment.this.columnCount = IconCustomizeFragment.COLUMN_COUNTS[progress];
                IconCustomizeFragment.this.refreshPreviewGrid();
            }
        });
        this.iconSizeSelector.setOnProgressChangedListener(new SeekBarSelector.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Clamped the same way. For example, progress 3 gives a 1.1 zoom and that
                // position's label.
                progress = Math.max(0, Math.min(progress, IconCustomizeFragment.ZOOM_RATIOS.length - 1));
                IconCustomizeFragment.this.iconZoomRatio = IconCustomizeFragment.ZOOM_RATIOS[progress];
                IconCustomizeFragment.this.iconSizeLabel[0] = IconCustomizeFragment.this.iconSizeSelector.getLabel(progress);
                IconCustomizeFragment.this.refreshPreviewGrid();
            }

            @Override
            public void onProgressCommitted(int progress) {
                progress = Math.max(0, Math.min(progress, IconCustomizeFragment.ZOOM_RATIOS.length - 1));
                IconCustomizeFragment.this.iconZoomRatio = IconCustomizeFragment.ZOOM_RATIOS[progress];
                IconCustomizeFragment.this.iconSizeLabel[0] = IconCustomizeFragment.this.iconSizeSelector.getLabel(progress);
                IconCustomizeFragment.this.refreshPreviewGrid();
            }
        });
        this.okButton.setOnClickListener(view -> this.onOkClick(view));

        this.columnCount = LauncherConfig.getColumnCount();
        this.iconZoomRatio = DefaultPrefManager.sInstance.getIconZoomRatio();
        // Any saved count other than 3 or 4 selects the last position. columnCount itself keeps
        // the saved value until the slider moves.
        switch (this.columnCount) {
            case 3:
                this.rowCountSelector.setSelectedIndex(0);
                break;
            case 4:
                this.rowCountSelector.setSelectedIndex(1);
                break;
            default:
                this.rowCountSelector.setSelectedIndex(2);
                break;
        }
        // Exact float comparison against the same literals as ZOOM_RATIOS. A saved ratio not in
        // the list leaves the selector and the label untouched.
        if (this.iconZoomRatio == 0.8f) {
            this.iconSizeSelector.setSelectedIndex(0);
            this.iconSizeLabel[0] = this.iconSizeSelector.getLabel(0);
        } else if (this.iconZoomRatio == 0.9f) {
            this.iconSizeSelector.setSelectedIndex(1);
            this.iconSizeLabel[0] = this.iconSizeSelector.getLabel(1);
        } else if (this.iconZoomRatio == 1.0f) {
            this.iconSizeSelector.setSelectedIndex(2);
            this.iconSizeLabel[0] = this.iconSizeSelector.getLabel(2);
        } else if (this.iconZoomRatio == 1.1f) {
            this.iconSizeSelector.setSelectedIndex(3);
            this.iconSizeLabel[0] = this.iconSizeSelector.getLabel(3);
        } else if (this.iconZoomRatio == 1.2f) {
            this.iconSizeSelector.setSelectedIndex(4);
            this.iconSizeLabel[0] = this.iconSizeSelector.getLabel(4);
        }
        // The app list is built off the main thread and delivered on it. A failure goes to
        // onLoadError, which changes nothing on screen, so the loading view stays up.
        Observable.<List<IconItem>>create(emitter -> this.loadIconItems(emitter)).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> this.updateIconItems(list), e -> this.onLoadError(e));
        return root;
    }

    private void updateIconItems(List<IconItem> iconItems) {
        // The result can arrive after the fragment has been detached, and then no view is touched.
        if (!this.isAdded()) {
            return;
        }
        this.iconItems = iconItems;
        // If the wallpaper load fails, setDefaultPreviewBackground fills the preview with a plain
        // color instead.
        Observable.<Drawable>create(emitter -> this.loadWallpaperPreview(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(drawable -> this.setPreviewBackground(drawable), e -> this.setDefaultPreviewBackground(e));
        if (this.previewAdapter == null) {
            this.previewAdapter = new IconPreviewAdapter();
        }
        this.updateAdapterItems();
        // Orientation 1 is vertical and not reversed. Scrolling is turned off so the preview stays
        // a fixed block of rows.
        this.layoutManager = new GridLayoutManager(MainApplication.getInstance(), this.columnCount, 1, false) {
            @Override
            public final boolean canScrollVertically() {
                return false;
            }
        };
        // refreshPreviewGrid reuses this layout manager, so it can only run after this point.
        this.previewRecyclerView.setLayoutManager(this.layoutManager);
        this.previewRecyclerView.setAdapter(this.previewAdapter);
        this.refreshPreviewGrid();
        this.customizeLayout.setVisibility(View.VISIBLE);
        this.okButton.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.GONE);
    }

    private void onLoadError(Throwable e) {
        if (!this.isAdded()) {
            return;
        }
    }

    private void loadIconItems(ObservableEmitter<List<IconItem>> emitter) {
        List<LauncherActivityInfo> apps = LauncherUtils3.getAllActivityList();
        Set<ComponentKey> hiddenComponents = HideAppsUtils.getHiddenComponentKeys();
        // Removes every app whose component name and user pair is in the hidden set, so hidden
        // apps never appear in the preview.
        Iterator iterator = apps.iterator();
        while (iterator.hasNext()) {
            LauncherActivityInfo app = (LauncherActivityInfo) iterator.next();
            if (hiddenComponents.contains(new ComponentKey(app.getComponentName(), app.getUser()))) {
                iterator.remove();
            }
        }
        // Sorts with ActivityInfoComparator, using the activity as its context.
        Collections.sort(apps, new ActivityInfoComparator(this.getActivity()));
        // 15 is the most the grid ever shows, which is 5 columns times 3 rows.
        apps = apps.subList(0, Math.min(15, apps.size()));
        int count = apps.size();
        ArrayList iconItems = new ArrayList();
        for (int i = 0; i < count; i++) {
            IconItem iconItem = new IconItem();
            LauncherActivityInfo app = apps.get(i);
            // A density of 0 asks for the icon at the default density.
            iconItem.icon = app.getIcon(0);
            iconItem.label = app.getLabel().toString();
            iconItems.add(iconItem);
        }
        // Emits the whole list once and completes, so updateIconItems runs a single time.
        emitter.onNext(iconItems);
        emitter.onComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SensorsDataInstrumented
    private void onOkClick(View view) {
        // Reports the click to the analytics SDK before acting on it.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // Persists both choices together. Until OK is pressed, slider changes only affect the
        // preview.
        LauncherConfig.saveIconLayout(this.iconZoomRatio, this.columnCount);
        if (this.getActivity() != null) {
            this.getActivity().finish();
        }
    }

    private void setPreviewBackground(Drawable drawable) {
        if (!this.isAdded()) {
            return;
        }
        this.previewContainer.setBackground(drawable);
    }

    private void setDefaultPreviewBackground(Throwable e) {
        if (!this.isAdded()) {
            return;
        }
        this.previewContainer.setBackgroundColor(ContextCompat.getColor(MainApplication.getInstance(), R.color.icon_pack_default_preview_bg));
    }

    private void updateAdapterItems() {
        // Before the apps have loaded there is nothing to copy, and the adapter keeps its current
        // items.
        if (this.iconItems == null || this.iconItems.isEmpty()) {
            return;
        }

        if (this.previewAdapter == null) {
            this.previewAdapter = new IconPreviewAdapter();
        }
        this.pendingItems.clear();

        int stretch = 3;
        // Shows three rows. For example, 4 columns with 15 loaded apps shows 12, and with only 5
        // apps it shows 5.
        int count = Math.min(this.columnCount * stretch, this.iconItems.size());
        IconPreviewAdapter adapter = this.previewAdapter;
        List<IconItem> items = this.iconItems.subList(0, count);
        if (items != null) {
            // Copies into the adapter's own list instead of replacing it, so the adapter keeps the
            // same list object.
            adapter.iconItems.clear();
            adapter.iconItems.addAll(items);
        }
    }

    private void loadWallpaperPreview(ObservableEmitter<Drawable> source) {
        // Observable.create catches anything thrown here, including a wallpaper that is not a
        // BitmapDrawable, and passes it to onError, so the plain-color fallback is used.
        BitmapDrawable drawable = (BitmapDrawable) WallpaperManager.getInstance(MainApplication.getDelegate()).getDrawable();
        if (drawable != null) {
            int width;
            Bitmap bitmap = drawable.getBitmap();
            Matrix matrix = new Matrix();
            // The cropped region is halved in both dimensions.
            float scale = 0.5f;
            matrix.setScale(scale, scale);
            // The crop width is the screen width, capped at the bitmap's width.
            if (LauncherConfig.getScreenWidth() <= bitmap.getWidth()) {
                width = LauncherConfig.getScreenWidth();
            } else {
                width = bitmap.getWidth();
            }
            int height = 0;
            float real_screen_width = (float) LauncherConfig.getScreenWidth();
            float real_screen_height = (float) LauncherConfig.getScreenHeight();
            // If the fragment is detached, height stays 0, and the check below then falls through
            // to the error.
            if (!(this.getActivity() == null || !this.isAdded())) {
                // Screens no taller than 16:9 use half the screen height for the preview
                if (real_screen_height / real_screen_width <= 1.7777778f) {
                    height = (int) (real_screen_height / 2.0f);
                } else {
                    // Taller screens use a fixed preview height from resources.
                    height = this.getResources().getDimensionPixelSize(R.dimen.customize_preview_height);
                }
            }
            int screen_height = height;
            if (!(this.getActivity() == null || !this.isAdded() || width <= 0 || screen_height <= 0)) {
                // Crops from the top-left corner, then scales by 0.5. For example, a 1080 by 1920
                // screen crops 1080 by 960 and yields a 540 by 480 bitmap. A bitmap shorter than
                // the crop height makes createBitmap throw, which ends in onError.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, screen_height, matrix, true);
                source.onNext(new BitmapDrawable(this.getResources(), bitmap));
                source.onComplete();
                return;
            }
        }
        // A null drawable, a detached fragment and a zero-size crop all lead here, and the default
        // background is used.
        source.onError(new Throwable("Drawable is null!"));
    }

    final void refreshPreviewGrid() {
        if (this.previewAdapter == null) {
            this.previewAdapter = new IconPreviewAdapter();
        }
        this.updateAdapterItems();
        // Requires layoutManager, which updateIconItems creates, so this depends on the app list
        // having loaded.
        this.layoutManager.setSpanCount(this.columnCount);
        // PreviewViewHolder reads previewScale only in its constructor.
        this.previewAdapter.previewScale = this.iconZoomRatio;
        this.previewAdapter.columnCount = this.columnCount;
        // Detaching and reattaching the layout manager and adapter drops the current item views.
        // Holders created after this pick up the new scale.
        this.previewRecyclerView.setLayoutManager(null);
        this.previewRecyclerView.setAdapter(null);
        this.previewRecyclerView.setLayoutManager(this.layoutManager);
        this.previewRecyclerView.setAdapter(this.previewAdapter);
        this.previewAdapter.notifyDataSetChanged();
    }

    /**
     * Maps the saved ratio to a 1-based index from 1 to 5. An unknown ratio maps to 3, which is
     * 1.0. For example, 1.1 gives 4, and getZoomRatio(4) returns ZOOM_RATIOS[3], which is 1.1.
     */
    public static int getZoomIndex() {
        float ratio = DefaultPrefManager.sInstance.getIconZoomRatio();
        if (ratio == 0.8f) {
            return 1;
        }
        if (ratio == 0.9f) {
            return 2;
        }
        if (ratio == 1.0f) {
            return 3;
        }
        if (ratio == 1.1f) {
            return 4;
        }
        if (ratio == 1.2f) {
            return 5;
        }
        return 3;
    }

    public static float getZoomRatio(int zoomIndex) {
        // An index outside 1 to 5, such as 0 or 6, falls back to 1.0.
        if (zoomIndex <= 0 || zoomIndex > ZOOM_RATIOS.length) {
            return 1.0f;
        }
        return ZOOM_RATIOS[zoomIndex - 1];
    }
}
