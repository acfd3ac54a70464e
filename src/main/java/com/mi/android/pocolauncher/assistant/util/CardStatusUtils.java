/*
 * Decides whether an assistant card may show and whether the user has it switched on, keeping a
 * per-card integer state in SharedPrefs. States 1 and 2 are the starting values for ids in
 * knownCardIds and for all others, and 3 and 4 are the user's off and on. Adding 5 marks a card as
 * switched off by cloud config, and syncCardStatus moves a card across that offset from
 * RemoteConfig data. isCardVisible requires both availability and the user's on state;
 * availability checks the cloud-off mark plus per-card region, system and config rules.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.content.Context;
import android.provider.Settings;
import android.provider.SystemSettings;
import android.text.TextUtils;

import com.mi.android.globallauncher.commonlib.SystemUtil;
import com.mi.android.globallauncher.commonlib.config.ConfigKeys;
import com.mi.android.globallauncher.commonlib.config.RemoteConfig;
import com.mi.android.globallauncher.commonlib.util.GsonUtils;
import com.mi.android.globallauncher.commonlib.util.RegionUtil;
import com.mi.android.pocolauncher.assistant.cards.newsflow.utils.NewsFlowUtils;
import com.mi.android.pocolauncher.assistant.model.CardStatusMode;

import java.util.ArrayList;
import java.util.List;

public final class CardStatusUtils {
    private static final List<String> legacyCardIds = new ArrayList<>();
    private static List<Object> knownCardIds = new ArrayList();
    public static boolean isCardVisible(Context context, String cardId) {
        return isCardAvailable(context, cardId) && isCardOn(context, cardId);
    }

    public static final class SettingsCompat extends SystemSettings.Secure {
        public static boolean isSecureSettingsEnabled() {
            return false;
        }
    }

    /**
     * Reads the per-card value from global system settings under a key built from cardId. It falls
     * back to 1 for ids in knownCardIds and 2 otherwise; a null context or empty id gives 1.
     */
    public static int getPreferenceValue(Context context, String cardId) {
        if (context == null || TextUtils.isEmpty(cardId)) {
            return 1;
        }
        return Settings.Global.getInt(context.getContentResolver(), String.format("com.mi.android.globalpersonalassistant.preferences.%s%s", cardId, "_pocolauncher"), knownCardIds.contains(cardId) ? 1 : 2);
    }

    /**
     * Only states 2 and 4 count as on. A known card at its default of 1, a user-off card at 3 and
     * any cloud-off state above 5 all read as off, while an unknown id with no stored value
     * defaults to 2 and is on.
     */
    public static boolean isCardOn(Context context, String cardId) {
        if (!(context == null || TextUtils.isEmpty(cardId))) {
            int state = SharedPrefs.getInt(cardId, knownCardIds.contains(cardId) ? 1 : 2);
            if (state == 2 || state == 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes 4 or 3, which overwrites any cloud-off mark. The next sync adds the mark back if the
     * cloud still deactivates the card.
     */
    public static void setCardOn(Context context, String cardId, boolean on) {
        if (context != null && !TextUtils.isEmpty(cardId)) {
            SharedPrefs.putInt(cardId, on ? 4 : 3);
        }
    }

    /**
     * Synchronized so that concurrent syncs do not interleave their read and write of the same
     * card's state.
     */
    public static synchronized void syncCardStatus(Context context, CardStatusMode.CardStatus status) {
        if (context != null && status != null) {
            String cardId = status.cardId;
            boolean activated = status.activated;
            int platform = status.platform;
            if (!TextUtils.isEmpty(cardId)) {
                int state = SharedPrefs.getInt(cardId, knownCardIds.contains(cardId) ? 1 : 2);
                // Platform 0 applies everywhere, 1 only on MIUI and 2 only off MIUI. Any other
                // value never matches, and an unmatched entry writes the state back unchanged.
                boolean isRegionMatched = !((platform != 0) && (((platform != 1) || !SystemUtil.isMiuiSystem()) && (((platform != 2) || SystemUtil.isMiuiSystem()))));
                // States above 5 mark a card switched off by the cloud config.
                if (isRegionMatched) {
                    if (activated) {
                        // Example: a user-on card at 4 that is deactivated becomes 9, and
                        // activating it again restores 4. A state of exactly 5 is never shifted
                        // either way.
                        if (state > 5) {
                            state -= 5;
                        }
                    } else if (state < 5) {
                        state += 5;
                    }
                }
                // Written even when unchanged, so after any sync the card has a stored state and
                // isCardDisabled no longer treats it as missing.
                SharedPrefs.putInt(cardId, state);
            }
        }
    }

    /**
     * Disabled means cloud-off (state above 5), or no stored state for an id listed in
     * legacyCardIds.
     */
    public static boolean isCardDisabled(Context context, String cardId) {
        if (context == null || TextUtils.isEmpty(cardId)) {
            return false;
        }
        int state = SharedPrefs.getInt(cardId, -1);
        return (state == -1 && legacyCardIds.contains(cardId)) || state > 5;
    }

    public static boolean isCardAvailable(Context context, String cardId) {
        if (isCardDisabled(context, cardId)) {
            return false;
        }
        return isRegionEnabled(context, cardId);
    }

    /**
     * An unknown or empty region makes every card unavailable. Card ids not listed below are
     * allowed in any non-empty region, while key_app_recomment and key_twitter return their own
     * checks directly.
     */
    private static boolean isRegionEnabled(Context context, String cardId) {
        String countryCode = RegionUtil.getRegion(context);
        if (TextUtils.isEmpty(countryCode)) {
            return false;
        }
        countryCode = countryCode.toUpperCase();
        "isRegionEnable: ".concat(String.valueOf(countryCode));
        boolean isRegion = true;
        if (TextUtils.equals(cardId, "key_newsflow") && (!TextUtils.equals(countryCode, "") || !SystemUtil.isMiuiSystem())) {
            isRegion = false;
        } else if (TextUtils.equals(cardId, "key_train_pnr") && (!TextUtils.equals(countryCode, "") || !SystemUtil.isMiuiSystem() || PackageUtils.isAppInstalled(context, "com.ixigo.mix"))) {
            isRegion = false;
        } else if (TextUtils.equals(cardId, "key_agenda_assistant") && !SystemUtil.isMiuiSystem()) {
            isRegion = false;
        } else if (TextUtils.equals(cardId, "key_utilities") && (!TextUtils.equals(countryCode, "") || !isConfigEnabled(ConfigKeys.msUtilitiesKey))) {
            isRegion = false;
        } else if (TextUtils.equals(cardId, "key_cricket_match") && (!TextUtils.equals(countryCode, "") || !isConfigEnabled(ConfigKeys.msCricketKey))) {
            isRegion = false;
        } else if (TextUtils.equals(cardId, "key_ola_trip") && (!TextUtils.equals(countryCode, "") || !isConfigEnabled(ConfigKeys.msOlaKey))) {
            isRegion = false;
        } else if (TextUtils.equals(cardId, "key_stock") && (RegionUtil.isRestrictedRegion(context) || !isConfigEnabled(ConfigKeys.msStockKey))) {
            isRegion = false;
        } else if (TextUtils.equals(cardId, "key_security_center") && !SystemUtil.isMiuiSystem()) {
            isRegion = false;
        } else if (TextUtils.equals(cardId, "key_app_recomment")) {
            return !RegionUtil.isRestrictedRegion(context) && !SystemUtil.isMiuiDefaultLauncher();
        } else {
            if (TextUtils.equals(cardId, "key_twitter")) {
                return NewsFlowUtils.isRegionAllowed(context);
            }
        }
        return isRegion;
    }

    /**
     * On MIUI the remote flag is not consulted; elsewhere the RemoteConfig boolean decides.
     */
    private static boolean isConfigEnabled(String key) {
        return SystemUtil.isMiuiSystem() || RemoteConfig.mInstance.getBoolean(key);
    }

    /**
     * Returns the activated flag of the first entry whose id matches. A missing id, empty config
     * or unparseable JSON gives false.
     */
    public static boolean isCloudCardActivated(String cardId) {
        boolean activated = false;
        String data = RemoteConfig.mInstance.getString("ms_card_status");
        "getCloudStatus: data = ".concat(String.valueOf(data));
        if (!TextUtils.isEmpty(data)) {
            try {
                CardStatusMode mode = GsonUtils.fromJson(data, CardStatusMode.class);
                if (!(mode == null || mode.cards == null)) {
                    for (CardStatusMode.CardStatus card : mode.cards) {
                        if (TextUtils.equals(cardId, card.cardId)) {
                            activated = card.activated;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("CardStatusUtils", "bad json data = ".concat(String.valueOf(data)), e);
                return false;
            }
        }
        return activated;
    }
}
