package com.elvano.uapm;

import android.content.Context;

import java.io.File;

/**
 * Performance monitoring: the user the records belong to and where they are written.
 */
public class UAPM {
    public static String userId;
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * @return {@code <filesDir>/uapm/}, ending in a separator
     */
    public static String getRootPath() {
        return sContext.getFilesDir().getAbsolutePath() + File.separator + "uapm" + File.separator;
    }
}
