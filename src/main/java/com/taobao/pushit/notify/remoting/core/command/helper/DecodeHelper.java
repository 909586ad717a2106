/*
 * Reads fields written by EncoderHelper, where each value starts with a one-byte FieldType tag
 * followed by its payload. The typed getters consume the tag, check it and throw
 * IllegalArgumentException on a mismatch. The string, map, list, byte array and timestamp readers
 * also accept a NULL tag. Every call moves the buffer forward, so callers must read fields in the
 * same order they were written. Map and list elements go through the generic get, which dispatches
 * on the tag.
 */
package com.taobao.pushit.notify.remoting.core.command.helper;

import com.taobao.pushit.notify.remoting.core.buffer.IoBuffer;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DecodeHelper {

    /**
     * Caps both the initial capacity and the size of each chunk, so a large declared length does
     * not allocate its full size before any bytes are read.
     */
    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * The tag byte is consumed before the check, so on a mismatch the buffer has already moved one
     * byte.
     */
    public static final byte getINT8(IoBuffer buffer) {
        checkType(buffer.get(), FieldType.INT8.getValue());
        return buffer.get();
    }

    public static final short getINT16(IoBuffer buffer) {
        checkType(buffer.get(), FieldType.INT16.getValue());
        return buffer.getShort();
    }

    public static final int getINT32(IoBuffer buffer) {
        checkType(buffer.get(), FieldType.INT32.getValue());
        return buffer.getInt();
    }

    public static final long getINT64(IoBuffer buffer) {
        checkType(buffer.get(), FieldType.INT64.getValue());
        return buffer.getLong();
    }

    /**
     * A NULL tag yields null. Otherwise a STRING tag is followed by a length and then that many
     * UTF-8 bytes. For example, length 3 followed by the bytes of "abc" returns "abc".
     */
    public static final String getString(IoBuffer buffer) {

        byte fieldType = buffer.get();
        if (fieldType == FieldType.NULL.getValue()) {
            return null;
        } else {
            checkType(fieldType, FieldType.STRING.getValue());
            return innerGetString(buffer);
        }
    }

    private static String innerGetString(IoBuffer buffer) {

        // The length is read as a raw int with no tag of its own, matching putStringWithoutType.
        // Map and list sizes, by contrast, carry an INT32 tag.
        int len = buffer.getInt();
        byte[] bs = readBytes(buffer, len);
        try {
            return new String(bs, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static Boolean getBoolean(IoBuffer buffer) {
        checkType(buffer.get(), FieldType.BOOLEAN.getValue());
        return innerGetBoolean(buffer);
    }

    private static Boolean innerGetBoolean(IoBuffer buffer) {
        // Only the byte 1 reads as true. Any other byte, for example 2, reads as false.
        return buffer.get() == 1;
    }

    public static char getChar(IoBuffer buffer) {
        checkType(buffer.get(), FieldType.CHAR.getValue());
        return innerGetChar(buffer);
    }

    private static char innerGetChar(IoBuffer buffer) {
        return (char) buffer.get();
    }

    public static float getFloat(IoBuffer buffer) {
        checkType(buffer.get(), FieldType.FLOAT.getValue());
        return buffer.getFloat();
    }

    public static double getDouble(IoBuffer buffer) {
        checkType(buffer.get(), FieldType.DOUBLE.getValue());
        return buffer.getDouble();
    }

    /**
     * A NULL tag returns -1, so the caller cannot tell a null timestamp from a stored value of -1.
     */
    public static long getTimestamp(IoBuffer buffer) {

        byte fieldType = buffer.get();

        if (fieldType == FieldType.NULL.getValue()) {
            return -1L;
        }
        checkType(fieldType, FieldType.TIMESTAMP.getValue());

        return buffer.getLong();
    }

    /**
     * Decodes a value of any tag without checking for an expected one. A TIMESTAMP comes back as a
     * Long holding milliseconds, not a Timestamp. MAP, LIST and ARRAY have no case here, so nested
     * collections reach the default branch and throw IllegalStateException.
     */
    private static Object get(IoBuffer buffer) {
        byte fieldType = buffer.get();
        FieldType ft = FieldType.valueOf(fieldType);
        Object obj = null;
        switch (ft) {
        case INT8:
            obj = buffer.get();
            break;
        case INT16:
            obj = buffer.getShort();
            break;
        case INT32:
            obj = buffer.getInt();
            break;
        case INT64:
            obj = buffer.getLong();
            break;
        case STRING:
            obj = innerGetString(buffer);
            break;
        case FLOAT:
            obj = buffer.getFloat();
            break;
        case DOUBLE:
            obj = buffer.getDouble();
            break;
        case CHAR:
            obj = innerGetChar(buffer);
            break;
        case BOOLEAN:
            obj = innerGetBoolean(buffer);
            break;
        case TIMESTAMP:
            obj = buffer.getLong();
            break;
        case NULL:
            obj = null;
            break;
        default:
            throw new IllegalStateException("Unknow fieldType " + ft + " for decoding");
        }
        return obj;
    }

    /**
     * Returns a raw HashMap. The size is read with getINT32, so it must carry its own INT32 tag. A
     * key with a NULL tag becomes a null key. If the same key appears twice, the later value
     * replaces the earlier one.
     */
    public static Map getMap(IoBuffer buffer) {

        byte fieldType = buffer.get();

        if (fieldType == FieldType.NULL.getValue()) {
            return null;
        }
        checkType(fieldType, FieldType.MAP.getValue());
        Map map = new HashMap();
        int size = getINT32(buffer);
        // Rejects a negative count with an error instead of quietly returning an empty map.
        checkSize(size);
        for (int i = 0; i < size; i++) {
            String key = getString(buffer);
            Object value = get(buffer);
            map.put(key, value);
        }
        return map;
    }

    public static List<Object> getList(IoBuffer buffer) {

        byte fieldType = buffer.get();
        if (fieldType == FieldType.NULL.getValue()) {
            return null;
        }
        checkType(fieldType, FieldType.LIST.getValue());
        int size = getINT32(buffer);
        checkSize(size);
        // Starts with capacity min(size, 8192) and grows as elements are added. For example, a
        // declared size of 1,000,000 starts with a capacity of 8192.
        List<Object> list = new ArrayList<Object>(Math.min(size, READ_CHUNK_SIZE));
        for (int i = 0; i < size; i++) {
            list.add(get(buffer));
        }
        return list;
    }

    /**
     * Layout is an ARRAY tag, an INT8 element-type tag, a tagged INT32 length and then the raw
     * bytes. A length of 0 returns an empty array.
     */
    public static byte[] getByteArray(IoBuffer buffer) {

        byte fieldType = buffer.get();

        if (fieldType == FieldType.NULL.getValue()) {
            return null;
        }
        checkType(fieldType, FieldType.ARRAY.getValue());
        checkType(buffer.get(), FieldType.INT8.getValue());

        int size = getINT32(buffer);
        return readBytes(buffer, size);

    }

    /**
     * Copies bytes in chunks of at most 8192. For example, len 20000 reads chunks of 8192, 8192
     * and 3616, and left reaches exactly 0. A len of 0 skips the loop and returns an empty array.
     */
    private static byte[] readBytes(IoBuffer buffer, int len) {
        checkSize(len);
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, READ_CHUNK_SIZE));
        int left = len;
        while (left > 0) {
            byte[] chunk = new byte[Math.min(left, READ_CHUNK_SIZE)];
            buffer.get(chunk);
            out.write(chunk, 0, chunk.length);
            left -= chunk.length;
        }
        return out.toByteArray();
    }

    private static void checkSize(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("Negative size " + size);
        }
    }

    /**
     * The error message shows both tag bytes, the expected one first and then the one actually
     * found.
     */
    private static void checkType(byte source, byte target) {
        if (source != target) {
            throw new IllegalArgumentException("Wrong type,expect " + target + ",but was "
                    + source);
        }
    }
}
