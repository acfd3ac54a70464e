// Stand-in for the host ROM's user helper, which no registry serves here: the user this process runs as.
package miui.os;

import android.os.Process;

public class UserHandle {
    /** Each user owns a block of 100000 uids. */
    private static final int PER_USER_RANGE = 100000;

    public static int myUserId() {
        return Process.myUid() / PER_USER_RANGE;
    }
}
