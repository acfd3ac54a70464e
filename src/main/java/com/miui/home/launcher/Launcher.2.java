package com.miui.home.launcher;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.mi.android.globallauncher.commonlib.util.ContextUtils;
import com.miui.home.launcher.defaultguide.SetDefaultContract;
import com.miui.home.launcher.ExcludedActivity;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.listener.Marker;
import com.miui.launcher.utils.ActivityUtilsCompat;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class Launcher extends android.support.v7.app.d implements android.arch.lifecycle.f,
        View.OnClickListener, View.OnLongClickListener,
        DragController.DragStateListener, ItemIcon.Callback,
        ExcludedActivity, FolderHelper.PendingLoad, ThemeManager.ThemeAware,
        SetDefaultContract.SetDefaultViewHost,
        ActivityUtilsCompat.AppTransAnimCallback {
    View overlayView;
    boolean pendingReset;
    LinearLayout bottomBar;
    boolean backHomePending;
    private Runnable fingerprintLockTask;
    boolean pendingRefresh;
    public Workspace workspace;
    WorkspaceThumbnailView workspaceThumbnail;
    View currentView = null;
    ViewGroup contentParent;
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    private boolean isInitialized2 = false;
    boolean inTransition = false;
    android.arch.lifecycle.e lifecycleRegistry = new android.arch.lifecycle.e(this);

    @Override
    public final android.arch.lifecycle.e a() {
        return lifecycleRegistry;
    }

    class AlphaHideConsumer implements io.reactivex.b.e {

        private AlphaHideConsumer() {
        }

        @Override
        public void accept(Object obj) {
            hideView((View) obj);
        }

        /**
         * Alpha 0 hides the view visually, but it keeps its layout space and still receives
         * touches. A null view is ignored.
         */
        public void hideView(View v) {
            if (v != null) {
                v.setAlpha(0);
            }
        }
    }

    public Launcher() {
        super();
        fingerprintLockTask = () -> updateFingerprintLock();
    }

    // Starts the text content extension service after a delay on devices below Android O.
    final void startTextContentService() {
        // Nothing is scheduled without a workspace, because the delay is posted on that view. The
        // delay is 10000 ms, which is 10 seconds.
        if (workspace != null && Build.VERSION.SDK_INT < 26) {
            workspace.postDelayed(new Runnable() {
                public final void run() {
                    Intent intent = new Intent("miui.intent.action.TEXT_CONTENT_EXTENSION");
                    intent.setPackage("com.miui.contentextension");
                    startService(intent);
                }
            }, 10000);
        }
    }

    protected final void attachBaseContext(Context context) {
        super.attachBaseContext(ContextUtils.wrapContext(context));
    }

    final class ContentChangeObserver extends ContentObserver {
        public ContentChangeObserver() {
            super(new Handler());
        }

        /**
         * Runs on the looper of the thread that constructed this observer, since the handler is
         * created there.
         */
        public final void onChange(boolean selfChange) {
            access$11200(Launcher.this);
        }
    }

    static final class FsGestureCallback extends IFsGestureCallback.Stub {
        /**
         * Held weakly so that this binder callback, once handed to another process, does not keep
         * a finished Launcher in memory.
         */
        private final WeakReference<Launcher> launcherRef;

        FsGestureCallback(Launcher launcher) {
            launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final void onFsGestureProgress(float x, float y, int transitionLauncherPos,
                int taskViewPos,
                int launcherPos, int taskViewType, boolean state) {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                // Progress is posted to the launcher's handler rather than handled on the calling
                // binder thread.
                launcher.handler.post(new Launcher$38(launcher, x, y
                        , launcherPos, taskViewType, state));
            }
        }

        @Override
        public final TransitionAnimationSpec getTransitionSpec(String name, int index) {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                return access$11400(launcher, name, index);
            }
            // Once the launcher has been collected, callers get null and must cope without a spec.
            return null;
        }

        @Override
        public final void onGestureStart() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                access$11500(launcher);
            }
        }

        @Override
        public final void onAnimationEnd2() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.notifyMiuiAnimationEnd();
            }
        }
    }

    final class ViewResetConsumer extends ViewConsumer {

        private ViewResetConsumer() {
            super();
        }

        public final void accept(Object obj) {
            View view = (View) obj;
            if (view != null) {
                // The running animation is cancelled first so it cannot overwrite the values reset
                // below.
                view.animate().cancel();
                view.setAlpha(1f);
                // Only Marker views get their translation cleared, so any other view keeps its
                // offset.
                if (view instanceof Marker) {
                    view.setTranslationY(0.0f);
                    view.setTranslationX(0.0f);
                }
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                view.invalidate();
            }
        }
    }
}
