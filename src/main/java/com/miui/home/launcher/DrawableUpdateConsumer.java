/*
 * Pushes a newly loaded icon drawable for one component into the launcher's views. Matching
 * workspace shortcuts and all-apps entries are updated by ComponentName. Then the attached
 * all-apps recycler rows, the hidden-apps view when present, and the color filter view are
 * refreshed. It is an RxJava Consumer that gets the drawable as an untyped Object; a null drawable
 * changes nothing.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsRecyclerView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

final class DrawableUpdateConsumer implements Consumer {

    final Launcher launcher;

    final ComponentName componentName;

    DrawableUpdateConsumer(final Launcher launcher, final ComponentName componentName) {
        super();

        this.launcher = launcher;
        this.componentName = componentName;
    }

    @Override
    public final void accept(final Object object) {
        Drawable drawable = (Drawable) object;
        if (drawable != null) {
            // Matching uses ComponentName equality, so every shortcut for the component gets the
            // drawable, duplicates included.
            ArrayList<ShortcutInfo> items = this.launcher.getAllItems();
            int size = items.size();
            for (int index = 0; index < size; ++index) {
                ShortcutInfo item = items.get(index);
                if (this.componentName.equals(item.componentName)) {
                    Workspace workspace = this.launcher.workspace;
                    Workspace.updateShortcutIcon(item, drawable);
                }
            }

            // App entries are matched the same way, so the all-apps data holds the new icon before
            // the rows below are refreshed.
            for (AppInfo app : this.launcher.getAppsList()) {
                if (this.componentName.equals(app.componentName)) {
                    AllAppsContainerView container = this.launcher.allAppsContainer;
                    AllAppsContainerView.setAppIcon(app, drawable);
                }
            }

            AllAppsContainerView allAppsContainer = this.launcher.allAppsContainer;
            List<AllAppsRecyclerView> recyclerViews = allAppsContainer.allAppsContainer.getAllRecyclerView();
            int count = recyclerViews.size();

            // Only children currently attached to each recycler view are visited here.
            for (int index = 0; index < count; ++index) {
                AllAppsRecyclerView recyclerView = recyclerViews.get(index);
                int childCount = recyclerView.getChildCount();

                for (int childIndex = 0; childIndex < childCount; ++childIndex) {
                    View child = recyclerView.getChildAt(childIndex);
                    // Only ShortcutIcon children tagged with ItemInfo are refreshed, and the tag
                    // is then used as a ShortcutInfo.
                    if (child instanceof ShortcutIcon && child.getTag() instanceof ItemInfo) {
                        ShortcutInfo info = (ShortcutInfo) child.getTag();
                        ShortcutIcon icon = (ShortcutIcon) child;
                        // updateInfo gets the launcher from MainApplication, not the launcher this
                        // consumer was built with.
                        icon.updateInfo(MainApplication.getLauncher(), info);
                        icon.refreshIcon();
                    }
                }
            }

            // The hidden-apps container may be null; then only the color filter refresh follows.
            if (allAppsContainer.hideAppsContainer != null) {
                allAppsContainer.hideAppsContainer.contentView.contentView.refreshIcons();
            }

            allAppsContainer.refreshColorFilterView();
        }
    }
}
