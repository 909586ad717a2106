/*
 * Writes one value of each supported tagged type into a 4-byte buffer that grows on demand, then
 * flips it. Each value is read back in the same order, and the test checks that no bytes are left
 * over. A second test shows that reading a value under a different type tag is refused.
 */
package com.taobao.pushit.notify.remoting.core.command.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.taobao.pushit.notify.remoting.core.buffer.IoBuffer;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Typed values, maps, lists and byte arrays are written with a type tag and read back.
 */
public class TaggedFieldCodingTest {

    /**
     * A 4-byte start with auto-expand forces several growths; the 300-byte array alone is larger
     * than the starting size.
     */
    @Test
    public void valuesWrittenIntoAGrowingBufferReadBackTheSame() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("count", 3);
        map.put("name", "名字");
        map.put("ratio", 0.5d);
        map.put("at", new Timestamp(1000L));
        List<Object> list = Arrays.<Object> asList((byte) 1, (short) 2, 3L, 1.5f, 'x', true, "s");
        // Only the last of 300 bytes is set, so a read cut short before the end would fail the
        // comparison.
        byte[] array = new byte[300];
        array[299] = 42;

        IoBuffer buffer = IoBuffer.allocate(4);
        buffer.setAutoExpand(true);
        EncoderHelper.putINT8(buffer, (byte) -1);
        EncoderHelper.putINT16(buffer, (short) -2);
        EncoderHelper.putINT32(buffer, Integer.MIN_VALUE);
        EncoderHelper.putINT64(buffer, Long.MAX_VALUE);
        EncoderHelper.putFloat(buffer, 2.5f);
        EncoderHelper.putDouble(buffer, -0.25);
        EncoderHelper.putString(buffer, "héllo 世界");
        // A null string is written as a marker that reads back as null, not as empty text.
        EncoderHelper.putString(buffer, null);
        EncoderHelper.putChar(buffer, 'q');
        EncoderHelper.putBoolean(buffer, false);
        EncoderHelper.putTimestamp(buffer, 123456789L);
        // A null timestamp reads back as -1 further down.
        EncoderHelper.putTimestamp(buffer, (Timestamp) null);
        EncoderHelper.putMap(buffer, map);
        EncoderHelper.putList(buffer, list);
        EncoderHelper.putByteArray(buffer, array);
        EncoderHelper.putByteArray(buffer, new byte[0]);
        // Sets the limit to the bytes written and rewinds to zero, so reads start at the first
        // tagged value.
        buffer.flip();

        assertEquals(-1, DecodeHelper.getINT8(buffer));
        assertEquals(-2, DecodeHelper.getINT16(buffer));
        assertEquals(Integer.MIN_VALUE, DecodeHelper.getINT32(buffer));
        assertEquals(Long.MAX_VALUE, DecodeHelper.getINT64(buffer));
        assertEquals(2.5f, DecodeHelper.getFloat(buffer), 0);
        assertEquals(-0.25, DecodeHelper.getDouble(buffer), 0);
        assertEquals("héllo 世界", DecodeHelper.getString(buffer));
        assertNull(DecodeHelper.getString(buffer));
        assertEquals('q', DecodeHelper.getChar(buffer));
        assertFalse(DecodeHelper.getBoolean(buffer));
        assertEquals(123456789L, DecodeHelper.getTimestamp(buffer));
        assertEquals(-1L, DecodeHelper.getTimestamp(buffer));
        // Map values come back by type; the Timestamp read from key "at" is its millisecond count,
        // 1000L, not a Timestamp.
        Map<?, ?> readMap = DecodeHelper.getMap(buffer);
        assertEquals(3, readMap.get("count"));
        assertEquals("名字", readMap.get("name"));
        assertEquals(0.5d, readMap.get("ratio"));
        assertEquals(1000L, readMap.get("at"));
        assertEquals(list, DecodeHelper.getList(buffer));
        assertArrayEquals(array, DecodeHelper.getByteArray(buffer));
        // The empty array written last reads back as null, not as a zero-length array.
        assertNull(DecodeHelper.getByteArray(buffer));
        // No bytes remain, so every reader consumed exactly what its writer wrote.
        assertFalse(buffer.hasRemaining());
    }

    @Test
    public void aReadExpectingAnotherTagThrows() {
        // Sixteen bytes are enough for one INT32, so no auto-expand is needed.
        IoBuffer buffer = IoBuffer.allocate(16);
        EncoderHelper.putINT32(buffer, 7);
        buffer.flip();

        // The tag written for INT32 is rejected by the INT64 reader with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> DecodeHelper.getINT64(buffer));
    }
}
