/*
 * Detects a long press on a view. It posts a delayed check when a press starts and removes it when
 * the press ends. When the check runs, it fires the listener, or else the view's own long click,
 * only while the view is attached, has window focus, and the press is not yet handled.
 */
package com.miui.home.launcher;

import android.view.View;

public final class LongPressHelper {
    View.OnLongClickListener longClickListener;
    private LongPressRunnable longPressRunnable;
    /**
     * Delay in milliseconds before the check runs.
     */
    int longPressTimeout = 180;
    boolean pressHandled;
    View view;

    final class LongPressRunnable implements Runnable {
        LongPressRunnable() {
        }

        @Override
        public final void run() {
            if (LongPressHelper.this.view.getParent() != null && LongPressHelper.this.view.hasWindowFocus() && !LongPressHelper.this.pressHandled) {
                boolean performLongClick = LongPressHelper.this.longClickListener != null ? LongPressHelper.this.longClickListener.onLongClick(LongPressHelper.this.view) : LongPressHelper.this.view.performLongClick();
                // Marking the press handled and clearing the pressed state stops later events from
                // treating the press as a tap.
                if (performLongClick) {
                    LongPressHelper.this.view.setPressed(false);
                    LongPressHelper.this.pressHandled = true;
                }
            }
        }
    }

    public LongPressHelper(View view) {
        this.view = view;
    }

    public LongPressHelper(View view, View.OnLongClickListener onLongClickListener) {
        this.view = view;
        this.longClickListener = onLongClickListener;
    }

    public final void postCheckForLongPress() {
        // Reset so a new press can fire again; the existing runnable is reused, so only one check
        // is pending per view.
        this.pressHandled = false;
        if (this.longPressRunnable == null) {
            this.longPressRunnable = new LongPressRunnable();
        }
        this.view.postDelayed(this.longPressRunnable, this.longPressTimeout);
    }

    public final void cancelLongPress() {
        this.pressHandled = false;
        if (this.longPressRunnable != null) {
            this.view.removeCallbacks(this.longPressRunnable);
            // Dropped so the next post builds a fresh runnable.
            this.longPressRunnable = null;
        }
    }
}
