package com.mi.android.pocolauncher.assistant.cards.shortcut;

/**
 * Stored shortcut selection of the user.
 */
public final class ShortcutPreferences {

    /**
     * Saves the user's shortcut items (JSON list), the same value ShortcutCardManager stores.
     */
    public static void saveItemsJson(String json) {
        ShortcutConfig.setUserData(json);
    }
}
