package com.elvano.bcore.module.config;

import android.app.Application;
import android.content.Context;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.utils.ClassUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BCore模块-配置: answers the other modules' questions from its section of the config asset.
 */
public class ConfigModule extends BCoreModule {
    private static final ConfigModule instance = new ConfigModule();
    private JSONObject config = new JSONObject();

    public static ConfigModule getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Application application, Context context, String jsonStr) {
        try {
            config = new JSONObject(jsonStr);
        } catch (JSONException e) {
            BCoreLog.e("config error:" + e.getMessage());
        }
    }

    /**
     * @return the value of params' "key" as a String, or null when the config has none
     */
    public String getValue(Map<String, Object> params) {
        return config.optString((String) params.get("key"), null);
    }

    @Override
    public Object callFunction(String functionName, Map<String, Object> params) {
        return ClassUtils.invoke(this, getModuleName(), functionName, params);
    }

    @Override
    public String getModuleName() {
        return "config";
    }

    @Override
    public String getModuleVersion() {
        return "1.0.0";
    }
}
