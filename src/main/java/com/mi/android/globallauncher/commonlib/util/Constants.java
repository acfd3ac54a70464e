/*
 * Holds shared constant values in nested static holder classes, two state codes and two
 * notification action names, read by qualified name such as
 * Constants.StateCodes.StateValues.ENABLED.
 */
package com.mi.android.globallauncher.commonlib.util;

public final class Constants {
    final public static class StateCodes {
        final public static class StateValues {
            public static int ENABLED = 1;
            public static int DISABLED = -1;
        }
    }

    final public static class NotificationConstants {
        final public static class ActionNames {
            public static String SHOW_ACTION = "MS_NF_Show";
            public static String ADD_ACTION = "MS_NF_Add";
        }
    }
}
