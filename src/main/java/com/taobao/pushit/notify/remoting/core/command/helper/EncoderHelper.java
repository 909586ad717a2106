/*
 * Writes typed values as a one-byte FieldType tag followed by the payload, the layout DecodeHelper
 * reads. Each public putX writes the tag and then calls a private WithoutType method that writes
 * only the payload; the composite writers reuse these payload methods. Null values, and null or
 * empty maps, lists and byte arrays, are written as a single NULL tag. Map values and list
 * elements go through put, which picks the tag from the value's runtime type using
 * FieldType.parse.
 */
package com.taobao.pushit.notify.remoting.core.command.helper;

import com.taobao.pushit.notify.remoting.core.buffer.IoBuffer;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class EncoderHelper {

    /**
     * Writes two bytes: the INT8 tag, then the value.
     */
    public static final void putINT8(IoBuffer buffer, byte b) {
        buffer.put(FieldType.INT8.getValue());
        putINT8WithoutType(buffer, b);
    }

    private static final void putINT8WithoutType(IoBuffer buffer, byte b) {
        buffer.put(b);
    }

    public static final void putINT16(IoBuffer buffer, short b) {
        buffer.put(FieldType.INT16.getValue());
        putINT16WithoutType(buffer, b);
    }

    private static final void putINT16WithoutType(IoBuffer buffer, short b) {
        buffer.putShort(b);
    }

    public static final void putINT32(IoBuffer buffer, int b) {
        buffer.put(FieldType.INT32.getValue());
        putINT32WithoutType(buffer, b);
    }

    private static final void putINT32WithoutType(IoBuffer buffer, int b) {
        buffer.putInt(b);
    }

    public static final void putINT64(IoBuffer buffer, long b) {
        buffer.put(FieldType.INT64.getValue());
        putINT64WithoutType(buffer, b);
    }

    private static final void putINT64WithoutType(IoBuffer buffer, long b) {
        buffer.putLong(b);
    }

    /**
     * A null string is written as a single NULL tag byte, which getString reads back as null.
     */
    public static final void putString(IoBuffer buffer, String s) {

        if (s == null) {
            putNull(buffer);
            return;
        }
        buffer.put(FieldType.STRING.getValue());
        putStringWithoutType(buffer, s);
    }

    /**
     * The length is the UTF-8 byte count, not the character count. For example, "é" is one char
     * but writes length 2. The length is written as a raw int with no tag, matching
     * innerGetString.
     */
    private static final void putStringWithoutType(IoBuffer buffer, String s) {
        try {
            byte[] bs = s.getBytes("utf-8");
            buffer.putInt(bs.length);
            buffer.put(bs);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static final void putFloat(IoBuffer buffer, float f) {
        buffer.put(FieldType.FLOAT.getValue());
        putFloatWithoutType(buffer, f);
    }

    private static final void putFloatWithoutType(IoBuffer buffer, float f) {
        buffer.putFloat(f);
    }

    public static final void putDouble(IoBuffer buffer, double d) {
        buffer.put(FieldType.DOUBLE.getValue());
        putDoubleWithoutType(buffer, d);
    }

    private static final void putDoubleWithoutType(IoBuffer buffer, double d) {
        buffer.putDouble(d);
    }

    public static final void putChar(IoBuffer buffer, char ch) {
        buffer.put(FieldType.CHAR.getValue());
        putCharWithoutType(buffer, ch);
    }

    private static final void putCharWithoutType(IoBuffer buffer, char ch) {
        // Cast to a single byte, matching the one-byte read in DecodeHelper.innerGetChar.
        putINT8WithoutType(buffer, (byte) ch);
    }

    public static final void putBoolean(IoBuffer buffer, boolean b) {
        buffer.put(FieldType.BOOLEAN.getValue());
        putBooleanWithoutType(buffer, b);
    }

    /**
     * True is written as byte 1 and false as byte 0, and getBoolean treats only 1 as true.
     */
    private static final void putBooleanWithoutType(IoBuffer buffer, boolean b) {
        if (b) {
            buffer.put((byte) 1);
        } else {
            buffer.put((byte) 0);
        }
    }

    /**
     * Always writes a TIMESTAMP tag followed by the long; this overload has no null form.
     */
    public static final void putTimestamp(IoBuffer buffer, long timestamp) {
        buffer.put(FieldType.TIMESTAMP.getValue());
        putINT64WithoutType(buffer, timestamp);
    }

    /**
     * A null Timestamp is written as a NULL tag, which getTimestamp reads back as -1.
     */
    public static final void putTimestamp(IoBuffer buffer, Timestamp timestamp) {
        if (timestamp == null) {
            buffer.put(FieldType.NULL.getValue());
            return;
        }
        putTimestampWithoutType(buffer, timestamp);
    }

    private static final void putTimestampWithoutType(IoBuffer buffer, Timestamp timestamp) {
        buffer.put(FieldType.TIMESTAMP.getValue());
        buffer.putLong(timestamp.getTime());
    }

    /**
     * 1.Byte 2.Char 3.Short 4.Integer 5.Long 6.Float 7.Double 8.String 9.Boolean
     * 10.Timestamp
     */
    private static final void put(IoBuffer buffer, Object obj) {

        // Each branch calls the public tagged writer, so every map value or list element carries
        // its own tag for DecodeHelper.get. FieldType.parse decides the branch. MAP, LIST and
        // ARRAY have no case, so if parse returns one of them the default branch throws
        // IllegalStateException.
        FieldType fieldType = FieldType.parse(obj);
        switch (fieldType) {
        case INT8:
            putINT8(buffer, ((Byte) obj).byteValue());
            break;
        case INT16:
            putINT16(buffer, ((Short) obj).shortValue());
            break;
        case INT32:
            putINT32(buffer, ((Integer) obj).intValue());
            break;
        case INT64:
            putINT64(buffer, ((Long) obj).longValue());
            break;
        case STRING:
            putString(buffer, (String) obj);
            break;
        case FLOAT:
            putFloat(buffer, ((Float) obj).floatValue());
            break;
        case DOUBLE:
            putDouble(buffer, ((Double) obj).doubleValue());
            break;
        case CHAR:
            putChar(buffer, ((Character) obj).charValue());
            break;
        case BOOLEAN:
            putBoolean(buffer, ((Boolean) obj).booleanValue());
            break;
        case TIMESTAMP:
            putTimestamp(buffer, (Timestamp) obj);
            break;
        case NULL:
            putNull(buffer);
            break;
        default:
            throw new IllegalStateException("Unknow fieldType " + fieldType);
        }
    }

    public static final void putNull(IoBuffer buffer) {
        buffer.put(FieldType.NULL.getValue());
    }

    /**
     * These java_type will be supported as values: 1.Byte 2.Char 3.Short
     * 4.Integer 5.Long 6.Float 7.Double 8.String 9.Boolean 10.Timestamp
     */
    public static final void putMap(IoBuffer buffer, Map<String, ?> map) {
        // A null or empty map is written as a NULL tag, so getMap returns null for it, not an
        // empty map. Otherwise the tagged INT32 size is followed by key and value pairs in the
        // map's iteration order.
        if (map == null || map.size() == 0) {
            putNull(buffer);
        } else {
            buffer.put(FieldType.MAP.getValue());
            putINT32(buffer, map.size());
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                // A null key is written as a NULL tag and becomes a null key on decode.
                putString(buffer, entry.getKey());
                put(buffer, entry.getValue());
            }
        }
    }

    public static final void putList(IoBuffer buffer, List<?> list) {
        // As with maps, a null or empty list is written as a NULL tag and getList reads it back as
        // null. Otherwise the tagged INT32 size is followed by each element with its own tag.
        if (list == null || list.size() == 0) {
            putNull(buffer);
        } else {
            buffer.put(FieldType.LIST.getValue());
            putINT32(buffer, list.size());
            for (Object e : list) {
                put(buffer, e);
            }
        }
    }

    /**
     * The element tag INT8 is written once, followed by the tagged INT32 length and then the raw
     * bytes with no per-byte tags. An empty array is written as NULL, so getByteArray returns null
     * for it.
     */
    public static final void putByteArray(IoBuffer buffer, byte[] array) {
        if (array == null || array.length == 0) {
            putNull(buffer);
        } else {
            buffer.put(FieldType.ARRAY.getValue());
            buffer.put(FieldType.INT8.getValue());
            putINT32(buffer, array.length);
            for (byte b : array) {
                putINT8WithoutType(buffer, b);
            }
        }
    }
}
