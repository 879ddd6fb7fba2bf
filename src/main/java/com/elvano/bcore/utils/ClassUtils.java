package com.elvano.bcore.utils;

import com.elvano.bcore.base.BCoreLog;

import java.util.Map;

public class ClassUtils {

    /**
     * Calls target's public method functionName(Map) with params.
     *
     * @return its result, or null when there is no such method or it throws
     */
    public static Object invoke(Object target, String moduleName, String functionName, Map<String, Object> params) {
        try {
            return target.getClass().getMethod(functionName, Map.class).invoke(target, params);
        } catch (Exception e) {
            BCoreLog.e(moduleName + " callFunction " + functionName + " failed: " + e);
            return null;
        }
    }
}
