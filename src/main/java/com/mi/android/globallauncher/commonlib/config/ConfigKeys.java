/*
 * Holds the string keys, grouped by feature, used for configuration lookups; RemoteConfig's
 * getBoolean, getString and getLong each take such a key. The fields are static but not final.
 */
package com.mi.android.globallauncher.commonlib.config;

public final class ConfigKeys {
  public static String msOlaKey = "MS_ola_Notmi";

  public static String msStockKey = "MS_stock_Notmi";

  public static String msCricketKey = "MS_cricket_Notmi";

  // Utilities
  public static String msUtilitiesKey = "MS_utilities_Notmi";

  public static String homescreenGpLayoutKey = "homescreen_gp_layout";

  public static String predictionStrategyKey = "prediction_strategy";

  // Bing Popular Words
  public static String bingPopularWordsSwitchKey = "bing_popular_words_switch";

  // Ad Config
  public static String adConfigKey = "ad_config";
}
