/*
 * Unchecked base of the client exceptions, made from either a message text or a wrapped cause.
 */
package com.taobao.pushit.notify.client.exception;

/**
 * 客户端异常的基类
 */
public class NotifyClientException extends RuntimeException {
    private static final long serialVersionUID = 2594356146349574219L;

    public NotifyClientException(String message) {
        super(message);
    }

    public NotifyClientException(Throwable cause) {
        super(cause);
    }
}
