/*
 * Builds the device report body from Build fields, ANDROID_ID and the package name, and keeps the
 * server's fingerprint id in the private SharedPreferences file "bcore_collect".
 */
package com.elvano.bcore.module.collect.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device data that the collect module reports, and the fingerprint id that it keeps.
 */
public class DeviceInfoUtil {
    private static final String PREFS_NAME = "bcore_collect";
    private static final String KEY_FINGERPRINT_ID = "fingerprint_id";

    /**
     * @return the kept fingerprint id, "" when none
     */
    public static String getFingerprintId(Context context) {
        return prefs(context).getString(KEY_FINGERPRINT_ID, "");
    }

    public static void setFingerprintId(Context context, String fingerprintId) {
        // apply writes to disk in the background, but a later getFingerprintId in this process
        // sees the new value at once.
        prefs(context).edit().putString(KEY_FINGERPRINT_ID, fingerprintId).apply();
    }

    public static JSONObject getDeviceInfo(Context context) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        // When ANDROID_ID is null, org.json's put removes the key instead of storing null.
        info.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        info.put("package_name", context.getPackageName());
        return info;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
