/*
 * A message whose body is a raw byte array; it is also the wire form of messages with other origin
 * types. Sending leaves it as it is. On receipt, innerToProcessType uses the recorded origin type
 * to rebuild the original kind through MessageConverter.
 */
package com.taobao.pushit.notify.message;

import com.taobao.pushit.notify.common.config.MessageProperties;

import java.util.Arrays;

/**
 * bytes类型的Message，也是String、Object、Stream消息的发送形式，按原始类型还原
 */
public class BytesMessage extends Message {
    private static final long serialVersionUID = 2713628237296420736L;

    private byte[] body;

    public BytesMessage() {
        setConcreteType(Message.MessageClassType.BytesMessage);
        setOriginType(Message.MessageClassType.BytesMessage);
    }

    public BytesMessage(byte[] msgId) {
        this();
        setMessageId(msgId);
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    @Override
    public Message innerToSendType(MessageProperties properties) {
        return this;
    }

    @Override
    public Message innerToProcessType() {
        // A message that started as bytes, or whose origin type is not listed here, is handed back
        // unchanged.
        switch (getOriginType()) {
        case StringMessage:
            return MessageConverter.toStringMessage(this);
        case StreamMessage:
            return MessageConverter.toStreamMessage(this);
        case ObjectMessage:
            return MessageConverter.toObjectMessage(this);
        default:
            return this;
        }
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Arrays.hashCode(body);
    }

    @Override
    public boolean equals(Object obj) {
        // Body arrays are compared by content, which matches the content-based hash above.
        return super.equals(obj) && Arrays.equals(body, ((BytesMessage) obj).body);
    }
}
