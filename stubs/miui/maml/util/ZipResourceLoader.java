// Stand-in for the host ROM's MAML theme engine (theme-package loader), which no registry serves here: this host has
// no theme engine, so the package is not read.
package miui.maml.util;

import miui.maml.ResourceLoader;

public class ZipResourceLoader extends ResourceLoader {
    public ZipResourceLoader(String zipPath) {
    }

    public ZipResourceLoader(String zipPath, String innerPath) {
    }
}
