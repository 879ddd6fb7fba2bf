package com.prinodor.qm.securitylibrary;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

/**
 * Holds the server's Messenger while bound. Security checks isConnected() before every send.
 */
public class SecurityServiceConnection implements ServiceConnection {
	private static final String TAG = SecurityServiceConnection.class.getSimpleName();
	private Messenger mMessenger;
	boolean mIsConnected = false;
	
	public boolean isConnected(){
		return mIsConnected;
	}
	
	public Messenger getMessenger(){
		return mMessenger;
	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.d(TAG, "onServiceConnected");
		mMessenger = new Messenger(service);
		// A freshly constructed Messenger is never null, so this is true whenever the service
		// connects.
		mIsConnected = mMessenger != null;
		if(mIsConnected){
			Log.d(TAG, "connected!");
		}
		else{
			Log.d(TAG, "connected failed!");
		}
	}
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing both fields makes the next Security send bind again.
		mMessenger = null;
		mIsConnected = false;
		Log.d(TAG, "disconnected!");
	}

}
