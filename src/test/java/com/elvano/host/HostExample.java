/*
 * Runs this program's plugins inside a Robolectric app the way a game and its engine would,
 * printing each result instead of asserting it. The sections run in order: security messaging
 * without and then with the server installed, the available-memory lookup, the BCore module
 * lifecycle against a local collect server, the push module, and the FPS monitor, whose written
 * files it prints from UAPM's root. Before reading results, each section idles the main looper or
 * the background threads through Host, so queued replies and file writes have run.
 */
package com.elvano.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.module.collect.utils.DeviceInfoUtil;
import com.elvano.bcore.server.CollectServer;
import com.elvano.push.YZPushManager;
import com.elvano.uapm.UAPM;
import com.elvano.uapm.internal.fps.Fps;
import com.obsatix.ueandroidplugin.UEAndroidPlugin;
import com.prinodor.qm.security_messenger_core.SecurityServiceHelper;
import com.prinodor.qm.securitylibrary.PluginCallback;
import com.prinodor.qm.securitylibrary.Security;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's and the engine's part: starts each job as they would and prints what it gives.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // The application serves the process-wide steps (installing the server, the module
        // manager, UAPM), while the activity serves the calls that take an Activity or look up a
        // system service.
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("== Security messaging");
        // Prints every reply the server sends back, decoding the body as UTF-8 to match how the
        // bodies below are encoded.
        PluginCallback callback = data -> System.out.println("reply: contextId=" + data.getContextId()
                + " cmd=" + data.getCmd() + " body=" + new String(data.getBody(), StandardCharsets.UTF_8));
        System.out.println("without the server: installed=" + SecurityServiceHelper.isSecurityServicePackageInstalled(activity)
                + ", bind intent=" + SecurityServiceHelper.createIntentToBindService(activity));
        // Sent before the server is installed, so, as SecurityTest asserts, no reply comes back;
        // idling the main looper runs whatever the attempt queued.
        Security.SendSecurityMessage(activity, callback, 1, 10, "never sent".getBytes(StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the server is installed the next send has to bind first and only goes out when
        // connected, which needs the main looper to be idled.
        Host.installSecurityServer(app);
        System.out.println("with the server: installed=" + SecurityServiceHelper.isSecurityServicePackageInstalled(activity));
        Security.SendSecurityMessage(activity, callback, 2, 10, "binds, sent once connected".getBytes(StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
        // One send with a numeric command and one with a command name; SecurityTest shows the
        // named form comes back with cmd -1.
        Security.SendSecurityMessage(activity, callback, 3, 42, "check-integrity".getBytes(StandardCharsets.UTF_8));
        Security.SendSecurityMessage(activity, callback, 4, "getToken", "token-request".getBytes(StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== Available memory");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 3 × 1024 × 1024 × 1024 is 3221225472 bytes; GetAvailableMemory reports whole MiB, so
        // this prints 3072, as UEAndroidPluginTest asserts.
        memoryInfo.availMem = 3L * 1024 * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        System.out.println("availMem " + memoryInfo.availMem + " bytes -> GetAvailableMemory = "
                + UEAndroidPlugin.GetAvailableMemory(activity) + " MiB");

        System.out.println("== BCore modules: collect");
        BCoreModuleManager manager = BCoreModuleManager.getInstance();
        manager.attachBaseContext(app, app);
        // The server listens on the port of the configured collect URL and is created before the
        // module lifecycle runs, so it is already listening for anything those calls post.
        CollectServer server = new CollectServer(URI.create(BCoreUrls.getInstance().getCollectUrl()).getPort());
        manager.appOnCreate(app);
        manager.init(activity, new HashMap<>(), (func, info) -> System.out.println("game listener: " + func + " " + info));
        manager.onStart();
        manager.onResume();
        // Waits for the fingerprint id to become non-empty instead of reading it at once, so the
        // collect post and the server's answer have time to complete.
        Host.waitFor(() -> !DeviceInfoUtil.getFingerprintId(app).isEmpty());
        System.out.println("collect server received: " + server.received);
        System.out.println("fingerprint id kept: " + DeviceInfoUtil.getFingerprintId(app));
        // Shows what invoke returns for a function a module lacks and for a module that does not
        // exist.
        System.out.println("invoke(collectsdk, noSuchFunction) = " + manager.invoke("collectsdk", "noSuchFunction", new HashMap<>())
                + ", invoke(noSuchModule, getValue) = " + manager.invoke("noSuchModule", "getValue", new HashMap<>()));

        System.out.println("== BCore modules: push");
        // Sent before registerPush and bindUser, to show what happens to a notification that
        // arrives early; a second one follows after registering.
        manager.onNewIntent(new Intent().putExtra(YZPushManager.EXTRA_PUSH, "{\"title\":\"held until registered\"}"));
        Map<String, Object> user = new HashMap<>();
        user.put("user_id", "u1001");
        manager.invoke("push", "registerPush", new HashMap<>());
        manager.invoke("push", "bindUser", user);
        manager.onNewIntent(new Intent().putExtra(YZPushManager.EXTRA_PUSH, "{\"title\":\"after registering\"}"));
        // Prints only the BCore log lines that begin with onResult:, where the push results are
        // expected to appear.
        ShadowLog.getLogsForTag("BCore").stream().filter(log -> log.msg.startsWith("onResult:"))
                .forEach(log -> System.out.println("push SDK: " + log.msg));
        // Ends the module lifecycle in the reverse order of its start, then stops the collect
        // server.
        manager.onPause();
        manager.onStop();
        manager.onDestroy();
        server.stop();

        System.out.println("== FPS monitor");
        UAPM.init(app);
        UAPM.userId = "u1001";
        // Starts monitoring level L1; idling the background threads lets the start-up run before
        // frames are fed.
        Fps.instance().work("battle", "L1", 2);
        Host.idleBackground();
        Host.frames(200);
        Fps.instance().load();
        // The 150 ms pause between the two runs of 200 frames makes one long frame, which FpsTest
        // shows being written as a jank; load() comes just before the pause, as in FpsTest.run.
        SystemClock.sleep(150);
        Host.frames(200);
        // Shutting down and then idling the background threads lets the monitor finish writing
        // before its files are read.
        Fps.instance().shutdown();
        Host.idleBackground();
        Path root = new File(UAPM.getRootPath()).toPath();
        try (Stream<Path> files = Files.walk(root)) {
            // Casting the method reference to Iterable lets a for-each walk the stream; sorting
            // keeps the printed order the same from run to run, and long files are cut to 600
            // characters.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                System.out.println(root.relativize(file) + ":\n  " + (text.length() > 600 ? text.substring(0, 600) + "..." : text));
            }
        }
    }
}
