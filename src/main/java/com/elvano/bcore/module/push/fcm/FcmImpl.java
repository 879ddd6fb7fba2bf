/*
 * Adapts YZPushManager to RemotePushBase: each lifecycle override runs the base behaviour first,
 * then forwards to the push manager. attachBaseContext collects appid and appkey from the config
 * JSON and the game id from the config module. init packs those values, an opid read from an asset
 * file and the result listener into a YZRequestConfig, so attachBaseContext must run before init.
 * Notification results that arrive before registerPush are held and delivered when it is called;
 * after that they go straight to PushCallback.
 */
package com.elvano.bcore.module.push.fcm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.module.push.PushCallback;
import com.elvano.bcore.module.push.RemotePushBase;
import com.elvano.push.YZPushManager;
import com.elvano.push.bcore.config.YZRequestConfig;
import com.elvano.push.bcore.listener.YZPushListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FcmImpl extends RemotePushBase {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static FcmImpl instance;
    private String appid;
    private String appkey;
    private String gameid;
    /**
     * Holds only the latest notification received before registration; an earlier one is
     * overwritten.
     */
    private String callResult;
    /**
     * Turns true in registerPush and is never reset.
     */
    private boolean isRegister;

    private YZPushManager pushManager = YZPushManager.newInstance();

    public static FcmImpl getInstance() {
        if (null == instance) {
            instance = new FcmImpl();
        }
        return instance;
    }

    @Override
    public void attachBaseContext(Application application, Context context, String config){
        super.attachBaseContext(application, context, config);
        // If appid or appkey is missing, the JSONException skips the rest of the block and leaves
        // gameid unread, but the push manager is still attached below.
        try {
            JSONObject json = new JSONObject(config);
            appid = json.getString("appid");
            appkey = json.getString("appkey");
            Map<String, Object> map = new HashMap<>();
            map.put("key", "yz_game_id");
            // The game id comes from the config module's getValue with key yz_game_id, not from
            // this module's JSON.
            gameid = (String) BCoreModuleManager.getInstance().invoke("config", "getValue", map);
            BCoreLog.d("appid:" + appid + "   gameid:" + gameid);
        } catch (JSONException e) {
            BCoreLog.d("push config error:" + e.getMessage());
        }
        pushManager.attachBaseContext(application, context);
    }

    @Override
    public void init(Activity activity, Map<String, String> config) {
        super.init(activity, config);
        YZRequestConfig c = new YZRequestConfig();
        c.setAppid(appid);
        c.setAppkey(appkey);
        c.setGameid(gameid);
        c.setOpid(getOpid(activity));
        c.setmListener(mListener);
        pushManager.init(activity, c);
    }


    @Override
    public void bindUser(Map<String, Object> params) {
        pushManager.bindUser(params);
    }

    @Override
    public void registerPush(Map<String, Object> params) {
        super.registerPush(params);
        // A notification buffered before registration is delivered first and then cleared, so it
        // reaches PushCallback only once.
        if (callResult != null) {
            PushCallback.getInstance().pushCallback(callResult);
            callResult = null;
        }
        isRegister = true;
        pushManager.registerPush(params);
    }

    @Override
    public void onStart() {
        super.onStart();
        pushManager.onStart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pushManager.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pushManager.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        pushManager.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        pushManager.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        pushManager.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        pushManager.onStop();
    }



    private YZPushListener mListener = new YZPushListener() {
        @Override
        public void onResult(String methodName, String callback) {
            BCoreLog.d("onResult:" + methodName + "    result:" + callback);
            switch (methodName) {
                case "receiveRemoteNotification":
                    // Before registerPush is called, the result is parked in callResult for
                    // registerPush to deliver.
                    if (isRegister) {
                        PushCallback.getInstance().pushCallback(callback);
                    } else {
                        callResult = callback;
                    }
                    break;
            }

        }
    };


    /**
     * Reads yz_sdk.sdk_list[0].extr.opid from the asset config. The result stays "0" when the file
     * is empty or unreadable, or when any step of the path fails.
     */
    private String getOpid(Context context) {
        //从Assets 下获取bcore 子协议
        String configStr = readFileToString(context, "bcore_module_config.json");
        String opid = "0";
        if (!TextUtils.isEmpty(configStr)) {
            try {
                JSONObject configJson = new JSONObject(configStr);
                JSONObject yzSdkJson = configJson.getJSONObject("yz_sdk");
                JSONArray sdkAry = yzSdkJson.getJSONArray("sdk_list");
                opid = sdkAry.getJSONObject(0).getJSONObject("extr").getString("opid");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return opid;
    }

    /**
     * Joins the asset's lines with no separator, so the lines {"a": and 1} give {"a":1}. If the
     * asset cannot be opened, the exception is swallowed and an empty string is returned.
     */
    private static String readFileToString(Context context, String fileName) {
        StringBuffer strBuffer = new StringBuffer();
        try {
            InputStream is = context.getAssets().open(fileName);
            BufferedReader bf = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String content = bf.readLine();
            strBuffer.append(content);
            // Keeps reading while the reader reports buffered data; a null line is appended as
            // empty.
            while (bf.ready()) {
                content = bf.readLine();
                if (content == null) {
                    content = "";
                }
                strBuffer.append(content);
            }
            bf.close();
            is.close();

        } catch (Exception e) {
        }
        return strBuffer.toString();
    }

}
