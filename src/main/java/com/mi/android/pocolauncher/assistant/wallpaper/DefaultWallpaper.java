/*
 * An empty class that only declares itself an SdkCallback implementation.
 */
package com.mi.android.pocolauncher.assistant.wallpaper;

import com.mi.game.SdkCallback;

public final class DefaultWallpaper implements SdkCallback {
}
