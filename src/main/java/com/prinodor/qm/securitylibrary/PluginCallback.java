package com.prinodor.qm.securitylibrary;

/**
 * Receives the security server's replies. The game implements it and hands it to Security.
 */
public interface PluginCallback {
	void onSuccess(ReadData data);
}
