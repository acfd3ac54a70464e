/*
 * Adapter base that exposes the child views of a container view group as its items. Count, item
 * and id all read that container, while getView returns null, so subclasses supply views. It also
 * themes item backgrounds from a two-entry drawable table indexed by ThumbnailView.themeIndex, and
 * it holds a runnable that reposts itself on the launcher workspace a set number of times.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.miui.home.R;

public class ThumbnailAdapter extends BaseAdapter {
    /**
     * Indexed by ThumbnailView.themeIndex, which must therefore be 0 or 1.
     */
    public static final int[] thumbnailBackgrounds = {R.drawable.thumbnail_item_bg, R.drawable.thumbnail_item_bg_dark};
    protected Context context;
    protected boolean enabled = false;
    protected Launcher launcher;
    RepeatRunner scroller = new RepeatRunner();
    private ViewGroup container;
    private LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return getChildAt(position);
    }

    public ThumbnailAdapter(Context app) {
        context = app;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    final boolean isEnabled() {
        return enabled;
    }

    public final boolean applyThumbnailBackground(View layout) {
        ImageView background = layout.findViewById(R.id.background);
        if (background != null) {
            background.setImageDrawable(context.getResources().getDrawable(thumbnailBackgrounds[ThumbnailView.themeIndex]));
            // mutate gives this view its own drawable state, so later changes to it do not reach
            // other drawables loaded from the same resource.
            background.getDrawable().mutate();
        }
        return true;
    }

    @Override
    public int getCount() {
        return container.getChildCount();
    }

    @Override
    public long getItemId(int position) {
        // A position outside the container gives -1; otherwise the result is the child's id, which
        // is also -1 (View.NO_ID) for a child with no id.
        View view = getChildAt(position);
        if (view == null) {
            return -1;
        }
        return view.getId();
    }

    public void reset() {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public View getChildAt(int position) {
        return container.getChildAt(position);
    }

    /**
     * Runs once per workspace message while running is true, counting each run; stop removes any
     * queued copy and clears running.
     */
    final class RepeatRunner implements Runnable {
        private int repeatCount;
        private boolean running = false;
        private int counter;

        public final void stop() {
            if (launcher != null) {
                launcher.workspace.removeCallbacks(this);
            }
            running = false;
        }

        @Override
        public final void run() {
            if (!running) {
                return;
            }
            counter++;
            // For example, with repeatCount 3 and counter at 0, runs one and two repost and run
            // three stops.
            if (counter >= repeatCount || !running) {
                stop();
            } else {
                launcher.workspace.post(this);
            }
        }
    }
}
