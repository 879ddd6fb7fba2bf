/*
 * Stand-in for the security server app, another program that is not rebuilt here. Its Messenger
 * answers each 0x110 message, to msg.replyTo, with a 0x110 message carrying the same contextId,
 * cmd, name and body.
 */
package com.prinodor.qm.security_messenger_server.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class FloatingButtonService extends Service {
	private static final int MSG_SUM = 0x110;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != MSG_SUM || msg.replyTo == null) {
				return;
			}
			Message reply = Message.obtain(null, MSG_SUM);
			reply.setData(new Bundle(msg.getData()));
			try {
				msg.replyTo.send(reply);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}
}
