// Stand-in for the host ROM's MAML theme engine (theme config store), which no registry serves here: this host keeps
// no theme configs.
package miui.maml;

public class MamlConfigSettings {
    public static boolean containsConfig(String key) {
        return false;
    }
}
