/*
 * Holds an arbitrary object. Sending turns it into a BytesMessage through MessageConverter, and a
 * receiving BytesMessage rebuilds it because the origin type stays ObjectMessage.
 */
package com.taobao.pushit.notify.message;

import com.taobao.pushit.notify.common.config.MessageProperties;

/**
 * 对象类型的Message，以序列化后的BytesMessage发送
 */
public class ObjectMessage extends Message {
    private static final long serialVersionUID = -6446412860465722393L;

    private Object object;

    public ObjectMessage() {
        // The concrete type names the bytes form that actually travels, while the origin type
        // records what to restore.
        setConcreteType(Message.MessageClassType.BytesMessage);
        setOriginType(Message.MessageClassType.ObjectMessage);
    }

    public ObjectMessage(byte[] msgId) {
        this();
        setMessageId(msgId);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public Message innerToSendType(MessageProperties properties) {
        return MessageConverter.toBytesMessage(this);
    }

    @Override
    public Message innerToProcessType() {
        return this;
    }
}
