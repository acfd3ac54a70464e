// Stand-in for the host ROM's settings base classes, which no registry serves here.
package android.provider;

public class SystemSettings {
    public static class Secure {
    }
}
