/*
 * Pairs an encoder that turns a command into a buffer with a decoder fed from the network; both
 * receive the connection's session.
 */
package com.taobao.pushit.notify.remoting.core.core;

import com.taobao.pushit.notify.remoting.core.buffer.IoBuffer;

/**
 * @Description : 协议编码解码工厂
 * 
 */
public interface CodecFactory {
	Encoder getEncoder();

	Decoder getDecoder();

	interface Encoder {
		IoBuffer encode(Object message, Session session);
	}

	/**
	 * 每次调用解码一步，消息未完整时返回null
	 */
	interface Decoder {
		Object decode(IoBuffer buffer, Session session);
	}
}
