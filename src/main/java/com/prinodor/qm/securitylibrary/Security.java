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
	private static Messenger mMessenger;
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
		// Binds only when there is no live connection. The message is sent only if the connection
		// is already up when checked again below.
		if (mConn == null || !mConn.isConnected()) {
			bindServiceInvoked(activity, callback);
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
			// Replies come back through the shared handler, which was built with the first
			// caller's callback.
			msg.replyTo = mMessenger;

			Log.i(TAG, "send message to server, connected: "+(mConn != null && mConn.isConnected()));
			// When not connected, the message is dropped without an error or a callback.
			if (mConn != null && mConn.isConnected()) {
				mConn.getMessenger().send(msg);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	

	// 动态注册Android Service
	private static void bindServiceInvoked(Activity activity,PluginCallback callback) {
		// If the server package is missing, nothing is created or bound, and mConn stays null.
		if (SecurityServiceHelper.isSecurityServicePackageInstalled(activity)) {
		// 为了获取远程Service返回的Messenger
		if (mMessenger == null) {
			// Created once, so callbacks passed on later binds are not used. The Handler attaches
			// to the calling thread's Looper.
			mMessenger = new Messenger(new SecurityMessageHandler(callback));
		}
		if (mConn == null) {
			mConn = new SecurityServiceConnection();
		}
		if(mIntentToBindService == null){
			mIntentToBindService = SecurityServiceHelper.createIntentToBindService(activity);
		}
		activity.bindService(mIntentToBindService, mConn,
				Context.BIND_AUTO_CREATE);
        Log.i(TAG, "bindService invoked !");
		
		}
	}

}
