/*
 * Reads an app id from the JSON config given to attachBaseContext and hands it to
 * CollectHandler.report at most once per instance. The report happens during init when BCoreUrls
 * reports a foreign setup, and otherwise when a checkPAStatus module callback carries code 1. Both
 * paths share the isReport flag, so whichever fires first reports and the other only logs. A login
 * callback asks CollectHandler to check the token again when DeviceInfoUtil finds no fingerprint
 * id.
 */
package com.elvano.bcore.module.collect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.module.collect.utils.DeviceInfoUtil;
import com.elvano.bcore.utils.ClassUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BCore模块-上报采集等
 */
public class CollectModule extends BCoreModule{
    /**
     * Left null when the config lacks the expected path, and report then receives null.
     */
    private String appId;
    /**
     * Set to true before the first report call and never reset, which blocks every later report
     * from either trigger.
     */
    private Boolean isReport=false;

    /**
     * The holder class is initialized on the first call, so the single instance is created lazily
     * and only once.
     */
    public static final CollectModule getInstance() {
        return CollectModule.InstanceImpl.mInstance;
    }
    private static class InstanceImpl {
        private static final CollectModule mInstance = new CollectModule();
    }

    @Override
    public void attachBaseContext(Application application, Context context,String jsonStr){
        BCoreLog.e("DeviceInfo attachBaseContext==");
        BCoreLog.d("attachBaseContext"+jsonStr);
        try {
            JSONObject configJson = new JSONObject(jsonStr);
            JSONArray sdkAry = configJson.getJSONArray("sdk_list");
            // Only the first sdk_list entry is read: {"sdk_list":[{"extr":{"app_id":"a1"}}]}
            // yields "a1". A missing key or an empty array throws JSONException, which is logged
            // and leaves appId unchanged.
            appId = sdkAry.getJSONObject(0).getJSONObject("extr").getString("app_id");
            BCoreLog.d("DeviceInfo appId=="+appId);
        } catch (JSONException e) {
            BCoreLog.d("DeviceInfo 获取参数失败");
            e.printStackTrace();
        }
    }

    @Override
    public void appOnCreate(Context context) {
        BCoreLog.d("appOnCreate");
    }

    @Override
    public Object callFunction(String functionName, Map<String, Object> params) {
        BCoreLog.d("DeviceInfo:callFunction|方法名为："+functionName);
        // Delegates to ClassUtils.invoke with the CollectHandler singleton, this module's name and
        // the params, and returns its result unchanged.
        return ClassUtils.invoke(CollectHandler.getInstance(), getModuleName(), functionName, params);
    }

    @Override
    public void init(Activity activity, Map<String, String> config, OnModuleListener listener){
        super.init(activity, config, listener);
        // 配置加载判断
        if (BCoreUrls.getInstance().isForeign()){
            // 海外不需要判断隐私合规
            BCoreLog.d("DeviceInfo 海外无需判断隐私合规，直接开始初始化");
            // Only reached in the foreign case; otherwise init ends after the base call and the
            // report waits for a passing checkPAStatus callback.
            if (isReport) {
                BCoreLog.d("DeviceInfo 已调用一次上报，防止重复调用");
                return;
            }else {
                isReport=true;
                CollectHandler.getInstance().report(appId);
            }
        }
    }

    @Override
    public void onModuleCallback(String callFunc, String info) {
        super.onModuleCallback(callFunc, info);
        BCoreLog.d("DeviceInfo onModuleCallback "+"funcName:"+callFunc+",result:"+info);
        // Callback names other than the two cases fall through with no action.
        switch (callFunc) {
            case "checkPAStatus":
                try {
                    JSONObject jsonObj = new JSONObject(info);
                    int code = jsonObj.getInt("code");
                    // Any code other than 1 only logs; malformed info or a missing code key throws
                    // and is caught below.
                    if (code == 1) {
                        // 隐私合规检测,初始化SDK
                        BCoreLog.d("DeviceInfo onModuleCallback "+" 隐私合规通过，开始初始化");
                        if (isReport) {
                            BCoreLog.d("DeviceInfo 已调用一次上报，防止重复调用");
                            return;
                        }else {
                            isReport=true;
                            CollectHandler.getInstance().report(appId);
                        }
                    }else {
                        BCoreLog.d("DeviceInfo onModuleCallback "+" 不同意隐私合规。");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    BCoreLog.d("DeviceInfo onModuleCallback "+" 隐私合规报错了");
                }
                break;
            case "login":
                try {
                    BCoreLog.d("DeviceInfo onModuleCallback "+"FUNC_LOGIN");
                    // Runs only when the fingerprint id is empty after login; any exception from
                    // the lookup or the check is logged, not rethrown.
                    if (TextUtils.isEmpty(DeviceInfoUtil.getFingerprintId(mActivity))){
                        BCoreLog.d("登录成功后设备指纹为空，重新上报数据");
                        CollectHandler.getInstance().checkToken(false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    BCoreLog.d("DeviceInfo onModuleCallback "+"登录回调报错");
                }
                break;
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        CollectHandler.getInstance().onDestroy();
    }

    @Override
    public String getModuleName(){
        return "collectsdk";
    }

    @Override
    public String getModuleVersion(){
        return "1.0.9";
    }
}
