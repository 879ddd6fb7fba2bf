/*
 * Runs a local CollectServer on the port of the configured collect URL and checks what the collect
 * module reports and when. The server is shared by all tests, and from marks how many bodies it
 * had received before each test, so each test reads only its own. reportsUntilMarker sends one
 * extra report through CollectHandler; since the handler sends in order, once the marker arrives
 * every earlier report of the test has arrived too.
 */
package com.elvano.bcore.module.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.module.collect.utils.DeviceInfoUtil;
import com.elvano.bcore.module.config.ConfigModule;
import com.elvano.bcore.server.CollectServer;
import com.elvano.host.Host;
import com.elvano.uapm.utils.MD5Utils;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollectModuleTest {
    /**
     * Static, so it is started once, on the first test, and stopped after the class.
     */
    private static CollectServer server;
    private int from;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void attach() throws Exception {
        // Attaching again re-reads the asset, which undoes the config that an earlier test's
        // module helper put in place.
        BCoreModuleManager.getInstance().attachBaseContext(app, app);
        if (server == null) {
            server = new CollectServer(URI.create(BCoreUrls.getInstance().getCollectUrl()).getPort());
        }
        // Bodies before this index belong to earlier tests.
        from = server.received.size();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void gameStartReportsTheDeviceData() throws Exception {
        // A null game listener; the test expects init alone to lead to a report.
        BCoreModuleManager.getInstance().init(activity, new HashMap<>(), null);
        // waitFor polls for up to five seconds of real time, since the report runs on the
        // handler's own thread.
        assertTrue(Host.waitFor(() -> !DeviceInfoUtil.getFingerprintId(app).isEmpty()));
        JSONObject sent = new JSONObject(server.received.get(from));
        // Expects the app id from the asset's collect section; removing it leaves just the device
        // data.
        assertEquals("kr1-collect", sent.remove("app_id"));
        assertEquals(app.getPackageName(), sent.getString("package_name"));
        // The test expects the server's fingerprint to be the MD5 of the body without app_id, as
        // JSONObject.toString writes it.
        assertEquals(MD5Utils.md5Hex(sent.toString()), DeviceInfoUtil.getFingerprintId(app));
    }

    @Test
    public void reportsOnceAndOnlyWithConsent() throws Exception {
        // Expected: no report for code 0, and a single "home" report however often code 1 repeats.
        CollectModule module = module("home", false);
        module.onModuleCallback("checkPAStatus", "{\"code\":0}");
        module.onModuleCallback("checkPAStatus", "{\"code\":1}");
        module.onModuleCallback("checkPAStatus", "{\"code\":1}");

        // With is_foreign true, a single code 1 is expected to give one "overseas" report.
        CollectModule overseas = module("overseas", true);
        overseas.init(activity, new HashMap<>(), null);
        overseas.onModuleCallback("checkPAStatus", "{\"code\":1}");
        assertEquals("[home, overseas]", reportsUntilMarker().toString());
    }

    @Test
    public void loginWithoutFingerprintReportsAgain() throws Exception {
        CollectModule module = module("login", false);
        // The test expects the first login to report, since no fingerprint is kept yet.
        module.onModuleCallback("login", "{}");
        assertTrue(Host.waitFor(() -> !DeviceInfoUtil.getFingerprintId(app).isEmpty()));
        module.onModuleCallback("login", "{}");
        // The second login comes after the fingerprint is stored, so just one report is expected.
        assertEquals(1, reportsUntilMarker().size());
    }

    /** A module of the given app id, inited where the config says whether it is overseas. */
    private CollectModule module(String appId, boolean foreign) throws Exception {
        String url = BCoreUrls.getInstance().getCollectUrl();
        // Replaces the config module's section with just the URL and the flag, so
        // BCoreUrls.isForeign returns foreign.
        ConfigModule.getInstance().attachBaseContext(app, app, new JSONObject().put("collect_url", url).put("is_foreign", foreign).toString());
        CollectModule module = new CollectModule();
        // The collect section with appId inside the extr object of sdk_list's first entry.
        module.attachBaseContext(app, app, "{\"sdk_list\":[{\"extr\":{\"app_id\":\"" + appId + "\"}}]}");
        module.init(activity, new HashMap<>(), null);
        return module;
    }

    /** The app ids reported in this test, up to a marker report, which comes after all earlier ones. */
    private List<String> reportsUntilMarker() throws Exception {
        // nanoTime keeps the marker distinct from earlier tests' markers.
        String marker = "marker" + System.nanoTime();
        CollectHandler.getInstance().report(marker);
        assertTrue(Host.waitFor(() -> server.received.toString().contains(marker)));
        List<String> appIds = new ArrayList<>();
        // The last body is the marker itself and is left out.
        for (String body : server.received.subList(from, server.received.size() - 1)) {
            appIds.add(new JSONObject(body).optString("app_id"));
        }
        return appIds;
    }
}
