// Stand-in for the host ROM's privileged shell helper, which no registry serves here: sets a file's permission bits
// as far as java.io.File can (owner, and everyone else; the group goes with everyone else).
package android.miui;

import java.io.File;

public class Shell {
    /**
     * Returns whether every change was applied.
     */
    public static boolean chmod(String path, int mode) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        boolean ok = file.setReadable((mode & 0004) != 0, false) & file.setWritable((mode & 0002) != 0, false)
                & file.setExecutable((mode & 0001) != 0, false);
        // Owner bits over the all-users ones: only granting to the owner alone is expressible.
        if ((mode & 0400) != 0 && (mode & 0004) == 0) {
            ok &= file.setReadable(true, true);
        }
        if ((mode & 0200) != 0 && (mode & 0002) == 0) {
            ok &= file.setWritable(true, true);
        }
        if ((mode & 0100) != 0 && (mode & 0001) == 0) {
            ok &= file.setExecutable(true, true);
        }
        return ok;
    }
}
