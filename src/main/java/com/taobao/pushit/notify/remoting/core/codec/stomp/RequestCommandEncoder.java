/*
 * Turns outgoing deliver and check requests into STOMP MESSAGE frames and wraps the encoded frame
 * bytes in an IoBuffer. Both branches build the same frame. It has a destination header of the
 * form /topic/messageType, a message-id header rendered by UniqId.bytes2string from the message id
 * bytes, and the message body. The check branch also adds a check-message: true header. Any other
 * object, including other RequestCommand types, raises NotifyCodecException.
 */
package com.taobao.pushit.notify.remoting.core.codec.stomp;

import com.taobao.pushit.notify.message.BytesMessage;
import com.taobao.pushit.notify.message.Message;
import com.taobao.pushit.notify.message.StringMessage;
import com.taobao.pushit.notify.remoting.core.buffer.IoBuffer;
import com.taobao.pushit.notify.remoting.core.codec.exception.NotifyCodecException;
import com.taobao.pushit.notify.remoting.core.command.RequestCommand;
import com.taobao.pushit.notify.remoting.core.command.request.CheckMessageCommand;
import com.taobao.pushit.notify.remoting.core.command.request.DeliverMessageCommand;
import com.taobao.pushit.notify.remoting.core.command.stomp.StompFrame;
import com.taobao.pushit.notify.remoting.core.core.CodecFactory;
import com.taobao.pushit.notify.remoting.core.core.Session;
import com.taobao.pushit.notify.utils.UniqId;

/**
 * @Description : Request命令编码器
 * 
 */
public class RequestCommandEncoder implements CodecFactory.Encoder, Stomp {
	final static IoBuffer EMPTY = IoBuffer.allocate(0);// 生成空的IoBuffer

	public IoBuffer encode(Object message, Session session) {
		// message转换成RequestCommand
		if (message instanceof RequestCommand) {
			RequestCommand requestCommand = (RequestCommand) message;

			// 转换成DeliverMessageCommand
			if (requestCommand instanceof DeliverMessageCommand) {
				DeliverMessageCommand command = (DeliverMessageCommand) requestCommand;
				Message origMessage = command.getMessage();

				byte[] body = null;
				// A StringMessage body is turned into bytes with String.getBytes(), which uses the
				// platform default charset. Every other message is cast to BytesMessage, so a
				// message of any third kind fails here with ClassCastException.
				if (origMessage instanceof StringMessage) {
					body = ((StringMessage) origMessage).getBody().getBytes();
				} else {
					body = ((BytesMessage) origMessage).getBody();
				}

				// Responses and Headers resolve through the implemented Stomp interface. Example:
				// topic orders and type paid give the destination /orders/paid, the same layout
				// StompDecoder splits on '/' when it reads SEND frames.
				StompFrame frame = new StompFrame(Responses.MESSAGE);// 生成StompFrame对象
				// 给frame添加相应属性
				frame.addHeader(Headers.Message.DESTINATION, "/"
						+ origMessage.getTopic() + "/"
						+ origMessage.getMessageType());
				frame.addHeader(Headers.Message.MESSAGE_ID, UniqId.getInstance()
						.bytes2string(origMessage.getMessageId()));
				frame.setContent(body);// 设置body
				// The body is set before encodeContent runs, and getFrame is read only after both
				// steps.
				frame.encodeContent();// 对body进行编码

				return IoBuffer.wrap(frame.getFrame());
			} else if (message instanceof CheckMessageCommand) {
				// 转换成CheckMessageCommand
				CheckMessageCommand command = (CheckMessageCommand) requestCommand;
				Message origMessage = command.getMessage();

				// 处理body内容
				byte[] body = null;
				if (origMessage instanceof StringMessage) {
					body = ((StringMessage) origMessage).getBody().getBytes();
				} else {
					body = ((BytesMessage) origMessage).getBody();
				}

				// 生成StompFrame对象
				StompFrame frame = new StompFrame(Responses.MESSAGE);
				// 添加相应属性
				frame.addHeader(Headers.Message.DESTINATION, "/"
						+ origMessage.getTopic() + "/"
						+ origMessage.getMessageType());
				frame.addHeader(Headers.Message.MESSAGE_ID, UniqId.getInstance()
						.bytes2string(origMessage.getMessageId()));
				// This extra header is the only difference between a check frame and a deliver
				// frame.
				frame.addHeader("check-message", "true");
				frame.setContent(body);// 设置body
				frame.encodeContent();// 对body编码

				return IoBuffer.wrap(frame.getFrame());
			} else {
				// Reached for RequestCommand subclasses other than deliver and check.
				throw new NotifyCodecException("Illegal request message,"
						+ message);
			}
		} else {
			throw new NotifyCodecException("Illegal request message," + message);
		}
	}

}
