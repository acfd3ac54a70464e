/*
 * Shows the app drawer's grid, works out scroll positions from per-view-type row sizes, drives a
 * fast-scroll bar or letter index, staggers item animations on layout and draws an optional
 * background behind the items. setApps supplies the list data and, on its first call, creates the
 * category scroller. setAdapter hands that scroller to the adapter, so setApps has to come first
 * or the adapter gets null. getItemScrollOffset sums the values in rowCounts and caches each
 * result in scrollOffsetCache, which the adapter's onChanged clears; getCurrentScrollY,
 * getAvailableScrollHeight and updateScrollOffset all build on it. onAttachedToWindow wires the
 * index listener, the preference observer and the haptic throttle, and onDetachedFromWindow undoes
 * them.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;

import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.R;
import com.miui.home.launcher.BaseRecyclerView;
import com.miui.home.launcher.BaseRecyclerViewScrollBar;
import com.miui.home.launcher.LetterIndexBar;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.allapps.throttle.ActionThrottle;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils2;

import java.util.List;

public class AllAppsRecyclerView extends BaseRecyclerView {
    AllAppsCategoryScroller scrollController;
    private AlphabeticalAppsList appsData;
    private HeaderElevationController elevationController;
    /**
     * Top pixel offset for the background drawable's bounds, read once in the constructor and
     * applied in onSizeChanged.
     */
    private int emptySearchBgTop;
    /**
     * Number of non-ShortcutIcon children found by the last onLayout; each one takes a whole
     * animation row.
     */
    private int nonIconCount;
    private boolean hasLayoutAnimation;
    /**
     * Running grid slot used across calls to attachLayoutAnimationParameters: icons advance it by
     * one, other children by a full row, and it restarts at 0 when the child index is 0.
     */
    private int layoutAnimationIndex;
    /**
     * Value added per row of each view type when offsets are summed; a view type with no entry
     * adds 0.
     */
    SparseIntArray rowCounts = new SparseIntArray();
    // Used for fast scroller positioning
    private SparseIntArray scrollOffsetCache = new SparseIntArray();
    ActionThrottle letterIndexController;
    /**
     * When true, icons animate in adapter order; when false, both their index and row are
     * mirrored.
     */
    public boolean reverseLayout;
    private AllAppsScrollBarCreator fastScrollHelper;
    /**
     * Zero means not yet set; while it is zero, the scroll queries return -1 and the thumb is set
     * to -1.
     */
    private int numAppsPerRow;
    /**
     * Drawn behind the children only while its alpha is above 0.
     */
    private AllAppsBackgroundDrawable backgroundDrawable;

    public AllAppsRecyclerView(Context context) {
        this(context, null);
    }

    public AllAppsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Registers the view as its own item touch listener and removes the item animator, so adapter
     * changes are applied without change animations.
     */
    public AllAppsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleAttrs) {
        super(context, attrs, defStyleAttr);
        Resources res = getResources();
        addOnItemTouchListener((OnItemTouchListener) this);
        this.emptySearchBgTop = res.getDimensionPixelSize(R.dimen.all_apps_empty_search_bg_top_offset);
        setItemAnimator(null);
        this.fastScrollHelper = new AllAppsScrollBarCreator(this);
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        LayoutManager lm = getLayoutManager();
        // Without an adapter or a GridLayoutManager, the default parameters are used; with a grid
        // but no setAnimation call, nothing is attached.
        if (getAdapter() == null || !(lm instanceof GridLayoutManager)) {
            super.attachLayoutAnimationParameters(child, params, index, count);
        } else if (this.hasLayoutAnimation) {
            GridLayoutAnimationController.AnimationParameters animParams =
                    (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;
            int columns = ((GridLayoutManager) lm).getSpanCount();
            if (animParams == null) {
                // If we don't have any layout params, we have not enabled animations
                animParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animParams;
            }
            // Reset the initial index
            if (index == 0) {
                layoutAnimationIndex = index;
            }
            animParams.count = count;
            animParams.columnsCount = columns;
            // Icons fill rows of `columns` and each non-icon child takes its own row. For example,
            // with count 11, nonIconCount 2 and 4 columns: 9/4 = 2, plus 2 gives 4, and the
            // remainder 1 adds a partial row, so there are 5 rows.
            animParams.rowsCount = (animParams.count - this.nonIconCount) / columns + this.nonIconCount;
            if ((animParams.count - this.nonIconCount) % columns > 0) {
                animParams.rowsCount++;
            }
            animParams.column = this.layoutAnimationIndex % columns;
            animParams.row = this.layoutAnimationIndex / columns;
            if (child instanceof ShortcutIcon) {
                // Non-icon children always take the mirrored index and row and sit in column 0, so
                // they animate in line with the reversed icons.
                if (this.reverseLayout) {
                    animParams.index = index;
                } else {
                    animParams.index = animParams.count - 1 - index;
                    animParams.row = animParams.rowsCount - animParams.row - 1;
                }
                this.layoutAnimationIndex++;
            } else {
                animParams.index = animParams.count - 1 - index;
                animParams.row = animParams.rowsCount - animParams.row - 1;
                animParams.column = 0;
                this.layoutAnimationIndex += columns;
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The helper is filled in here on every attach, because its scroll bar is only created
        // later through createScrollBar.
        final AllAppsScrollBarCreator scrollHelper = this.fastScrollHelper;
        scrollHelper.selectListener =
                new BaseRecyclerViewScrollBar.OnSelectIndexItemListener() {
                    @Override
                    public final void onSelectIndexScroll(float position) {
                        // Picks the last section whose scrollPosition is at or below the touched
                        // position, moving only when the position strictly increases. With
                        // positions 0, 0.3, 0.3, 0.6 and a touch at 0.5, it stops on the first 0.3
                        // section. This expects sections to be non-empty whenever rowCount is
                        // non-zero.
                        String sectionName = "";
                        if (appsData.rowCount != 0) {
                            List<AlphabeticalAppsList.SectionInfo> sections =
                                    appsData.sections;
                            AlphabeticalAppsList.SectionInfo lastSectionInfo = sections.get(0);
                            for (int i = 1; i < sections.size(); i++) {
                                AlphabeticalAppsList.SectionInfo sectionInfo = sections.get(i);
                                if (sectionInfo.scrollPosition > position) {
                                    break;
                                }

                                if (lastSectionInfo.scrollPosition < sectionInfo.scrollPosition) {
                                    lastSectionInfo = sectionInfo;
                                }
                            }
                            scrollController.scrollToCategoryItem(getCurrentScrollY(), getAvailableScrollHeight(), lastSectionInfo);
                            sectionName = lastSectionInfo.title;
                        }
                        // The bar is shown and labelled, and the thumb is pinned to the finger
                        // instead of to the list's scroll position.
                        scrollBar.onShown();
                        updateScrollBarLabel(sectionName, sectionName);
                        scrollBar.setThumbOffsetY(scrollBar.getLastTouchY());
                    }

                    @Override
                    public final void onSelectIndexReleased() {
                        // Reports type "1" for the letter bar and "2" for the other scroll bar.
                        EventBuilder.create("Use_Scroll_Bar")
                                .addParam("type", LauncherUtils2.isUseLetterFastScrollBar() ? "1" : "2")
                                .send();
                    }

                    @Override
                    public final void onSelectIndexChanged(String section) {
                        String sectionName = "";
                        if (appsData.rowCount == 0) {
                            sectionName = "";
                        } else {
                            // Any running fling is stopped first, so the category scroll below
                            // starts from a list at rest.
                            stopScroll();
                            List<AlphabeticalAppsList.SectionInfo> sections = appsData.sections;
                            if (sections == null || sections.size() == 0) {
                                sectionName = "";
                            } else {
                                //for final MatchingEntry,if there is no match section, set last
                                AlphabeticalAppsList.SectionInfo lastSectionInfo = sections.get(0);
                                for (int i = 1; i < sections.size(); i++) {
                                    AlphabeticalAppsList.SectionInfo sectionInfo = sections.get(i);
                                    if (isMatchingIndexEntry(section, lastSectionInfo)) {
                                        break;
                                    }
                                    lastSectionInfo = sectionInfo;
                                }

                                if (!isMatchingIndexEntry(section, lastSectionInfo)) {
                                    // A letter with no section still shows in the popup, but the
                                    // list does not move.
                                    sectionName = section;
                                } else {
                                    int scrollY = getCurrentScrollY();
                                    int availableScrollHeight = getAvailableScrollHeight();

                                    scrollController.scrollToCategoryItem(scrollY, availableScrollHeight, lastSectionInfo);
                                    // A section titled "…" is shown as "#", in line with
                                    // isMatchingIndexEntry.
                                    sectionName = "…".equals(lastSectionInfo.title) ? "#" : lastSectionInfo.title;
                                }
                            }
                        }
                        scrollBar.onShown();
                        updateScrollBarLabel(sectionName, section);
                        scrollBar.setThumbOffsetY(scrollBar.getLastTouchY());
                    }
                };

        BaseRecyclerViewScrollBar scrollBar = scrollHelper.recyclerView.getScrollBar();
        // The scroll bar can still be null here; the listener stays on the helper either way.
        if (scrollBar != null) {
            scrollBar.setOnSelectIndexItemListener(scrollHelper.selectListener);
        }

        // The observer is built once per helper and reused on later attaches.
        if (scrollHelper.prefObserver == null) {
            scrollHelper.prefObserver = new LetterScrollBarPrefListener(
                    scrollHelper, scrollHelper.recyclerView.getHandler());
        }
        // The preference listener is registered only when keepScrollBarVisible is set; detach
        // unregisters it whether or not it was registered.
        if (scrollHelper.recyclerView.keepScrollBarVisible) {
            DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener(
                    "use_letter_fast_scroll_bar",
                    scrollHelper.prefObserver);
        }

        // A fresh throttle is made on each attach, and its throttled output runs
        // vibrateOnLetterChange.
        letterIndexController = new ActionThrottle();
        ActionThrottle.throttleFirst(letterIndexController)
                .subscribe(this::vibrateOnLetterChange);
    }

    private void vibrateOnLetterChange(Boolean fuck) {
        // FLAG_IGNORE_GLOBAL_SETTING makes the feedback run even when system-wide haptic feedback
        // is turned off.
        scrollBar.performHapticFeedback(1, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        // Recounted on every layout so the next animation pass sees the current mix of icons and
        // other rows.
        nonIconCount = 0;
        for (int i = 0; i < count; i++) {
            if (!(getChildAt(i) instanceof ShortcutIcon)) {
                nonIconCount++;
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AllAppsScrollBarCreator scrollHelper = this.fastScrollHelper;
        scrollHelper.recyclerView.scrollController.cancelScroll();
        DefaultPrefManager.sInstance.unRegisterOnSharedPreferenceChangeListener(scrollHelper.prefObserver);
        if (letterIndexController != null) {
            // With prefs cleared, updateScrollBarLabel no longer fires the haptic callback after
            // detach.
            letterIndexController.prefs = null;
        }
        this.scrollController.boundViewHolders.clear();
    }

    /**
     * oldText is the resolved section name and newText is the raw index entry. The callback fires
     * only when vibration is enabled and the label really changes to non-empty text. An empty
     * resolved name, as when the list has no rows, hides the bar.
     */
    private void updateScrollBarLabel(String oldText, String newText) {
        CharSequence oldLabel = popupView.getText();
        boolean animate = letterIndexController.prefs != null && letterIndexController.prefs.vibratorEnabled &&
                !TextUtils.isEmpty(newText) && !newText.equals(oldLabel);
        if (animate && letterIndexController.callback != null) {
            letterIndexController.callback.action();
        }
        popupView.setText(newText);
        if (TextUtils.isEmpty(oldText)) {
            scrollBar.onHidden();
        } else {
            scrollBar.onRecycle();
        }
    }

    public void setApps(AlphabeticalAppsList appsData) {
        this.appsData = appsData;
        // The first call creates the scroller and returns; later calls stop any running scroll,
        // swap in the new data and drop the bound holders.
        if (this.scrollController == null) {
            this.scrollController =
                    new AllAppsCategoryScroller(this, appsData);
            return;
        }
        this.scrollController.stopScroll(true);
        this.scrollController.categoryAppsHolder = appsData;
        this.scrollController.boundViewHolders.clear();
    }

    public void setElevationController(HeaderElevationController elevationController) {
        this.elevationController = elevationController;
    }

    public HeaderElevationController getElevationController() {
        return elevationController;
    }

    public void setNumAppsPerRow(int numAppsPerRow) {
        this.numAppsPerRow = numAppsPerRow;
    }

    public void setScrollBarTextColor(int textColor) {
        // Only a LetterIndexBar takes a text color; any other bar is left as it is.
        if (getScrollBar() instanceof LetterIndexBar) {
            ((LetterIndexBar) getScrollBar()).setTextColor(textColor);
        }
    }

    public final void resetScrollBar() {
        // An active fast-scroll drag is cancelled before jumping to the top, so the thumb does not
        // stay in drag mode.
        if (this.scrollBar != null && this.scrollBar.isFastScrolling()) {
            this.scrollBar.cancelDrag();
        }
        scrollToPosition(0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawn before super so the background sits under the items.
        if (this.backgroundDrawable != null && this.backgroundDrawable.getAlpha() > 0) {
            this.backgroundDrawable.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidations from the background drawable redraw this view.
        return who == this.backgroundDrawable || super.verifyDrawable(who);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(ev);
        // On a touch-down the list has not claimed, the visible background gets the touch point as
        // its hotspot.
        if (!intercepted && ev.getAction() == MotionEvent.ACTION_DOWN && this.backgroundDrawable != null && this.backgroundDrawable.getAlpha() > 0) {
            this.backgroundDrawable.setHotspot(ev.getX(), ev.getY());
        }
        return intercepted;
    }

    private static boolean isMatchingIndexEntry(String section, AlphabeticalAppsList.SectionInfo lastSectionInfo) {
        // Matches on equal titles, and also treats a "…" section as a match for the "#" entry.
        return lastSectionInfo.title.equals(section) || (!TextUtils.isEmpty(lastSectionInfo.title) && lastSectionInfo.title.equals("…") && !TextUtils.isEmpty(section) && section.equals("#"));
    }

    @Override
    public final void onPostScroll() {
        super.onPostScroll();
        // After each scroll step the category scroller checks whether its target has been reached.
        this.scrollController.tryFinishScroll();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The adapter must be an AllAppsGridAdapter, or the cast below throws. Only a full
        // onChanged clears the offset cache; item-range notifications leave it as it is.
        super.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public final void onChanged() {
                scrollOffsetCache.clear();
            }
        });
        ((AllAppsGridAdapter) adapter).holderCallback = this.scrollController;
    }

    @Override
    public final void updateScrollOffset(int incrementalDy) {
        int thumbOffsetY;
        // -1 is passed whenever no thumb position can be worked out: no items, no row width, an
        // unknown scroll position or nothing to scroll.
        if (this.appsData.listItems.isEmpty() || this.numAppsPerRow == 0) {
            this.scrollBar.setThumbOffsetY(-1.0f);
            return;
        }
        int scrollY = getCurrentScrollY();
        if (scrollY < 0) {
            this.scrollBar.setThumbOffsetY(-1.0f);
            return;
        }
        int availScrollBarHeight = getAvailableScrollBarHeight();
        int availScrollHeight = getAvailableScrollHeight();
        if (availScrollHeight <= 0) {
            this.scrollBar.setThumbOffsetY(-1.0f);
        } else if (this.scrollBar.isFastScrolling()) {
            // While dragging or during a category scroll the thumb is left where it is
            if (this.scrollBar.isDragging() || !this.scrollController.isScrollFinished()) {
                return;
            }
            // The thumb position matching the scroll position. With scrollY 300, availScrollHeight
            // 1000 and availScrollBarHeight 1000, need is 300.
            int need = (int) ((((float) scrollY) / ((float) availScrollHeight)) * ((float) availScrollBarHeight));
            int old = this.scrollBar.getThumbOffsetY();
            int diff = need - old;
            // If the list moves away from the target, or either value is zero, the thumb stays put
            // instead of jumping.
            if (diff * incrementalDy <= 0.0f) {
                this.scrollBar.setThumbOffsetY(old);
                return;
            }
            if (incrementalDy < 0) {
                // Moving up, the step is scaled by old/need, so the thumb moves faster when it is
                // above its target, and diff caps it so it never passes need.
                thumbOffsetY = old + Math.max((int) (((float) (incrementalDy * old)) / ((float) need)), diff);
            } else {
                // Moving down, with old 200, need 300 and dy 20: 20*800/700 = 22, which is below
                // diff 100, so the thumb goes to 222 and closes in on need over later scrolls.
                thumbOffsetY = old + Math.min((int) (((float) (incrementalDy * (availScrollBarHeight - old)))
                        / ((float) (availScrollBarHeight - need))), diff);
            }
            int newThumbOffsetY = Math.max(0, Math.min(availScrollBarHeight, thumbOffsetY));
            this.scrollBar.setThumbOffsetY(newThumbOffsetY);
            // Once the thumb has caught up with the list, fast-scroll mode ends and the next
            // update goes through updateThumbOffset.
            if (need == newThumbOffsetY) {
                this.scrollBar.cancelDrag();
            }
        } else {
            updateThumbOffset(scrollY, availScrollHeight);
        }
    }

    @Override
    public int getCurrentScrollY() {
        if (this.appsData.listItems.isEmpty() || this.numAppsPerRow == 0 || getChildCount() == 0) {
            return -1;
        }
        View child = getChildAt(0);
        int position = getChildAdapterPosition(child);
        if (position == -1) {
            return -1;
        }
        LayoutManager lm = getLayoutManager();
        return getItemScrollOffset(position, lm.getDecoratedTop(child));
    }

    /**
     * Sums rowCounts for every item before position; offsetTop and the top padding are applied
     * after the cache lookup. A position at or past the end of the list has no item, so the sum
     * covers every row.
     */
    public final int getItemScrollOffset(int position, int offsetTop) {
        AlphabeticalAppsList.AppListItem item;
        List<AlphabeticalAppsList.AppListItem> items = this.appsData.listItems;
        //in order to get separate icons with first item's offsetTop
        if (position < items.size()) {
            item = items.get(position);
        } else {
            item = null;
        }

        // -1 marks a position that has not been computed yet, since real sums are never negative.
        int cachedHeight = this.scrollOffsetCache.get(position, -1);
        int top;
        if (cachedHeight < 0) {
            int i;
            top = 0;
            for (i = 0; i < Math.min(items.size(), position); i++) {
                AlphabeticalAppsList.AppListItem listItem = items.get(i);
                // For items passing hasFlag(viewType, 6), only column 0 adds a row, so a row of
                // several icons counts once. The loop stops at the first earlier item with the
                // same type and row as the target, so every icon in a row gets the offset of the
                // row's first item.
                if (AllAppsGridAdapter.hasFlag(listItem.viewType, 6)) {
                    if (!(item == null || item.viewType != listItem.viewType || item.row != listItem.row)) {
                        break;
                    }
                    if (listItem.column != 0) {
                        continue;
                    }
                }
                top += this.rowCounts.get(listItem.viewType, 0);
            }
            this.scrollOffsetCache.put(position, top);
            cachedHeight = top;
        }

        top = cachedHeight;
        return getPaddingTop() + (top - offsetTop);
    }

    @Override
    public int getAvailableScrollHeight() {
        // Total content height, from top padding through all rows plus bottom padding, minus the
        // track height.
        return (getItemScrollOffset(this.appsData.listItems.size(), 0) + getPaddingBottom()) - getScrollbarTrackHeight();
    }

    @Override
    public final BaseRecyclerViewScrollBar createScrollBar(ViewGroup parent) {
        // The helper needs the container and the popup before it can build the bar.
        this.fastScrollHelper.container = parent;
        this.fastScrollHelper.popupView = this.popupView;
        return this.fastScrollHelper.createScrollBar();
    }

    public void setAnimation() {
        // The layout animation is loaded only once; the flag also turns on the custom grid
        // parameters above.
        if (!this.hasLayoutAnimation) {
            setLayoutAnimation(
                    AnimationUtils.loadLayoutAnimation(getContext(),
                            R.anim.grid_translate_anim_t_b));
        }
        this.hasLayoutAnimation = true;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (this.backgroundDrawable != null) {
            // Centers the background horizontally at its intrinsic size, using the measured width,
            // and places its top at emptySearchBgTop.
            int offsetX = (getMeasuredWidth() - this.backgroundDrawable.getIntrinsicWidth()) / 2;
            int offsetY = this.emptySearchBgTop;
            this.backgroundDrawable.setBounds(offsetX, offsetY,
                    this.backgroundDrawable.getIntrinsicWidth() + offsetX,
                    this.backgroundDrawable.getIntrinsicHeight() + offsetY);
        }
    }
}
