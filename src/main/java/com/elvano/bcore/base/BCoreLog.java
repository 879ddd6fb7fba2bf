package com.elvano.bcore.base;

import android.util.Log;

/**
 * Log output of all BCore modules, under one tag.
 */
public class BCoreLog {
    private static final String TAG = "BCore";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
