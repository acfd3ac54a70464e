/*
 * Adapts the all-apps model's listItems to a RecyclerView grid and builds the GridLayoutManager
 * and span lookup that lay it out. Types 2 and 4 become ShortcutIcon cells one span wide, while
 * every other type fills a full row: 16 is an inflated divider and 64 an empty View. The inner
 * layout manager corrects the row and item numbers it reports to accessibility by subtracting the
 * items that the mask-70 test counts, so those figures refer to app cells only. Bound icons launch
 * through the shared click listener and send a "Launch_App" event, and attach/detach keeps each
 * icon registered with its AppInfo. numAppsPerRow and the span count start at 1 until the owner
 * sets both to the column count.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.FocusableAdapter;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.mi.launcher.analytics.EventBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public final class AllAppsGridAdapter extends RecyclerView.Adapter implements FocusableAdapter {
    private final Launcher launcher;
    public AlphabeticalAppsList appModel;
    final GridLayoutManager layoutManager;
    View.OnFocusChangeListener focusChangeListener;
    private final AppsSpanSizeLookup spanSizeLookup;
    private final LayoutInflater inflater;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    boolean bold = false;
    /** Set on an adapter whose list shows no "search in store" rows in its search results. */
    boolean hideStoreSection;
    HolderCallback holderCallback;
    int numAppsPerRow;

    public interface HolderCallback {
        void onHolderBound(AppViewHolder appViewHolder);
        void onHolderRecycled(AppViewHolder appViewHolder);
    }

    public static final class AppViewHolder extends RecyclerView.ViewHolder {
        public AppViewHolder(View itemView) {
            super(itemView);
        }

        public void setTitleBold() {
            if (this.itemView instanceof ShortcutIcon) {
                ((ShortcutIcon) this.itemView).setBoldMode(true);
            }
        }

        public void setTitleNormal() {
            if (this.itemView instanceof ShortcutIcon) {
                ((ShortcutIcon) this.itemView).setBoldMode(false);
            }
        }
    }

    public class AppsGridLayoutManager extends GridLayoutManager {
        @Override
        public final boolean supportsPredictiveItemAnimations() {
            return false;
        }

        public AppsGridLayoutManager(Context context) {
            super(context, 1, 1, false);
        }

        @Override
        public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(event);
            AccessibilityRecordCompat record = new AccessibilityRecordCompat(event);
            // The item count is the size of displayedApps, not of listItems, so it counts apps
            // only.
            int listSize = AllAppsGridAdapter.this.appModel.displayedApps.size();
            record.setItemCount(listSize);
            // Shifts the index back by the counted items up to it and clamps at 0; e.g. for [app,
            // app, divider(16), app] a fromIndex of 3 counts one item and becomes 2.
            listSize = Math.max(0, record.getFromIndex() - countNonHeaderItems(record.getFromIndex()));
            record.setFromIndex(listSize);
            listSize = Math.max(0, record.getToIndex() - countNonHeaderItems(record.getToIndex()));
            record.setToIndex(listSize);
        }

        // Rows taken by items other than app icons are left out of the accessibility row count.
        @Override
        public final int getRowCountForAccessibility(RecyclerView.Recycler recycler, RecyclerView.State state) {
            return super.getRowCountForAccessibility(recycler, state) - countNonHeaderItems(AllAppsGridAdapter.this.appModel.listItems.size() - 1);
        }

        @Override
        public final void onInitializeAccessibilityNodeInfoForItem(RecyclerView.Recycler recycler, RecyclerView.State state, View host, AccessibilityNodeInfoCompat info) {
            ViewGroup.LayoutParams lp = host.getLayoutParams();
            // lp is read before super runs; below KitKat itemInfo stays null, so the check further
            // down leaves info unchanged.
            super.onInitializeAccessibilityNodeInfoForItem(recycler, state, host, info);
            AccessibilityNodeInfoCompat.CollectionItemInfoCompat itemInfo = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AccessibilityNodeInfo.CollectionItemInfo collectionItemInfo = info.unwrap().getCollectionItemInfo();
                if (collectionItemInfo != null) {
                    itemInfo = info.getCollectionItemInfo();
                }
            }
            if ((lp instanceof GridLayoutManager.LayoutParams) && itemInfo != null) {
                GridLayoutManager.LayoutParams glp = (GridLayoutManager.LayoutParams) lp;
                // Only the row index is shifted, by the non-app items counted up to glp.getViewAdapterPosition().
                // isSelected needs API 21, so it falls back to false below that.
                info.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? itemInfo.getRowIndex() : 0) - countNonHeaderItems(glp.getViewAdapterPosition()), Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? itemInfo.getRowSpan() : 0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? itemInfo.getColumnIndex() : 0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? itemInfo.getColumnSpan() : 0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? itemInfo.isHeading() : false, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? itemInfo.isSelected() : false));
            }
        }

        // Counts the items up to pos whose view type is none of the flags in mask 70.
        private int countNonHeaderItems(int pos) {
            List<AlphabeticalAppsList.AppListItem> items = AllAppsGridAdapter.this.appModel.listItems;
            int count = 0;
            // Clamping to the last index lets callers pass any position; an empty list gives -1,
            // the loop never runs and the count is 0.
            int pos2 = Math.min(pos, AllAppsGridAdapter.this.appModel.listItems.size() - 1);
            for (int i = 0; i <= pos2; i++) {
                // 70 has bits 2, 4 and 64 set, so types 2, 4 and 64 are skipped and a type 16
                // divider is counted, since 16 & 70 == 0.
                if (!AllAppsGridAdapter.hasFlag(items.get(i).viewType, 70)) {
                    count++;
                }
            }
            return count;
        }
    }

    public final class AppsSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        public AppsSpanSizeLookup() {
            // Cached span indices come from getSpanSize, so they hold only while the item types
            // and numAppsPerRow stay as they were when cached.
            setSpanIndexCacheEnabled(true);
        }

        @Override
        public final int getSpanSize(int position) {
            // Mask 6 matches types 2 and 4, so app icons take one span and any other type takes
            // numAppsPerRow spans, e.g. a divider in a 5-column grid spans all 5.
            if (AllAppsGridAdapter.hasFlag(AllAppsGridAdapter.this.appModel.listItems.get(position).viewType, 6)) {
                return 1;
            }
            return AllAppsGridAdapter.this.numAppsPerRow;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The cast holds because onCreateViewHolder only ever returns AppViewHolder.
        AppViewHolder avh = (AppViewHolder) holder;
        super.onViewRecycled(avh);
        if (this.holderCallback != null) {
            this.holderCallback.onHolderRecycled(avh);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AppViewHolder viewHolder = (AppViewHolder) holder;
        // Only icon types need binding; types 16 and 64 show static views, but holderCallback is
        // still told about every bound holder.
        switch (viewHolder.getItemViewType()) {
            case 2:
            case 4:
                AppInfo info = this.appModel.listItems.get(position).appInfo;
                final ShortcutIcon text = (ShortcutIcon) viewHolder.itemView;
                // Bold mode is set both ways because a holder may arrive from the shared view pool
                // still carrying another adapter's setting.
                if (this.bold) {
                    text.setBoldMode(true);
                } else {
                    text.setBoldMode(false);
                }
                text.updateInfo(this.launcher, info);
                // Replaces the listener set in createAppViewHolder, so a bound icon goes through
                // onAppClick with the position captured at this bind.
                text.setOnClickListener(view -> onAppClick(viewHolder, position, view));
                text.setOnLongClickListener(this.longClickListener);
                // The title keeps its own color when the model has no colorStateList.
                if (text.getTitle() != null && this.appModel.colorStateList != null) {
                    text.getTitle().setTextColor(this.appModel.colorStateList);
                    break;
                }
        }
        if (this.holderCallback != null) {
            this.holderCallback.onHolderBound(viewHolder);
        }
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        AppViewHolder viewHolder = (AppViewHolder) holder;
        super.onViewAttachedToWindow(viewHolder);
        // Paired with onViewDetachedFromWindow(): the icon is registered with the AppInfo in its tag, so
        // it follows that app's updates while it shows. An untagged icon is left alone.
        switch (viewHolder.getItemViewType()) {
            case 2:
            case 4:
                ShortcutIcon shortcutIcon = (ShortcutIcon) viewHolder.itemView;
                AppInfo appInfo = (AppInfo) shortcutIcon.getTag();
                if (appInfo != null) {
                    appInfo.addShortcutIcon(shortcutIcon);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        AppViewHolder viewHolder = (AppViewHolder) holder;
        super.onViewDetachedFromWindow(viewHolder);
        // Unregisters the icon from the AppInfo in its tag. Views of other types are ignored.
        switch (viewHolder.getItemViewType()) {
            case 2:
            case 4:
                ShortcutIcon shortcutIcon = (ShortcutIcon) viewHolder.itemView;
                AppInfo appInfo = (AppInfo) shortcutIcon.getTag();
                if (appInfo != null) {
                    appInfo.removeShortcutIcon(shortcutIcon);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * The layout manager and span lookup are built here, but the span count stays 1 until the
     * owner calls setSpanCount with the column count.
     */
    public AllAppsGridAdapter(Launcher launcher, AlphabeticalAppsList apps, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.launcher = launcher;
        this.appModel = apps;
        this.spanSizeLookup = new AppsSpanSizeLookup();
        this.layoutManager = new AppsGridLayoutManager(launcher);
        // On detach from the window its children are recycled into the pool, which setUp shares
        // between adapters.
        this.layoutManager.setRecycleChildrenOnDetach(true);
        this.layoutManager.setSpanSizeLookup(this.spanSizeLookup);
        this.inflater = LayoutInflater.from(launcher);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    /**
     * Public so the owner can create sample holders to measure row heights before any binding.
     */
    public final AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 2:
            case 4:
                ShortcutIcon view = (ShortcutIcon) this.inflater.inflate(R.layout.allapps_item, parent, false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        AllAppsGridAdapter.this.onItemClick(view);
                    }
                });
                view.setOnLongClickListener(this.longClickListener);
                // focusChangeListener is read only here, so holders created before it is assigned
                // keep no focus listener.
                view.setOnFocusChangeListener(this.focusChangeListener);
                // The height is fixed to LauncherConfig's cell height; setUp reads this value back
                // to cache the icon row height.
                view.getLayoutParams().height = new Point(LauncherConfig.getCellWidth(), LauncherConfig.getCellHeight()).y;
                if (this.bold) {
                    view.setBoldMode(true);
                }
                return new AppViewHolder((View) view);
            case 16:
                return new AppViewHolder(this.inflater.inflate(R.layout.drawer_predict_app_divider, parent, false));
            case 64:
                return new AppViewHolder(new View(parent.getContext()));
            default:
                // Any view type other than 2, 4, 16 or 64 fails fast.
                throw new RuntimeException("Unexpected view type=" + viewType);
        }
    }

    @SensorsDataInstrumented
    private void onItemClick(View view) {
        // Records the click with the analytics helper before handing it to the shared listener.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        this.clickListener.onClick(view);
    }

    /**
     * Launches through the shared listener first, then sends the event: type 4 adds its adapter
     * position as rmd_index, type 2 adds category_id.
     */
    private void onAppClick(AppViewHolder viewHolder, int position, View view) {
        this.clickListener.onClick(view);
        EventBuilder builder = EventBuilder.create("Launch_App");
        builder.addParam("source", "drawer");
        if (viewHolder.getItemViewType() == 4) {
            builder.addParam("rmd_index", position);
        }
        if (viewHolder.getItemViewType() == 2) {
            // category_id is 0 outside category mode and for the all-apps category; only a
            // specific category sends categoryMode itself.
            if (DefaultPrefManager.sInstance.isAllAppsModeCategory()) {
                if (this.appModel.categoryMode == AllAppsCategoryContainerView.ALL_APPS_CATEGORY_ID.intValue()) {
                    builder.addParam("category_id", 0);
                } else {
                    builder.addParam("category_id", this.appModel.categoryMode);
                }
            } else {
                builder.addParam("category_id", 0);
            }
        }
        builder.send();
    }

    @Override
    public final int getItemCount() {
        // A null model yields an empty list instead of failing.
        if (this.appModel != null) {
            return this.appModel.listItems.size();
        }
        return 0;
    }

    @Override
    public final int getItemViewType(int position) {
        return this.appModel.listItems.get(position).viewType;
    }

    // The first row gets no top spacing.
    @Override
    public final void getItemOffsets(int position, Rect outRect) {
        // Positions below the column count form the first row; with 4 columns, positions 0 to 3
        // get 0 at the top and later items get the vertical spacing.
        int topPadding = position < LauncherConfig.getAllAppsColumnCount() ? 0 : LauncherConfig.getCellVerticalSpacing();
        // Only icon types get offsets; for every other type outRect is left as passed in.
        if (getItemViewType(position) == 2) {
            outRect.set(0, topPadding, 0, LauncherConfig.getCellVerticalSpacing());
        } else if (getItemViewType(position) == 4) {
            outRect.set(0, topPadding, 0, LauncherConfig.getCellVerticalSpacing());
        }
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    public static boolean hasFlag(int viewType, int viewFlag) {
        // A bitwise test, e.g. hasFlag(4, 6) is true since 4 & 6 == 4, and hasFlag(16, 70) is
        // false since 16 & 70 == 0.
        return (viewType & viewFlag) != 0;
    }
}
