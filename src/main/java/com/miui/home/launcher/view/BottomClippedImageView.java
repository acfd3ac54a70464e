/*
 * An ImageView that, once given a bitmap through setImageBitmap, draws that bitmap itself. The
 * bitmap is stretched into a square that spans the top of the view, and the view area below the
 * square stays empty. onLayout recomputes the square from the drawing rectangle and onDraw uses
 * it. Until a bitmap is set, normal ImageView drawing is used.
 */
package com.miui.home.launcher.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class BottomClippedImageView extends ImageView {
    private Bitmap bitmap;
    private Rect clipRect;

    public BottomClippedImageView(Context context) {
        super(context);
        this.bitmap = null;
        this.clipRect = new Rect();
    }

    public BottomClippedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.bitmap = null;
        this.clipRect = new Rect();
    }

    public BottomClippedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.bitmap = null;
        this.clipRect = new Rect();
    }

    protected void onDraw(Canvas canvas) {
        if (this.bitmap == null) {
            super.onDraw(canvas);
        } else {
            // A null source rectangle scales the whole bitmap into clipRect whatever its aspect
            // ratio, ignoring scaleType and the image matrix.
            canvas.drawBitmap(this.bitmap, null, this.clipRect, null);
        }
    }

    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.bitmap = bm;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // getDrawingRect includes scroll offsets. For a 200x300 view it gives 0,0,200,300, which
        // is then cut to 0,0,200,200. For a view wider than it is tall, the square runs past the
        // bottom edge.
        getDrawingRect(this.clipRect);
        // Square target area: height equals width, anything below is clipped
        this.clipRect.bottom = this.clipRect.top + this.clipRect.width();
    }
}
