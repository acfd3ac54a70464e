// Stand-in for the host ROM's MAML theme engine (animated theme drawable), which no registry serves here: only the
// host's theme engine makes these, so this host never has one.
package miui.maml;

import android.graphics.drawable.Drawable;

public abstract class FancyDrawable extends Drawable {
    public abstract ScreenElementRoot getRoot();

    public abstract Drawable getStartDrawable();

    public abstract Drawable getQuietDrawable();

    public abstract void onPause();

    public abstract void onResume();
}
