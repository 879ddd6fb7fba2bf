package com.prinodor.qm.securitylibrary;

/**
 * One reply of the security server, as handed to PluginCallback.
 */
public class ReadData {
	private int contextId;
	private int cmd;
	private byte[] body;

	public ReadData(int contextId, int cmd, byte[] body) {
		this.contextId = contextId;
		this.cmd = cmd;
		this.body = body;
	}

	public int getContextId() {
		return contextId;
	}

	public int getCmd() {
		return cmd;
	}

	public byte[] getBody() {
		return body;
	}
}
