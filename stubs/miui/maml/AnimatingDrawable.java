// Stand-in for the host ROM's MAML theme engine (animating theme icon), which no registry serves here: only the
// host's theme engine makes these, so this host never has one.
package miui.maml;

import android.graphics.drawable.Drawable;

public abstract class AnimatingDrawable extends Drawable {
    public abstract Drawable getStartDrawable();

    public abstract Drawable getFancyDrawable();

    public abstract void clear();

    public abstract void sendCommand(String command);
}
