/*
 * Holds a text body that travels as a string unless its measured size is too large. In that case
 * it is converted to a BytesMessage whose origin type still says StringMessage, so BytesMessage
 * restores it on receipt.
 */
package com.taobao.pushit.notify.message;

import com.taobao.pushit.notify.common.config.MessageProperties;
import com.taobao.pushit.notify.utils.Util;

/**
 * 字符串类型的Message；消息体按字符集编码后超过maxStringMessageSize时以BytesMessage发送
 */
public class StringMessage extends Message {
    private static final long serialVersionUID = -3540357226335950637L;

    private String body;

    public StringMessage() {
        setConcreteType(Message.MessageClassType.StringMessage);
        setOriginType(Message.MessageClassType.StringMessage);
    }

    public StringMessage(byte[] msgId) {
        this();
        setMessageId(msgId);
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public Message innerToSendType(MessageProperties properties) {
        // The comparison is strict: with a limit of 4, a body that Util.length measures as 4 in
        // the message's charset stays a StringMessage, and one measuring 5 is converted.
        if (Util.length(body, getCharset().toString()) > properties.getMaxStringMessageSize()) {
            return MessageConverter.toBytesMessage(this);
        }
        return this;
    }

    @Override
    public Message innerToProcessType() {
        return this;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + ((body == null) ? 0 : body.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;
        String otherBody = ((StringMessage) obj).body;
        return body == null ? otherBody == null : body.equals(otherBody);
    }
}
