package com.prinodor.qm.securitylibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.prinodor.qm.security_messenger_core.SecurityServiceHelper;

/**
 * All connection state is static and shared across callers. It is created on the first bind and
 * reused afterwards.
 */
public class Security {
	private static final String TAG=Security.class.getSimpleName();
	/**
	 * Must equal the value SecurityMessageHandler switches on, or replies are ignored.
	 */
	private static final int MSG_SUM = 0x110;
	private static SecurityServiceConnection mConn;
	private static Intent mIntentToBindService;

	/**
	 * 发送Security消息，服务端返回的数据通过回调交给CLINET
	 * @param activity 调用者
	 * @param callback 回调，用于获取服务端返回的数据
	 * @param contextID
	 * @param cmd
	 * @param body
	 */
	public static void SendSecurityMessage(Activity activity,PluginCallback callback,int contextID,int cmd,byte[] body){
		// Name defaults to an empty string when only a cmd is given.
		SendSecurityMessage(activity, callback, contextID,cmd,"",body);
	}
	/***
	 * 发送带name的Security消息，cmd为-1，服务端返回的数据通过回调交给CLINET
	 * @param activity 调用者
	 * @param callback 回调，用于获取服务端返回的数据
	 * @param contextID
	 * @param name 消息名称
	 * @param body
	 */
	public static void SendSecurityMessage(Activity activity,PluginCallback callback,int contextID,String name,byte[] body){
		// A cmd of -1 marks a message that is identified by name.
		SendSecurityMessage(activity, callback, contextID,-1,name,body);
	}
	/**
	 * 发送Security消息，服务端返回的数据通过回调交给CLINET
	 * @param activity 调用者
	 * @param callback 回调，用于获取服务端返回的数据
	 * @param contextID
	 * @param cmd
	 * @param name 消息名称
	 * @param body
	 */
	public static void SendSecurityMessage(Activity activity,PluginCallback callback,int contextID,int cmd,String name,byte[] body){
		// Binds only when there is no live connection. A message sent before the connection is up
		// is held by it and sent once it connects.
		if (mConn == null || !mConn.isConnected()) {
			bindServiceInvoked(activity);
			//等待连接成功
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.i(TAG, "packageName = "+activity.getPackageName());
		Log.i(TAG, "send");
		// 向服务发消息
		try {
			Message msg = Message.obtain(null,
					MSG_SUM);
			Bundle bundle = new Bundle();
			bundle.putInt("contextId", contextID);
			bundle.putInt("cmd", cmd);
			bundle.putString("name", name);
			bundle.putByteArray("body", body);
			msg.setData(bundle);
			// Each message gets its own reply handler, on the calling thread, for this caller's
			// callback.
			msg.replyTo = new Messenger(new SecurityMessageHandler(callback));

			Log.i(TAG, "send message to server, connected: "+(mConn != null && mConn.isConnected()));
			// Without the server nothing was bound, and the message is dropped without an error.
			if (mConn != null) {
				mConn.send(msg);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	

	// 动态注册Android Service
	private static void bindServiceInvoked(Activity activity) {
		// If the server package is missing, nothing is created or bound, and mConn stays null.
		if (SecurityServiceHelper.isSecurityServicePackageInstalled(activity)) {
		if (mConn == null) {
			mConn = new SecurityServiceConnection();
		}
		if(mIntentToBindService == null){
			mIntentToBindService = SecurityServiceHelper.createIntentToBindService(activity);
		}
		// Bound through the application, like the static connection, so it outlives the activity.
		activity.getApplicationContext().bindService(mIntentToBindService, mConn,
				Context.BIND_AUTO_CREATE);
        Log.i(TAG, "bindService invoked !");
		
		}
	}

}
