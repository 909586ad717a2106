/*
 * Encodes outgoing replies as STOMP frames. A StompFrame passes straight through: its content is
 * encoded and its bytes wrapped. A response command becomes a RECEIPT frame whose receipt-id is
 * looked up in the opaque-to-receipt map. StompDecoder fills that map when a SEND frame asks for a
 * receipt, so the response must carry the opaque the decoder assigned. A result header reports
 * success or failure. Boolean acks add an error text, and message acks add a message-id and server
 * data.
 */
package com.taobao.pushit.notify.remoting.core.codec.stomp;

import com.alibaba.common.lang.StringUtil;
import com.taobao.pushit.notify.remoting.core.buffer.IoBuffer;
import com.taobao.pushit.notify.remoting.core.codec.exception.NotifyCodecException;
import com.taobao.pushit.notify.remoting.core.command.ResponseCommand;
import com.taobao.pushit.notify.remoting.core.command.ResponseStatus;
import com.taobao.pushit.notify.remoting.core.command.kernel.BooleanAckCommand;
import com.taobao.pushit.notify.remoting.core.command.response.MessageAckCommand;
import com.taobao.pushit.notify.remoting.core.command.response.NotifyResponseCommand;
import com.taobao.pushit.notify.remoting.core.command.stomp.StompFrame;
import com.taobao.pushit.notify.remoting.core.core.CodecFactory;
import com.taobao.pushit.notify.remoting.core.core.Session;
import com.taobao.pushit.notify.utils.UniqId;

import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description : Response命令编码器
 * 
 */
public class ResponseCommandEncoder implements CodecFactory.Encoder {
	/**
	 * Shared with StompDecoder through StompProtocolCodecFactory; this class only reads it.
	 */
	private final ConcurrentHashMap<Integer, String> opaque2Receipt;// opaque和Receipt对应关系的map

	// ResponseCommandEncoder构造函数
	public ResponseCommandEncoder(ConcurrentHashMap<Integer, String> opaque2Receipt) {
		this.opaque2Receipt = opaque2Receipt;
	}

	public IoBuffer encode(Object message, Session session) {
		// 如果message是StompFrame类型，则直接编码为IoBuffer
		if (message instanceof StompFrame) {
			// Ready-made frames need no header work, only content encoding.
			StompFrame frame = (StompFrame) message;
			frame.encodeContent();
			return IoBuffer.wrap(frame.getFrame());
		}
		// 如果message是ResponseCommand类型，对其进行处理
		else if (message instanceof ResponseCommand) {
			// 转换成NotifyResponseCommand
			NotifyResponseCommand response = (NotifyResponseCommand) message;
			// 新建一个StompFrame对象，并给其设置响应属性
			StompFrame frame = new StompFrame(Stomp.Responses.RECEIPT);
			// If the opaque has no entry, for example 0 from a SEND without a receipt header, the
			// map lookup yields null for this header.
			frame.addHeader(Stomp.Headers.Response.RECEIPT_ID,
					opaque2Receipt.get(response.getOpaque()));
			// 没有错误(成功)
			if (response.getResponseStatus() == ResponseStatus.NO_ERROR) {
				// Only NO_ERROR counts as success; every other status gives result false.
				frame.addHeader("result", "true");
			}
			// 有异常(失败)
			else {
				frame.addHeader("result", "false");
			}

			// BooleanAck响应
			if (response.isBoolean()) {
				// The cast relies on isBoolean returning true only for BooleanAckCommand
				// instances.
				BooleanAckCommand booleanAckCommand = (BooleanAckCommand) response;
				// 有错误信息时将其设置为body
				if (!StringUtil.isBlank(booleanAckCommand.getErrorMsg())) {
					// A blank or null error text leaves the body unset.
					frame.setContent(booleanAckCommand.getErrorMsg().getBytes());
				}
			}
			// Message的Ack响应
			else if (response instanceof MessageAckCommand) {
				MessageAckCommand messageAckCommand = (MessageAckCommand) response;
				// Message acks carry the message id back as a header and the server data as the
				// body.
				frame.addHeader(Stomp.Headers.Ack.MESSAGE_ID, UniqId.getInstance()
						.bytes2string(messageAckCommand.getMessageId()));
				// 给frame设置body
				frame.setContent(messageAckCommand.getServerData());
			}

			// 对frame编码
			frame.encodeContent();
			return IoBuffer.wrap(frame.getFrame());
		} else {
			throw new NotifyCodecException("Illegal response message,"
					+ message);
		}
	}

}
