/*
 * Checks the round trip through toSendType and toProcessType. A UTF-8 StringMessage of about 3000
 * characters is expected to leave as a zlib-compressed BytesMessage that records its origin type,
 * and to come back with an equal id, body, topic, type and property. A short string is expected to
 * be sent as the same object. Object and stream messages are expected to travel as BytesMessages
 * and to restore their map or buffer contents.
 */
package com.taobao.pushit.notify.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taobao.pushit.notify.common.config.MessageProperties;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * A user's message goes to its send form and back.
 */
public class MessageSendFormTest {

    /**
     * These are default settings. SettingsTest shows a default maximum string size of 1024, which
     * the long body here is well past and "short" is not.
     */
    private final MessageProperties properties = new MessageProperties();

    @Test
    public void longStringIsSentAsCompressedBytesAndComesBack() throws Exception {
        StringBuilder body = new StringBuilder();
        // The phrase mixes Chinese and ASCII text and is repeated until the body reaches at least
        // 3000 characters. Repeated text like this compresses well under zlib.
        while (body.length() < 3000) {
            body.append("订单已创建, order created; ");
        }
        StringMessage message = new StringMessage();
        message.setCharset(Message.Charset.UTF8Charset);
        message.setTopic("orders");
        message.setMessageType("created");
        message.setIntProperty("count", 7);
        message.setBody(body.toString());

        Message sent = message.toSendType(properties);

        assertTrue(sent instanceof BytesMessage);
        assertEquals(Message.CompressMode.ZLIBCompress, sent.getCompressMode());
        assertEquals(Message.MessageClassType.StringMessage, MessageAccessor.getOriginType(sent));
        // The sent body is compared with the uncompressed UTF-8 bytes of the text, so a smaller
        // array shows that compression took place.
        assertTrue(((BytesMessage) sent).getBody().length < body.toString().getBytes("utf-8").length);

        // toProcessType is expected to rebuild a StringMessage from the sent bytes, guided by the
        // origin type checked just above.
        StringMessage back = (StringMessage) sent.toProcessType();
        assertArrayEquals(message.getMessageId(), back.getMessageId());
        assertEquals(body.toString(), back.getBody());
        assertEquals("orders", back.getTopic());
        assertEquals("created", back.getMessageType());
        assertEquals(7, back.getIntProperty("count"));
        assertEquals(message, back);
    }

    @Test
    public void shortStringStaysAStringMessageWithAnId() {
        StringMessage message = new StringMessage();
        message.setBody("short");

        // A body under the limit is not converted: the same object comes back. The call still
        // gives the message an id.
        assertSame(message, message.toSendType(properties));
        assertNotNull(message.getMessageId());
    }

    @Test
    public void objectAndStreamMessagesComeBackWithTheirContent() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("a", 1);
        map.put("b", 2);
        ObjectMessage objectMessage = new ObjectMessage();
        objectMessage.setObject(map);

        Message sentObject = objectMessage.toSendType(properties);
        assertTrue(sentObject instanceof BytesMessage);
        assertEquals(map, ((ObjectMessage) sentObject.toProcessType()).getObject());

        StreamMessage streamMessage = new StreamMessage();
        // Three ints are written here. The test expects 12 bytes back, 4 for each int, readable in
        // the order they were written.
        streamMessage.getByteBuffer().putInt(1).putInt(2).putInt(3);

        Message sentStream = streamMessage.toSendType(properties);
        assertTrue(sentStream instanceof BytesMessage);
        ByteBuffer buffer = ((StreamMessage) sentStream.toProcessType()).getByteBuffer();
        assertEquals(12, buffer.remaining());
        assertEquals(1, buffer.getInt());
        assertEquals(2, buffer.getInt());
        assertEquals(3, buffer.getInt());
    }
}
