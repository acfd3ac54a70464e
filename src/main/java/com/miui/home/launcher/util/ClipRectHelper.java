/*
 * Outline provider whose clip rectangle grows from a center point inside fixed bounds as progress
 * rises. Its corner radius is capped by half the rectangle's height and by maxRadius, and
 * elevation is always off.
 */
package com.miui.home.launcher.util;

import android.graphics.Rect;

public class ClipRectHelper
  extends AnimatedOutlineProvider
{
  protected Rect bounds;
  private int centerX = 0;
  private int centerY = 0;
  private float maxRadius;
  
  public ClipRectHelper(Rect bounds, float maxRadius)
  {
    this.bounds = bounds;
    this.maxRadius = maxRadius;
    radius = this.maxRadius;
  }
  
  @Override
  public final boolean isElevationEnabled()
  {
    return false;
  }
  
  @Override
  public void setProgress(float progress)
  {
    // With centerX and centerY at 0, the reach is width times progress. For bounds (0,0,100,200)
    // and progress 0.5, the reach is 50, the rect is (0,0,50,50) and the radius is min(maxRadius,
    // 25).
    int i = (int)(Math.max(centerX, bounds.width() - centerX) * progress);
    outlineRect.left = Math.max(bounds.left, centerX - i);
    outlineRect.top = Math.max(bounds.top, centerY - i);
    outlineRect.right = Math.min(bounds.right, centerX + i);
    outlineRect.bottom = Math.min(bounds.bottom, centerY + i);
    radius = Math.min(maxRadius, outlineRect.height() / 2);
  }
}
