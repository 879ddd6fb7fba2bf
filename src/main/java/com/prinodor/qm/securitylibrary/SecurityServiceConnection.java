/*
 * Keeps the bound server Messenger and a queue of messages sent while unbound. send and both
 * connection callbacks synchronize on the instance, so each message either goes out at once or is
 * queued and flushed on connect.
 */
package com.prinodor.qm.securitylibrary;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the server's Messenger while bound. Security checks isConnected() to know when to bind.
 */
public class SecurityServiceConnection implements ServiceConnection {
	private static final String TAG = SecurityServiceConnection.class.getSimpleName();
	private Messenger mMessenger;
	boolean mIsConnected = false;
	/**
	 * Flushed in insertion order and then cleared; a RemoteException on one message is logged and
	 * the rest are still sent.
	 */
	private final List<Message> mPending = new ArrayList<>();
	
	public boolean isConnected(){
		return mIsConnected;
	}
	
	public Messenger getMessenger(){
		return mMessenger;
	}

	/**
	 * Sends msg to the server, or holds it until the server connects.
	 */
	public synchronized void send(Message msg) throws RemoteException {
		if (mIsConnected) {
			mMessenger.send(msg);
		} else {
			mPending.add(msg);
		}
	}
	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder service) {
		Log.d(TAG, "onServiceConnected");
		mMessenger = new Messenger(service);
		mIsConnected = mMessenger != null;
		if(mIsConnected){
			Log.d(TAG, "connected!");
			for (Message msg : mPending) {
				try {
					mMessenger.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mPending.clear();
		}
		else{
			Log.d(TAG, "connected failed!");
		}
	}
	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		// After a disconnect, send queues messages again until the next onServiceConnected.
		mMessenger = null;
		mIsConnected = false;
		Log.d(TAG, "disconnected!");
	}

}
