package com.elvano.uapm.internal.fps;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.elvano.uapm.callback.FrameCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each frame of the main thread's Choreographer to its listeners, while it has any.
 */
public class FrameUpdateManager implements Choreographer.FrameCallback {
    private static final FrameUpdateManager sInstance = new FrameUpdateManager();
    private final List<FrameCallback> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static FrameUpdateManager instance() {
        return sInstance;
    }

    public void addFrameListener(FrameCallback listener) {
        mListeners.add(listener);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Choreographer is per thread, so it is reached on the main thread; one pending
                // callback at a time.
                Choreographer.getInstance().removeFrameCallback(FrameUpdateManager.this);
                Choreographer.getInstance().postFrameCallback(FrameUpdateManager.this);
            }
        });
    }

    public void removeFrameListener(FrameCallback listener) {
        mListeners.remove(listener);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (mListeners.isEmpty()) {
            return;
        }
        for (FrameCallback listener : mListeners) {
            listener.doFrame(frameTimeNanos);
        }
        Choreographer.getInstance().postFrameCallback(this);
    }
}
