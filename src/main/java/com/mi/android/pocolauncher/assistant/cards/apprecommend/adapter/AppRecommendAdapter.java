/*
 * Fills a fixed row of six app-recommendation slots for a card, and binds each slot's view by the
 * state stored on its AdItem. The constructor decides whether the app store can be used, derives
 * two possible slot widths from the screen width, and creates placeholder items. updateItems then
 * puts the loaded ads into the first slots, turns the slot after them into an add-more button when
 * the store is enabled, and hides the rest. refreshLayout must run before views are bound, because
 * it sets the width that getView applies. Each ViewHolder loads its icon through Glide and ignores
 * callbacks from requests that a newer bind has replaced.
 */
package com.mi.android.pocolauncher.assistant.cards.apprecommend.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.config.RecommendConfig;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.data.AdBundle;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.data.AdItem;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.data.NativeAdCache;
import com.mi.android.pocolauncher.assistant.util.Logger;
import com.mi.android.pocolauncher.assistant.util.PackageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppRecommendAdapter extends BaseAdapter {
    // item states
    private static final int STATE_LOADING = 0;
    /**
     * Set by updateItems on every slot that receives an ad; updateView then starts loading that
     * ad's icon.
     */
    private static final int STATE_LOADED = 1;
    /**
     * Used for any slot that should not appear: updateView sets its view to GONE rather than
     * leaving it blank.
     */
    private static final int STATE_STORE_DISABLED = 2;
    private static final int STATE_REGISTERED = 3;
    /**
     * Given only to the slot right after the last ad, and only when the store is enabled.
     */
    private static final int STATE_ADD_BUTTON = 4;

    /**
     * Static, so every adapter instance shares it; the constructor and updateItems both set it
     * back to 5 before deriving widths from it.
     */
    public static int maxItems = 5;
    /**
     * One more slot than maxItems; the extra slot holds the add-more button or stays hidden.
     */
    private static int totalSlots = 6;
    private static boolean darkMode;
    private static int cornerRadius;
    /**
     * Recomputed by refreshLayout; true only when SystemUtil.isMiuiSystem() holds, the store is
     * available and the recommended package is non-empty.
     */
    private boolean enabled;
    /**
     * Static so that the add-button click listener in the static ViewHolder can read it;
     * refreshLayout reloads it from RecommendConfig.
     */
    static String recommendPackage;
    /**
     * One AdItem per slot, totalSlots long after construction; updateItems replaces entries in
     * place and never changes the size.
     */
    private List<AdItem> items = new ArrayList<>();
    /**
     * The last list accepted by updateItems; a later, shorter list leaves the slots this one
     * covered untouched.
     */
    private List<AdItem> loadedItems = new ArrayList<>();
    private AdBundle adBundle;
    private Context context;
    private LayoutInflater inflater;
    private int contentWidth;
    /**
     * Width applied to every slot view, either defaultItemWidth or compactItemWidth as chosen by
     * refreshLayout.
     */
    private int itemWidth;
    private int defaultItemWidth;
    private int compactItemWidth;
    /**
     * Fixed once in the constructor; false outside the three listed regions or when the store
     * package is not installed.
     */
    private boolean storeAvailable;

    public AppRecommendAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        RecommendConfig config = RecommendConfig.getInstance(context);
        String region = SystemUtil.getRegion();
        // The store is considered only for three region codes, and only if its package is
        // installed.
        boolean regionSupport = "IN".equals(region) || "ID".equals(region) || "RU".equals(region);
        if (regionSupport && PackageUtils.isPackageInstalled(config.context, "com.xiaomi.mipicks")) {
            // An installed store that has been disabled counts as unavailable; the result is also
            // written back to the shared config.
            config.storeEnabled = config.context.getPackageManager()
                    .getApplicationEnabledSetting("com.xiaomi.mipicks")
                    != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            storeAvailable = config.storeEnabled;
        } else {
            storeAvailable = false;
        }

        // The full width of the default display is read only here, so contentWidth keeps the value
        // it had at construction.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // screen width minus the horizontal paddings on both sides
        contentWidth = dm.widthPixels
                - context.getResources().getDimensionPixelOffset(R.dimen.dp8) * 2
                - context.getResources().getDimensionPixelOffset(R.dimen.ms_dimen_16_7) * 2;

        adBundle = NativeAdCache.getInstance(context).bundle;

        maxItems = 5;
        totalSlots = 6;
        cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.ms_item_app_recommend_corner);
        // With contentWidth 1000 px, the default width is 200, so five slots fill the row exactly;
        // the compact width is 1000 / 5.5 = 181.8, truncated to 181.
        defaultItemWidth = (int) (contentWidth / (maxItems * 1.0f));
        compactItemWidth = (int) (contentWidth / (maxItems + 0.5f));

        // Must run before the slot loop below, which reads the enabled flag it sets.
        refreshLayout(maxItems);
        for (int i = 0; i < totalSlots; i++) {
            items.add(new AdItem());
            // Without the store, the sixth slot is hidden from the start.
            if (!enabled && i == totalSlots - 1) {
                items.get(i).state = STATE_STORE_DISABLED;
            }
        }

        darkMode = SystemUtil.isLauncherInDarkMode();
    }

    /**
     * A null list clears every slot. Otherwise at most maxItems ads are used, each non-null ad
     * replaces its slot's item and is marked loaded, and a null ad keeps the slot's old item.
     */
    public final void updateItems(List<AdItem> items) {
        // maxItems is public and static, so it is restored before the widths are derived from it.
        maxItems = 5;
        totalSlots = 6;
        defaultItemWidth = (int) (contentWidth / (maxItems * 1.0f));
        compactItemWidth = (int) (contentWidth / (maxItems + 0.5f));

        // A null list resets every slot; the sixth slot is then hidden if the store is disabled,
        // and the others keep whatever state reset() leaves.
        if (items == null) {
            refreshLayout(maxItems);
            for (int i = 0; i < this.items.size(); i++) {
                this.items.get(i).reset();
                if (!enabled && i == totalSlots - 1) {
                    this.items.get(i).state =
                            STATE_STORE_DISABLED;
                }
            }
            notifyDataSetChanged();
            return;
        }

        // After truncation the list holds at most 5 ads, so index items.size() always exists among
        // the six slots.
        if (items.size() > maxItems) {
            items = items.subList(0, maxItems);
        }
        // The compact width applies only when exactly maxItems ads arrived and the store is
        // enabled.
        refreshLayout(items.size());
        // Example with six slots: a list of 3 puts ads in slots 0 to 2 and the add button in slot
        // 3 (hidden without the store), and hides slots 4 and 5.
        if (items.size() >= loadedItems.size()) {
            loadedItems.clear();
            loadedItems.addAll(items);
            for (int i = 0; i < this.items.size(); i++) {
                if (i < items.size()) {
                    AdItem item = items.get(i);
                    if (item != null) {
                        // The slot now holds the caller's object itself, also held by loadedItems,
                        // so later reset() or release() calls change that object.
                        this.items.set(i, item);
                        this.items.get(i).state =
                                STATE_LOADED;
                    }
                } else {
                    if (i == items.size()) {
                        this.items.get(i).reset();
                        this.items.get(i).state =
                                enabled ? STATE_ADD_BUTTON :
                                        STATE_STORE_DISABLED;
                    } else {
                        this.items.get(i).reset();
                        this.items.get(i).state =
                                STATE_STORE_DISABLED;
                    }
                }
            }
        } else {
            // The list is shorter than the one last accepted, and loadedItems is kept. With 5
            // loaded before and 2 now, slots 0 and 1 get the new ads, slots 2 to 4 keep the old
            // ones, and slot 5 becomes the add button.
            for (int i = 0; i < this.items.size(); i++) {
                if (i < items.size()) {
                    AdItem item = items.get(i);
                    if (item != null) {
                        this.items.set(i, item);
                        this.items.get(i).state =
                                STATE_LOADED;
                    }
                } else {
                    // slots still covered by the previously loaded items stay as they are
                    if (i < loadedItems.size()) {
                        continue;
                    }
                    if (i == loadedItems.size()) {
                        this.items.get(i).reset();
                        this.items.get(i).state =
                                enabled ? STATE_ADD_BUTTON :
                                        STATE_STORE_DISABLED;
                    } else {
                        this.items.get(i).reset();
                        this.items.get(i).state =
                                STATE_STORE_DISABLED;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // Counts every slot, hidden ones included, so the count is 6 after construction.
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ms_card_view_app_recommend_item, parent, false);
            holder = new ViewHolder(convertView, context);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The width is set again on every bind because refreshLayout may have switched between the
        // two widths since the view was created.
        ViewGroup.LayoutParams lp = convertView.getLayoutParams();
        lp.width = itemWidth;
        convertView.setLayoutParams(lp);
        AdItem nativeAds = items.get(position);
        holder.updateView(context, convertView, nativeAds, nativeAds.state);
        return convertView;
    }

    /**
     * Rebinds a view that getView already created; it expects the ViewHolder that getView stored
     * in the view's tag.
     */
    public final void bindItemView(int position, View itemView) {
        ViewHolder holder;
        holder = (ViewHolder) itemView.getTag();
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.width = itemWidth;
        itemView.setLayoutParams(lp);
        AdItem nativeAds = items.get(position);
        holder.updateView(context, itemView, nativeAds, nativeAds.state);
    }

    /**
     * Reloads the recommended package, recomputes enabled and picks the slot width for realCount
     * ads. With the store enabled and a full row of 5 ads, six visible slots of 181 px take 1086
     * px of a 1000 px content width; otherwise 5 × 200 fills exactly 1000.
     */
    private void refreshLayout(int realCount) {
        recommendPackage =
                RecommendConfig.getInstance(context).getRecommendPackage();
        enabled =
                SystemUtil.isMiuiSystem() && storeAvailable
                        && !TextUtils.isEmpty(recommendPackage);
        itemWidth = enabled
                && maxItems == realCount ? compactItemWidth : defaultItemWidth;
    }

    /**
     * Releases each slot's item in place, keeps the slots themselves, and hides the sixth slot
     * again when the store is disabled.
     */
    public final void releaseItems() {
        for (int i = 0; i < items.size(); i++) {
            AdItem item = items.get(i);
            if (item != null) {
                item.release();
                if (!enabled && i == totalSlots - 1) {
                    item.state =
                            STATE_STORE_DISABLED;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the icon and title views of one slot view and numbers its icon requests, so a recycled
     * view ignores results meant for its earlier ad.
     */
    public static final class ViewHolder {
        private Context context;
        TextView titleView;
        ImageView iconView;

        public ViewHolder(View item, Context context) {
            this.context = context;
            iconView = item.findViewById(R.id.item_icon);
            titleView = item.findViewById(R.id.item_name);
        }

        private void updateView(final Context context, final View view,
                                 final AdItem item,
                                 final int state) {
            new StringBuilder("updateView() called with: context = [").append(context).append("], view = [")
                    .append(view).append("], nativeAd = [").append(item).append("], state = [").append(state)
                    .append("]");
            // Any icon callback still pending from this view's previous bind now carries an
            // outdated number and is dropped.
            iconRequest++;
            if (state == STATE_LOADING) {
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(null);
                if (titleView != null) {
                    titleView.setText(R.string.ms_today_apps_loading);
                }
            } else if (state == STATE_LOADED) {
                // A loaded ad without an icon URL leaves the view as it was last bound.
                if (iconView != null && item != null && item.getIconUrl() != null && view != null) {
                    new StringBuilder("bindViewData() called with: nativeAd = [").append(item).append("], title = [")
                            .append(item.getTitle()).append("], icon = [").append(item.getIconUrl()).append("]");
                    view.setVisibility(View.VISIBLE);
                    view.setOnClickListener(null);
                    // Icon and title are cleared first and filled together only when the icon
                    // arrives, so the previous ad's content is not shown meanwhile.
                    iconView.setImageDrawable(null);
                    if (titleView != null) {
                        titleView.setText(null);
                    }
                    // Each loaded bind gets its own single retry.
                    retryCount = 0;
                    loadIcon(item, view);
                }
            } else if (state == STATE_REGISTERED) {
                view.setAlpha(1f);
                view.invalidate();
                view.setVisibility(View.VISIBLE);
            } else if (state == STATE_STORE_DISABLED) {
                view.setVisibility(View.GONE);
            } else if (state == STATE_ADD_BUTTON) {
                view.setVisibility(View.VISIBLE);

                iconView.setImageDrawable(context.getDrawable(R.drawable.ms_app_recommend_add_more));
                titleView.setText(R.string.ms_app_recommend_add_more);
                // The listener reads the static recommendPackage at click time, so it opens
                // whichever package refreshLayout stored last.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PackageUtils.openStorePage(context, recommendPackage);
                        Map<String, String> map = new HashMap<>();
                        map.put("op", "2");
                    }
                });
            }
        }

        /**
         * Count of failed icon loads for the current bind; set back to 0 on each loaded bind.
         */
        private int retryCount;

        /**
         * Bumped on every bind and icon request; callbacks of older requests are ignored.
         */
        private int iconRequest;

        /**
         * Loads the ad's icon. When it arrives and is still the newest request, the view is
         * registered with the ad, the listeners are attached, and then title and icon are shown.
         * Nothing is loaded if the view's context is already destroyed.
         */
        void loadIcon(final AdItem nativeAd, final View view) {
            if (PackageUtils.isContextDestroyed(view.getContext())) {
                return;
            }
            // Capturing the incremented number lets both callbacks tell whether a newer bind or
            // retry has replaced this request.
            final int request = ++iconRequest;
            Glide.with(view.getContext())
                    .load(nativeAd.getIconUrl())
                    .apply(new com.bumptech.glide.request.RequestOptions().centerCrop())
                    .into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            if (request != iconRequest) {
                                return;
                            }
                            Drawable icon = (Drawable) resource;
                            nativeAd.registerView(view);
                            nativeAd.attachListeners();
                            if (titleView != null) {
                                titleView.setText(nativeAd.getTitle());
                            }
                            iconView.setImageDrawable(icon);
                        }

                        @Override public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            if (request != iconRequest) {
                                return;
                            }
                            // Example: the first failure makes retryCount 1 and loads again; a
                            // second failure makes it 2 and hides the slot.
                            retryCount++;
                            if (retryCount > 1) {
                                view.setVisibility(View.GONE);
                            } else {
                                Logger.w("AppRecommendAdapter", "load image failed. reload");
                                loadIcon(nativeAd, view);
                            }
                        }
                    });
        }
    }
}
