// Stand-in for the host ROM's MAML theme engine (screen context), which no registry serves here: holds the variables
// and resources a theme screen is built with.
package miui.maml;

import android.content.Context;

import miui.maml.data.Variables;
import miui.maml.elements.ScreenElementFactory;

public class ScreenContext {
    public final Variables mVariables = new Variables();
    public final ResourceManager mResourceManager = new ResourceManager();

    public ScreenContext(Context context, ResourceLoader loader) {
    }

    public ScreenContext(Context context, ResourceLoader loader, ScreenElementFactory factory) {
    }
}
