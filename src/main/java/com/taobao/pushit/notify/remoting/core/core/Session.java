/*
 * Per-connection key-value store where a decoder keeps its progress between calls.
 */
package com.taobao.pushit.notify.remoting.core.core;

/**
 * @Description : 一条连接的会话，由调用编解码器的网络层传入；解码器在其中保存解码状态
 * 
 */
public interface Session {
	Object getAttribute(String key);

	void setAttribute(String key, Object value);
}
