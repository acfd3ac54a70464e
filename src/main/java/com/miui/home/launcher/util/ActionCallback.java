/*
 * Callbacks for unlock success or failure, the stages of drawing a pattern, and an entered
 * password.
 */
package com.miui.home.launcher.util;

public interface ActionCallback {
    void onUnlockFailed();

    void onUnlockSucceeded();

    void onPatternStart();

    void onPatternInProgress();

    void onPasswordEntered(String input);

    void onPatternCleared();
}
