/*
 * Returns the system's available memory in whole megabytes for the given activity, or 0 if the
 * query throws.
 */
package com.obsatix.ueandroidplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class UEAndroidPlugin {

	public static int GetAvailableMemory(android.app.Activity activity) {
		ActivityManager.MemoryInfo mi = null;
        try{
        	android.os.Process.myPid();
        	ActivityManager mActivityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);  
        	mi = new ActivityManager.MemoryInfo();  
        	mActivityManager.getMemoryInfo(mi);              	
        	// Integer division truncates the result: 1,610,612,736 bytes / 1,048,576 = 1536.
        	return (int)(mi.availMem / (1024 * 1024));
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        return 0;
	}
}
