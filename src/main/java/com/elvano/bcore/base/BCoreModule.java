package com.elvano.bcore.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * Base of the BCore modules. BCoreModuleManager calls these hooks; the base does nothing in them.
 */
public abstract class BCoreModule {
    protected Activity mActivity;
    protected OnModuleListener mListener;

    /**
     * @param config this module's section of assets/bcore_module_config.json, as JSON text
     */
    public void attachBaseContext(Application application, Context context, String config) {
    }

    public void appOnCreate(Context context) {
    }

    public void init(Activity activity, Map<String, String> config, OnModuleListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public Object callFunction(String functionName, Map<String, Object> params) {
        return null;
    }

    /**
     * A result that a module handed on.
     */
    public void onModuleCallback(String callFunc, String info) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onDestroy() {
    }

    public abstract String getModuleName();

    public abstract String getModuleVersion();
}
