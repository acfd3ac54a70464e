/*
 * Hosts the all-apps search bar and a row of color filter buttons that share its width, and
 * switches between a full-width fake search box and a narrow bar beside the filter row, either
 * instantly or with width, fade and scale animations. setUp must run before clicks or color
 * selection, since onClick, selectColor and startRevealAnimation read the container and color
 * table it stores. onFinishInflate finds the child views and seeds the show-color-filter tag that
 * the show, hide and padding code unboxes. Picking a color flips the app grid to reverse layout
 * and applies an icon color filter to the app list. When a preference allows, dispatchDraw then
 * paints a growing circle while a clip outline grows over the apps view.
 */
package com.miui.home.launcher.search;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.R;
import com.miui.home.launcher.ExtendedEditText;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.allapps.BaseSearchBarController;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsNormalContainerView;
import com.miui.home.launcher.allapps.AllAppsRecyclerView;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.allapps.category.CategoryReporter;
import com.miui.home.launcher.allapps.effect.OutlineClipProvider;
import com.miui.home.launcher.allapps.effect.PaintAnimator;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.pref.PrefChangeListener;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.ScreenUtils;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.home.settings.background.DrawerBackgroundHelper;
import com.miui.home.settings.background.DrawerColorProvider;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.TreeSet;

public class SearchBarContainerView extends FrameLayout implements View.OnClickListener {
    /**
     * Built by expandColorFilter, which narrows the bar and fades the buttons in; onClick ignores
     * taps while it runs.
     */
    public AnimatorSet hideAnimatorSet;
    /**
     * Built by collapseColorFilter, which widens the bar and fades the buttons out;
     * expandColorFilter cancels it before starting, and onClick ignores taps while it runs.
     */
    public AnimatorSet showAnimatorSet;
    public RadioGroup colorFilterGroup;
    public View searchBoxFake;
    /**
     * Base width-animation time in ms for both directions, scaled by how much of the distance is
     * left.
     */
    public int showDuration = 375;
    /**
     * Base time in ms for the fake box fade, scaled the same way.
     */
    private int hideDuration = 150;
    /**
     * Delay in ms before the fake box fades back in, used only when collapsing.
     */
    public int showDelay = 225;
    /**
     * Per-button stagger: button i of n animates for (n - i) * 50 * fraction ms, so with 7 buttons
     * and fraction 1 the first takes 350 ms and the last 50 ms.
     */
    private int itemStaggerDuration = 50;
    /**
     * Read from preferences at inflate; with parentAllowColorFilter it decides whether attaching
     * shows the filter, and onClick uses it to hide the filter before opening search.
     */
    public boolean colorFilterSwitchOn;
    private boolean parentAllowColorFilter;
    /**
     * Index of the last selected color, 0 meaning no filter; tapping the selected color again
     * resets it to 0.
     */
    private int selectedColorType;
    /**
     * Maps color indexes 0 to 6 to color resources; lookups for any other index fall back to the
     * none color.
     */
    private SparseIntArray colorFilterColors;
    private View searchBar;
    private View searchIcon;
    private AllAppsContainerView allAppsContainer;
    public BaseSearchBarController allAppsController;
    public PaintAnimator revealAnimation;
    /**
     * Screen diagonal in pixels, used as the end radius of the reveal circle so it covers the
     * screen from any start point.
     */
    private int revealRadius;
    /**
     * Mirrors a preference and gates startRevealAnimation; prefListener keeps it current while
     * attached.
     */
    private boolean colorGroupAnimOpen;
    /**
     * Registered on attach and removed on detach; it reacts only to the color-group animation key.
     */
    private PrefChangeListener prefListener = new PrefChangeListener(null) {
        @Override
        public final void onPrefChanged(String key) {
            if (TextUtils.equals(key, "key_color_group_anim_open")) {
                colorGroupAnimOpen = DefaultPrefManager.sInstance.isColorGroupAnimOpen();
            }
        }
    };

    public SearchBarContainerView(Context context) {
        this(context, null);
    }

    public SearchBarContainerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Starts with no color selected and with the filter disallowed until setParentAllowColorFilter
     * says otherwise.
     */
    public SearchBarContainerView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        selectedColorType = 0;
        parentAllowColorFilter = false;
    }

    /**
     * Stores the controller and container used by clicks and color selection, and builds the
     * index-to-color table.
     */
    public void setUp(BaseSearchBarController allAppsController, AllAppsContainerView container) {
        this.allAppsController = allAppsController;
        this.allAppsContainer = container;
        colorFilterColors = new SparseIntArray();
        colorFilterColors.put(0, R.color.all_apps_color_filter_none);
        colorFilterColors.put(1, R.color.all_apps_color_filter_red);
        colorFilterColors.put(2, R.color.all_apps_color_filter_yellow);
        colorFilterColors.put(3, R.color.all_apps_color_filter_green);
        colorFilterColors.put(4, R.color.all_apps_color_filter_blue);
        colorFilterColors.put(5, R.color.all_apps_color_filter_purple);
        colorFilterColors.put(6, R.color.all_apps_color_filter_black);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        searchBar = findViewById(R.id.search_bar);
        searchBoxFake = findViewById(R.id.search_box_fake);
        colorFilterGroup = (RadioGroup) findViewById(R.id.color_filter_group);
        searchIcon = findViewById(R.id.search_icon);
        searchBar.setOnClickListener(this);
        searchBoxFake.setOnClickListener(this);
        colorFilterSwitchOn = DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn();
        showAnimatorSet = new AnimatorSet();
        hideAnimatorSet = new AnimatorSet();
        // The tag must hold a Boolean before any show or hide call, because those methods unbox it
        // and a null tag would throw.
        setTag(R.id.search_bar_show_color_filter, Boolean.FALSE);
        // Runs after the bar and filter group are found, since it edits their layout params.
        updateLayoutMargins();
        setOnClickListener(this);
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        // For a 1080 x 2340 screen this gives sqrt(1166400 + 5475600), about 2577.
        revealRadius = (int) Math.sqrt(Math.pow(screenWidth, 2.0d) + Math.pow(screenHeight, 2.0d));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both flags must be on; otherwise the bar keeps whatever state the tag records.
        if (colorFilterSwitchOn && parentAllowColorFilter) {
            setColorFilterVisible(true);
        }
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("key_color_group_anim_open", prefListener);
        // Reads the current value because the preference may have changed while detached and no
        // callback was received.
        colorGroupAnimOpen = DefaultPrefManager.sInstance.isColorGroupAnimOpen();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DefaultPrefManager.sInstance.unRegisterOnSharedPreferenceChangeListener(prefListener);
    }

    /**
     * Binds the controller to the container as its search result controller, calls closeSearch on
     * it and logs a page view; without setUp the controller is null and nothing happens.
     */
    public final void openSearchPage() {
        if (allAppsController != null) {
            allAppsContainer.bindSearchResultController(allAppsController);
            this.allAppsController.closeSearch();
            EventBuilder.create("Page_View").addParam("page_name", "search_result").send();
        }
    }

    /**
     * Uses one configured margin as both top and bottom margin of the bar and the filter row. Only
     * the bar's bottom margin is compared, and no layout is requested, so new values apply on the
     * next layout pass.
     */
    public final void updateLayoutMargins() {
        int margin = LauncherConfig.getSearchBarMargin(getContext());
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) this.searchBar.getLayoutParams();
        MarginLayoutParams filterLayoutParams = (MarginLayoutParams) this.colorFilterGroup.getLayoutParams();
        if (margin != marginLayoutParams.bottomMargin) {
            marginLayoutParams.setMargins(marginLayoutParams.leftMargin, margin, marginLayoutParams.rightMargin, margin);
            filterLayoutParams.setMargins(filterLayoutParams.leftMargin, margin, filterLayoutParams.rightMargin, margin);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Analytics hook for the click.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        AllAppsContainerView container = this.allAppsContainer;
        // Clicks are ignored while either animator runs, and while the first page is being swiped
        // (the search bar is morphing then). Only the bar and the fake box open search.
        if (!(container.currentPageIndex == 0 && container.allAppsContainer.isScrolling()) && !this.showAnimatorSet.isRunning() && !this.hideAnimatorSet.isRunning() && (view == this.searchBoxFake || view == this.searchBar)) {
            // A second tap while results are already showing does nothing.
            if (!this.allAppsContainer.isSearchResultVisible()) {
                // Search mode 0 logs a plain bar click; any other mode logs an edit click and a
                // category action.
                if (this.allAppsController.getSearchMode() == 0) {
                    EventBuilder.create("Click_Search_Bar").send();
                } else {
                    EventBuilder.create("Click_Edit_Search_Bar").send();
                    CategoryReporter.logCategoryAction("Click_Edit_Search_Bar", "");
                }
                // Stops the reveal circle so dispatchDraw no longer paints it once the search page
                // opens.
                if (this.revealAnimation != null && this.revealAnimation.running) {
                    this.revealAnimation.stop();
                }
                // Collapses the filter instantly, without animation, before the search page opens.
                if (this.colorFilterSwitchOn) {
                    setColorFilterVisible(false);
                }
                openSearchPage();
            }
        }
    }

    /**
     * Only stores the flag; it takes effect at the next attach or click.
     */
    public void setColorFilterEnabled(boolean enabled) {
        this.colorFilterSwitchOn = enabled;
    }

    public void setParentAllowColorFilter(boolean allow) {
        this.parentAllowColorFilter = allow;
    }

    public int getSelectedColorType() {
        return this.selectedColorType;
    }

    /**
     * Instant switch with no animation; the tag makes a repeated call with the same value a no-op.
     */
    public final void setColorFilterVisible(boolean visible) {
        if (visible) {
            showColorFilter();
        } else {
            hideColorFilter();
        }
    }

    /**
     * Returns early if already hidden. The bar goes back to the container width minus a dp16
     * margin on each side, e.g. 1080 - 2 * 48 = 984 at 3x density.
     */
    private void hideColorFilter() {
        if (!((Boolean) getTag(R.id.search_bar_show_color_filter)).booleanValue()) {
            return;
        }
        dismissSearchResults();
        int width = getWidth() - (getContext().getResources().getDimensionPixelSize(R.dimen.dp16) * 2);
        this.searchBoxFake.setVisibility(View.VISIBLE);
        this.searchBoxFake.setAlpha(1.0f);
        this.colorFilterGroup.setVisibility(View.INVISIBLE);
        setTag(R.id.search_bar_show_color_filter, Boolean.FALSE);
        setSearchBarWidth(width);
    }

    /**
     * Returns early if already shown; the fake box becomes GONE, not just transparent, and the bar
     * shrinks to the outer search background size.
     */
    private void showColorFilter() {
        if (((Boolean) getTag(R.id.search_bar_show_color_filter)).booleanValue()) {
            return;
        }
        dismissSearchResults();
        int dimensionPixelSize = getContext().getResources().getDimensionPixelSize(R.dimen.search_background_outer_size);
        this.searchBoxFake.setVisibility(View.GONE);
        this.colorFilterGroup.setVisibility(View.VISIBLE);
        setTag(R.id.search_bar_show_color_filter, Boolean.TRUE);
        setSearchBarWidth(dimensionPixelSize);
    }

    /**
     * Closes the result list through openSearch(false), and only when results are visible.
     */
    private void dismissSearchResults() {
        if (this.allAppsController != null && this.allAppsController.isResultVisible()) {
            this.allAppsController.openSearch(false);
        }
    }

    /**
     * Rebuilds every button from the set. A TreeSet iterates in ascending order, so index 0, when
     * present, comes first and becomes child 0. Each button's id equals its color index, which
     * lets RadioGroup.check(colorType) find it. Does nothing before inflation.
     */
    public void setupColorFilterView(AlphabeticalAppsList alphabeticalAppsList, TreeSet<Integer> treeSet) {
        if (this.colorFilterGroup != null) {
            this.colorFilterGroup.removeAllViews();
            Log.d("ColorFilter", "color filter size = " + treeSet.size());
            final int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.color_filter_button_size);
            for (final Integer colorIndex : treeSet) {
                final RadioButton button = new RadioButton(getContext());
                // The none button is a fixed square; colored buttons take weight 1 and split the
                // remaining width.
                if (colorIndex == 0) {
                    button.setId(0);
                    button.setLayoutParams(new RadioGroup.LayoutParams(dimensionPixelSize, dimensionPixelSize));
                } else {
                    button.setId(colorIndex);
                    button.setLayoutParams(new RadioGroup.LayoutParams(0, dimensionPixelSize, 1.0f));
                }
                // Removes the default radio visuals; the colored dot is drawn as the top compound
                // drawable instead.
                button.setBackground(null);
                button.setButtonDrawable(null);
                // Dot bounds need the button's measured width, so this waits for the first layout
                // and then removes itself so it runs only once.
                button.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        view.removeOnLayoutChangeListener(this);
                        Log.d("ColorFilter", "button width = " + button.getWidth() + " , button height = " + button.getHeight());
                        int width;
                        int offset;
                        // A narrow button gets a dot as wide as itself, shifted down by half the
                        // missing width: size 96 and width 80 give offset 8 and bounds 0,8 to
                        // 80,88.
                        if (button.getWidth() >= dimensionPixelSize) {
                            width = dimensionPixelSize;
                            offset = 0;
                        } else {
                            offset = (dimensionPixelSize - button.getWidth()) / 2;
                            width = button.getWidth();
                        }
                        int colorRes = colorFilterColors.get(colorIndex, R.color.all_apps_color_filter_none);
                        Drawable tintedDrawable;
                        // The none button uses the drawer's none drawable at full size, untinted;
                        // other buttons get the dot drawable tinted with their color.
                        if (colorIndex == 0) {
                            tintedDrawable = ContextCompat.getDrawable(getContext(), DrawerBackgroundHelper.getColorItemNoneRes());
                            tintedDrawable.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
                        } else {
                            tintedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.color_item_dots);
                            tintedDrawable.setTint(ContextCompat.getColor(getContext(), colorRes));
                            tintedDrawable.setBounds(0, offset, width, offset + width);
                        }
                        button.setCompoundDrawables(null, tintedDrawable, null, null);
                    }
                });
                button.setOnClickListener(view -> {
                    onColorFilterClicked(colorIndex, alphabeticalAppsList, view);
                });
                this.colorFilterGroup.addView(button);
            }
            Log.d("ColorFilter", "button count = " + this.colorFilterGroup.getChildCount());
            // After a rebuild, the filter returns to none without animation, which also restores
            // normal grid order.
            resetColorFilter(alphabeticalAppsList, false);
            // Clears the horizontal padding, then sizes it for the narrow bar width.
            resetSearchBarPadding();
            updatePaddingForWidth(getResources().getDimensionPixelSize(R.dimen.search_background_outer_size));
        }
    }

    /**
     * Tapping the selected color resets to none and plays the reveal from child 0; any other color
     * is applied and revealed from the tapped button.
     */
    private void onColorFilterClicked(Integer colorType, AlphabeticalAppsList appsList, View buttonView) {
        if (this.selectedColorType == colorType) {
            resetColorFilter(appsList, false);
            startRevealAnimation(this.colorFilterGroup.getChildAt(0), 0);
            return;
        }
        selectColor(appsList, colorType, false);
        startRevealAnimation(buttonView, colorType);
    }

    /**
     * Any color other than 0 reverses the current grid's layout, and 0 restores it. When animated,
     * the icon filter is applied in a runnable posted to the container, so
     * updateColorFilterIfReady below runs before it. Otherwise it is applied at once.
     */
    public final void selectColor(AlphabeticalAppsList alphabeticalAppsList, final int colorType, boolean animated) {
        this.selectedColorType = colorType;
        AllAppsContainerView allAppsContainerView = this.allAppsContainer;
        boolean reverse = colorType != 0;
        // The apps view is cast to the normal container type to reach its current recycler view;
        // nothing is flipped if either is missing.
        if (allAppsContainerView.allAppsContainer.getAllAppsView() != null) {
            AllAppsRecyclerView recyclerView = ((AllAppsNormalContainerView) allAppsContainerView.allAppsContainer.getAllAppsView()).getCurrentRecyclerView();
            if (recyclerView != null) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                recyclerView.reverseLayout = reverse;
                gridLayoutManager.setReverseLayout(reverse);
            }
        }
        if (animated) {
            this.allAppsContainer.post(() -> {
                notifyColorSelected(alphabeticalAppsList, colorType);
            });
        } else {
            alphabeticalAppsList.setIconColorFilter(colorType);
        }
        this.allAppsContainer.updateColorFilterIfReady();
        // Clearing first makes the radio group move its checked state to the button whose id
        // equals colorType.
        this.colorFilterGroup.clearCheck();
        this.colorFilterGroup.check(colorType);
    }

    private static void notifyColorSelected(AlphabeticalAppsList alphabeticalAppsList, int i) {
        alphabeticalAppsList.setIconColorFilter(i);
    }

    /**
     * Returns to no filter: none button checked, normal grid order, icon filter 0.
     */
    public final void resetColorFilter(AlphabeticalAppsList alphabeticalAppsList, boolean animated) {
        this.colorFilterGroup.clearCheck();
        this.colorFilterGroup.check(0);
        selectColor(alphabeticalAppsList, 0, animated);
    }

    /**
     * Widens the bar from its current width back to full width, fades the fake box in after a
     * delay, and shrinks each button to 0.33 scale while fading it out. The fraction is the share
     * of the distance still to cover, so an interrupted expand reverses faster.
     */
    public final void collapseColorFilter() {
        if (this.hideAnimatorSet != null) {
            this.hideAnimatorSet.cancel();
        }
        // A fresh set each call keeps animators from an earlier run out of this one.
        this.showAnimatorSet = new AnimatorSet();
        int width = this.searchBar.getWidth();
        int targetWidth = getWidth() - (getContext().getResources().getDimensionPixelSize(R.dimen.dp16) * 2);
        // With full width 984, narrow width 144 and current width 564: (984 - 564) / (984 - 144) =
        // 0.5, so the width takes 187 ms and the fake box fades for 75 ms after 112 ms.
        float fraction = ((float) (targetWidth - width)) / ((float) (targetWidth - getResources().getDimensionPixelSize(R.dimen.search_background_outer_size)));
        // A negative value means the bar is already wider than the target, so full durations are
        // used instead.
        if (fraction < 0.0f) {
            fraction = 1.0f;
        }
        ValueAnimator widthAnimator = ValueAnimator.ofInt(width, targetWidth);
        widthAnimator.setDuration((long) (((float) this.showDuration) * fraction));
        widthAnimator.addUpdateListener(valueAnimator -> {
            onWidthAnimationUpdate(valueAnimator);
        });
        widthAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animator) {
            }

            @Override
            public final void onAnimationRepeat(Animator animator) {
            }

            // Hides the row once the bar is full width; expandColorFilter sets it visible again
            // after cancelling this set.
            @Override
            public final void onAnimationEnd(Animator animator) {
                colorFilterGroup.setVisibility(View.INVISIBLE);
            }

            @Override
            public final void onAnimationCancel(Animator animator) {
                colorFilterGroup.setVisibility(View.VISIBLE);
            }
        });
        // After showColorFilter the fake box is GONE; it is made visible at alpha 0 so the fade-in
        // starts from transparent.
        if (this.searchBoxFake.getVisibility() != View.VISIBLE) {
            this.searchBoxFake.setVisibility(View.VISIBLE);
            this.searchBoxFake.setAlpha(0.0f);
        }
        // Fades from the current alpha, so an interrupted fade continues from where it stopped.
        ObjectAnimator fakeBoxAlpha = ObjectAnimator.ofFloat(this.searchBoxFake, "alpha", this.searchBoxFake.getAlpha(), 1.0f);
        fakeBoxAlpha.setDuration((long) (((float) this.hideDuration) * fraction));
        fakeBoxAlpha.setStartDelay((long) (((float) this.showDelay) * fraction));
        for (int i = 0; i < this.colorFilterGroup.getChildCount(); i++) {
            View childAt = this.colorFilterGroup.getChildAt(i);
            int duration = (int) ((this.colorFilterGroup.getChildCount() - i) * this.itemStaggerDuration * fraction);
            ObjectAnimator childAlpha = ObjectAnimator.ofFloat(childAt, "alpha", childAt.getAlpha(), 0.0f);
            childAlpha.setDuration((long) duration);
            ObjectAnimator childScaleX = ObjectAnimator.ofFloat(childAt, "scaleX", childAt.getScaleX(), 0.33f);
            childScaleX.setDuration((long) duration);
            ObjectAnimator childScaleY = ObjectAnimator.ofFloat(childAt, "scaleY", childAt.getScaleY(), 0.33f);
            childScaleY.setDuration((long) duration);
            // Each call adds to the same set, so all buttons start together and differ only in
            // duration.
            this.showAnimatorSet.playTogether(childAlpha, childScaleX, childScaleY);
        }
        this.showAnimatorSet.playTogether(widthAnimator);
        this.showAnimatorSet.playTogether(fakeBoxAlpha);
        this.showAnimatorSet.start();
        // The tag flips when the animation starts, so padding and show/hide checks see the
        // collapsed state during the animation.
        setTag(R.id.search_bar_show_color_filter, Boolean.FALSE);
    }

    /**
     * Narrows the bar to the outer background size, fades the fake box out and grows each button
     * back to full alpha and scale. The fraction is the share of the distance still to cover; from
     * full width it is 1, giving the full 375 ms.
     */
    public final void expandColorFilter() {
        if (this.showAnimatorSet != null) {
            this.showAnimatorSet.cancel();
        }
        this.hideAnimatorSet = new AnimatorSet();
        this.colorFilterGroup.setVisibility(View.VISIBLE);
        int width = this.searchBar.getWidth();
        int dimensionPixelSize = getContext().getResources().getDimensionPixelSize(R.dimen.search_background_outer_size);
        // Example with full width 984, narrow 144 and current 564: (564 - 144) / (984 - 144) =
        // 0.5.
        float fraction = ((float) (width - dimensionPixelSize)) / ((float) ((getWidth() - (getContext().getResources().getDimensionPixelSize(R.dimen.dp16) * 2)) - dimensionPixelSize));
        if (fraction < 0.0f) {
            fraction = 1.0f;
        }
        ValueAnimator widthAnimator = ValueAnimator.ofInt(width, dimensionPixelSize);
        widthAnimator.setDuration((long) (((float) this.showDuration) * fraction));
        widthAnimator.addUpdateListener(valueAnimator -> {
            onWidthAnimationUpdate(valueAnimator);
        });
        widthAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            // The fake box is removed from layout only at the end; during the animation it just
            // fades.
            @Override
            public void onAnimationEnd(Animator animator) {
                searchBoxFake.setVisibility(View.GONE);
                colorFilterGroup.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        ObjectAnimator fakeBoxAlpha = ObjectAnimator.ofFloat(this.searchBoxFake, "alpha", this.searchBoxFake.getAlpha(), 0.0f);
        fakeBoxAlpha.setDuration((long) (((float) this.hideDuration) * fraction));
        for (int i = 0; i < this.colorFilterGroup.getChildCount(); i++) {
            View childAt = this.colorFilterGroup.getChildAt(i);
            int duration = (int) ((this.colorFilterGroup.getChildCount() - i) * this.itemStaggerDuration * fraction);
            ObjectAnimator childAlpha = ObjectAnimator.ofFloat(childAt, "alpha", childAt.getAlpha(), 1.0f);
            childAlpha.setDuration((long) duration);
            ObjectAnimator childScaleX = ObjectAnimator.ofFloat(childAt, "scaleX", childAt.getScaleX(), 1.0f);
            childScaleX.setDuration((long) duration);
            ObjectAnimator childScaleY = ObjectAnimator.ofFloat(childAt, "scaleY", childAt.getScaleY(), 1.0f);
            childScaleY.setDuration((long) duration);
            this.hideAnimatorSet.playTogether(childAlpha, childScaleX, childScaleY);
        }
        this.hideAnimatorSet.playTogether(widthAnimator, fakeBoxAlpha);
        this.hideAnimatorSet.start();
        // Set at start, like the collapse, so updatePaddingForWidth centers the icon while the bar
        // narrows.
        setTag(R.id.search_bar_show_color_filter, Boolean.TRUE);
    }

    private void onWidthAnimationUpdate(ValueAnimator animation) {
        setSearchBarWidth(((Integer) animation.getAnimatedValue()).intValue());
    }

    /**
     * Clears horizontal padding, applies the width and requests layout, then recomputes padding
     * from the requested width. Does nothing before inflation.
     */
    public final void setSearchBarWidth(int width) {
        if (this.searchBar != null) {
            resetSearchBarPadding();
            this.searchBar.getLayoutParams().width = width;
            this.searchBar.requestLayout();
            updatePaddingForWidth(width);
        }
    }

    /**
     * Horizontal padding drops to zero; top and bottom copy this container's own padding.
     */
    private void resetSearchBarPadding() {
        this.searchBar.setPadding(0, getPaddingTop(), 0, getPaddingBottom());
    }

    /**
     * Keeps the search icon centered in a narrow bar. With the filter shown, padding is (width -
     * icon) / 2 when that is below dp14, e.g. (144 - 72) / 2 = 36 < 42; otherwise dp14 on each
     * side. Before the icon is measured, nothing is applied and the padding stays as reset.
     */
    private void updatePaddingForWidth(int searchBarWidth) {
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.dp14);
        if (this.searchIcon.getWidth() != 0) {
            int padding = (searchBarWidth - this.searchIcon.getWidth()) / 2;
            if (!((Boolean) getTag(R.id.search_bar_show_color_filter)).booleanValue() || padding >= dimensionPixelSize) {
                this.searchBar.setPadding(dimensionPixelSize, getPaddingTop(), dimensionPixelSize, getPaddingBottom());
            } else {
                this.searchBar.setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the circle paints over them.
        super.dispatchDraw(canvas);
        if (this.revealAnimation != null && this.revealAnimation.running) {
            // Advance the reveal circle by the time elapsed since the last frame and draw it
            PaintAnimator animation = this.revealAnimation;
            if (animation.running) {
                if (animation.elapsed < animation.duration) {
                    if (animation.elapsed == 0 && animation.listener != null) {
                        animation.listener.onAnimationStart();
                    }
                    // Progress comes from wall-clock time between frames, not frame count, so
                    // dropped frames do not slow the circle.
                    long delta = AnimationUtils.currentAnimationTimeMillis() - animation.lastFrameTime;
                    animation.elapsed = (int) (animation.elapsed + delta);
                    // With duration 500 and elapsed 250, raw progress is 0.5; the
                    // accelerate-decelerate curve maps 0.5 to 0.5. The radius is then halfway from
                    // the button width to the screen diagonal, and color alpha is 0.5.
                    float progress = animation.elapsed * 1.0f / animation.duration;
                    if (animation.interpolator != null) {
                        progress = animation.interpolator.getInterpolation(progress);
                    }
                    float remaining = 1.0f - progress;
                    int radius = (int) (animation.startRadius * remaining + animation.endRadius * progress);
                    animation.paint.setColor(DrawerBackgroundHelper.colorWithAlpha(animation.color, remaining));
                    canvas.drawCircle(animation.centerX, animation.centerY, radius, animation.paint);
                    if (animation.listener != null) {
                        animation.listener.onAnimationUpdate(progress);
                    }
                    animation.lastFrameTime = AnimationUtils.currentAnimationTimeMillis();
                } else {
                    animation.running = false;
                    if (animation.listener != null) {
                        animation.listener.onAnimationEnd();
                    }
                }
            }
            // Keeps requesting frames while the circle runs; after running turns false, this block
            // is skipped and redrawing stops.
            invalidate();
        }
    }

    /**
     * Takes every color from the drawer color provider: divider, bar background, fake box hint,
     * delete icon and input text and hint.
     */
    public final void updateColors() {
        ExtendedEditText searchInput = (ExtendedEditText) findViewById(R.id.search_box_input);
        TypefaceIconView searchIcon = (TypefaceIconView) findViewById(R.id.delete_typeface_icon);
        View divider = findViewById(R.id.search_bar_divider);
        divider.setBackgroundColor(DrawerColorProvider.sInstance.getSearchBarDividerColor());
        this.searchBar.setBackgroundResource(DrawerColorProvider.sInstance.getSearchBarBackgroundResId());
        ((TextView) this.searchBoxFake).setTextColor(DrawerColorProvider.sInstance.getSearchHintColor());
        searchIcon.setPatternColor(DrawerColorProvider.sInstance.getSearchHintColor());
        searchInput.setTextColor(DrawerColorProvider.sInstance.getSearchTextColor());
        searchInput.setHintTextColor(DrawerColorProvider.sInstance.getSearchHintColor());
    }

    /**
     * Chooses fixed light-on-dark or dark-on-light colors from the launcher dark-mode flag instead
     * of the provider.
     */
    public final void updateColorsForDarkMode() {
        ExtendedEditText searchInput = (ExtendedEditText) findViewById(R.id.search_box_input);
        TypefaceIconView searchIcon = (TypefaceIconView) findViewById(R.id.delete_typeface_icon);
        View divider = findViewById(R.id.search_bar_divider);
        divider.setBackgroundColor(ContextCompat.getColor(searchInput.getContext(), R.color.search_bar_divider_color));
        this.searchBar.setBackgroundResource(DrawerBackgroundHelper.getSearchBarBackgroundRes());
        if (SystemUtil.isLauncherInDarkMode()) {
            divider.setBackgroundColor(ContextCompat.getColor(searchInput.getContext(), R.color.alpha20white));
            ((TextView) this.searchBoxFake).setTextColor(ContextCompat.getColor(searchInput.getContext(), R.color.alpha60white));
            searchIcon.setPatternColor(ContextCompat.getColor(searchInput.getContext(), R.color.gray_icon_dark));
            searchInput.setTextColor(ContextCompat.getColor(searchInput.getContext(), R.color.white));
            searchInput.setHintTextColor(ContextCompat.getColor(searchInput.getContext(), R.color.alpha60white));
            return;
        }
        divider.setBackgroundColor(ContextCompat.getColor(searchInput.getContext(), R.color.alpha10black));
        ((TextView) this.searchBoxFake).setTextColor(ContextCompat.getColor(searchInput.getContext(), R.color.alpha40black));
        searchIcon.setPatternColor(ContextCompat.getColor(searchInput.getContext(), R.color.gray_icon_light));
        searchInput.setTextColor(ContextCompat.getColor(searchInput.getContext(), R.color.black));
        searchInput.setHintTextColor(ContextCompat.getColor(searchInput.getContext(), R.color.alpha40black));
    }

    /**
     * Runs only when the preference is on and the apps view exists. The circle starts at the
     * button center in this view's coordinates, with the button's width as its radius, and grows
     * to the screen diagonal over 500 ms. Calling invalidate starts the dispatchDraw loop.
     */
    private void startRevealAnimation(View childAt, int colorType) {
        View allAppsView = this.allAppsContainer.getAllAppsView();
        if (colorGroupAnimOpen && allAppsView != null) {
            this.allAppsContainer.playLayoutAnimation();
            int colorRes = colorFilterColors.get(colorType, R.color.all_apps_color_filter_none);
            int width = childAt.getWidth();
            float left = this.colorFilterGroup.getLeft() + childAt.getX() + (width / 2);
            // The vertical center uses half the width, treating the button as square.
            float top = (float) (this.colorFilterGroup.getTop() + (width / 2));
            int[] location = new int[2];
            this.revealAnimation = new PaintAnimator(left, top, width, this.revealRadius, getContext().getResources().getColor(colorRes));
            this.revealAnimation.interpolator = new AccelerateDecelerateInterpolator();
            this.revealAnimation.duration = 500;
            // The clip origin is taken from the button's position mapped into the container
            // horizontally; vertically it is placed relative to the apps view bottom.
            LauncherUtils2.mapCoordsToAncestor(childAt, this.allAppsContainer, location, true);
            final OutlineClipProvider outlineClipProvider = new OutlineClipProvider(allAppsView, location[0] + (width / 2), allAppsView.getBottom() + this.colorFilterGroup.getTop() + (width / 2), childAt.getWidth(), this.revealRadius);
            this.revealAnimation.listener = new PaintAnimator.AnimationListener() {
                @Override
                public final void onAnimationStart() {
                    // The layout animation is played again when the circle's first frame is drawn.
                    allAppsContainer.playLayoutAnimation();
                }

                @Override
                public final void onAnimationUpdate(float f) {
                    OutlineClipProvider provider = outlineClipProvider;
                    // Corner radius moves from minRadius to maxRadius with progress: at 0.5 with
                    // 96 and 2577 it is about 1336. The clip is a square of twice that side around
                    // the origin.
                    provider.cornerRadius = (provider.maxRadius * f) + ((1.0f - f) * provider.minRadius);
                    provider.clipRect.left = (int) (provider.originX - provider.cornerRadius);
                    provider.clipRect.top = (int) (provider.originY - provider.cornerRadius);
                    provider.clipRect.right = (int) (provider.originX + provider.cornerRadius);
                    provider.clipRect.bottom = (int) (provider.originY + provider.cornerRadius);
                    provider.refreshOutline();
                }

                @Override
                public final void onAnimationEnd() {
                    // End and cancel both open the clip to the full screen so no part of the apps
                    // view stays hidden.
                    outlineClipProvider.expandToScreen();
                }

                @Override
                public final void onAnimationCancel() {
                    outlineClipProvider.expandToScreen();
                }
            };
            invalidate();
        }
    }
}
