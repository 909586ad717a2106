/*
 * Carries content written into a heap ByteBuffer of 1024 bytes unless setBuffer replaces it.
 * Sending converts it into a BytesMessage through MessageConverter, and because the origin type
 * stays StreamMessage, a receiving BytesMessage converts it back.
 */
package com.taobao.pushit.notify.message;

import com.taobao.pushit.notify.common.config.MessageProperties;

import java.nio.ByteBuffer;

/**
 * Stream形式的Message：调用者通过getByteBuffer()写入内容，以BytesMessage发送
 */
public class StreamMessage extends Message {
    private static final long serialVersionUID = 1630563851932735449L;

    private static final int DEFAULT_BUFFER_SIZE = 1024;

    private ByteBuffer buffer = ByteBuffer.allocate(DEFAULT_BUFFER_SIZE);

    private boolean readable = false;

    private boolean writable = true;

    public StreamMessage() {
        // The concrete type is the bytes form on the wire; the origin type tells the receiver what
        // to rebuild.
        setConcreteType(Message.MessageClassType.BytesMessage);
        setOriginType(Message.MessageClassType.StreamMessage);
    }

    public StreamMessage(byte[] msgId) {
        this();
        setMessageId(msgId);
    }

    public ByteBuffer getByteBuffer() {
        return buffer;
    }

    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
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
