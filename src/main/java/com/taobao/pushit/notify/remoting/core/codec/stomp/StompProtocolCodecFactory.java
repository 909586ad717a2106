/*
 * Builds one encoder and one decoder that share a single opaque-to-receipt map. Receipts
 * registered while decoding SEND frames can then be resolved when their responses are encoded, and
 * each factory instance has its own map.
 */
package com.taobao.pushit.notify.remoting.core.codec.stomp;

import com.taobao.pushit.notify.remoting.core.core.CodecFactory;

import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description : StompProtocol协议编码解码工厂类
 * 
 */
public class StompProtocolCodecFactory implements CodecFactory {
	private Encoder encoder; // 编码器
	private Decoder decoder; // 解码器

	public StompProtocolCodecFactory() {
		ConcurrentHashMap<Integer, String> opaque2Receipt = new ConcurrentHashMap<Integer, String>();
		encoder = new StompEncoder(opaque2Receipt);
		decoder = new StompDecoder(opaque2Receipt);
	}

	public Encoder getEncoder() {
		return encoder;
	}

	public Decoder getDecoder() {
		return decoder;
	}
}
