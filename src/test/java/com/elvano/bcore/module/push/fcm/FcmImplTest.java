/*
 * Checks that push notifications arriving through onNewIntent reach the game as "pushCallback
 * <json>" only once registerPush has run. It covers both the manager path and a bare FcmImpl given
 * its own config section.
 */
package com.elvano.bcore.module.push.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.push.YZPushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FcmImplTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> game = new ArrayList<>();
    /**
     * Records each result as "function info", so the expected strings below read in that form.
     */
    private final OnModuleListener listener = (func, info) -> game.add(func + " " + info);

    @Before
    public void attach() {
        BCoreModuleManager.getInstance().attachBaseContext(app, app);
    }

    @Test
    public void gameGetsNotificationsOnceRegistered() {
        BCoreModuleManager manager = BCoreModuleManager.getInstance();
        // Going through the manager wraps this listener, as in the game.
        manager.init(activity, new HashMap<>(), listener);
        manager.onNewIntent(notification("a"));
        // Before registerPush the notification is expected to be held, not delivered.
        assertEquals(0, game.size());
        manager.invoke("push", "registerPush", new HashMap<>());
        manager.onNewIntent(notification("b"));
        // Expected: the held "a" is delivered at registration, then "b" arrives directly.
        assertEquals("[pushCallback a, pushCallback b]", game.toString());
        // The push SDK answers registerPush with the request config it was given.
        assertTrue(ShadowLog.getLogsForTag("BCore").stream().anyMatch(log -> log.msg.equals(
                "onResult:registerPush    result:{\"appid\":\"kr1-push\",\"gameid\":\"304\",\"opid\":\"2001\"}")));
    }

    @Test
    public void onlyTheLatestHeldNotificationIsDelivered() {
        FcmImpl push = new FcmImpl();
        // Its own section instead of the asset's, which the manager would hand out.
        push.attachBaseContext(app, app, "{\"appid\":\"1\",\"appkey\":\"k\"}");
        push.init(activity, new HashMap<>(), listener);
        push.onNewIntent(notification("a"));
        push.onNewIntent(notification("b"));
        push.registerPush(new HashMap<>());
        // Only the later of two held notifications is expected to reach the game.
        assertEquals("[pushCallback b]", game.toString());
    }

    private static Intent notification(String json) {
        // The notification JSON rides in the extra keyed by YZPushManager.EXTRA_PUSH.
        return new Intent().putExtra(YZPushManager.EXTRA_PUSH, json);
    }
}
