/*
 * Abstract picker that shows items in a grid and lets subclasses decide what confirming or
 * cancelling means. Subclasses supply each cell through createItemView and handle confirm, cancel
 * and onSelectionChanged. In single-select mode, tapping a cell stores that cell's tag in
 * selectedTag and confirms at once. In multi-select mode, a tap refreshes the cell's highlight,
 * and the OK and Cancel buttons finish the choice. The Back key and a click on the frame itself
 * both cancel.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.launcher.views.LauncherFrameLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public abstract class IconsSelectView extends LauncherFrameLayout {
    protected Object selectedTag;
    protected boolean multiSelect;
    private View container;
    protected TextView titleView;
    private TextView okButton;
    private TextView cancelButton;
    protected GridView gridView;

    public IconsSelectView(Context context, boolean multiSelect) {
        super(context);
        this.multiSelect = multiSelect;
        inflate(context, R.layout.free_style_apps_select, this);
        this.container = findViewById(R.id.container);
        this.titleView = (TextView) findViewById(R.id.title);
        this.okButton = (TextView) findViewById(R.id.btnOk);
        this.cancelButton = (TextView) findViewById(R.id.btnCancel);
        this.gridView = (GridView) findViewById(R.id.folder_content);
        ViewGroup buttonsContainer = (ViewGroup) findViewById(R.id.buttons_container);
        // In single-select mode the button bar is emptied and given its own background. OK and
        // Cancel still have listeners but are no longer shown, so item taps drive confirmation.
        if (!multiSelect) {
            buttonsContainer.removeAllViews();
            buttonsContainer.setBackgroundResource(R.drawable.free_style_apps_single_select_bottom_bg);
        }
        this.okButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                IconsSelectView.this.confirm();
            }
        });
        this.cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                IconsSelectView.this.cancel();
            }
        });
        // Focus is requested through the message queue, so it runs after the constructor returns.
        // Without focus this view would not receive the Back key in onKeyDown.
        post(new Runnable() {
            @Override
            public final void run() {
                IconsSelectView.this.setFocusable(true);
                IconsSelectView.this.setFocusableInTouchMode(true);
                IconsSelectView.this.requestFocus();
            }
        });
    }

    /**
     * Any click handled by this frame itself is treated as a cancel and reported as handled.
     */
    @Override
    public boolean performClick() {
        cancel();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A null item is ignored. The item view must contain a child with the selector id, because
     * both the item and that child get the selected drawables or both have them cleared.
     */
    protected static void setItemBackground(ViewGroup itemView, boolean selected) {

        if (itemView == null) return;

        if (selected) {
            itemView.setBackgroundResource(R.drawable.free_style_apps_application_bg_s);
            itemView.findViewById(R.id.selector).setBackgroundResource(R.drawable.icon_selection_s);
        } else {
            itemView.setBackgroundDrawable(null);
            itemView.findViewById(R.id.selector).setBackgroundDrawable(null);
        }
    }

    public abstract void confirm();

    public abstract void cancel();

    protected abstract View createItemView(int position, View view, Object item);

    protected abstract void onSelectionChanged();

    /**
     * Adapter over an untyped list; item ids are simply positions. Each cell comes from the
     * subclass's createItemView, and the adapter also serves as the grid's click listener.
     */
    public final class IconsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        List items;

        public IconsAdapter(List items) {
            this.items = items;
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final Object getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public final long getItemId(int i) {
            return (long) i;
        }

        @Override
        public final boolean hasStableIds() {
            return true;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            return IconsSelectView.this.createItemView(position, view, this.items.get(position));
        }

        @Override
        @SensorsDataInstrumented
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long j) {
            SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
            // In single-select mode createItemView must set a tag on each cell, since that tag
            // becomes selectedTag. In multi-select mode the highlight follows the grid's checked
            // state, which AbsListView updates before calling this listener once a multiple choice
            // mode is set.
            if (!IconsSelectView.this.multiSelect) {
                IconsSelectView.this.selectedTag = view.getTag();
                IconsSelectView.this.confirm();
                return;
            }
            setItemBackground((ViewGroup) view, IconsSelectView.this.gridView.isItemChecked(position));
            IconsSelectView.this.onSelectionChanged();
        }
    }
}
