/*
 * Callback that a Subject calls with itself and the notification payload.
 */
package com.mi.android.globallauncher.commonlib.util;

public interface Observer2 {
    void update(Subject observable, Object data);
}
