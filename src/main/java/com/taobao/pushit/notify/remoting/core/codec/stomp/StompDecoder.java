/*
 * Parses STOMP frames incrementally from a byte stream and turns each complete frame into a
 * command. Partial progress lives in a DecoderState stored on the session, so a frame can span
 * several reads. The stages are the action line, then the header block up to a blank line, then
 * the body up to content-length or a NUL byte. SEND frames become SendMessageCommand objects and,
 * when they request a receipt, register a fresh opaque in the map that ResponseCommandEncoder
 * reads back. Other actions are wrapped as StompCommand, and SEND parse failures become
 * ERROR-frame commands instead of exceptions.
 */
package com.taobao.pushit.notify.remoting.core.codec.stomp;

import com.alibaba.common.lang.StringUtil;
import com.taobao.pushit.notify.message.BytesMessage;
import com.taobao.pushit.notify.message.Message;
import com.taobao.pushit.notify.message.MessageAccessor;
import com.taobao.pushit.notify.message.StringMessage;
import com.taobao.pushit.notify.remoting.core.buffer.IoBuffer;
import com.taobao.pushit.notify.remoting.core.codec.exception.NotifyCodecException;
import com.taobao.pushit.notify.remoting.core.codec.notify.DecoderState;
import com.taobao.pushit.notify.remoting.core.command.Command;
import com.taobao.pushit.notify.remoting.core.command.request.SendMessageCommand;
import com.taobao.pushit.notify.remoting.core.command.stomp.StompCommand;
import com.taobao.pushit.notify.remoting.core.command.stomp.StompFrame;
import com.taobao.pushit.notify.remoting.core.core.CodecFactory;
import com.taobao.pushit.notify.remoting.core.core.Session;
import com.taobao.pushit.notify.remoting.core.util.ByteBufferMatcher;
import com.taobao.pushit.notify.remoting.core.util.OpaqueGenerator;
import com.taobao.pushit.notify.remoting.core.util.ShiftAndByteBufferMatcher;
import com.taobao.pushit.notify.tools.FlagTranslator;
import com.taobao.pushit.notify.utils.UniqId;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * @Description : Stomp协议的解码器
 * 
 */
public class StompDecoder implements CodecFactory.Decoder, Stomp {
	private final ConcurrentHashMap<Integer, String> opaque2Receipt;

	/**
	 * The matchers return absolute buffer positions, which is why callers subtract
	 * buffer.position() to get a length.
	 */
	private static final ByteBufferMatcher NEWLINE_MATCHER = new ShiftAndByteBufferMatcher(
			IoBuffer.wrap(NEWLINE.getBytes())); // 判断新行
	private static final ByteBufferMatcher BLANKLINE_MATCHER = new ShiftAndByteBufferMatcher(
			IoBuffer.wrap((NEWLINE + NEWLINE).getBytes())); // 判断空行
	private static final Pattern NEWLINE_SPLIT = Pattern.compile(NEWLINE); // 新行分割器
	private static final Pattern HEADER_SPLIT = Pattern
			.compile(Headers.SEPERATOR); // 头部分割器
	private static final ByteBufferMatcher NULL_MATCHER = new ShiftAndByteBufferMatcher(
			IoBuffer.wrap(NULL.getBytes())); // 判断\0结束符

	/**
	 * Session attribute key under which each connection's partially decoded frame is kept.
	 */
	public static final String DECODER_STATE_KEY = StompDecoder.class.getName()
			+ ".STATE"; // 作为不同decoder的标识

	public StompDecoder(ConcurrentHashMap<Integer, String> opaque2Receipt) {
		this.opaque2Receipt = opaque2Receipt;
	}

	/**
	 * Returns at most one command per call. It returns null whenever more bytes are needed or a
	 * step finished without completing a frame.
	 */
	public Object decode(IoBuffer buffer, Session session) {
		// 判断buffer是否已读取完毕
		if (!buffer.hasRemaining()) {
			return null;
		}

		// 获取decoder状态
		DecoderState decoderState = (DecoderState) session
				.getAttribute(DECODER_STATE_KEY);
		// Created on the first call for a session and reused for every later frame on it.
		if (decoderState == null) {
			decoderState = new DecoderState();
			session.setAttribute(DECODER_STATE_KEY, decoderState);
		}

		// 判断decoder的状态
		if (decoderState.decodeCommand == null) {
			// 判断是否有"\n"
			int index = NEWLINE_MATCHER.matchFirst(buffer);
			// No full action line yet: nothing is consumed, so the next call rescans from the same
			// position.
			if (index < 0) {
				return null;
			}

			// 通过index取得action
			String action = getLineString(buffer, index - buffer.position());
			// Example: bytes SEND\n at position 0 put the newline at 4, so the action is SEND and
			// getLineString also consumes the newline.
			decoderState.decodeCommand = new StompFrame(action,
					StompFrame.DecodeState.HEADER);
		}

		// 取得接下来的需要decode的StompFrame
		StompFrame frame = (StompFrame) decoderState.decodeCommand;
		// The action step falls through to HEADER in the same call. A call that finishes the
		// headers stops without trying the body, so a frame that arrived whole still needs a
		// further call to be returned.
		switch (frame.getDecodeState()) {
		// decode相应的Headers
		case HEADER:
			if (decodeHeaders(buffer, frame)) {
				frame.setDecodeState(StompFrame.DecodeState.BODY);
			}

			break;
		// decode相应的Content
		case BODY:
			if (decodeContent(buffer, frame)) {
				// Cleared before returning so the next call starts a new frame.
				decoderState.decodeCommand = null;
				return transformCommand(frame);
			}

			break;
		default:
			break;
		}

		return null;
	}

	// 将StompFrame转换成相应的Command
	public Command transformCommand(StompFrame frame) {
		// Any exception from parsing, such as a missing destination part or a non-numeric header,
		// is turned into an ERROR-frame command carrying the exception message.
		try {
			// 获取命令
			String action = frame.getAction();

			// 根据命令新建Command
			if (Commands.SEND.equals(action)) {
				return transformToSendMessageCommand(frame);
			} else {
				return new StompCommand(frame);
			}
		} catch (Exception e) {
			return createErrorStompCommand(e.getMessage(), frame);
		}
	}

	// 将SEND命令转换成SendMessageCommand
	private Command transformToSendMessageCommand(StompFrame frame)
			throws UnsupportedEncodingException {
		// 1.解析destination，获得topic和messageType
		String destination = frame.getHeader(Headers.Send.DESTINATION);
		// Example: /orders/paid splits into an empty string, orders and paid. A destination
		// without the second slash throws on destinations[2] and ends in the catch of
		// transformCommand.
		String[] destinations = destination.split("/");
		String topic = destinations[1];
		String messageType = destinations[2];
		if (StringUtil.isBlank(topic)) {
			return createErrorStompCommand("Blank Topic", frame);
		}
		if (StringUtil.isBlank(messageType)) {
			return createErrorStompCommand("Blank MessageType", frame);
		}

		// 2.获取groupId字段
		String groupId = frame.getHeader(Headers.Send.GROUP_ID);
		if (groupId == null) {
			return createErrorStompCommand("Null GroupId", frame);
		}

		// 3.获取bornTime字段
		String bornTimeString = frame.getHeader(Headers.Send.BORN_TIME);
		if (bornTimeString == null) {
			return createErrorStompCommand("Null bornTime", frame);
		}
		long bornTime = Long.parseLong(bornTimeString);

		// 4.获取committed字段
		String committedString = frame.getHeader(Headers.Send.COMMITTED);
		if (committedString == null) {
			return createErrorStompCommand("Null committed", frame);
		}
		boolean committed = Boolean.parseBoolean(committedString);

		// 5.获取flag字段
		String flagHeader = frame.getHeader(Headers.Send.FLAG);
		if (flagHeader == null) {
			return createErrorStompCommand("Null flag", frame);
		}
		int flag = Integer.parseInt(flagHeader);

		// 6.核对receipt
		String receiptId = frame.getHeader(Headers.RECEIPT_REQUESTED);
		int opaque = 0; // 设置默认的opaque为0 ，表示没有请求Response
		if (receiptId != null) {
			// The opaque links this command to its receipt id; ResponseCommandEncoder later looks
			// it up to fill receipt-id.
			opaque = OpaqueGenerator.getNextOpaque();
			opaque2Receipt.put(opaque, receiptId);
		}

		// 7.根据flag创建消息内容
		Message.MessageClassType type = FlagTranslator
				.getConcreteType(flag);
		Message message = null;
		// The flag decides the message class and, for strings, the charset used to decode the
		// body.
		if (type == Message.MessageClassType.BytesMessage) {
			message = new BytesMessage(UniqId.getInstance().getUniqIDHash());
			setBody(frame, (BytesMessage) message);
		} else if (type == Message.MessageClassType.StringMessage) {
			message = new StringMessage(UniqId.getInstance().getUniqIDHash());
			setStringBody(frame, flag, (StringMessage) message);
		}

		// 7.对必要字段进行设置
		setRequiredField(topic, messageType, groupId, bornTime, committed,
				flag, message);

		// 8. 对可选字段进行设置(如果field为空，则获取配置的默认字段)
		setOptionalField(frame, message);

		// 9. 返回SendMesageCommand
		SendMessageCommand sendMessageCommand = new SendMessageCommand(message);
		sendMessageCommand.setOpaque(opaque);

		return sendMessageCommand;
	}

	// 设置可选字段
	private void setOptionalField(StompFrame frame, Message message) {
		// Each header falls back to the StompConstants defaults. A value that does not parse as a
		// number throws and becomes an ERROR command.
		message.setPriority(Integer.parseInt(getOptionalHeader(
				Headers.Message.PRIORITY, frame)));
		message.setTimeToLive(Integer.parseInt(getOptionalHeader(
				Headers.Message.TIMETOLIVE, frame)));
		message.setDLQTime(Integer.parseInt(getOptionalHeader(
				Headers.Message.DLQ_TIME, frame)));
		message.setPostTimeout(Integer.parseInt(getOptionalHeader(
				Headers.Message.POST_TIMEOUT, frame)));
		message.setPostDelayTime(Long.parseLong(getOptionalHeader(
				Headers.Message.POST_DELAYTIME, frame)));
		message.setPublisherHostName(getOptionalHeader(
				Headers.Message.PUBLISHER_HOSTNAME, frame));
	}

	public String getOptionalHeader(String key, StompFrame frame) {
		String result = frame.getHeader(key);
		// Returns null when neither the frame nor the default table has the key.
		if (result == null) {
			result = StompConstants.MESSAGE_HEADER_KEY_DEFAULT_VALUE.get(key);
		}
		return result;
	}

	// 设置消息内容为字符串
	private void setStringBody(StompFrame frame, int flag, StringMessage message)
			throws UnsupportedEncodingException {
		Message.Charset charset = FlagTranslator
				.getCharset(flag);
		// charset.toString() must yield a Java charset name. Otherwise
		// UnsupportedEncodingException is thrown and reported as an ERROR command.
		message.setBody(new String(frame.getContent(), charset.toString()));
	}

	// 设置消息内容
	private void setBody(StompFrame frame, BytesMessage message) {
		message.setBody(frame.getContent());
	}

	// 设置必要的头部信息
	private void setRequiredField(String topic, String messageType,
			String groupId, long bornTime, boolean committed, int flag,
			Message message) {
		message.setTopic(topic);
		message.setMessageType(messageType);
		message.setGroupId(groupId);
		message.setCommitted(committed);
		MessageAccessor.setBornTime(message, bornTime);
		MessageAccessor.setFlag(message, flag);
	}

	// 创建一个出错情况下的StompFrame
	private Command createErrorStompCommand(String message, StompFrame request) {
		// The request frame is not copied into the error; only the message header is set.
		StompFrame stompFrame = new StompFrame(Responses.ERROR);
		stompFrame.addHeader(Headers.Error.MESSAGE, message);
		return new StompCommand(stompFrame);
	}

	// decode内容
	private boolean decodeContent(IoBuffer buffer, StompFrame request) {
		int index = -1;
		int contentLength = 0;
		// 如果content中设置了Content-Length字段
		if (request.getHeader(Headers.CONTENT_LENGTH) != null) {
			contentLength = Integer.parseInt(request
					.getHeader(Headers.CONTENT_LENGTH));
			if (contentLength < 0) {
				throw new NotifyCodecException("Illegal content-length,"
						+ contentLength);
			}
			// Example: content-length 5 needs at least 6 bytes remaining, the body plus its
			// terminator. A header that is not an integer throws NumberFormatException out of
			// decode.
			if (buffer.remaining() < contentLength + NULL.length()) { // 数据不足(含\0结束符)，等待更多数据
				return false;
			}
		} else {
			// 如果content中没有设置Content-Length字段，通过NULL字段判断Content结束位置
			index = NULL_MATCHER.matchFirst(buffer);
			if (index < 0) {
				return false;
			}

			// Example: position 10 and a NUL at 15 give a 5-byte body, so without content-length
			// the body cannot contain a NUL.
			contentLength = index - buffer.position();
		}

		byte[] content = new byte[contentLength];
		buffer.get(content);
		request.setContent(content);

		// 越过content之后的\0结束符
		buffer.skip(NULL.length());
		return true;
	}

	// decode头部信息
	private boolean decodeHeaders(IoBuffer buffer, StompFrame stompFrame) {
		// 没有头部时，action行之后紧跟空行
		if (buffer.hasRemaining() && buffer.get(buffer.position()) == '\n') {
			// A newline right after the action line means the frame has no headers; only that byte
			// is consumed.
			buffer.skip(1);
			return true;
		}
		// 查找头部结束处的空行(\n\n)
		int index = BLANKLINE_MATCHER.matchFirst(buffer);
		// Without a complete blank line nothing is consumed, and the headers are retried on the
		// next call.
		if (index < 0) {
			return false;
		}

		// 获取不为空的头部信息
		String headerString = getLineString(buffer, index - buffer.position());
		String[] lines = NEWLINE_SPLIT.split(headerString);
		for (String line : lines) {
			// Lines without a colon, or starting with one, are ignored. Only the first colon
			// splits, so values may contain colons, and a repeated key is passed to addHeader
			// again.
			if (line.indexOf(Headers.SEPERATOR) > 0) {
				String[] keyValue = HEADER_SPLIT.split(line, 2);
				if (keyValue.length >= 2) {
					stompFrame.addHeader(keyValue[0].trim(), keyValue[1].trim());
				}
			}

		}

		// 越过空行的第二个\n
		buffer.skip(1);
		return true;
	}

	// buffer的字符串化
	private String getLineString(IoBuffer buffer, int length) {
		byte[] bytes = new byte[length];
		buffer.get(bytes);

		// Bytes are decoded as UTF-8; the skip then consumes the one-byte terminator the caller
		// located.
		String line = new String(bytes, Charset.forName(CHARSET));
		buffer.skip(1);
		return line;
	}
}
