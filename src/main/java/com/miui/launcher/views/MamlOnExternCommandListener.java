package com.miui.launcher.views;

import miui.maml.ScreenElementRoot;

/**
 * Receiver of a theme (MAML) screen's extern commands; launcher code hands it to MamlUtils, which
 * sets the MAML listener it delegates to on the screen root.
 */
public interface MamlOnExternCommandListener {
    ScreenElementRoot.OnExternCommandListener getListenerDelegate();
}
