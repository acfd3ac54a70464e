/*
 * Gson-mapped launch data for an H5 game: the game URL and version, the package root URL and
 * version, a channel id, a back-button position and a reward video id. getH5_game_url does not
 * return the stored URL as is. It rewrites the region parameter to the current SDK channel and
 * appends the platform and app id. The class has no no-argument constructor, so Gson creates
 * instances without running the field initializers. Keys missing from the JSON then come out null,
 * and back_position comes out 0.
 */
package com.mi.game.gamedata;

import android.support.annotation.Keep;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.mi.game.CmGameSdk;
import com.mi.game.util.SdkGlobals;

import java.io.Serializable;

@Keep
public class H5Game implements Serializable {
   @SerializedName("h5_game_url")
   private String h5_game_url = "";
   @SerializedName("h5_game_ver")
   private String h5_game_ver = "";
   @SerializedName("pkg_root_url")
   private String pkg_root_url = "";
   @SerializedName("pkg_ver")
   private String pkg_ver = "";
   @SerializedName("game_channel_id")
   private String game_channel_id = "";
   @SerializedName("back_position")
   private int back_position = 1;
   @SerializedName("rewardvideoid")
   private String rewardvideoid = "";

   /**
    * Builds the launch URL on each call from the stored URL and the current SdkGlobals and
    * CmGameSdk values; nothing is cached.
    */
   public final String getH5_game_url() {
      String params = "&platform=" + CmGameSdk.getApiName() + "&appid=" + SdkGlobals.getAppId();
      String region = "region=" + SdkGlobals.getChannelId();
      // Replaces the first "region=oversea" and then the first "region=cn" with the current
      // channel, and treats a null URL as empty. Because replaceFirst takes a regex replacement
      // string, a "$" or "\" in the channel id is read specially.
      String replacedUrl = (this.h5_game_url == null ? "" : this.h5_game_url).replaceFirst("region=oversea", region).replaceFirst("region=cn", region);
      String url = replacedUrl;
         // Example with channel C, platform P and app A: "h/g?region=cn&x=1" becomes
         // "h/g?region=C&x=1&platform=P&appid=A". The plain URL "h/g" becomes
         // "h/g?region=C&platform=P&appid=A".
         if(replacedUrl.contains("region=")) {
            Log.d("CmGameSdk", "game url : " + String.valueOf(url));
            url = url + params;
         } else if (url.contains("?")) {
            url = url + "&" + region + params;
         } else {
            url = url + "?" + region + params;
         }

      return url;
      }

   public final void setH5_game_url(String h5_game_url) {
      this.h5_game_url = h5_game_url;
   }

   public final String getH5_game_ver() {
      return this.h5_game_ver;
   }

   public final void setH5_game_ver(String h5_game_ver) {
      this.h5_game_ver = h5_game_ver;
   }

   public final String getPkg_root_url() {
      return this.pkg_root_url;
   }

   public final void setPkg_root_url(String pkg_root_url) {
      this.pkg_root_url = pkg_root_url;
   }

   public final String getPkg_ver() {
      return this.pkg_ver;
   }

   public final void setPkg_ver(String pkg_ver) {
      this.pkg_ver = pkg_ver;
   }

   public final String getGame_channel_id() {
      return this.game_channel_id;
   }

   public final void setGame_channel_id(String game_channel_id) {
      this.game_channel_id = game_channel_id;
   }

   public final int getBack_position() {
      return this.back_position;
   }

   public final void setBack_position(int back_position) {
      this.back_position = back_position;
   }

   public final String getRewardvideoid() {
      return this.rewardvideoid;
   }

   public final void setRewardvideoid(String rewardvideoid) {
      this.rewardvideoid = rewardvideoid;
   }



   /**
    * Only this constructor sets every field at once; Gson parsing never calls it.
    */
   public H5Game(String h5_game_url, String h5_game_ver, String pkg_root_url, String pkg_ver, String game_channel_id, int back_position, String rewardvideoid) {
      this.h5_game_url = h5_game_url;
      this.h5_game_ver = h5_game_ver;
      this.pkg_root_url = pkg_root_url;
      this.pkg_ver = pkg_ver;
      this.game_channel_id = game_channel_id;
      this.back_position = back_position;
      this.rewardvideoid = rewardvideoid;
   }
}
