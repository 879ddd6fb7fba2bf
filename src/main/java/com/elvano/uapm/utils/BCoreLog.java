/*
 * Logs the performance monitor under its own tag "UAPM", apart from BCore's.
 */
package com.elvano.uapm.utils;

import android.util.Log;

public class BCoreLog {
    private static final String TAG = "UAPM";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
