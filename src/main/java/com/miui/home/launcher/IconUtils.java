/*
 * Stateless bitmap and color helpers for icons: one draws a blurred rounded-bar shadow with a
 * solid bar on top, one estimates an image's main color from a sampled pixel grid, and one
 * lightens a color with translucent white.
 */
package com.miui.home.launcher;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.graphics.ColorUtils;
import android.util.SparseArray;

public final class IconUtils {
    public static Bitmap createShadowBitmap(int color, int width, int height) {
        // Blur grows with bar height; for example, height 64 gives a radius of 2.
        float blurRadius = (((float) height) * 1.0f) / 32.0f;
        int halfHeight = height / 2;
        Canvas canvas = new Canvas();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        // Half the side of a square bitmap wide enough for half the bar plus one blur, and tall
        // enough for half the bar plus two blurs, since the second shadow is shifted down. For
        // example, width 100 and height 64 give max(52, 36) = 52, so the bitmap is 104 by 104.
        int center = Math.max(Math.round(((float) (width / 2)) + blurRadius), Math.round(((float) halfHeight) + blurRadius + blurRadius));
        int size = center * 2;
        Bitmap createBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(createBitmap);
        // Two blurred passes: a faint one in place, then a darker one moved down by the blur
        // radius.
        paint.setAlpha(30);
        canvas.drawRoundRect((float) (center - (width / 2)), (float) (center - halfHeight), (float) (center + (width / 2)), (float) (center + halfHeight), (float) halfHeight, (float) halfHeight, paint);
        paint.setAlpha(61);
        canvas.drawRoundRect((float) (center - (width / 2)), ((float) (center - halfHeight)) + blurRadius, (float) (center + (width / 2)), ((float) (center + halfHeight)) + blurRadius, (float) halfHeight, (float) halfHeight, paint);
        // Flag 3 is ANTI_ALIAS_FLAG plus FILTER_BITMAP_FLAG; this paint has no blur, so the bar
        // stays sharp above its shadows.
        Paint fillPaint = new Paint(3);
        fillPaint.setColor(color);
        canvas.drawRoundRect((float) (center - (width / 2)), (float) (center - halfHeight), (float) (center + (width / 2)), (float) (center + halfHeight), (float) height, (float) height, fillPaint);
        return createBitmap;
    }

    public static int getDominantColor(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        // Spaces samples so the grid holds about 20 points. For example, a 100 by 100 bitmap gives
        // step 22 and a 5 by 5 grid. Images under 20 pixels fall back to step 1.
        int step = (int) Math.sqrt((height * width) / 20);
        if (step <= 0) {
            step = 1;
        }
        float[] hsv = new float[3];
        float[] hueWeights = new float[360];
        float maxHueWeight = -1.0f;
        int dominantHue = -1;
        // Find the hue with the largest saturation*value weight among opaque pixels
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int pixel = bitmap.getPixel(x, y);
                // Only pixels at least half opaque count, and their alpha is forced to full before
                // the HSV conversion.
                if (((pixel >> 24) & 255) >= 128) {
                    Color.colorToHSV(pixel | -16777216, hsv);
                    int hue = (int) hsv[0];
                    if (hue >= 0 && hue < 360) {
                        float saturation = hsv[1];
                        float value = hsv[2];
                        float weight = saturation * value;
                        hueWeights[hue] = hueWeights[hue] + weight;
                        // A strict comparison, so on a tie the hue that reached the weight first
                        // stays dominant.
                        if (hueWeights[hue] > maxHueWeight) {
                            maxHueWeight = hueWeights[hue];
                            dominantHue = hue;
                        }
                    }
                }
            }
        }
        // Within the dominant hue, pick the color whose saturation/value bucket weighs most
        SparseArray sparseArray = new SparseArray();
        int resultColor = -1;
        float maxWeight = -1.0f;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int pixel = bitmap.getPixel(x, y);
                if (((pixel >> 24) & 255) < 128) {
                    continue;
                }
                int opaquePixel = pixel | -16777216;
                Color.colorToHSV(opaquePixel, hsv);
                if (((int) hsv[0]) == dominantHue) {
                    // Buckets saturation and value to hundredths in one int; for example, s 0.5
                    // and v 0.8 give 50 + 8000 = 8050.
                    int key = ((int) (hsv[1] * 100.0f)) + ((int) (hsv[2] * 10000.0f));
                    float weight = hsv[1] * hsv[2];
                    Float previous = (Float) sparseArray.get(key);
                    if (previous != null) {
                        weight += previous;
                    }
                    sparseArray.put(key, weight);
                    // The result is the pixel that last raised the best bucket total. With no
                    // opaque pixel, dominantHue stays -1 and matches no hue, so -1 (opaque white)
                    // is returned.
                    if (weight > maxWeight) {
                        resultColor = opaquePixel;
                        maxWeight = weight;
                    }
                }
            }
        }
        return resultColor;
    }

    public static int getAlphaColor(int color) {
        // Draws white at alpha 76 of 255 (about 30%) over the color, lightening it.
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(-1, 76), color);
    }
}
