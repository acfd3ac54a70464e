package com.mi.android.pocolauncher.assistant.cards.newsflow.module.model;

public final class ItemTypes {
    /**
     * Only the three listed type codes count as supported; every other value returns false.
     */
    public static boolean isSupportedType(int type) {
        switch (type) {
            case 4:
            case 12:
            case 21:
                return true;
            default:
                return false;
        }
    }
}
