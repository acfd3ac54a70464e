/*
 * Collects dragged items into an uninstall dialog inside the drop target bar, slides it open, and
 * on confirmation uninstalls their packages, reporting results with toasts. Visibility goes
 * through setShown, which selects or deselects stateListener in launcher.conflictsListeners; that
 * listener's activate and onRemoved callbacks run animateDialog, which moves the dialog and the
 * launcher content. A confirmed uninstall waits in pendingAction and runs from the animator's end
 * listener once the close animation finishes. One item is deleted directly, several through
 * SequentialUninstaller reposting itself on the dialog, and UninstallDeleteObserver updates
 * shortcuts or records failures as each package deletion reports back.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mi.launcher.analytics.EventBuilder;
import com.miui.home.R;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.util.BaseSelectableItem;
import com.miui.home.launcher.util.LauncherUtils3;
import com.miui.home.launcher.util.ParticleAnimator;
import com.miui.home.launcher.util.SelectionManager;
import com.miui.home.launcher.util.ShortcutDbUtils;
import com.miui.home.launcher.util.system.XSpaceUtils;
import com.miui.launcher.common.PackageDeleteObserverDelegate;
import com.miui.launcher.utils.LauncherUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public final class UninstallDialogProxy extends DropUninstallHandler {
    /**
     * True from animateDialog until the animator's end listener runs; isAnimating reports it.
     */
    boolean animating;
    /**
     * Set by scheduleUninstall and cleared when the dialog opens; while it is set, the dialog's
     * cancel button does nothing.
     */
    Runnable pendingAction;
    boolean shown;
    UninstallDialog dialog;
    private ValueAnimator animator;
    /**
     * Taken from setShown; when true, closing skips the particle effect and its 600 ms delay.
     */
    private boolean skipAnimation;
    SequentialUninstaller uninstallRunner;
    /**
     * When false, the delete observer leaves empty cells alone, and SequentialUninstaller fills
     * them once the whole batch is done.
     */
    boolean singleItem;
    private SelectionManager.Selectable stateListener;
    /**
     * Height at which the current animation starts, used by onAnimationUpdate as the zero point of
     * its progress.
     */
    private int collapsedHeight;

    public UninstallDialogProxy(DropTargetBar dropTargetBar) {
        super(dropTargetBar);
        shown = false;
        animating = false;
        skipAnimation = false;
        singleItem = true;
        animator = new ValueAnimator();
        uninstallRunner = new SequentialUninstaller();
        stateListener = new BaseSelectableItem() {
            @Override
            public final void onRemoved() {
                animateDialog(false);
            }

            @Override
            public final void activate() {
                animateDialog(true);
            }
        };
        // Any dialog already in the bar is removed before a fresh one is inflated and added, so
        // the bar never holds two.
        dialog = dropTargetBar.findViewById(R.id.uninstall_dialog);
        if (dialog != null) {
            dropTargetBar.removeView(dialog);
        }
        dialog = (UninstallDialog) LayoutInflater.from(context).inflate(R.layout.uninstall_dialog, null);
        dialog.dialogHost = this;
        dropTargetBar.addView(dialog);
        dialog.setUninstallDialogBtnClick(new UninstallDialog.UninstallDialogListener() {
            @Override
            public final void onConfirm() {
                // The result stays -1 without XSpace items (or with zero screens), which
                // uninstalls at once; 0 for a single screen of icons and 1 for several each pick
                // their own warning text.
                int i = -1;
                if (dialog.hasXSpaceItems()) {
                    if (dialog.iconContainer.getScreenCount() == 1) {
                        i = 0;
                    } else if (dialog.iconContainer.getScreenCount() > 1) {
                        i = 1;
                    }
                }
                int result = i;
                if (result == -1) {
                    scheduleUninstall();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
                builder.setTitle(R.string.confirm_uninstall_dialog_title);
                if (result == 0) {
                    builder.setMessage(R.string.confirm_uninstall_dialog_has_xspace_app_msg);
                } else {
                    builder.setMessage(R.string.confirm_uninstall_dialog_contain_xspace_app_msg);
                }
                builder.setNegativeButton(R.string.cancel_btn_label, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                        // Declining the warning closes the dialog without animation and puts the
                        // icons back, but only if the dialog was still shown.
                        if (setShown(false, true)) {
                            cancelPendingUninstall();
                        }
                    }
                });
                builder.setPositiveButton(R.string.confirm_btn_label, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                        UninstallDialogProxy.this.scheduleUninstall();
                    }
                });
                builder.create().show();
            }

            @Override
            public final void onCancel() {
                // Ignored while an uninstall is pending, so the icons queued for it are not put
                // back.
                if (pendingAction == null && setShown(false, true)) {
                    cancelPendingUninstall();
                }
            }
        });
        animator.setDuration(launcher.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        animator.addUpdateListener(valueAnimator -> onAnimationUpdate(valueAnimator));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // Runs the deferred uninstall once the close animation ends; pendingAction is
                // cleared only when the dialog next opens.
                if (pendingAction != null) {
                    pendingAction.run();
                }
                if (shown) {
                    LauncherUtils3.requestAccessibilityFocus(dialog.findViewById(R.id.description_text));
                }
                animating = false;
            }
        });
        launcher.conflictsListeners.register(stateListener);
        stateListener.setPriority(4);
    }

    /**
     * Progress runs from 0 at collapsedHeight to 1 at the measured height. For example, collapsed
     * 0, measured 400 and height 200 give progress 0.5 and content alpha 0.65. Equal heights give
     * progress 1.
     */
    private void onAnimationUpdate(ValueAnimator animation) {
        int height = (Integer) animation.getAnimatedValue();
        FrameLayout frame = launcher.containerFrame;
        int range = dialog.getMeasuredHeight() - collapsedHeight;
        float progress = range == 0 ? 1.0f : (float) (height - collapsedHeight) / range;
        float alpha = 1.0f - 0.7f * progress;
        if (launcher.isFolderOpen()) {
            launcher.folderCling.setContentAlpha(alpha);
        }
        launcher.screenContent.setAlpha(alpha);
        // When a folder is open outside the idle state, the folder and its recommend screen move
        // instead of the whole container frame.
        if (!launcher.isInIdleState() && launcher.isFolderOpen()) {
            Folder folder = launcher.folderCling.getFolder();
            folder.setTranslationY(height);
            launcher.folderCling.getRecommendScreen().setTranslationY(height);
        } else {
            frame.setTranslationY(height);
        }
        dialog.setContentAlpha(progress);
        dialog.setFrameHeight(height);
    }

    /**
     * Only a dialog that is currently shown is closed, with animation, and gets performUninstall
     * queued; it returns false otherwise, and nothing is queued.
     */
    final boolean scheduleUninstall() {
        if (setShown(false, false)) {
            pendingAction = () -> performUninstall();
            return true;
        }
        return false;
    }

    /**
     * Takes every icon out of the dialog and puts its item back through removeViews.
     */
    public final void cancelPendingUninstall() {
        removeViews(dialog.detachAllIcons());
    }

    /**
     * Pending widgets delete their provider's package. Type 0 shortcuts delete their component's
     * package and are removed from the launcher as soon as the deletion starts. Any other tag
     * returns false, and only a started deletion recycles the info.
     */
    final boolean uninstallView(View target) {
        ItemInfo item;
        boolean executed = false;
        item = (ItemInfo) target.getTag();
        if (item instanceof PendingAppWidgetItem) {
            executed = deletePackage(((PendingAppWidgetItem) item).providerInfo.provider.getPackageName(), null);
        } else if ((item instanceof ShortcutInfo) && item.itemType == 0) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) item;
            ComponentName componentName = shortcutInfo.intent.getComponent();
            executed = deletePackage(componentName.getPackageName(), shortcutInfo);
            if (executed) {
                launcher.removeShortcutItem(shortcutInfo, true);
            }
        }
        if (executed) {
            item.recycle();
        }
        return executed;
    }

    private boolean deletePackage(String pkgName, ShortcutInfo shortcutInfo) {
        // A shortcut that fails canUninstall is refused; with no shortcut, a protected package is
        // refused instead.
        if (!(shortcutInfo == null || canUninstall(shortcutInfo))) {
            return false;
        }
        if (shortcutInfo == null && LauncherUtils3.isPackageProtected(context, pkgName)) {
            return false;
        }
        // With no shortcut, the package goes through the plain deletePackage call, and the
        // observer gets a null item.
        if (shortcutInfo == null) {
            LauncherUtils.deletePackage(this.context, pkgName, new UninstallDeleteObserver(shortcutInfo));
            return true;
        }
        try {
            // A shortcut in the XSpace profile is deleted only there. Otherwise any XSpace copy is
            // deleted first, with no observer, and then the package for the shortcut's user.
            if (XSpaceUtils.isXSpaceUser(shortcutInfo.getUser())) {
                LauncherUtils.deletePackageAsXspaceUser(this.context, pkgName, new UninstallDeleteObserver(shortcutInfo));
            } else {
                if (XSpaceUtils.hasXSpaceApp(this.context, pkgName)) {
                    LauncherUtils.deletePackageAsXspaceUser(this.context, pkgName, null);
                }
                LauncherUtils.deletePackageAsUser(this.context, pkgName, new UninstallDeleteObserver(shortcutInfo), shortcutInfo.getUserId(), 4);
            }
            return true;
        } catch (Exception e) {
            Log.e("UDialogProxyInMiui", "Can not deletePackage: " + pkgName, e);
            return false;
        }
    }

    @Override
    public final void onDrop(DragObject dragObject) {
        // Each dragged item is sorted. Type 0 shortcuts whose activity no longer resolves are
        // deleted at once, launchable ones join the dialog, and ones without a component are only
        // removed from folders. Type 15 ad items leave their folder's commercial strategy, and
        // every other type joins the dialog.
        int i = 0;
        int i2 = dragObject.dragViews.length;
        while (i < i2) {
            ItemInfo info = dragObject.getDragInfoAt(i);
            DragView view = dragObject.dragViews[i];
            CellContainer container = dragObject.getSourceContainerAt(i);
            if (info != null) {
                if (info.itemType == 0) {
                    ShortcutInfo shortcut = (ShortcutInfo) info;
                    if (shortcut.intent != null && shortcut.intent.getComponent() != null) {
                        if (LauncherAppsCompat.getInstance(context).resolveActivity(shortcut.intent, shortcut.getUser()) == null) {
                            finishDrop(info, container, true);
                        } else {
                            finishDrop(info, container, false);
                            dialog.acceptDragItem(info, view);
                        }
                    } else {
                        FolderHelper.removeFromFolders(context, shortcut);
                    }
                } else if (info.itemType == 15) {
                    launcher.getFolderById(info.container).commercialStrategy.removeAd(((ShortcutInfo) info).getPackageName());
                } else {
                    dialog.acceptDragItem(info, view);
                }
            }
            i++;
        }
        // The dialog opens only if at least one item was accepted, and it is laid out first
        // because the open animation reads its measured height.
        if (dialog.getUninstallItemCount() > 0) {
            Launcher.performLayoutNow(dialog.getRootView());
            setShown(true, false);
        }
    }

    @Override
    public final boolean isActive() {
        return shown;
    }

    @Override
    public final boolean isAnimating() {
        return animating;
    }

    @Override
    public final boolean accepts(ItemInfo[] itemInfoArr) {
        return canHandleAny(itemInfoArr);
    }

    /**
     * Returns true only when the state actually changes, which callers use to act once;
     * skipAnimation is stored for the next animateDialog.
     */
    public final boolean setShown(boolean shown, boolean skipAnimation) {
        if (this.shown != shown) {
            this.shown = shown;
            this.skipAnimation = skipAnimation;
            if (shown) {
                launcher.conflictsListeners.select(stateListener);
            } else {
                launcher.conflictsListeners.deselect(stateListener);
            }
            return true;
        }
        return false;
    }

    /**
     * Opening resets the icon container, clears pendingAction and animates the frame from its
     * current height up to its measured height. Closing animates down to 0, after a 600 ms delay
     * when the particle effect plays, so the icons can break up first.
     */
    public final void animateDialog(boolean up) {
        animating = true;
        Background background = launcher.background;
        background.visible = up;
        background.invalidate();
        launcher.dismissFolder(!up);
        UninstallDialog dialog = this.dialog;
        boolean skipAnim = skipAnimation;
        if (up) {
            dialog.iconContainer.setScaleX(1.0f);
            dialog.iconContainer.setScaleY(1.0f);
            dialog.iconContainer.setAlpha(1.0f);
        } else if (!skipAnim && LauncherConfig.isAnimationSupported()) {
            // Shrink the icons and break them up into particles
            dialog.animator.start();
            dialog.iconContainer.animate().setDuration(150).setStartDelay(200).scaleX(0.0f).scaleY(0.0f).alpha(0.0f).start();
            Bitmap bitmap = DragController.createDragBitmap(dialog.iconContainer);
            int[] loc = new int[2];
            DragLayer dragLayer = dialog.launcher.dragLayer;
            dragLayer.getLocationInDragLayer(dialog.iconContainer, loc, false);
            Rect rect = new Rect(loc[0], loc[1], loc[0] + dialog.iconContainer.getWidth(), loc[1] + dialog.iconContainer.getHeight());
            // The particle area spans the full drag-layer width from the top down to the icons'
            // top plus bottom; for example, icons at top 300 and bottom 420 give a rect from 0,0
            // to the layer width by 720.
            rect.bottom += rect.top;
            rect.left = 0;
            rect.top = 0;
            rect.right = dragLayer.getWidth();
            ParticleAnimator particleAnimator = new ParticleAnimator(dragLayer, bitmap, rect);
            dragLayer.animators.add(particleAnimator);
            particleAnimator.setStartDelay(200L);
            particleAnimator.setDuration(1100L);
            particleAnimator.start();
        }
        if (up) {
            pendingAction = null;
            animator.setStartDelay(0L);
            // Starting from the current height makes that height progress 0 in onAnimationUpdate.
            collapsedHeight = dialog.getHeight();
            animator.setIntValues(collapsedHeight, dialog.getMeasuredHeight());
            LauncherUtils3.postWhenIdle(() -> UninstallDialogProxy.announceShow());
        } else {
            collapsedHeight = 0;
            animator.setIntValues(dialog.getHeight(), 0);
            long delay = !skipAnim && LauncherConfig.isAnimationSupported() ? 600L : 0L;
            animator.setStartDelay(delay);
            if (!launcher.isInIdleState()) {
                launcher.setStatusBarVisible(true);
            }
            // Closing also deselects the drop target bar's work-zone listener.
            launcher.conflictsListeners.deselect(launcher.dropTargetBar.getWorkzoneConflictsListener());
        }
        animator.start();
    }

    private static void announceShow() {
        LauncherUtils3.announceForAccessibility(R.string.announce_for_show_uninstall_dialog);
    }

    /**
     * With one icon the outcome is known at once, and a deletion that does not start puts the icon
     * back. With several, SequentialUninstaller is reset and posted, so each deletion runs in its
     * own message. With no icons nothing is deleted, but the event is still sent.
     */
    private void performUninstall() {
        View[] pendingViews = dialog.detachAllIcons();
        if (pendingViews.length == 1) {
            singleItem = true;
            if (!uninstallView(pendingViews[0])) {
                removeViews(pendingViews);
            }
        } else if (pendingViews.length > 1) {
            singleItem = false;
            SequentialUninstaller runner = uninstallRunner;
            runner.index = 0;
            runner.views = pendingViews;
            runner.running = true;
            runner.failedViews.clear();
            dialog.post(runner);
        }
        EventBuilder.create("Uninstall_app").addParam("type", uninstallType).send();
        setUninstallType("");
    }

    final class UninstallDeleteObserver extends PackageDeleteObserverDelegate {
        private ShortcutInfo item;

        public UninstallDeleteObserver(ShortcutInfo item) {
            this.item = item;
        }

        /**
         * Result 1 is handled as success. Any other result moves to the UI thread, where a failure
         * belonging to a running batch is recorded for the batch summary; otherwise an error bar
         * shows and the item is added back.
         */
        @Override
        public final void onPackageDeleted(String packageName, int res) {
            if (res == 1) {
                if (item != null) {
                    ShortcutDbUtils.deleteFromProfile(context, packageName, item.getUser());
                    // Only single-item uninstalls fill the cell here; batches fill theirs at the
                    // end of SequentialUninstaller.run.
                    if (singleItem) {
                        launcher.fillEmptyCell(item);
                    }
                    launcher.removeShortcutItem(item, true);
                }
            } else {
                launcher.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (uninstallRunner.running && uninstallRunner.addFailed(item)) {
                            return;
                        }
                        launcher.showErrorBarMessage(R.string.failed_to_delete_temporary);
                        if (item != null) {
                            launcher.addItem(item, false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Tries to delete views[index] on each run and reposts itself on the dialog until every view
     * has been tried. It then fills the cells of the items that succeeded, puts the failed ones
     * back and shows one summary toast.
     */
    final class SequentialUninstaller implements Runnable {
        ArrayList<View> failedViews;
        int index;
        boolean running;
        View[] views;

        private SequentialUninstaller() {
            failedViews = new ArrayList<>();
            running = false;
        }

        public final void addFailed() {
            failedViews.add(views[index]);
        }

        /**
         * Matches a view by identity of its tag and returns false when the item is in no view of
         * the batch, letting the caller show the generic error; callers check running first,
         * because views is null once a batch ends.
         */
        private boolean addFailed(ItemInfo item) {
            for (View view : views) {
                if (view.getTag() == item) {
                    if (!failedViews.contains(view)) {
                        failedViews.add(view);
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        @SuppressLint({"StringFormatInvalid", "WrongConstant"})
        public final void run() {
            if (!uninstallView(views[index])) {
                addFailed();
            }
            index++;
            if (index == views.length) {
                for (View view : views) {
                    if (!failedViews.contains(view)) {
                        launcher.fillEmptyCell((ItemInfo) view.getTag());
                    }
                }
                while (index < views.length) {
                    addFailed();
                    index++;
                }
                if (!failedViews.isEmpty()) {
                    View[] failedItems = new View[failedViews.size()];
                    removeViews(failedViews.toArray(failedItems));
                    String msg = "";
                    // A single failure names the app in the message, and two or more use a plural
                    // count.
                    if (failedItems.length == 1) {
                        msg = String.format(context.getResources().getString(R.string.uninstall_result_failed), ((ShortcutInfo) failedItems[0].getTag()).getLabel(context));
                    } else if (failedItems.length >= 2) {
                        msg = context.getResources().getQuantityString(R.plurals.uninstall_result_multi_failed, failedItems.length, failedItems.length);
                    }
                    Toast.makeText(context, msg, 200).show();
                } else {
                    String msg = "";
                    if (views.length == 1) {
                        msg = context.getResources().getString(R.string.uninstall_result_succeeded);
                    } else if (views.length > 1) {
                        msg = context.getResources().getQuantityString(R.plurals.uninstall_result_multi_succeeded, views.length, views.length);
                    }
                    Toast.makeText(context, msg, 200).show();
                }
                // Clearing running makes failure reports that arrive later fall back to the error
                // bar.
                failedViews.clear();
                views = null;
                running = false;
                return;
            }
            dialog.post(this);
        }
    }
}
