/*
 * Builds the two pages of an icon pack preview pager, each an ImageView whose image comes from
 * DrawerBackgroundHelper for the current preview style, icon pack id and page position. The caller
 * sets the package-visible fields before pages are built. Page width depends on previewWidth. For
 * a nonzero pack, the first page also gets a tinted background.
 */
package com.miui.home.settings.background;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.home.R;
import com.miui.home.launcher.LauncherConfig;
import com.miui.home.launcher.MainApplication;

public final class IconPackPagerAdapter extends PagerAdapter {
    Drawable defaultBackground;
    int iconPackId;
    int previewStyle;
    int previewWidth;

    @Override
    public final float getPageWidth(int position) {
        // A previewWidth of zero means no width has been set, so each page fills the whole pager.
        if (this.previewWidth == 0) {
            return 1.0f;
        }
        // Takes 9/16 of the preview width with integer division, as a fraction of screen width.
        // For example, 1080 * 9 / 16 = 607, and 607 / 1080 ≈ 0.56 of the pager per page.
        return ((float) ((this.previewWidth * 9) / 16)) / LauncherConfig.getScreenWidth();
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        ImageView imageView = new ImageView(viewGroup.getContext());
        imageView.setImageResource(DrawerBackgroundHelper.getPreviewImageRes(this.previewStyle, this.iconPackId, i));
        // Only page 0 of a nonzero icon pack gets a background, either the supplied drawable or
        // the default preview color.
        if (i == 0 && this.iconPackId != 0) {
            if (this.defaultBackground != null) {
                imageView.setBackground(this.defaultBackground);
            } else {
                imageView.setBackgroundColor(ContextCompat.getColor(MainApplication.getInstance(), R.color.icon_pack_default_preview_bg));
            }
            // SRC_ATOP paints over the background only where it is opaque. The color is white for
            // style 1 and black for any other style, with the alpha taken from the pack's level.
            imageView.getBackground().setColorFilter(DrawerBackgroundHelper.colorWithAlpha((this.previewStyle != 1 ? ContextCompat.getColor(imageView.getContext(), R.color.black) : ContextCompat.getColor(imageView.getContext(), R.color.white)), DrawerBackgroundHelper.getAlphaForLevel(this.iconPackId)), PorterDuff.Mode.SRC_ATOP);
        }
        viewGroup.addView(imageView);
        // The ImageView itself is the page key, which is why isViewFromObject compares by identity
        // and destroyItem removes it directly.
        return imageView;
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object obj) {
        viewGroup.removeView((View) obj);
    }
}
