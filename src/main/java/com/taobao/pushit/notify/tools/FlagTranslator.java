/*
 * Packs several message attributes into one int. Each 4-bit field is read with getField and
 * replaced with setField, leaving all other bits intact, and the send-once marker is a single bit.
 * Setters return a new flag and change nothing in place, so calls chain, as when setBackCharset is
 * wrapped around setBackConcreteType.
 */
package com.taobao.pushit.notify.tools;

import com.taobao.pushit.notify.message.Message;

/**
 * 读写Message的flag标志位，每个字段占用各自的位：
 * 0-3位具体类型，4-7位原始类型(序号)，8-11位压缩模式，12-15位字符编码，16位单发标记
 */
public final class FlagTranslator {

    private static final int FIELD_MASK = 0xF;

    private static final int CONCRETE_TYPE_SHIFT = 0;
    private static final int ORIGIN_TYPE_SHIFT = 4;
    private static final int COMPRESS_MODE_SHIFT = 8;
    private static final int CHARSET_SHIFT = 12;
    private static final int SEND_ONCE_BIT = 1 << 16;

    private FlagTranslator() {
    }

    private static byte getField(int flag, int shift) {
        return (byte) ((flag >>> shift) & FIELD_MASK);
    }

    private static int setField(int flag, int shift, int value) {
        // Clears the field, then ORs in the value cut to 4 bits: setField(0x1234, 4, 7) gives
        // 0x1204 | 0x70 = 0x1274, and a value of 17 would be stored as 1.
        return (flag & ~(FIELD_MASK << shift)) | ((value & FIELD_MASK) << shift);
    }

    public static Message.MessageClassType getConcreteType(int flag) {
        return Message.MessageClassType.parseByte(getField(flag, CONCRETE_TYPE_SHIFT));
    }

    public static int setBackConcreteType(int flag, Message.MessageClassType type) {
        return setField(flag, CONCRETE_TYPE_SHIFT, type.toByte());
    }

    public static Message.MessageClassType getOriginType(int flag) {
        // Unlike the other fields, the origin type is stored as the enum's ordinal and read back
        // by index into values().
        return Message.MessageClassType.values()[getField(flag, ORIGIN_TYPE_SHIFT)];
    }

    public static int setBackOriginType(int flag, Message.MessageClassType type) {
        return setField(flag, ORIGIN_TYPE_SHIFT, type.ordinal());
    }

    public static Message.CompressMode getCompressMode(int flag) {
        return Message.CompressMode.parseByte(getField(flag, COMPRESS_MODE_SHIFT));
    }

    public static int setBackCompressMode(int flag, Message.CompressMode mode) {
        return setField(flag, COMPRESS_MODE_SHIFT, mode.toByte());
    }

    public static Message.Charset getCharset(int flag) {
        return Message.Charset.parseByte(getField(flag, CHARSET_SHIFT));
    }

    public static int setBackCharset(int flag, Message.Charset charset) {
        return setField(flag, CHARSET_SHIFT, charset.toByte());
    }

    public static boolean isSendOnceMessage(int flag) {
        return (flag & SEND_ONCE_BIT) != 0;
    }

    public static int setBackSendOnceMessage(int flag, boolean sendOnceMessage) {
        // Sets or clears only bit 16, whose value is 0x10000.
        return sendOnceMessage ? flag | SEND_ONCE_BIT : flag & ~SEND_ONCE_BIT;
    }
}
