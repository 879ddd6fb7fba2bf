/*
 * Checks invoke's routing against the test config asset: a present key returns its value, while a
 * missing key, an unknown function and an unknown module each give null.
 */
package com.elvano.bcore.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BCoreModuleManagerTest {

    @Test
    public void invokeAnswersByModuleAndFunctionName() {
        Application app = RuntimeEnvironment.getApplication();
        BCoreModuleManager manager = BCoreModuleManager.getInstance();
        // Loads the asset, so the config module has its section before invoke asks it.
        manager.attachBaseContext(app, app);
        Map<String, Object> params = new HashMap<>();
        params.put("key", "yz_game_id");
        // Expects the value that the test asset holds for this key.
        assertEquals("304", manager.invoke("config", "getValue", params));
        params.put("key", "no_such_key");
        assertNull(manager.invoke("config", "getValue", params));
        // ClassUtils finds no such method and returns null.
        assertNull(manager.invoke("config", "noSuchFunction", params));
        assertNull(manager.invoke("noSuchModule", "getValue", params));
    }
}
