/*
 * Stand-in for the push SDK's listener type; the push SDK is not rebuilt here.
 */
package com.elvano.push.bcore.listener;

public interface YZPushListener {
    void onResult(String methodName, String callback);
}
