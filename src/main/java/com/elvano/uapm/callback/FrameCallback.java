/*
 * Receives each frame's time in nanoseconds from FrameUpdateManager.
 */
package com.elvano.uapm.callback;

public interface FrameCallback {
    void doFrame(long frameTimeNanos);
}
