package com.miui.home.launcher;

import android.view.View;

/**
 * A view that holds item icons (a home page, the hotseat) and takes one off when its item goes
 * away.
 */
public interface IconContainer {
    void removeIconView(View icon);
}
