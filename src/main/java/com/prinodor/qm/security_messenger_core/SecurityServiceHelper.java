package com.prinodor.qm.security_messenger_core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Service helper for Security Service.
 */
public final class SecurityServiceHelper {

    /**
     * 尝试创建用于绑定远程服务的Intent.
     *
     * @param context the Android context
     * @return an {@link Intent} which can be used for binding to Security Service 
     */
    public static Intent createIntentToBindService(
            Context context) {
    	
        // Returns null when the server component does not resolve, so callers must handle a null
        // intent.
        if (isSecurityServicePackageInstalled(context)) {
            return createIntentForServiceInternal();
        }
        // Security Service is not available, giving up here
        return null;
    }

    
    /**
     * Builds an explicit intent by action and package. Recent Android versions reject implicit
     * intents for binding services.
     */
    static Intent createIntentForServiceInternal() {
        Intent intent = new Intent();
        intent.setAction("com.prinodor.qm.aidl.security");
        intent.setPackage("com.prinodor.qm.security_messenger_server");
        return intent;
    }

    /**
     * 检测Security Server 是否在设备是已安装.
     *
     * @param context the Android context
     * @return true if Security Server is available
     */
    public static boolean isSecurityServicePackageInstalled(Context context) {
    	 if (context == null) {
             throw new NullPointerException("Must provide a valid Android context.");
         }
    	Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.prinodor.qm.security_messenger_server",
		        "com.prinodor.qm.security_messenger_server.service.FloatingButtonService"));
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // Any resolved service counts. An empty list means not installed.
        return resolveInfos.size() > 0;
    }



}
