/*
 * Backs a RecyclerView picker in which the user checks which apps belong to a category. setData
 * turns two app lists into one flat row list: the first list as checked rows, then a divider row,
 * then the second list as unchecked rows; the checked rows seed selectedItems. A tap on a row or
 * its checkbox toggles the item's selected flag, keeps selectedItems in step, and animates a
 * two-layer checkbox drawable. getSelectedKeys reads the selection back as component keys, and
 * theme colors apply only after onThemeChanged has run.
 */
package com.miui.home.launcher.allapps.category;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.ui.interpolator.EaseOutBackInterpolator;
import com.miui.home.R;
import com.miui.home.launcher.IconLoader;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.LauncherAppState;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.Interpolators;
import com.miui.home.settings.background.DrawerBackgroundHelper;

import java.util.ArrayList;
import java.util.List;

public final class CategoryAppSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until updateColors runs. While it is null, app titles keep the color from their layout.
     */
    public ColorStateList titleColor;
    public ColorStateList splitTextColor;
    private final String tag;
    public Context context;
    /**
     * One entry per adapter position. getItemViewType reads each entry's viewType.
     */
    List<AdapterItem> items;
    /**
     * Holds the checked app rows without duplicates. The initially checked rows come first and
     * later checks are appended.
     */
    List<AdapterItem> selectedItems;
    /**
     * Used only when animating toward checked.
     */
    TimeInterpolator interpolator;
    public int splitTextColorValue;
    /**
     * Sorts both app lists before any rows are built.
     */
    private AppSorter categoryManager;
    private IconLoader iconCache;

    /**
     * Holder for divider rows, which show just a title and take no clicks.
     */
    final class SplitViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        SplitViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.title);
            view.setClickable(false);
        }
    }

    final class AppViewHolder extends RecyclerView.ViewHolder {
        ValueAnimator checkAnimator;
        ImageView iconView;
        TextView titleView;
        CheckBox checkBox;
        LayerDrawable checkDrawable;

        /**
         * Applies the adapter's current titleColor if one is set; onBindViewHolder applies it
         * again on every bind.
         */
        AppViewHolder(View view) {
            super(view);

            this.iconView = (ImageView) view.findViewById(R.id.icon_icon);
            this.titleView = (TextView) view.findViewById(R.id.icon_title);
            if (titleColor != null) {
                this.titleView.setTextColor(titleColor);
            }
            this.checkBox = (CheckBox) view.findViewById(R.id.edit_mode_checkbox);
            // Layer 0 is the unchecked image and layer 1 the checked image. Both are mutated so
            // the alpha and bounds changes made here do not leak into other users of the same
            // drawable resources.
            this.checkDrawable = new LayerDrawable(new Drawable[]{context.getResources().getDrawable(R.drawable.itemicon_checkbox_normal).mutate(), context.getResources().getDrawable(R.drawable.itemicon_checkbox_select).mutate()});
            // A new holder starts with the unchecked look.
            this.checkDrawable.getDrawable(1).setAlpha(0);
            this.checkBox.setButtonDrawable(this.checkDrawable);
        }

        /**
         * Animates toward state checked over 300 ms. Checking uses the interpolator field and unchecking
         * uses ease-out cubic.
         */
        final void animateCheck(final boolean checked) {
            // Any running animation is dropped first so two animators never drive the drawable at
            // once.
            cancelCheckAnimation();
            this.checkAnimator = new ValueAnimator();
            this.checkAnimator.setDuration(300);
            this.checkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public final void onAnimationUpdate(ValueAnimator animator) {
                    AppViewHolder.this.onAnimationUpdate(animator);
                }
            });
            this.checkAnimator.addListener(new AnimatorListenerAdapter() {
                public final void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // Pins the checked layer's alpha to its final value once the animation ends.
                    AppViewHolder.this.checkDrawable.getDrawable(1).setAlpha(checked ? 255 : 0);
                }
            });
            // Checking runs progress from 0 to 1 and unchecking from 1 to 0. Each frame goes
            // through setCheckProgress.
            if (checked) {
                this.checkAnimator.setInterpolator(interpolator);
                this.checkAnimator.setFloatValues(0.0f, 1.0f);
            } else {
                this.checkAnimator.setInterpolator(Interpolators.CubicInterpolators.easeOutCubic);
                this.checkAnimator.setFloatValues(1.0f, 0.0f);
            }
            this.checkAnimator.start();
        }

        private void onAnimationUpdate(ValueAnimator animator) {
            setCheckProgress(((Float) animator.getAnimatedValue()).floatValue());
        }

        private void cancelCheckAnimation() {
            if (this.checkAnimator != null) {
                // Listeners are removed before cancel, because cancel would otherwise fire
                // onAnimationEnd and set the final alpha of the abandoned animation.
                this.checkAnimator.removeAllListeners();
                this.checkAnimator.cancel();
                this.checkAnimator = null;
            }
        }

        // Shrinks the unchecked layer and grows the checked layer as the progress goes from 0 to 1.
        final void setCheckProgress(float progress) {
            // Both width and height are sized from the intrinsic width, so each layer stays
            // square.
            float intrinsicWidth = (float) this.checkDrawable.getIntrinsicWidth();
            float intrinsicWidth2 = (float) this.checkDrawable.getIntrinsicWidth();
            Rect bounds = this.checkDrawable.getBounds();
            Rect rect = new Rect();
            // Each layer grows or shrinks around the middle of the
            // bounds. For example, intrinsic width 48 at progress 0.25 gives a 36x36 unchecked
            // layer and a 12x12 checked layer.
            Gravity.apply(Gravity.CENTER, (int) ((1.0f - progress) * intrinsicWidth), (int) ((1.0f - progress) * intrinsicWidth2), bounds, rect);
            this.checkDrawable.getDrawable(0).setBounds(rect);
            Gravity.apply(Gravity.CENTER, (int) (intrinsicWidth * progress), (int) (intrinsicWidth2 * progress), bounds, rect);
            this.checkDrawable.getDrawable(1).setBounds(rect);
            // The clamp affects only alpha. The sizes above use the raw progress, so a value past
            // 1 from an overshooting interpolator briefly enlarges the checked layer: 1.1 at width
            // 48 gives 52x52, while alpha stays capped at 255.
            progress = Math.min(1.0f, Math.max(0.0f, progress));
            this.checkDrawable.getDrawable(0).setAlpha((int) ((1.0f - progress) * 255.0f));
            this.checkDrawable.getDrawable(1).setAlpha((int) (255.0f * progress));
        }
    }

    /**
     * One row of the list. App rows (viewType 0) use every field; divider rows (types 1 and 2) set
     * only viewType and title.
     */
    final class AdapterItem {
        boolean selected;
        Drawable drawable;
        Bitmap bitmap;
        ComponentKey componentKey;
        ShortcutInfo appInfo;
        int viewType = 0;
        String title;

        AdapterItem() {
        }

        AdapterItem(int viewType, String title) {
            this.viewType = viewType;
            this.title = title;
        }
    }

    /**
     * Returns a new list on each call, in selectedItems order.
     */
    final ArrayList<ComponentKey> getSelectedKeys() {
        ArrayList<ComponentKey> keys = new ArrayList();
        for (AdapterItem adapterItem : this.selectedItems) {
            keys.add(adapterItem.componentKey);
        }
        return keys;
    }

    /**
     * Drops the previous rows and the previous selection. The first list becomes the checked rows
     * and the second the unchecked rows.
     */
    public final void setData(List<ShortcutInfo> selected, List<ShortcutInfo> list) {
        this.items.clear();
        this.selectedItems.clear();
        List<AdapterItem> buildItems = buildItems(selected, list);
        this.items.addAll(buildItems);
        this.notifyDataSetChanged();
    }

    /**
     * titleColor and splitTextColor stay null until onThemeChanged runs. Icons load through the
     * launcher's shared IconLoader.
     */
    CategoryAppSelectAdapter(Context context) {
        this.tag = "CategoryAppSelectAdapter";
        this.context = context;
        this.items = new ArrayList();
        this.selectedItems = new ArrayList();
        this.interpolator = new EaseOutBackInterpolator();
        this.splitTextColorValue = android.support.v4.content.ContextCompat.getColor(this.context, R.color.choose_page_split_text_color);
        this.categoryManager = new AppSorter(context);
        this.iconCache = LauncherAppState.getInstance(this.context).iconLoader;
    }

    /**
     * Example: 2 apps in unSelected and 3 in selected give rows 0-1 checked, row 2 a type 1
     * divider, and rows 3-5 unchecked. If the second list is empty, the divider is the type 2 end
     * row instead. Only the checked rows are copied into selectedItems.
     */
    private List<AdapterItem> buildItems(List<ShortcutInfo> unSelected, List<ShortcutInfo> selected) {
        List<AdapterItem> result = new ArrayList();
        List<AdapterItem> checkedItems = new ArrayList();
        List<AdapterItem> uncheckedItems = new ArrayList();
        this.categoryManager.sortApps(unSelected);
        this.categoryManager.sortApps(selected);
        for (ShortcutInfo appInfo : unSelected) {
            checkedItems.add(createItem(appInfo, true));
        }
        for (ShortcutInfo appInfo : selected) {
            uncheckedItems.add(createItem(appInfo, false));
        }
        result.addAll(checkedItems);
        this.selectedItems.addAll(checkedItems);
        if (selected.size() == 0) {
            result.add(new AdapterItem(2, this.context.getString(R.string.added_all_category)));
        } else {
            result.add(new AdapterItem(1, this.context.getString(R.string.category_not_selected)));
        }
        result.addAll(uncheckedItems);
        StringBuilder sb = new StringBuilder(" selected item:").append(unSelected.size()).append(" unSelected item:");
        Log.i("CategoryAppSelectAdapter", sb.append(selected.size()).toString());
        return result;
    }

    /**
     * The component key is built once here so getSelectedKeys can return it without touching the
     * app again.
     */
    private AdapterItem createItem(ShortcutInfo appInfo, boolean selected) {
        AdapterItem adapterItem = new AdapterItem();
        adapterItem.selected = selected;
        adapterItem.drawable = appInfo.iconDrawable;
        adapterItem.bitmap = appInfo.iconBitmap;
        adapterItem.title = (String) appInfo.getTitle(this.context);
        adapterItem.componentKey = new ComponentKey();
        adapterItem.componentKey.updateFromAppInfo(appInfo);
        adapterItem.appInfo = appInfo;
        return adapterItem;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(this.context).inflate(R.layout.item_category_app, parent, false);
                return new AppViewHolder(view);
            case 1:
                view = LayoutInflater.from(this.context).inflate(R.layout.layout_category_select_split_view, parent, false);
                return new SplitViewHolder(view);
            case 2:
                view = LayoutInflater.from(this.context).inflate(R.layout.layout_category_select_split_end_view, parent, false);
                return new SplitViewHolder(view);
            default:
                throw new RuntimeException("unknown item type");
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i1) {
        // The position is captured in the listeners and also stored as the checkbox tag. Both
        // handlers act only when the two still match, so a listener left from an earlier bind of
        // this recycled holder does nothing.
        int position = holder.getAdapterPosition();
        AdapterItem adapterItem = this.items.get(position);
        if (adapterItem.viewType == 0) {
            final AppViewHolder appViewHolder = (AppViewHolder) holder;
            appViewHolder.checkBox.setTag(Integer.valueOf(position));
            final CategoryAppSelectAdapter categoryAppSelectAdapter = this;
            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    categoryAppSelectAdapter.onCheckedChanged(position, appViewHolder, buttonView, isChecked);
                }
            };
            if (appViewHolder.checkBox != null) {
                appViewHolder.checkBox.setFocusable(false);
                appViewHolder.checkBox.setOnCheckedChangeListener(listener);
            }
            // Stops any animation left from the item this holder showed before, then snaps the
            // checkbox straight to this item's state.
            appViewHolder.cancelCheckAnimation();
            appViewHolder.setCheckProgress(adapterItem.selected ? 1.0f : 0.0f);
            appViewHolder.titleView.setText(adapterItem.title);
            if (this.titleColor != null) {
                appViewHolder.titleView.setTextColor(this.titleColor);
            }

            final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = listener;
            appViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    categoryAppSelectAdapter.onRowClicked(appViewHolder, position, onCheckedChangeListener, view);
                }
            });
            // Falls back to loading the icon through the IconLoader when the app has no drawable
            // yet.
            Drawable icon = adapterItem.appInfo.iconDrawable;
            if (icon == null) {
                icon = adapterItem.appInfo.loadIcon(CategoryAppSelectAdapter.this.context, this.iconCache, false);
            }
            appViewHolder.iconView.setImageDrawable(icon);
            return;
        }
        // Every other view type is a divider row.
        SplitViewHolder splitViewHolder = (SplitViewHolder) holder;
        splitViewHolder.titleView.setText(adapterItem.title);
        if (this.splitTextColor != null) {
            splitViewHolder.titleView.setTextColor(this.splitTextColor);
        }
    }

    /**
     * Toggles from the item's own selected flag and ignores isChecked, so the checkbox's checked
     * state can differ from the item without effect.
     */
    private void onCheckedChanged(int position, AppViewHolder appViewHolder, CompoundButton compoundButton, boolean isChecked) {
        if (position == ((Integer) compoundButton.getTag()).intValue() && isValidPosition(position)) {
            AdapterItem adapterItem = this.items.get(position);
            if (adapterItem.selected) {
                adapterItem.selected = false;
                this.selectedItems.remove(adapterItem);
            } else {
                adapterItem.selected = true;
                // The contains check keeps selectedItems free of duplicates.
                if (!this.selectedItems.contains(adapterItem)) {
                    this.selectedItems.add(adapterItem);
                }
            }
            appViewHolder.animateCheck(adapterItem.selected);
        }
    }

    /**
     * A row tap goes through the same listener, so it toggles exactly as a checkbox change would.
     * The boolean passed is not used by the toggle.
     */
    private void onRowClicked(AppViewHolder appViewHolder, int position, CompoundButton.OnCheckedChangeListener listener, View view) {
        if (position == ((Integer) appViewHolder.checkBox.getTag()).intValue() && isValidPosition(position)) {
            listener.onCheckedChanged(appViewHolder.checkBox, this.items.get(position).selected);
        }
    }

    private boolean isValidPosition(int i) {
        return i >= 0 && i < this.items.size();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int i) {
        return this.items.get(i).viewType;
    }

    /**
     * Re-reads the colors and rebinds every row so the bound views pick them up.
     */
    public final void onThemeChanged() {
        updateColors();
        this.notifyDataSetChanged();
    }

    private void updateColors() {
        this.titleColor = android.support.v4.content.ContextCompat.getColorStateList(this.context, DrawerBackgroundHelper.getAllAppsTextColorRes());
        this.splitTextColor = android.support.v4.content.ContextCompat.getColorStateList(context, R.color.choose_page_split_text_color);
        this.splitTextColorValue = android.support.v4.content.ContextCompat.getColor(context, R.color.choose_page_split_text_color);
    }

    /**
     * selectedItems is left as it was, so getSelectedKeys still returns the old selection until
     * setData runs.
     */
    public final void clearItems() {
        this.items.clear();
        this.notifyDataSetChanged();
    }
}
