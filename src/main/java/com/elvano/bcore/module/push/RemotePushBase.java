/*
 * Stores the activity and listener through the base init, registers the listener with
 * PushCallback, then calls the two-argument init that subclasses override. callFunction finds any
 * public method taking one Map, so the game can reach bindUser and registerPush by name.
 */
package com.elvano.bcore.module.push;

import android.app.Activity;

import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.utils.ClassUtils;

import java.util.Map;

/**
 * BCore模块-推送: base of the push implementations. The game reaches bindUser and registerPush by
 * name through callFunction.
 */
public abstract class RemotePushBase extends BCoreModule {
    @Override
    public void init(Activity activity, Map<String, String> config, OnModuleListener listener) {
        super.init(activity, config, listener);
        // Set before the subclass hook runs, so results the hook sends already reach the game and
        // the modules.
        PushCallback.getInstance().setListener(listener);
        init(activity, config);
    }

    public void init(Activity activity, Map<String, String> config) {
        mActivity = activity;
    }

    /**
     * Must stay public and take one Map, since ClassUtils looks methods up with getMethod(name,
     * Map.class).
     */
    public void bindUser(Map<String, Object> params) {
    }

    public void registerPush(Map<String, Object> params) {
    }

    @Override
    public Object callFunction(String functionName, Map<String, Object> params) {
        return ClassUtils.invoke(this, getModuleName(), functionName, params);
    }

    @Override
    public String getModuleName() {
        return "push";
    }

    @Override
    public String getModuleVersion() {
        return "1.0.0";
    }
}
