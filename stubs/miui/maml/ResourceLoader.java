// Stand-in for the host ROM's MAML theme engine (resource loader), which no registry serves here: this host has no
// theme engine, so nothing is ever loaded from it.
package miui.maml;

import java.util.Locale;

public abstract class ResourceLoader {
    public ResourceLoader setLocal(Locale locale) {
        return this;
    }
}
