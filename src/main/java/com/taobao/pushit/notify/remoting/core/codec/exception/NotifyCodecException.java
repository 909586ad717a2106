/*
 * Unchecked failure to encode or decode a command, made from a message text or a wrapped cause.
 */
package com.taobao.pushit.notify.remoting.core.codec.exception;

/**
 * @Description : 编解码异常
 * 
 */
public class NotifyCodecException extends RuntimeException {
	private static final long serialVersionUID = -2937489216482710527L;

	public NotifyCodecException(String message) {
		super(message);
	}

	public NotifyCodecException(Throwable cause) {
		super(cause);
	}
}
