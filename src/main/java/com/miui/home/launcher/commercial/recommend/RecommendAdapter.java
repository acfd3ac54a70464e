/*
 * Keeps the list of recommendation items for a folder's recommendation row and turns each item
 * into a ShortcutIcon. The list holds either placeholders from RecommendManager or the sorted
 * items from the data source, and every change to it goes through notifyDataSetChanged. getView
 * builds views only while the launcher's folder cling is open. Placeholders get a fresh icon with
 * a looping four-dot loading animation. A recycled view that showed a placeholder and now holds a
 * loaded item cross-fades from the loading state to the real icon and title. Loaded ad items have
 * their icon registered with the ad.
 */
package com.miui.home.launcher.commercial.recommend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ThumbnailAdapter;
import com.miui.home.launcher.animate.interpolator.AnimateInterpolator;
import com.miui.home.launcher.animate.interpolator.FadeInInterpolator;
import com.miui.home.launcher.commercial.RecommendItem;

import java.util.ArrayList;

public final class RecommendAdapter extends ThumbnailAdapter {
    /**
     * Supplies the sorted items that reset copies into the list; set once in the constructor.
     */
    private RecommendManager dataSource;
    /**
     * getCount and getView index into this list; each method that changes it then calls
     * notifyDataSetChanged.
     */
    private ArrayList<RecommendItem> items = new ArrayList();
    /**
     * Taken once when the adapter is built; getView reads its folder cling state and passes it to
     * ShortcutIcon.create and updateInfo.
     */
    private final Launcher launcher = MainApplication.getLauncher();

    public RecommendAdapter(Context context, RecommendManager dataSource) {
        super(context);
        this.dataSource = dataSource;
    }

    /**
     * Swaps the current items for placeholders, so the row shows its loading state until reset
     * runs.
     */
    public void resetItems() {
        this.items.clear();
        this.items.addAll(RecommendManager.getPlaceholders());
        notifyDataSetChanged();
    }

    @Override
    public final void reset() {
        // Clearing first keeps a reload from appending to the old items, so the list ends up equal
        // to getSortedItems.
        this.items.clear();
        ArrayList<RecommendItem> items = this.dataSource.getSortedItems();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry; an item that is absent leaves the
     * list as it was, but the adapter still refreshes.
     */
    public final void removeItem(RecommendItem remove) {
        this.items.remove(remove);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final View getChildAt(int position) {
        return null;
    }

    /**
     * Before the base refresh, each placeholder drops its icon view reference, so none keeps
     * pointing at a view from an earlier pass; getView always builds a new icon for placeholders
     * anyway.
     */
    @Override
    public final void notifyDataSetChanged() {
        for (int i = 0; i < getCount(); i++) {
            RecommendItem info = this.items.get(i);
            if (info.isPlaceholder()) {
                info.setIconView(null, null);
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup viewGroup) {
        // No view is built while the folder cling is closed, so the caller gets null for every
        // position in that state.
        if (!this.launcher.folderCling.opened) {
            return null;
        }
        final FrameLayout loadingContainer;
        ObjectAnimator fadeOut;
        ObjectAnimator fadeIn;
        RecommendItem info = this.items.get(position);
        boolean isPlaceholder = info.isPlaceholder();
        // Holds the same value as isPlaceholder; finishedLoading compares it with the state of the
        // recycled view.
        boolean stillPlaceholder = info.isPlaceholder();
        boolean wasPlaceholder = false;
        // The recycled icon's tag is the item it last showed. Example: the tag is a placeholder
        // and info is loaded, so wasPlaceholder is true, stillPlaceholder is false and
        // finishedLoading is true.
        if (convertView != null && (convertView instanceof ShortcutIcon)) {
            RecommendItem previousInfo = (RecommendItem) convertView.getTag();
            if (previousInfo != null) {
                wasPlaceholder = previousInfo.isPlaceholder();
            }
        }
        // The recycled view showed a placeholder and this item has finished loading
        boolean finishedLoading = wasPlaceholder && !stillPlaceholder;
        // A placeholder never reuses a view, so its loading layout always starts fresh. New icons
        // start at 80% scale and full opacity.
        if (convertView == null || info.isPlaceholder()) {
            ShortcutIcon createdIcon = ShortcutIcon.create(R.layout.recommend_icon, this.launcher, viewGroup, info);
            info.setIconView(createdIcon, viewGroup);
            createdIcon.setLayerType(createdIcon.getDefaultLayerType(), null);
            createdIcon.setSkipNextAutoLayoutAnimation(true);
            createdIcon.setScaleX(0.8f);
            createdIcon.setScaleY(0.8f);
            createdIcon.setAlpha(1.0f);
            createdIcon.updateInfo(this.launcher, info);
        } else {
            // This branch is reached only with a loaded item and a non-null convertView, which
            // must be a ShortcutIcon for the cast to work.
            ShortcutIcon reusedIcon = (ShortcutIcon) convertView;
            info.setIconView(reusedIcon, viewGroup);
            reusedIcon.updateInfo(this.launcher, info);
        }
        // Both branches stored the icon on info, so reading it back gives the view that is
        // returned.
        ShortcutIcon shortcutIcon = info.getIconView();
        TextView textView;
        ImageView iconView;
        // Both halves of the transition take 460 ms. The icon fades in from 0 and grows from 70%
        // to full size while the loading container fades out. The title fades out over 230 ms, and
        // the fade-in starts after a 230 ms delay.
        if (finishedLoading) {
            loadingContainer = (FrameLayout) shortcutIcon.findViewById(R.id.loading_container);
            loadingContainer.setVisibility(View.VISIBLE);
            loadingContainer.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loadingContainer.setVisibility(View.GONE);
                    // A ViewPropertyAnimator keeps its listener for later animations, so clearing
                    // it stops a later animate() call on this container from hiding it again.
                    loadingContainer.animate().setListener(null);
                }
            }).setDuration(460).start();
            View loadedIconView = (ImageView) shortcutIcon.findViewById(R.id.icon_icon);
            loadedIconView.setVisibility(View.VISIBLE);
            loadedIconView.setAlpha(0.0f);
            loadedIconView.setScaleX(0.7f);
            loadedIconView.setScaleY(0.7f);
            loadedIconView.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(460).start();
            final TextView titleView = (TextView) shortcutIcon.findViewById(R.id.icon_title);
            fadeOut = ObjectAnimator.ofFloat(titleView, "alpha", new float[]{0.5f, 0.0f});
            fadeOut.setInterpolator(new AnimateInterpolator());
            fadeOut.setDuration(230);
            fadeOut.start();
            fadeIn = ObjectAnimator.ofFloat(titleView, "alpha", new float[]{0.0f, 1.0f});
            fadeIn.setInterpolator(new FadeInInterpolator());
            // The label is read now and set when the fade-in starts, at which point the title is
            // fully transparent, so the text change can't be seen.
            final CharSequence label = info.getTitle(this.context);
            fadeIn.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    titleView.setText(label);
                }
            });
            fadeIn.setDuration(230);
            fadeIn.setStartDelay(230);
            fadeIn.start();
        } else {
            iconView = (ImageView) shortcutIcon.findViewById(R.id.icon_icon);
            loadingContainer = (FrameLayout) shortcutIcon.findViewById(R.id.loading_container);
            textView = (TextView) shortcutIcon.findViewById(R.id.icon_title);
            // The loading state hides the icon image, shows the loading container and dims the
            // title to half opacity.
            if (isPlaceholder) {
                loadingContainer.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                textView.setAlpha(0.5f);
                // This is the same loading_container view found again above.
                FrameLayout loadingDots = (FrameLayout) shortcutIcon.findViewById(R.id.loading_container);
                // The dots animate only when loading animation is turned on globally;
                // loadingAnimationStopped is cleared so the dot chain is allowed to run on this
                // icon.
                if (ShortcutIcon.loadingAnimationEnabled) {
                    shortcutIcon.loadingAnimationStopped = false;
                    loadingDots.setVisibility(View.VISIBLE);
                    View[] dots = {shortcutIcon.findViewById(R.id.item1), shortcutIcon.findViewById(R.id.item2),
                            shortcutIcon.findViewById(R.id.item3), shortcutIcon.findViewById(R.id.item4)};
                    for (int i = 0; i < 4; i++) {
                        // The resting dot opacity is 0.1 in dark mode and 0.3 otherwise.
                        dots[i].setAlpha(LauncherConfig.isDarkMode() ? 0.1f : 0.3f);
                    }
                    if (dots[0] != null) {
                        ObjectAnimator firstStart = ShortcutIcon.createDotStartAnimator(dots[0]);
                        ObjectAnimator firstEnd = ShortcutIcon.createDotEndAnimator(dots[0]);
                        ObjectAnimator secondStart = ShortcutIcon.createDotStartAnimator(dots[1]);
                        ObjectAnimator secondEnd = ShortcutIcon.createDotEndAnimator(dots[1]);
                        ObjectAnimator thirdStart = ShortcutIcon.createDotStartAnimator(dots[2]);
                        ObjectAnimator thirdEnd = ShortcutIcon.createDotEndAnimator(dots[2]);
                        ObjectAnimator fourthStart = ShortcutIcon.createDotStartAnimator(dots[3]);
                        ObjectAnimator fourthEnd = ShortcutIcon.createDotEndAnimator(dots[3]);
                        // Each dot hands over to the next one, the last one loops back to the first
                        firstStart.addListener(new ShortcutIcon.DotAnimationListener(shortcutIcon, firstEnd, secondStart));
                        secondStart.addListener(new ShortcutIcon.DotAnimationListener(shortcutIcon, secondEnd, thirdStart));
                        thirdStart.addListener(new ShortcutIcon.DotAnimationListener(shortcutIcon, thirdEnd, fourthStart));
                        fourthStart.addListener(new ShortcutIcon.DotAnimationListener(shortcutIcon, fourthEnd, firstStart));
                        // Starting the first dot is enough, because each listener starts the next
                        // dot in the chain.
                        firstStart.start();
                    }
                }
            } else {
                // A loaded item shown without a transition shows its icon right away, and the
                // loading container is hidden.
                iconView.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
                if (info.adItem != null) {
                    // Ad-backed items drop the icon's own click listener before the view is
                    // registered with their ad.
                    shortcutIcon.setOnClickListener(null);
                    info.adItem.registerView(shortcutIcon);
                }
            }
        }
        return shortcutIcon;
    }
}
