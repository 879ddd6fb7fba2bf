/*
 * Checks that GetAvailableMemory reports available memory in whole MiB, rounding down, and that it
 * gives 0 when the lookup fails.
 */
package com.obsatix.ueandroidplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UEAndroidPluginTest {

    @Test
    public void availableMemoryIsInWholeMiB() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 3221225472 bytes is 3 × 1024 × 1024 × 1024, which is 3072 MiB.
        memoryInfo.availMem = 3221225472L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        assertEquals(3072, UEAndroidPlugin.GetAvailableMemory(activity));

        // One byte short of a MiB gives 0, so the division truncates.
        memoryInfo.availMem = 1024 * 1024 - 1;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        assertEquals(0, UEAndroidPlugin.GetAvailableMemory(activity));
        assertEquals("a failed lookup", 0, UEAndroidPlugin.GetAvailableMemory(null));
    }
}
