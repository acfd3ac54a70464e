// Stand-in for the host ROM's MAML theme engine (render thread), which no registry serves here: one shared thread;
// this host has no theme engine, so it has nothing to render and ends as soon as it starts.
package miui.maml;

public class RenderThread extends Thread {
    private static RenderThread globalThread;

    private volatile boolean started;

    private RenderThread() {
        super("MAML RenderThread");
    }

    public static RenderThread globalThread() {
        return globalThread(false);
    }

    public static synchronized RenderThread globalThread(boolean start) {
        if (globalThread == null) {
            globalThread = new RenderThread();
        }
        if (start && !globalThread.isStarted()) {
            globalThread.start();
        }
        return globalThread;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public synchronized void start() {
        super.start();
        started = true;
    }

    /** Nothing is ever rendered, so pausing changes nothing. */
    public void setPaused(boolean paused) {
    }
}
