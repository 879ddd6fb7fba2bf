package com.elvano.uapm.internal.fps;

import android.os.Handler;
import android.os.Looper;

/**
 * Writes the monitor's files on its own looper; FpsMonitor gives it the handling.
 */
public class JankHandler extends Handler {

    public JankHandler(Looper looper) {
        super(looper);
    }
}
