/*
 * Tests the FPS monitor under Robolectric: frames are fed through Host, a level is started and
 * stopped with work, load and shutdown, and the files written under UAPM's root are then read
 * back. The paths are keyed by the MD5 of the user id set in init, so init must run before each
 * test, and the path helpers assume the user "u1".
 */
package com.elvano.uapm.internal.fps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.elvano.host.Host;
import com.elvano.uapm.UAPM;
import com.elvano.uapm.utils.MD5Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FpsTest {

    @Before
    public void init() {
        UAPM.init(RuntimeEnvironment.getApplication());
        UAPM.userId = "u1";
    }

    @Test
    public void steadyFramesGiveTheirRate() throws Exception {
        Fps.instance().work("battle", "L1", 1);
        Host.idleBackground();
        // The writing thread is held until the level has stopped, so it reads every batch late.
        ConditionVariable stopped = new ConditionVariable();
        onThreads("jankThread", looper -> new Handler(looper).post(stopped::block));
        Host.frames(700);
        Fps.instance().shutdown();
        // Idling the monitor thread after shutdown runs its queued work before the writing thread
        // is released below.
        onThreads("monitorThread", looper -> shadowOf(looper).idle());
        stopped.open();
        Host.idleBackground();
        JSONObject config = new JSONObject(read("configs/" + MD5Utils.md5Hex("u1") + "_L1"));
        // Frames of 16 ms come to 62.5 per second, which is reported as 63 for both the maximum
        // and the average.
        assertEquals(63, config.getInt("max_fps"));
        assertEquals(63, config.getInt("avg_fps"));
        assertTrue("a batch of ten windows, then the last", read(level("L1") + "fps").matches("(\\d+_63_0\\|){11}"));
        // Steady frames with no long one leave no frame file.
        assertFalse(new File(UAPM.getRootPath(), level("L1") + "frame").exists());
    }

    @Test
    public void longFrameIsAJank() throws Exception {
        run(new Fps(), "L2", 10, 150);
        // The 150 ms pause gives the frame file at least one entry, each entry being a number
        // followed by _16 and a bar.
        assertTrue(read(level("L2") + "frame").matches("(\\d+_16\\|)+"));
    }

    @Test
    public void invalidLevelWritesNothing() {
        // An empty level, and after it a null user id, must each keep the monitor from creating
        // even the root directory.
        run(new Fps(), "", 70, 0);
        UAPM.userId = null;
        run(new Fps(), "L3", 70, 0);
        assertFalse(new File(UAPM.getRootPath()).exists());
    }

    /** Runs a level of frames of 16 ms, then one of longFrame ms (when not 0) and five more. */
    private static void run(Fps fps, String level, int frames, long longFrame) {
        // Idling after work lets the level's start-up run on the background threads before the
        // first frame arrives.
        fps.work("battle", level, 1);
        Host.idleBackground();
        Host.frames(frames);
        fps.load();
        if (longFrame > 0) {
            SystemClock.sleep(longFrame);
            Host.frames(5);
        }
        fps.shutdown();
        Host.idleBackground();
    }

    private static void onThreads(String name, Consumer<Looper> action) {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals(name)) {
                action.accept(looper);
            }
        }
    }

    private static String level(String level) {
        // Matches the user id "u1" set in init; a test that changes userId would have to build its
        // paths another way.
        return "monitor/" + MD5Utils.md5Hex("u1") + "_" + level + "/";
    }

    private static String read(String path) throws Exception {
        // Reads a file under the root as UTF-8; a missing file throws, which fails the test.
        return new String(Files.readAllBytes(new File(UAPM.getRootPath(), path).toPath()), "UTF-8");
    }
}
