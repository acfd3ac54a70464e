// Stand-in for the Branch discovery search SDK's request runner, which no registry serves here: keeps the current
// request task and starts it from the main thread when runTask is posted to handler.
package io.branch.search;

import android.os.Handler;
import android.os.Looper;

public class BranchSearchNetworkHandler {
    public URLConnectionTask currentTask;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable runTask = new Runnable() {
        @Override
        public void run() {
            if (currentTask != null) {
                currentTask.execute();
            }
        }
    };
}
