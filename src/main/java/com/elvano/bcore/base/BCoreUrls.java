/*
 * Reads server settings by asking the config module through BCoreModuleManager.invoke, so each
 * value comes from the config section parsed at attach time.
 */
package com.elvano.bcore.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Server settings, read from the config module.
 */
public class BCoreUrls {
    private static final BCoreUrls instance = new BCoreUrls();

    public static BCoreUrls getInstance() {
        return instance;
    }

    public boolean isForeign() {
        // parseBoolean gives false for null or any text other than "true" in any case, so a
        // missing key means not foreign.
        return Boolean.parseBoolean(getValue("is_foreign"));
    }

    public String getCollectUrl() {
        return getValue("collect_url");
    }

    private static String getValue(String key) {
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        return (String) BCoreModuleManager.getInstance().invoke("config", "getValue", map);
    }
}
