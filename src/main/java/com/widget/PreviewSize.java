package com.widget;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide transformation that centre-crops a picture to a fixed preview size, so every preview
 * loaded with it has the same width and height whatever the target view asks for.
 */
public final class PreviewSize extends BitmapTransformation {
    private static final String ID = "com.widget.PreviewSize";
    private final int width;
    private final int height;

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A size of 0 (container not measured yet) keeps the target's size.
        int w = width > 0 ? width : outWidth;
        int h = height > 0 ? height : outHeight;
        return TransformationUtils.centerCrop(pool, toTransform, w, h);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PreviewSize && ((PreviewSize) o).width == width && ((PreviewSize) o).height == height;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + width * 17 + height;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        messageDigest.update(ByteBuffer.allocate(8).putInt(width).putInt(height).array());
    }
}
