/*
 * Shows recommended ad items in a RecyclerView grid and loads their icons. refreshData() copies
 * RecommendManager's filtered list into items and notifies the view, onCreateViewHolder inflates
 * one row per item, and onBindViewHolder sets the title, registers the row with the AdItem and
 * attaches click and impression listeners. Icons load asynchronously through Glide. The AdItem is
 * stored as a tag on the icon view, so a late callback can tell that the view now shows another
 * item and drop its result. The constructor reassigns most of the static fields, and they are
 * shared by every adapter instance.
 */
package com.miui.home.launcher.search;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.commercial.recommend.model.AdItem;
import com.miui.home.launcher.commercial.recommend.model.AdClickListener;
import com.miui.home.launcher.commercial.recommend.model.AdImpressionListener;
import com.miui.home.launcher.search.recommend.RecommendManager;

import java.util.ArrayList;
import java.util.List;

public final class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public and static, so other code reads this value directly, and each constructor call sets
     * it back to 5.
     */
    public static int spanCount = 5;
    private static int itemLimit = 6;
    private static int offset;
    private static String recommendTitle;
    private static boolean darkMode;
    /**
     * The rows shown, read by position in onBindViewHolder. refreshData() replaces its contents,
     * so its size is the item count.
     */
    public List<AdItem> items = new ArrayList<>();
    private int largeItemSize;
    private int normalItemSize;
    private int itemSize;
    private int gridWidth;
    private boolean recommendEnabled;
    private boolean useLargeLayout;
    private RecommendManager recommendManager;

    public RecommendAdapter(RecommendManager manager) {
        this.recommendManager = manager;
        spanCount = 5;
        itemLimit = 6;
        offset = 0;
        // Each column's share of the width: with a gridWidth of 500 and 5 columns this is 100.
        normalItemSize = (int) ((float) gridWidth / (float) spanCount);
        // Divides by spanCount + 0.5 so that five and a half items fit across the width: 500 / 5.5
        // is 90.9, truncated to 90.
        largeItemSize =
                (int) ((float) gridWidth
                        / ((float) spanCount + 0.5F));
        // The large layout needs all three conditions: the system check passes, recommendations
        // are enabled and a title text is present.
        useLargeLayout =
                SystemUtil.isMiuiSystem() && recommendEnabled && !TextUtils.isEmpty(recommendTitle);
        // The large size is chosen only for a five-column grid; any other spanCount falls back to
        // the normal size.
        itemSize = useLargeLayout && spanCount == 5 ? largeItemSize : normalItemSize;
        darkMode = SystemUtil.isLauncherInDarkMode();
    }

    public final void refreshData() {
        items.clear();
        // getRecommendList() filters the manager's list before it is copied here. The clear()
        // above keeps repeated refreshes from appending duplicates.
        items.addAll(recommendManager.getRecommendList());
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_recommend_item, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder item = (ItemHolder) holder;
        AdItem adItem = items.get(position);
        // If the icon view, the item or the row view is missing, the row is left unbound.
        if (item.iconView == null || adItem == null || item.itemView == null) {
            return;
        }
        new StringBuilder("bindViewData() called with: nativeAd = [").append(adItem).append("], title = [")
                .append(adItem.title).append("], icon = [").append(adItem.iconUrl).append("]");
        item.itemView.setVisibility(View.VISIBLE);
        // Ties the row to the ad item; RecommendManager.releaseAds() later calls unregisterView()
        // on every cached item.
        adItem.registerView(item.itemView);
        // Listeners are attached only when the item wraps a native ad object.
        if (adItem.nativeAd != null) {
            adItem.nativeAd.setAdOnClickListener(new AdClickListener(adItem));
            adItem.nativeAd.setImpressionListener(new AdImpressionListener(adItem));
        }
        if (item.titleView != null) {
            item.titleView.setText(adItem.title);
        }
        // Marks which item this icon view currently shows; the loadIcon callbacks compare against
        // this tag to ignore results meant for a recycled view.
        item.iconView.setTag(R.id.item_icon, adItem);
        if (adItem.iconUrl == null) {
            // Clears any icon left over from an earlier binding of this recycled view.
            item.iconView.setImageDrawable(null);
        } else {
            loadIcon(adItem, item.iconView, 0);
        }
    }

    // Loads the icon, retrying once more after each failure until two attempts have failed.
    private void loadIcon(final AdItem adItem, final ImageView imageView, final int retryCount) {
        // A count of 0 or 1 starts a request and 2 stops, so each bind makes at most two requests.
        if (retryCount >= 2) {
            return;
        }
        Glide.with(imageView.getContext())
                .load(adItem.iconUrl)
                .into(
                        new SimpleTarget() {
                            @Override
                            public final void onResourceReady(Object resource, Transition transition) {
                                // Compares references: if the view was rebound to another AdItem,
                                // this stale image is dropped.
                                if (imageView.getTag(R.id.item_icon) != adItem) {
                                    return;
                                }
                                Drawable d = (Drawable) resource;
                                imageView.setImageDrawable(d);
                            }

                            @Override
                            public final void onLoadFailed(Drawable placeholder) {
                                super.onLoadFailed(placeholder);
                                if (imageView.getTag(R.id.item_icon) != adItem) {
                                    return;
                                }
                                // The retry goes back through loadIcon, so the cap above still
                                // applies.
                                loadIcon(adItem, imageView, retryCount + 1);
                            }
                        });
    }

    @Override
    public final int getItemCount() {
        // items is public and can be reassigned, so a null list is reported as empty.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Looks up the icon and title views once per inflated row. Either can be null if the layout
     * lacks the id, and onBindViewHolder checks for that.
     */
    final class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;

        public ItemHolder(View v) {
            super(v);
            iconView = (ImageView) v.findViewById(R.id.item_icon);
            titleView = (TextView) v.findViewById(R.id.item_name);
        }
    }
}
