/*
 * Animates an icon bursting into particles: 225 colored dots sampled from a bitmap scatter along
 * arcs and fade out. The constructor precomputes each particle's color, size, arc and timing.
 * start kicks off the value animation from 0 to 1.4 and an initial redraw. The host view calls
 * draw on each frame, and draw keeps invalidating the host while the animation is started.
 */
package com.miui.home.launcher.util;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Random;

public final class ParticleAnimator extends ValueAnimator implements CanvasDrawable {
    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator(0.6f);
    private static final float RADIUS_BASE = LauncherUtils3.dpToPx(2);
    private static final float RADIUS_LARGE_MAX = LauncherUtils3.dpToPx(5);
    private static final float RADIUS_SMALL_MIN = LauncherUtils3.dpToPx(1);
    private static final float SCATTER_DISTANCE = LauncherUtils3.dpToPx(20);
    private Rect bounds;
    private View hostView;
    private Paint paint = new Paint();
    /**
     * A 15 by 15 grid, stored row by row at index x + y * 15.
     */
    private Particle[] particles = new Particle[225];

    final class Particle {
        int color;
        float fadeInEnd;
        float fadeOutStart;
        float linearCoefficient;
        float maxRadius;
        float peakHeight;
        float radius;
        float startX;
        float startY;
        float velocityY;
        float x;
        float y;
        float alpha;
        float curveCoefficient;

        private Particle() {
        }
    }

    public ParticleAnimator(View hostView, Bitmap sourceBitmap, Rect bounds) {
        this.bounds = new Rect(bounds);
        Random random = new Random(System.currentTimeMillis());
        // The bitmap is split into 17 steps and samples are taken at steps 1 to 15, skipping the
        // edges. Example: a width of 170 samples x = 10, 20, up to 150.
        int dX = sourceBitmap.getWidth() / 17;
        int dY = sourceBitmap.getHeight() / 17;
        for (int yIndex = 0; yIndex < 15; yIndex++) {
            for (int xIndex = 0; xIndex < 15; xIndex++) {
                int color = sourceBitmap.getPixel((xIndex + 1) * dX, (yIndex + 1) * dY);
                Particle particle = new Particle();
                particle.color = color;
                particle.radius = RADIUS_BASE;
                // About one particle in five may grow to between 2 and 5 dp. The rest end between
                // 1 and 2 dp.
                if (random.nextFloat() < 0.2f) {
                    particle.maxRadius = RADIUS_BASE + ((RADIUS_LARGE_MAX - RADIUS_BASE) * random.nextFloat());
                } else {
                    particle.maxRadius = RADIUS_SMALL_MIN + ((RADIUS_BASE - RADIUS_SMALL_MIN) * random.nextFloat());
                }
                float factor = random.nextFloat();
                // The peak is 20 to 38 percent of the bounds height. For factor at or above 0.2 it
                // is raised by up to another 20 percent.
                particle.peakHeight = ((float) this.bounds.height()) * (0.2f + (0.17999999f * random.nextFloat()));
                particle.peakHeight = factor < 0.2f ? particle.peakHeight : particle.peakHeight + ((particle.peakHeight * 0.2f) * random.nextFloat());
                particle.velocityY = (((float) this.bounds.height()) * (random.nextFloat() - 0.5f)) * 1.8f;
                // velocityY starts within ±0.9 of the bounds height. It is then kept in full for
                // factor below 0.2, scaled by 0.6 up to 0.8, and by 0.3 above that.
                particle.velocityY = factor < 0.2f ? particle.velocityY : factor < 0.8f ? particle.velocityY * 0.6f : particle.velocityY * 0.3f;
                particle.linearCoefficient = (particle.peakHeight * 4.0f) / particle.velocityY;
                // With l = 4h/v and c = -l/v, the path in draw is y = startY + (4h/v²)dx² -
                // (4h/v)dx. It reaches startY - h at dx = v/2 and returns to startY at dx = v.
                particle.curveCoefficient = (-particle.linearCoefficient) / particle.velocityY;
                // Start points scatter within ±10 dp of the bounds center on each axis.
                particle.x = SCATTER_DISTANCE * (random.nextFloat() - 0.5f);
                particle.x += (float) this.bounds.centerX();
                particle.startX = particle.x;
                particle.y = SCATTER_DISTANCE * (random.nextFloat() - 0.5f);
                particle.y += (float) this.bounds.centerY();
                particle.startY = particle.y;
                particle.fadeInEnd = 0.14f * random.nextFloat();
                particle.fadeOutStart = 0.4f * random.nextFloat();
                particle.alpha = 1.0f;
                this.particles[xIndex + (yIndex * 15)] = particle;
            }
        }
        this.hostView = hostView;
        // The 0 to 1.4 range is divided back by 1.4 in draw to give progress from 0 to 1.
        setFloatValues(new float[]{0.0f, 1.4f});
        setInterpolator(ACCELERATE_INTERPOLATOR);
    }

    public final void start() {
        super.start();
        // Invalidates the bounds once so the host calls draw. draw then keeps the frames coming.
        this.hostView.invalidate(this.bounds);
    }

    @Override
    public final boolean draw(Canvas canvas) {
        if (isStarted()) {
            for (Particle particle : this.particles) {
                float progress = ((Float) getAnimatedValue()).floatValue() / 1.4f;
                // A particle is visible only between its fadeInEnd and 1 - fadeOutStart. Example:
                // 0.1 and 0.2 give a window from 0.1 to 0.8, and progress 0.45 gives localProgress
                // 0.5.
                if (!(progress < particle.fadeInEnd) && !(progress > 1.0f - particle.fadeOutStart)) {
                    // Progress within this particle's own active window.
                    float localProgress = (progress - particle.fadeInEnd) / ((1.0f - particle.fadeInEnd) - particle.fadeOutStart);
                    float scaledProgress = 1.4f * localProgress;
                    // Fully opaque until localProgress reaches 0.7, then linear fade to zero at
                    // 1.0.
                    particle.alpha = 1.0f - (localProgress < 0.7f ? 0.0f : (localProgress - 0.7f) / 0.3f);
                    // velocityY drives the horizontal travel here, and the vertical position
                    // follows the arc formula.
                    float offsetX = particle.velocityY * scaledProgress;
                    particle.x = particle.startX + offsetX;
                    particle.y = (float) (particle.startY - particle.curveCoefficient * Math.pow(offsetX, 2.0d) - particle.linearCoefficient * offsetX);
                    // The radius reaches maxRadius at scaledProgress 1 and keeps growing up to the
                    // window's end at 1.4.
                    particle.radius = RADIUS_BASE + ((particle.maxRadius - RADIUS_BASE) * scaledProgress);
                } else {
                    particle.alpha = 0.0f;
                }
                if (particle.alpha > 0.0f) {
                    this.paint.setColor(particle.color);
                    // Alpha is set after setColor, which overwrites it, so the particle's fade
                    // scales the sampled pixel's own alpha.
                    this.paint.setAlpha((int) (((float) Color.alpha(particle.color)) * particle.alpha));
                    canvas.drawCircle(particle.x, particle.y, particle.radius, this.paint);
                }
            }
            // Requests the next frame for as long as the animator is started.
            this.hostView.invalidate();
            return true;
        }
        return false;
    }
}
