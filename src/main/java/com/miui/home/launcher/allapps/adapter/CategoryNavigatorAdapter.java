/*
 * Feeds the category tab strip: each entry of categories becomes a text title view, and one line
 * indicator marks the selected tab. Colors come from DrawerColorProvider when drawer transparency
 * is visible, otherwise from fixed resources that depend on dark mode. A tap on a title is passed,
 * with its position and Category, to categoryClickListener, which the owner sets and may leave
 * null.
 */
package com.miui.home.launcher.allapps.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.allapps.category.Category;
import com.miui.home.launcher.allapps.item.CategoryItem;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.util.ScreenUtils;
import com.miui.home.settings.background.DrawerBackgroundHelper;
import com.miui.home.settings.background.DrawerColorProvider;

import java.util.ArrayList;
import java.util.List;

public final class CategoryNavigatorAdapter extends CommonNavigatorAdapter {
    /**
     * Sentinel cateId for the entry covering every app; such an entry gets the app_category_all
     * string when it has no name of its own.
     */
    public static final Integer ALL_CATEGORY_ID = -101;
    private Context context;
    /**
     * Read directly by getCount and getTitleView, so the title count and texts follow whatever
     * this list holds when they run.
     */
    public List<CategoryItem> categories;
    private Resources resources;
    public CategoryClickListener categoryClickListener;

    public CategoryNavigatorAdapter(Context context) {
        this.context = context;
        this.categories = new ArrayList();
        this.resources = this.context.getResources();
    }

    @Override
    public final int[] getTitleMargins() {
        // The same margin goes in the first and third slots and zero in the other two.
        int horizontalMargin = (int) this.resources.getDimension(R.dimen.dp11);
        return new int[]{horizontalMargin, 0, horizontalMargin, 0};
    }

    @Override
    public final int getCount() {
        return this.categories.size();
    }

    @Override
    public final IPagerTitleView getTitleView(Context context, int position) {
        SimplePagerTitleView simplePagerTitleView = (SimplePagerTitleView) LayoutInflater.from(context).inflate(R.layout.color_transition_pager_titleview, null);
        // In transparent drawer mode both colors come from the shared provider; otherwise
        // unselected text is white in dark mode and alpha70black otherwise, and the selected color
        // is one fixed resource.
        if (DrawerBackgroundHelper.isTransparencyVisibleInCurrentMode()) {
            simplePagerTitleView.setNormalColor(DrawerColorProvider.sInstance.getNavigatorNormalColor());
            simplePagerTitleView.setSelectedColor(DrawerColorProvider.sInstance.getNavigatorSelectedColor());
        } else {
            if (SystemUtil.isLauncherInDarkMode()) {
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(this.context, R.color.white));
            } else {
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(this.context, R.color.alpha70black));
            }
            simplePagerTitleView.setSelectedColor(ContextCompat.getColor(this.context, R.color.category_page_title_view_select));
        }
        simplePagerTitleView.setTextSize(13.82f);
        Category category = this.categories.get(position).category2;
        // Title text precedence: the category's own cateName, then the "all" string for
        // ALL_CATEGORY_ID, then a string resource looked up by cateId in the manager's category
        // resource list.
        if (TextUtils.isEmpty(category.cateName)) {
            if (category.cateId == ALL_CATEGORY_ID.intValue()) {
                simplePagerTitleView.setText(this.resources.getString(R.string.app_category_all));
            } else {
                simplePagerTitleView.setText(this.resources.getString(AppCategoryManager.sInstance.getAppCategoryResourceList().get(category.cateId)));
            }
        } else {
            simplePagerTitleView.setText(category.cateName);
        }
        // Effectively final copies captured by the click and long-click lambdas.
        final Category category2 = category;
        simplePagerTitleView.setOnClickListener(view -> onCategoryItemClicked(position, category2, view));
        final Category finalCategory = category;
        simplePagerTitleView.setOnLongClickListener(view -> CategoryNavigatorAdapter.onCategoryItemLongClicked(finalCategory, view));
        return simplePagerTitleView;
    }

    private void onCategoryItemClicked(int position, Category category, View v) {
        if (categoryClickListener != null) {
            categoryClickListener.onCategoryClicked(position, category);
        }
    }

    /**
     * Returns false in every case, so the long press is not consumed.
     */
    private static boolean onCategoryItemLongClicked(Category category, View v) {
        if (category.cateId == ALL_CATEGORY_ID) {
            return false;
        }
        return false;
    }

    @Override
    public final IPagerIndicator getIndicator(Context context) {
        // The indicator accelerates at the start and decelerates (factor 1.6) at the end, with a
        // 2dp corner radius and a 12dp x offset converted to pixels.
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setRoundRadius(ScreenUtils.dpToPx(2.0f));
        indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
        indicator.setMode(0);
        indicator.setXOffset(ScreenUtils.dpToPx(12.0f));
        // The indicator color matches the selected title color that getTitleView picks for the
        // same mode.
        if (DrawerBackgroundHelper.isTransparencyVisibleInCurrentMode()) {
            indicator.setColors(DrawerColorProvider.sInstance.getNavigatorSelectedColor());
        } else {
            indicator.setColors(ContextCompat.getColor(this.context, R.color.category_page_title_view_select));
        }
        return indicator;
    }

    /**
     * Implemented by the owner to react to a tab tap; receives the tapped index within categories
     * and its Category.
     */
    public interface CategoryClickListener {
        void onCategoryClicked(int position, Category category);
    }
}
