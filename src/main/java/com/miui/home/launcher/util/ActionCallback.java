package com.miui.home.launcher.util;

public interface ActionCallback {
    void onPrimaryAction();

    void onCancel();

    void onShow();

    void onDismiss();

    void onInput(String input);

    void onReset();
}
