// Stand-in for the host ROM's MAML theme engine (theme view), which no registry serves here: this host has no theme
// engine, so the view is empty.
package miui.maml;

import android.content.Context;
import android.view.View;

public class MiAdvancedView extends View {
    public MiAdvancedView(Context context, ScreenElementRoot root, RenderThread renderThread) {
        super(context);
    }

    public void init() {
    }

    public void cleanUp() {
    }

    public void cleanUp(boolean keepResource) {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
