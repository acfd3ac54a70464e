// Stand-in for the host ROM's window-layer table, which no registry serves here: this host adds no window layers of
// its own, so a layer stays what it is.
package android.view;

import android.content.Context;

public class MiuiWindowManager {
    public static int getLayer(Context context, int currentLayer) {
        return currentLayer;
    }
}
