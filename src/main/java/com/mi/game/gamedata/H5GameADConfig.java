/*
 * Gson-mapped ad timing settings for an H5 game, held as two integers: a delay before the first
 * interaction and a daily delay. The no-argument constructor supplies 2 and 1 when the JSON omits
 * them. GameInfo creates one of these by default, so a parsed game has a config even when the key
 * is absent.
 */
package com.mi.game.gamedata;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class H5GameADConfig implements Serializable {
   @SerializedName("firstinteractiondelay")
   private int firstinteractiondelay;
   @SerializedName("dailydelay")
   private int dailydelay;

   /**
    * Gson uses this constructor, so these defaults survive for missing keys, but an explicit JSON
    * value replaces them.
    */
   public H5GameADConfig() {
      this.firstinteractiondelay = 2;
      this.dailydelay = 1;
   }

   public final int getFirstinteractiondelay() {
      return this.firstinteractiondelay;
   }

   public final void setFirstinteractiondelay(int firstinteractiondelay) {
      this.firstinteractiondelay = firstinteractiondelay;
   }

   public final int getDailydelay() {
      return this.dailydelay;
   }

   public final void setDailydelay(int dailydelay) {
      this.dailydelay = dailydelay;
   }

}
