package com.taobao.pushit.notify.remoting.core.command.notify;

/**
 * Commands hold raw header and body buffers, and these methods move the typed fields into or out
 * of them.
 */
public interface NotifyCommand {
	/**
	 * Encode header and body to buffers
	 */
	void encodeContent();

	/**
	 * Decode header and body from buffers
	 */
	void decodeContent();
}
