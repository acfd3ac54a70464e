/*
 * Opens the folder tagged on a folder icon, then scrolls the folder grid to a target shortcut and
 * highlights it once the scroll stops. After posting the open, it waits the folder open-animation
 * duration plus extraDelay and starts a smooth scroll. It then polls every 30 ms, comparing the
 * grid's vertical scroll offset with the previous reading kept in launcher.lastOrientation. If the
 * folder closes while polling, launcher.isLocatingApp is cleared and polling ends.
 */
package com.miui.home.launcher;

import android.view.View;

final class FolderOpenRunnable implements Runnable {
    final Launcher launcher;
    final View folderIcon;
    final ShortcutInfo target;
    final long extraDelay;

    FolderOpenRunnable(final Launcher launcher, final View folderIcon, final ShortcutInfo target, final long extraDelay) {
        this.launcher = launcher;
        this.folderIcon = folderIcon;
        this.target = target;
        this.extraDelay = extraDelay;
    }

    @Override
    public final void run() {
        launcher.postOpenFolder((FolderInfo) folderIcon.getTag());
        // The wait covers the open animation, so the folder content exists before scrolling
        // starts.
        folderIcon.postDelayed(new Runnable() {
            @Override
            public final void run() {
                final FolderGridView grid = launcher.folderCling.getFolder().getContent();
                grid.smoothScrollToPosition(target.positionInFolder);
                // Baseline offset for the first poll; an equal reading 30 ms later counts as the
                // scroll having stopped.
                launcher.lastOrientation = grid.computeVerticalScrollOffset();
                // Poll until the scroll has settled, then highlight the target icon
                grid.postOnAnimationDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        final View folderFinal = grid.findViewWithTag(target);
                        final int orien = grid.computeVerticalScrollOffset();
                        // While the target view is not bound yet and the folder is still open,
                        // polling continues even if the offset is unchanged.
                        if (folderFinal != null && launcher.lastOrientation == orien) {
                            launcher.dragLayer.highlightIcon((ShortcutIcon) folderFinal, false);
                        }
                        else if (!launcher.isFolderOpen()) {
                            launcher.isLocatingApp = false;
                        }
                        else {
                            launcher.lastOrientation = orien;
                            grid.postOnAnimationDelayed(this, 30L);
                        }
                    }
                }, 30L);
            }
        }, Folder.OPEN_ANIM_DURATION + extraDelay);
    }
}
