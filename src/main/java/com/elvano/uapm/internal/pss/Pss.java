/*
 * Reads this process's total PSS through ActivityManager.getProcessMemoryInfo, asking with its own
 * pid.
 */
package com.elvano.uapm.internal.pss;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.elvano.uapm.utils.BCoreLog;

public class Pss {
    private static final Pss sInstance = new Pss();

    public static Pss instance() {
        return sInstance;
    }

    /**
     * @return this process's total PSS in KB, or 0 (no sample) if the lookup throws
     */
    public long getPssInfo(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The request holds one pid, so entry 0 of the answer is this process.
            return am.getProcessMemoryInfo(new int[]{Process.myPid()})[0].getTotalPss();
        } catch (Exception e) {
            BCoreLog.e("UAPM getPssInfo failed: " + e);
            // 0 stands for no sample, so callers must not read it as real memory use.
            return 0;
        }
    }
}
