/*
 * Holds the fallback values StompDecoder.getOptionalHeader uses when a SEND frame omits an
 * optional header. Examples are priority 5 and -1 for time-to-live, DLQ time, post timeout and
 * post delay. The map is filled once in the static block, and as a HashMap it accepts the null
 * stored for userDefinedProperties.
 */
package com.taobao.pushit.notify.remoting.core.codec.stomp;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description : Stomp协议采用的常量
 * 
 */
public final class StompConstants {

	// 用于生产message时缺省的配置头部参数
	public static final Map<String, String> MESSAGE_HEADER_KEY_DEFAULT_VALUE = new HashMap<String, String>();

	static {
		MESSAGE_HEADER_KEY_DEFAULT_VALUE.put(Stomp.Headers.Message.BORN_TIME, "0");
		MESSAGE_HEADER_KEY_DEFAULT_VALUE.put(Stomp.Headers.Message.PRIORITY,
				"5");
		MESSAGE_HEADER_KEY_DEFAULT_VALUE.put(Stomp.Headers.Message.TIMETOLIVE,
				"-1");
		MESSAGE_HEADER_KEY_DEFAULT_VALUE.put(Stomp.Headers.Message.DLQ_TIME,
				"-1");
		MESSAGE_HEADER_KEY_DEFAULT_VALUE.put(Stomp.Headers.Message.POST_TIMEOUT,
				"-1");
		MESSAGE_HEADER_KEY_DEFAULT_VALUE.put(Stomp.Headers.Message.POST_DELAYTIME,
				"-1");
		MESSAGE_HEADER_KEY_DEFAULT_VALUE.put(
				Stomp.Headers.Message.PUBLISHER_HOSTNAME,
				"unknow host");
		MESSAGE_HEADER_KEY_DEFAULT_VALUE.put("userDefinedProperties",
				null);
	}
}
