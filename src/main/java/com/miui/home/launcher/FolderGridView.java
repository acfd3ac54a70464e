package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;

import com.miui.home.R;

/**
 * The grid of an open folder: three columns, the icons of the folder's items in position order.
 */
public class FolderGridView extends GridView {
    public FolderGridView(Context context) {
        this(context, null);
    }

    public FolderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setId(R.id.folder_content);
        setNumColumns(3);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
        setSelector(android.R.color.transparent);
        int spacing = (int) (12 * getResources().getDisplayMetrics().density);
        setVerticalSpacing(spacing);
    }

    /**
     * Public, so the runnable that scrolls to a located item can tell when the scroll settled.
     */
    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }
}
