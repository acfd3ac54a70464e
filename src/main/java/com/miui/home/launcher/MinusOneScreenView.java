package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the assistant ("minus one") screen and the home screen: screen 0 holds the assistant
 * cards, screen 1 the drag layer. From the home screen it is pulled in only by a swipe to the
 * right while the workspace shows its first page and nothing else is open, and only while the
 * personal assistant is switched on (switched off, the launcher empties screen 0).
 */
public class MinusOneScreenView extends ScreenView {
    private float downX;

    public MinusOneScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Jumps to the screen and lets the launcher update what depends on it (the status bar clock). */
    public void syncScreen(int screen) {
        setCurrentScreen(screen);
        Launcher launcher = Launcher.getLauncher(getContext());
        if (launcher != null && launcher.workspace != null) {
            launcher.updateStatusBarClock();
        }
    }

    @Override
    public void onScreenSelected(int screen) {
        super.onScreenSelected(screen);
        // The assistant's cards learn that their screen is shown (screen 0) or left.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("miui.intent.action.MINUS_SCREEN_UPDATE_pocolauncher")
                .putExtra("leavePersonalAssistant", screen != 0));
        Launcher launcher = Launcher.getLauncher(getContext());
        if (launcher != null && launcher.workspace != null) {
            launcher.updateStatusBarClock();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            return super.onInterceptTouchEvent(ev);
        }
        if (currentScreen == getScreenCount() - 1 && getTouchState() == TOUCH_STATE_REST && !canOpenFromHome(ev.getX() - downX)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean canOpenFromHome(float deltaX) {
        Launcher launcher = Launcher.getLauncher(getContext());
        return deltaX > 0 && LauncherConfig.isPocoAssistEnabled() && launcher != null && launcher.workspace != null
                && launcher.workspace.getCurrentScreenIndex() == 0 && !launcher.isEditingMode()
                && !launcher.isFolderOpen() && !launcher.isAllAppsVisible() && !launcher.isHideAppsShowing()
                && !launcher.dragController.isDragging();
    }
}
