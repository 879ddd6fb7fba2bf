/*
 * Turns MSG_SUM replies from the security server into a ReadData of contextId, cmd and body for
 * the callback supplied at construction. Security creates one handler per sent message as its
 * reply target, and other message codes are only logged.
 */
package com.prinodor.qm.securitylibrary;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class SecurityMessageHandler  extends Handler{
	private static final String TAG = SecurityMessageHandler.class.getSimpleName();
	private PluginCallback mCallback;
	private static final int MSG_SUM = 0x110;// 假如收到此MSG
	public SecurityMessageHandler(PluginCallback callback){
		mCallback = callback;
		Log.i(TAG, "SecurityMessageHandler created!"); 
	}
	@Override
	public void handleMessage(Message msg) {
		Log.i(TAG, "handleMessage, what: "+msg.what); 
		
		switch (msg.what) {
		case MSG_SUM:
		     // 假如Service发送过来的是 MSG_SUM，则处理数据
		     Bundle bundle = msg.getData();
		     // Missing keys read as 0 for the ints and as null for body.
		     int cmd = bundle.getInt("cmd");
		     int contextId = bundle.getInt("contextId");
		     byte[] body = bundle.getByteArray("body");
		     Log.i(TAG, "Received message from server, contextId: "+contextId+", cmd: "+cmd+", body: "+body); 
		     mCallback.onSuccess(new ReadData(contextId,cmd,body));
		     Log.i(TAG, "=============>31");
		     break;
		}
		super.handleMessage(msg);
		Log.i(TAG, "=============>35");
	}
}
