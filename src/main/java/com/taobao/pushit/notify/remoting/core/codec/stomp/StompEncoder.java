/*
 * Routes each outgoing object to the matching encoder. Request commands go to a
 * RequestCommandEncoder, and STOMP frames or response commands go to a ResponseCommandEncoder
 * built on the opaque-to-receipt map passed in. Anything else raises NotifyCodecException.
 */
package com.taobao.pushit.notify.remoting.core.codec.stomp;

import com.taobao.pushit.notify.remoting.core.buffer.IoBuffer;
import com.taobao.pushit.notify.remoting.core.codec.exception.NotifyCodecException;
import com.taobao.pushit.notify.remoting.core.command.RequestCommand;
import com.taobao.pushit.notify.remoting.core.command.ResponseCommand;
import com.taobao.pushit.notify.remoting.core.command.stomp.StompFrame;
import com.taobao.pushit.notify.remoting.core.core.CodecFactory;
import com.taobao.pushit.notify.remoting.core.core.Session;

import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description : Stomp编码器
 * 
 */
public class StompEncoder implements CodecFactory.Encoder {
	// 创造相应的Request编码器
	private final RequestCommandEncoder requestEncoder = new RequestCommandEncoder();

	// 创造相应的Response编码器
	private final ResponseCommandEncoder responseEncoder;

	public StompEncoder(ConcurrentHashMap<Integer, String> opaque2Receipt) {
		// The map must be the same instance the decoder fills, or receipt ids cannot be found for
		// responses.
		responseEncoder = new ResponseCommandEncoder(opaque2Receipt);
	}

	@Override
	public IoBuffer encode(Object message, Session session) {
		// 编码Request命令
		if (message instanceof RequestCommand) {
			// RequestCommand is tested first, so an object matching both checks is encoded as a
			// request.
			return requestEncoder.encode(message, session);
		}
		// 编码response命令
		else if (message instanceof StompFrame
				|| message instanceof ResponseCommand) {
			return responseEncoder.encode(message, session);
		}

		// 其他情况抛出异常
		else {
			throw new NotifyCodecException("Unknow command type " + message);
		}
	}
}
