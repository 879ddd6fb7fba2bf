/*
 * Process-wide entry point that passes scene start, load and shutdown on to one FpsMonitor, which
 * the constructor creates.
 */
package com.elvano.uapm.internal.fps;

public class Fps {

    private FpsMonitor mFpsMonitor = null;
    private boolean isLoading = false;

    private static class InstanceHolder {
        private final static Fps sInstance = new Fps();
    }

    public static Fps instance() {
        return InstanceHolder.sInstance;
    }

    public Fps() {
        mFpsMonitor = new FpsMonitor();
    }

    public void work(String scene_name, String level_id, int quality) {
        if (mFpsMonitor != null) {
            mFpsMonitor.start(scene_name, level_id, quality);
        }
    }

    public void load() {
        // Only the first load before each shutdown is forwarded; work does not clear the flag.
        if (isLoading)
            return;
        if (mFpsMonitor != null) {
            mFpsMonitor.load();
            isLoading = true;
        }
    }

    public void shutdown() {
        if (mFpsMonitor != null) {
            mFpsMonitor.stop();
            isLoading = false;
        }
    }

}
