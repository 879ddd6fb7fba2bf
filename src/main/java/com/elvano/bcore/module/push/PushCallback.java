/*
 * Holds the listener that RemotePushBase.init sets and sends each push result through it under the
 * function name "pushCallback"; results sent before init are dropped.
 */
package com.elvano.bcore.module.push;

import com.elvano.bcore.base.OnModuleListener;

/**
 * Hands push results to the game through the push module's listener.
 */
public class PushCallback {
    private static final PushCallback instance = new PushCallback();
    private OnModuleListener mListener;

    public static PushCallback getInstance() {
        return instance;
    }

    public void setListener(OnModuleListener listener) {
        mListener = listener;
    }

    public void pushCallback(String result) {
        if (mListener != null) {
            mListener.onResult("pushCallback", result);
        }
    }
}
