// Stand-in for the host ROM's MAML theme engine (resource manager), which no registry serves here: this host has no
// theme engine, so there is no theme manifest.
package miui.maml;

import org.w3c.dom.Element;

public class ResourceManager {
    ResourceManager() {
    }

    public Element getManifestRoot() {
        return null;
    }
}
