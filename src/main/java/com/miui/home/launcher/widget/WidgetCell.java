package com.miui.home.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;

/**
 * One cell of the widget list: the preview (placed by an image matrix), a user badge, the title
 * and the size in cells. A cell that shows an icon instead of a real preview gets a backdrop.
 */
public class WidgetCell extends LinearLayout {
    public TextView title;
    public ImageView preview;
    public TextView dimensions;
    public ImageView badge;

    public WidgetCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.title);
        preview = (ImageView) findViewById(R.id.preview);
        dimensions = (TextView) findViewById(R.id.dimensions);
        badge = (ImageView) findViewById(R.id.badge);
        preview.setScaleType(ImageView.ScaleType.MATRIX);
    }

    public void setIsPreview(boolean isPreview) {
        if (isPreview) {
            preview.setBackground(null);
        } else {
            preview.setBackgroundColor(getResources().getColor(R.color.preview_background));
        }
    }
}
