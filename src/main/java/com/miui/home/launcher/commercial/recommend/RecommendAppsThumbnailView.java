/*
 * Shows a folder's recommended apps as a paged row of thumbnails and binds ad data into each item
 * view only as its page comes into view. shownItems holds the items bound on the page last shown,
 * so refreshRecommendItems binds only views that were not already there. Clearing it on hide or on
 * an adapter change forces a full rebind next time. Binding, clicks and removal all go through the
 * recommend manager of the folder open in launcher.folderCling, so setLauncher must be called
 * before the view is shown or clicked.
 */
package com.miui.home.launcher.commercial.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.ThumbnailAdapter;
import com.miui.home.launcher.ThumbnailView;
import com.miui.home.launcher.commercial.RecommendItem;
import com.miui.home.launcher.commercial.recommend.model.AdItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class RecommendAppsThumbnailView extends ThumbnailView implements View.OnClickListener {
    Launcher launcher;
    private ArrayList<RecommendItem> shownItems = new ArrayList<>();
    private Context context;

    public RecommendAppsThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendAppsThumbnailView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        this.context = context;
        setOnClickListener(this);

        setScrollWholeScreen(true);

        setPushGestureEnabled(true);
        setScreenTransitionType(10);
        setScreenLayoutMode(6);
        // spread four icons evenly over the folder content width
        setFixedGap(
                (int) Math.floor(
                        (context.getResources().getDimensionPixelSize(R.dimen.folder_content_width) -
                                LauncherConfig.getIconWidth() * 4) / 3f
                ));
        setScreenSnapDuration(250);
    }

    @Override
    public void setVisibility(int visibility) {
        // Becoming visible binds the current page, once the view is visible. Hiding clears
        // shownItems, so the next show binds every item again.
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            refreshRecommendItems(this.currentScreen);
        } else {
            shownItems.clear();
        }
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onScreenCountChanged() {
        // The screen index and emptiness are read before the super call, since that call can
        // change the screen count.
        int screenIndex = this.currentScreen;
        boolean isEmpty = getScreenCount() == 0;
        super.onScreenCountChanged();

        // With no adapter set there are no pages to reselect.
        if (this.adapter == null) {
            return;
        }

        // Clamps the old index to the new last page. For example, screen 3 with the count dropping
        // to 3 gives min(3, 2) = 2. If the view was empty before, it restarts at page 0.
        if (!isEmpty) {
            screenIndex = Math.min(screenIndex, getScreenCount() - 1);
        } else {
            screenIndex = 0;
        }

        setCurrentScreen(screenIndex);

    }

    @Override
    public final void onChildAdded(View child) {
    }

    @Override
    public final void onLayoutChildren(ArrayList<View> arrayList) {
        super.onLayoutChildren(arrayList);
    }

    @Override
    public void setAdapter(ThumbnailAdapter adapter) {
        // Forgetting the shown items makes every item of the new adapter count as new, so each one
        // gets bound.
        shownItems.clear();
        super.setAdapter(adapter);
    }

    @Override
    public final void onScreenSelected(int screen) {
        super.onScreenSelected(screen);
        refreshRecommendItems(screen);
    }

    @Override
    public final int onScrollFinished(int screen, int delta, boolean what) {
        int result = super.onScrollFinished(screen, delta, what);
        // Binds the page the scroll landed on, targetScreen, since currentScreen may still name
        // the old page.
        refreshRecommendItems(this.targetScreen);

        if (this.currentScreen != this.targetScreen && getScreenCount() > 0) {
            getCurrentScreenIndex();
        }
        return result;
    }

    /**
     * Does nothing while hidden, so binding waits for setVisibility(VISIBLE). Items still on the
     * page stay in shownItems without being bound again. Items that scrolled away drop out and are
     * bound afresh if they return.
     */
    private void refreshRecommendItems(int screen) {
        if (getVisibility() != View.VISIBLE)
            return;
        ArrayList snapshot = new ArrayList(this.shownItems);
        shownItems.clear();

        // walk the items of the current page in layout direction; only newly shown ones get bound
        int direction = LauncherConfig.getScrollDirection(false);
        // Forward, with pageSize 4 and screen 4, this visits 4, 5, 6 and 7. Backward (direction
        // -1), with screen 6, it visits 6, 5 and 4 and stops at the page start, 6 - 6 % 4. Indices
        // with no view are skipped.
        for (int index = screen; direction == -1 ? (index >= (screen - (screen % pageSize))) : index < pageSize + screen; index += direction) {
            View view = getItemViewAt(index);
            if (view != null) {
                final RecommendItem itemInfo = (RecommendItem) view.getTag();
                if (!snapshot.contains(itemInfo)) {
                    bindItemView(itemInfo, view);
                }
                this.shownItems.add(itemInfo);
            }
        }
    }

    private void bindItemView(final RecommendItem item, View view) {
        RecommendManager manager = launcher.folderCling.getFolderInfo().recommendManager;
        // Placeholders never get bound. A real item with no matching AdItem keeps whatever its
        // view already shows.
        if (!item.isPlaceholder()) {
            AdItem entry = manager.findRecommendData((ItemInfo) item);
            if (entry != null) {
                manager.bindView(entry, view);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // Clicks are dropped for placeholders and while the folder is animating.
        RecommendManager recommendManager = launcher.folderCling.getFolderInfo().recommendManager;
        RecommendItem item = (RecommendItem) view.getTag();

        if (item.isPlaceholder()) {
            return;
        }

        if (launcher.folderCling.getFolder().isAnimating) {
            return;
        }
        // getSortedData returns the manager's ad list after sorting it by package name. A null
        // list means no data has loaded, so the click is dropped.
        if (recommendManager.getSortedData() != null) {
            recommendManager.getSortedData();
            handleItemClick(view);
        }
    }

    final void removeItem(View view, RecommendManager recommendManager) {
        // The tag is read before the view is removed. The manager is updated after the screens are
        // re-laid, so its lists also lose the item.
        RecommendItem itemInfo = (RecommendItem) view.getTag();
        removeView(view);
        refreshScreens();
        recommendManager.removeItem(itemInfo);
    }
}
