/*
 * Stand-in for the push SDK's manager and its messaging service, which are not rebuilt here. A
 * notification is an intent whose extras hold its JSON under "yz_push"; it is handed on as
 * onResult("receiveRemoteNotification", json). registerPush and bindUser answer with their params
 * plus appid, gameid and opid. The lifecycle calls do nothing.
 */
package com.elvano.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elvano.push.bcore.config.YZRequestConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YZPushManager {
    public static final String EXTRA_PUSH = "yz_push";
    private YZRequestConfig config;

    public static YZPushManager newInstance() {
        return new YZPushManager();
    }

    public void attachBaseContext(Application application, Context context) {
    }

    public void init(Activity activity, YZRequestConfig config) {
        this.config = config;
        onNewIntent(activity.getIntent());
    }

    public void onNewIntent(Intent intent) {
        String json = intent == null ? null : intent.getStringExtra(EXTRA_PUSH);
        if (json != null && config != null) {
            config.getmListener().onResult("receiveRemoteNotification", json);
        }
    }

    public void registerPush(Map<String, Object> params) {
        answer("registerPush", params);
    }

    public void bindUser(Map<String, Object> params) {
        answer("bindUser", params);
    }

    private void answer(String methodName, Map<String, Object> params) {
        try {
            JSONObject json = new JSONObject(params);
            json.put("appid", config.getAppid()).put("gameid", config.getGameid()).put("opid", config.getOpid());
            config.getmListener().onResult(methodName, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }
}
