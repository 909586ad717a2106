/*
 * Wraps a cause when message content cannot be encoded or decoded; unchecked like its base.
 */
package com.taobao.pushit.notify.client.exception;

/**
 * 消息内容编解码失败
 */
public class NotifyClientCodecException extends NotifyClientException {
    private static final long serialVersionUID = 6313470932519722468L;

    public NotifyClientCodecException(Throwable cause) {
        super(cause);
    }
}
