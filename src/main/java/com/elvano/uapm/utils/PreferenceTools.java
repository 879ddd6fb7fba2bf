package com.elvano.uapm.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceTools {

    /**
     * @return the value in the app's default SharedPreferences, "" when none
     */
    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
