/*
 * A frame layout whose width can be set and animated as an "over width". Each value is written
 * into its layout params, and the scene screen is then asked to lay out again. While no over width
 * is set, getOverWidth reports the current width.
 */
package com.miui.home.launcher.upsidescene;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.miui.home.R;

public class SceneContentView extends FrameLayout {
   private int overWidth;
   private SceneScreen sceneScreen;
   private ScrollableScreen scrollableScreen;

   public SceneContentView(Context context) {
      super(context);
   }

   public SceneContentView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public SceneContentView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      // Never true at runtime.
      if(System.currentTimeMillis() == 0L) {
         this.setOverWidth(this.getOverWidth());
      }

   }

   protected void onFinishInflate() {
      super.onFinishInflate();
      this.scrollableScreen = (ScrollableScreen)this.findViewById(R.id.scrollableScreen);
   }

   public void setSceneScreen(SceneScreen sceneScreen) {
      this.sceneScreen = sceneScreen;
   }

   /**
    * setSceneScreen and the layout params must already be in place. Setting 0 makes getOverWidth
    * fall back to the real width.
    */
   public void setOverWidth(int overWidth) {
      this.overWidth = overWidth;
      this.getLayoutParams().width = overWidth;
      this.sceneScreen.requestLayout();
   }

   public int getOverWidth() {
      return this.overWidth == 0?this.getWidth():this.overWidth;
   }

   // Animates the "overWidth" property to the given width.
   public final void animateOverWidth(int width) {
      // With one value, ObjectAnimator reads the start value from getOverWidth and calls
      // setOverWidth on each frame. For example, animating from 1080 to 1440 writes an integer in
      // between on each frame.
      Animator animator = ObjectAnimator.ofInt(this, "overWidth", new int[]{width});
      animator.setInterpolator(new LinearInterpolator());
      animator.start();
   }
}
