/*
 * Lays out the sprites of one ScreenData at absolute pixel positions and keeps the data's sprite
 * list and the child views in step. setScreenData rebuilds the children from the list, and
 * addSprite and removeSprite change list and view together. createSpriteView turns a SpriteData
 * into a SpriteView whose FreeLayoutParams hold its position and size; onMeasure and onLayout then
 * use those params. setSceneScreen must come first, since every SpriteView is built with the scene
 * screen.
 */
package com.miui.home.launcher.upsidescene;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.R;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.CellSpan;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.upsidescene.data.ScreenData;
import com.miui.home.launcher.upsidescene.data.SpriteData;
import com.miui.home.launcher.upsidescene.data.SpriteType;

import java.util.Iterator;

public class FreeLayout extends ViewGroup {
   private static Rect tempRect = new Rect();
   private Context context;
   /**
    * onMeasure reads this when a dimension is unspecified, so it must be set before measuring.
    */
   ScreenData screenData;
   SceneScreen sceneScreen;

   public FreeLayout(Context context) {
      this(context, (AttributeSet)null);
   }

   public FreeLayout(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public FreeLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.context = context;
   }

   public void setSceneScreen(SceneScreen sceneScreen) {
      this.sceneScreen = sceneScreen;
   }

   /**
    * Needs layout params already set on this view, because the width is written into them. Old
    * children are removed before the rebuild so no sprite is shown twice. A sprite whose content
    * view cannot be created stays in the data but gets no view.
    */
   public void setScreenData(ScreenData screenData) {
      this.screenData = screenData;
      this.getLayoutParams().width = screenData.width;
      this.removeAllViews();
      Iterator iterator = this.screenData.sprites.iterator();

      while(iterator.hasNext()) {
         SpriteData spriteData = (SpriteData)iterator.next();
         this.createSpriteView(spriteData);
      }

   }

   public ScreenData getScreenData() {
      return this.screenData;
   }

   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int widthMode = MeasureSpec.getMode(widthMeasureSpec);
      int widthSize = MeasureSpec.getSize(widthMeasureSpec);
      int heightMode = MeasureSpec.getMode(heightMeasureSpec);
      int heightSize = MeasureSpec.getSize(heightMeasureSpec);
      // The given sizes are used only when both dimensions are constrained.
      if(widthMode != MeasureSpec.UNSPECIFIED && heightMode != MeasureSpec.UNSPECIFIED) {
         this.setMeasuredDimension(widthSize, heightSize);
      } else {
         // Unspecified measure: use the screen's own size.
         this.setMeasuredDimension(this.screenData.width, this.screenData.height);
      }

      int childCount = this.getChildCount();

      // A child with a positive width in its params is measured exactly at that width and height.
      // Any other child, such as one left at the default wrap-content size, is measured
      // unspecified and picks its own size.
      for(int i = 0; i < childCount; ++i) {
         View child = this.getChildAt(i);
         int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
         int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
         LayoutParams params = child.getLayoutParams();
         if(params.width > 0) {
            childWidthSpec = MeasureSpec.makeMeasureSpec(child.getLayoutParams().width, MeasureSpec.EXACTLY);
            childHeightSpec = MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY);
         }

         child.measure(childWidthSpec, childHeightSpec);
      }

   }

   protected void onLayout(boolean changed, int l, int t, int r, int b) {
      int childCount = this.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         View child = this.getChildAt(i);
         // Gone children are not placed. Every child must carry FreeLayoutParams,
         // which createSpriteView gives them.
         if(child.getVisibility() != View.GONE) {
            FreeLayout.FreeLayoutParams params = (FreeLayout.FreeLayoutParams)child.getLayoutParams();
            int left = params.left;
            int top = params.top;
            // Positions ignore the l, t, r and b bounds and are not clipped, so a sprite may
            // extend past the layout.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
         }
      }

   }

   public final void setAllSpritesState(int state) {
      for(int i = this.getChildCount() - 1; i >= 0; --i) {
         View child = this.getChildAt(i);
         // Children that are not SpriteViews are skipped, here and in the loops below.
         if(child instanceof SpriteView) {
            ((SpriteView)child).updateState(state);
         }
      }

   }

   /**
    * The data is added before the view is created. If no content view can be made, the sprite
    * stays in the data and null is returned.
    */
   public final SpriteView addSprite(SpriteData spriteData) {
      this.sceneScreen.getFreeStyle();
      this.screenData.sprites.add(spriteData);
      return this.createSpriteView(spriteData);
   }

   private SpriteView createSpriteView(SpriteData spriteData) {
      View contentView = SpriteView.createContentView(spriteData, this.sceneScreen, this.context);
      if(contentView == null) {
         return null;
      } else {
         SpriteView spriteView = new SpriteView(this.context, spriteData, this.sceneScreen, contentView);
         FreeLayout.FreeLayoutParams params = new FreeLayout.FreeLayoutParams();
         params.top = spriteData.y;
         params.left = spriteData.x;
         // Explicit width and height are used only when both are positive. Otherwise a gadget
         // (type id 4) is sized by its cell span: a 2 by 1 span with 90.5 by 120 pixel cells gives
         // 181 by 120 after truncation. Other types keep the wrap-content size.
         if(spriteData.width > 0 && spriteData.height > 0) {
            params.width = spriteData.width;
            params.height = spriteData.height;
         } else if(spriteData.getType().typeId == 4) {
            // Gadgets without an explicit size are sized from their cell span.
            float cellWidth = this.getResources().getDimension(R.dimen.freeStyleWidthCellWidth);
            float cellHeight = this.getResources().getDimension(R.dimen.freeStyleWidthCellHeight);
            CellSpan span = GadgetFactory.getCellSpan(((SpriteType.GadgetType)spriteData.getType()).getGadgetId());
            params.width = (int)((float)span.spanX * cellWidth);
            params.height = (int)((float)span.spanY * cellHeight);
         }

         this.addView(spriteView, params);
         return spriteView;
      }
   }

   public final void removeSprite(SpriteView spriteView) {
      // An app widget (type id 5) gives its id back to the widget host; otherwise a gadget content
      // view is told it was removed. The sprite then leaves the data, then the view tree.
      if(spriteView.getSpriteData().getType().typeId == 5) {
         this.sceneScreen.getAppWidgetHost().deleteAppWidgetId(((SpriteType.AppWidgetType)spriteView.getSpriteData().getType()).getAppWidgetId());
      } else if(spriteView.getContentView() instanceof Gadget) {
         ((Gadget)spriteView.getContentView()).onRemoved();
      }

      this.sceneScreen.getFreeStyle();
      ScreenData screenData = this.screenData;
      SpriteData spriteData = spriteView.getSpriteData();
      screenData.sprites.remove(spriteData);
      this.removeView(spriteView);
   }

   public final void refreshSprites() {
      for(int i = this.getChildCount() - 1; i >= 0; --i) {
         View child = this.getChildAt(i);
         if(child instanceof SpriteView) {
            ((SpriteView)child).refresh();
         }
      }

   }

   public final void enterEditMode() {
      for(int i = this.getChildCount() - 1; i >= 0; --i) {
         View child = this.getChildAt(i);
         if(child instanceof SpriteView) {
            SpriteView spriteView = (SpriteView)child;
            // Only interactive sprites enter edit mode. They stop taking clicks, move to state 1,
            // reset the shared static touch state and are redrawn.
            if(spriteView.isInteractive()) {
               spriteView.setClickable(false);
               spriteView.setState(1);
               SpriteView.resetTouchState();
               spriteView.onEnterEditMode();
               spriteView.invalidate();
            }
         }
      }

   }

   public final void restoreClickable() {
      for(int i = this.getChildCount() - 1; i >= 0; --i) {
         View child = this.getChildAt(i);
         if(child instanceof SpriteView) {
            SpriteView spriteView = (SpriteView)child;
            // Undoes enterEditMode and disableSpriteClicks: each sprite becomes clickable again
            // exactly when it is interactive.
            spriteView.setClickable(spriteView.isInteractive());
         }
      }

   }

   public final void disableSpriteClicks() {
      // Unlike enterEditMode, this turns off clicks on every sprite, interactive or not.
      for(int i = this.getChildCount() - 1; i >= 0; --i) {
         View child = this.getChildAt(i);
         if(child instanceof SpriteView) {
            ((SpriteView)child).setClickable(false);
            SpriteView.resetTouchState();
         }
      }

   }

   /**
    * The -2 values are WRAP_CONTENT for both sides. onLayout reads only top and left, so the
    * inherited margins play no part in placement.
    */
   public static final class FreeLayoutParams extends MarginLayoutParams {
      public int top;
      public int left;

      public FreeLayoutParams() {
         super(-2, -2);
      }
   }
}
