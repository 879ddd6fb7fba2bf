package com.elvano.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.prinodor.qm.security_messenger_core.SecurityServiceHelper;
import com.prinodor.qm.security_messenger_server.service.FloatingButtonService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part under Robolectric, shared by the example and the tests.
 */
public final class Host {

    /** Installs the security server stand-in and lets bindService reach it. */
    public static void installSecurityServer(Application app) {
        ComponentName server = new ComponentName("com.prinodor.qm.security_messenger_server",
                FloatingButtonService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(server);
        Intent intent = SecurityServiceHelper.createIntentToBindService(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, server,
                Robolectric.setupService(FloatingButtonService.class).onBind(intent));
    }

    /** Runs what is queued on every background looper, twice, so work they hand on is done too. */
    public static void idleBackground() {
        for (int i = 0; i < 2; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    /** Lets count frames of 16 ms pass on the main thread. */
    public static void frames(int count) {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Waits up to five seconds of real time for done. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }
}
