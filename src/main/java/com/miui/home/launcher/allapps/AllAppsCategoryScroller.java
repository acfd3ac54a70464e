/*
 * Scrolls an AllAppsRecyclerView to a category section in small per-frame steps and highlights the
 * app holders that belong to that section. scrollToCategoryItem splits the distance into the
 * scrollSteps array and posts scrollStepRunnable, which applies one entry per animation frame and
 * posts itself again until every entry has been used. The highlight is first held as a pending
 * title; activateRunnable promotes it to the active title after a delay. As a HolderCallback, the
 * class keeps the set of bound holders, so holders bound or recycled during a scroll get or lose
 * the current highlight. stopScroll cancels every posted runnable, clears the state and resets all
 * bound holders.
 */
package com.miui.home.launcher.allapps;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AllAppsCategoryScroller implements AllAppsGridAdapter.HolderCallback {
    AlphabeticalAppsList categoryAppsHolder;
    boolean isActive;
    String activeTarget;
    String pendingTarget;
    /**
     * Index of the next entry of scrollSteps to apply; once it reaches scrollSteps.length the step
     * runnable stops posting itself and isScrollFinished returns true.
     */
    int scrollStep;
    /**
     * Adapter position of the first item of the section last scrolled to, or -1 when no scroll is
     * in progress.
     */
    int lastPosition = -1;
    final int[] scrollSteps = new int[10];
    boolean isScrollingFast;
    /**
     * Holders currently bound by the adapter, added in onHolderBound and removed in
     * onHolderRecycled, so highlight changes can reach every visible item.
     */
    Set<AllAppsGridAdapter.AppViewHolder> boundViewHolders = new HashSet();
    Runnable scrollStepRunnable = new Runnable() {
        @Override
        public final void run() {
            // Each run applies one precomputed delta and schedules the next on the following
            // animation frame, so a full scroll takes scrollSteps.length frames.
            if (AllAppsCategoryScroller.this.scrollStep < AllAppsCategoryScroller.this.scrollSteps.length) {
                AllAppsCategoryScroller.this.recyclerView.scrollBy(0, AllAppsCategoryScroller.this.scrollSteps[AllAppsCategoryScroller.this.scrollStep]);
                AllAppsCategoryScroller.this.scrollStep++;
                AllAppsCategoryScroller.this.recyclerView.postOnAnimation(AllAppsCategoryScroller.this.scrollStepRunnable);
            }
        }
    };
    Runnable activateRunnable = new Runnable() {
        @Override
        public final void run() {
            // Runs after the delay posted in scrollToCategoryItem: the pending title becomes the
            // one that holders are compared against.
            AllAppsCategoryScroller.this.activeTarget = AllAppsCategoryScroller.this.pendingTarget;
            AllAppsCategoryScroller.this.isActive = true;
            AllAppsCategoryScroller.this.isScrollingFast = true;
            AllAppsCategoryScroller.this.updateAllHolders();
        }
    };
    private Runnable checkAnimationRunnable = new Runnable() {
        @Override
        public final void run() {
            AllAppsCategoryScroller.this.tryFinishScroll();
        }
    };
    AllAppsRecyclerView recyclerView;
    public AllAppsCategoryScroller(AllAppsRecyclerView recyclerView2, AlphabeticalAppsList categoryApp) {
        this.recyclerView = recyclerView2;
        this.categoryAppsHolder = categoryApp;
    }

    public final boolean scrollToCategoryItem(int currentScrollY, int idealScrollY, AlphabeticalAppsList.SectionInfo sectionInfo) {
        // A repeated request for the same section is ignored and returns false; stopScroll resets
        // lastPosition to -1 so that section can be targeted again.
        if (lastPosition == sectionInfo.firstItem.position) {
            return false;
        }
        lastPosition = sectionInfo.firstItem.position;
        // Any scroll, activation or finish check still posted from an earlier request is dropped
        // before the new one is planned.
        recyclerView.removeCallbacks(scrollStepRunnable);
        recyclerView.removeCallbacks(activateRunnable);
        recyclerView.removeCallbacks(checkAnimationRunnable);
        // Once the highlight is active it follows the new section at once; before that, holders
        // are reset and the title waits in pendingTarget until activateRunnable runs.
        if (isActive) {
            activeTarget = sectionInfo.title;
            pendingTarget = null;
            updateAllHolders();
        } else {
            activeTarget = null;
            pendingTarget = sectionInfo.title;
            isActive = false;
            updateAllHolders();
            recyclerView.postDelayed(activateRunnable, isScrollingFast ? 200 : 100);
        }
        int actualScrollY;
        List<AlphabeticalAppsList.SectionInfo> sections = this.categoryAppsHolder.sections;
        int firstItemPosition = sectionInfo.firstItem.position;
        // The first section always scrolls to 0; any other scrolls to the smaller of the ideal
        // offset and the offset the recycler view reports for its first item.
        boolean isFirstSection = sections.size() > 0 && sections.get(0) == sectionInfo;
        if (isFirstSection) {
            actualScrollY = 0;
        } else {
            actualScrollY = Math.min(idealScrollY, recyclerView.getItemScrollOffset(firstItemPosition, 0));
        }
        // Split the scroll distance into equal steps, one per animation frame
        int stepCount = scrollSteps.length;
        int scrollDelta = actualScrollY - currentScrollY;
        int sign = (int) Math.signum((float) scrollDelta);
        // Step size is the distance divided by the step count, rounded up and signed. Example:
        // from 0 to 95 the size is ceil(9.5) = 10, so the loop stores nine steps of 10 and a last
        // step of 5; from 0 to -25 it stores eight steps of -3 and one of -1. Capping by the
        // remaining distance keeps the sum equal to scrollDelta.
        int stepSize = (int) (((float) sign) * Math.ceil((double) (((float) Math.abs(scrollDelta)) / ((float) stepCount))));
        int remaining = scrollDelta;
        for (int i = 0; i < stepCount; i++) {
            scrollSteps[i] = sign * Math.min(Math.abs(stepSize), Math.abs(remaining));
            remaining -= scrollSteps[i];
        }
        // Starting at 0 makes isScrollFinished false until the step runnable has used all ten
        // entries.
        scrollStep = 0;
        recyclerView.postOnAnimation(scrollStepRunnable);
        return true;
    }

    public final void tryFinishScroll() {
        if (isScrollFinished()) {
            stopScroll(false);
        } else {
            // Polls again every 200 ms until the steps are used up, then ends the scroll without
            // zeroing scrollStep.
            recyclerView.postDelayed(checkAnimationRunnable, 200);
        }
    }

    @Override
    public final void onHolderBound(AllAppsGridAdapter.AppViewHolder holder) {
        boundViewHolders.add(holder);
        // With no title at all the holder is reset; with only a pending title, updateHolderState
        // leaves it unchanged.
        if (activeTarget == null && pendingTarget == null) {
            resetHolder(holder);
        } else {
            updateHolderState(holder);
        }
    }

    @Override
    public final void onHolderRecycled(AllAppsGridAdapter.AppViewHolder holder) {
        resetHolder(holder);
        boundViewHolders.remove(holder);
    }

    private void updateHolderState(AllAppsGridAdapter.AppViewHolder holder) {
        int position = holder.getAdapterPosition();
        // Nothing changes while no title is active or while the holder has no adapter position
        // (negative).
        if (!(activeTarget == null || position < 0)) {
            boolean active = false;
            AlphabeticalAppsList.AppListItem item = this.categoryAppsHolder.listItems.get(position);
            // The holder is highlighted when the list item at its position belongs to a section
            // whose title equals activeTarget; every other bound holder is disabled and shown with
            // a normal title.
            if (!(item == null || !this.activeTarget.equals(item.sectionTitle))) {
                active = true;
            }
            if (active) {
                activateHolder(holder);
            } else {
                deactivateHolder(holder);
            }
        }
    }

    final void updateAllHolders() {
        for (AllAppsGridAdapter.AppViewHolder holder : boundViewHolders) {
            updateHolderState(holder);
        }
    }

    private static void activateHolder(AllAppsGridAdapter.AppViewHolder viewHolder) {
        viewHolder.itemView.setActivated(true);
        viewHolder.itemView.setEnabled(true);
        viewHolder.setTitleBold();
    }

    private static void deactivateHolder(AllAppsGridAdapter.AppViewHolder viewHolder) {
        viewHolder.itemView.setActivated(false);
        viewHolder.itemView.setEnabled(false);
        viewHolder.setTitleNormal();
    }

    public final boolean isScrollFinished() {
        return scrollStep >= scrollSteps.length;
    }

    public final void cancelScroll() {
        stopScroll(true);
    }

    /**
     * Clears both titles and lastPosition and resets every bound holder. Only a cancel sets
     * scrollStep back to 0; a normal finish leaves it at the array length.
     */
    public final void stopScroll(boolean cancelScroll) {
        recyclerView.removeCallbacks(scrollStepRunnable);
        recyclerView.removeCallbacks(activateRunnable);
        recyclerView.removeCallbacks(checkAnimationRunnable);
        isActive = false;
        isScrollingFast = false;
        activeTarget = null;
        pendingTarget = null;
        lastPosition = -1;
        // fromIterable with a plain subscribe and no scheduler walks the set on the calling
        // thread, so all holders are reset before this method returns.
        io.reactivex.Observable.fromIterable(boundViewHolders).subscribe(viewHolder -> {
            resetHolder(viewHolder);
        });
        if (cancelScroll) {
            this.scrollStep = 0;
        }
    }

    private void resetHolder(AllAppsGridAdapter.AppViewHolder holder) {
        if (holder != null) {
            holder.itemView.setEnabled(true);
            holder.itemView.setActivated(false);
            holder.setTitleNormal();
        }
    }
}
