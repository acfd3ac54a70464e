/*
 * Shows one sprite as a clickable view whose background follows the state names a
 * SpriteActionHandler reports back through onStateChanged. A click runs the handler's action
 * unless the scene screen is in edit mode. For each state, onStateChanged sets either a fixed
 * drawer icon or a drawable built from the sprite's drawable provider, starts it if animated, and
 * returns the animation's total length.
 */
package com.miui.home.launcher.upsidescene;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.upsidescene.data.Appearance;
import com.miui.home.launcher.upsidescene.data.SpriteData;

public class FreeButton extends View implements SpriteActionHandler.StateChangeListener {
   private Context context;
   private SceneScreen sceneScreen;
   private SpriteData spriteData;
   private SpriteActionHandler actionHandler;

   public FreeButton(Context context) {
      this(context, (AttributeSet)null);
   }

   public FreeButton(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public FreeButton(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   /**
    * Only this constructor sets the fields that performClick and onStateChanged read. The view is
    * passed to the handler both as its view and as its state listener.
    */
   public FreeButton(Context context, SpriteData spriteData, SceneScreen sceneScreen) {
      super(context);
      this.context = context;
      this.spriteData = spriteData;
      this.sceneScreen = sceneScreen;
      this.setClickable(true);
      this.actionHandler = new SpriteActionHandler(this.context, this.spriteData, this, this.sceneScreen, this);
   }

   /**
    * super.performClick is not called, so no OnClickListener runs. True is returned even in edit
    * mode, so the click always counts as handled.
    */
   @Override
   public boolean performClick() {
      if(!this.sceneScreen.isInEditMode()) {
         this.actionHandler.performAction();
      }

      return true;
   }

   /**
    * Runs at most two passes: a missing state falls back to "normal", and a missing "normal" gives
    * null. If the appearance is not a drawable source, the result is null. A null pressedName or
    * an absent pressed drawable leaves the plain normal drawable.
    */
   private Drawable loadDrawable(String name, String pressedName) {
      while(this.spriteData.getAppearance() instanceof Appearance.DrawableSource) {
         Appearance.DrawableSource source = (Appearance.DrawableSource)this.spriteData.getAppearance();
         Drawable normal = source.getDrawableProvider().getDrawable(name, this.context);
         Drawable result;
         if(normal == null) {
            // Missing state: retry once with the default state names.
            if("normal".equals(name)) {
               // normal is null here, so the caller gets no drawable.
               return normal;
            }

            name = "normal";
            pressedName = "normal_pressed";
         } else {
            result = normal;
            if(pressedName != null) {
               Drawable pressed = source.getDrawableProvider().getDrawable(pressedName, this.context);
               if(pressed != null) {
                  // The pressed entry goes first because a StateListDrawable uses the first
                  // matching entry, and the empty set matches every state.
                  StateListDrawable stateList = new StateListDrawable();
                  stateList.addState(PRESSED_STATE_SET, pressed);
                  stateList.addState(EMPTY_STATE_SET, normal);
                  result = stateList;
               }
            }

            return result;
         }
      }

      return null;
   }

   // Sets the background for the given state and returns its animation length in ms.
   @Override
   public final int onStateChanged(String name, String pressedName) {
      int typeId = this.spriteData.getType().typeId;
      Object drawable;
      if(this.spriteData.getAppearance().getKind() == 0 && typeId == 3) {
         drawable = this.getResources().getDrawable(R.drawable.free_style_icon_drawer);
      } else {
         drawable = this.loadDrawable(name, pressedName);
      }

      // Without a drawable, the current background stays and no animation length is reported.
      if(drawable == null) {
         return 0;
      } else {
         this.setBackground((Drawable)drawable);
         int duration;
         // The duration is the sum of every frame, e.g. frames of 100, 100 and 200 ms give 400.
         // Static backgrounds report 0.
         if(this.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable)this.getBackground();
            duration = 0;

            for(int frame = animation.getNumberOfFrames() - 1; frame >= 0; --frame) {
               duration += animation.getDuration(frame);
            }

            animation.start();
         } else {
            duration = 0;
         }

         return duration;
      }
   }

   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      if(this.getBackground() instanceof AnimationDrawable) {
         AnimationDrawable animation = (AnimationDrawable)this.getBackground();
         animation.start();
      }
   }
}
