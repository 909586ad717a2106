/*
 * Unchecked client exception for an illegal argument; it carries only a message text and no cause.
 */
package com.taobao.pushit.notify.client.exception;

/**
 * 客户端传入了非法参数
 */
public class NotifyClientIllegalArgumentException extends NotifyClientException {
    private static final long serialVersionUID = -4064379120853476271L;

    public NotifyClientIllegalArgumentException(String message) {
        super(message);
    }
}
