/*
 * Builds one STOMP frame from an action, headers kept in insertion order, and optional content.
 * encodeContent lays these out into the byte array that getFrame returns, and later changes to
 * headers or content need another encodeContent call. The decode state lets a decoder track
 * whether it is still reading headers or the body.
 */
package com.taobao.pushit.notify.remoting.core.command.stomp;

import com.taobao.pushit.notify.remoting.core.codec.stomp.Stomp;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @Description : 一个STOMP帧：命令行、key:value头部、空行、内容和\0结束符
 * 
 */
public class StompFrame {
	// 解码进度
	public static enum DecodeState {
		HEADER, BODY
	}

	private final String action;

	private DecodeState decodeState;

	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	private byte[] content;

	private byte[] frame;

	public StompFrame(String action) {
		this(action, DecodeState.HEADER);
	}

	public StompFrame(String action, DecodeState decodeState) {
		this.action = action;
		this.decodeState = decodeState;
	}

	public DecodeState getDecodeState() {
		return decodeState;
	}

	public void setDecodeState(DecodeState decodeState) {
		this.decodeState = decodeState;
	}

	public String getAction() {
		return action;
	}

	public void addHeader(String key, String value) {
		// A repeated key replaces the value but keeps its first position in the order.
		headers.put(key, value);
	}

	public String getHeader(String key) {
		return headers.get(key);
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	/**
	 * 按STOMP格式排列帧；content-length头部给出内容长度，内容中含\0也能完整读回
	 */
	public void encodeContent() {
		byte[] body = content == null ? new byte[0] : content;
		StringBuilder head = new StringBuilder(action).append(Stomp.NEWLINE);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			// Any content-length the caller set is dropped and recomputed below, so it always
			// matches the actual content and always comes last.
			if (!Stomp.Headers.CONTENT_LENGTH.equals(header.getKey())) {
				head.append(header.getKey()).append(Stomp.Headers.SEPERATOR).append(header.getValue())
						.append(Stomp.NEWLINE);
			}
		}
		// The length counts content bytes, not characters, and is 0 when content is null.
		head.append(Stomp.Headers.CONTENT_LENGTH).append(Stomp.Headers.SEPERATOR).append(body.length)
				.append(Stomp.NEWLINE).append(Stomp.NEWLINE);
		byte[] headBytes = head.toString().getBytes(Charset.forName(Stomp.CHARSET));
		ByteArrayOutputStream out = new ByteArrayOutputStream(headBytes.length + body.length + 1);
		out.write(headBytes, 0, headBytes.length);
		out.write(body, 0, body.length);
		out.write(0); // \0结束符
		frame = out.toByteArray();
	}

	public byte[] getFrame() {
		return frame;
	}
}
