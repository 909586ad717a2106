package com.taobao.pushit.notify.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.taobao.pushit.notify.tools.FlagTranslator;
import com.taobao.pushit.notify.utils.UniqId;

import java.util.Arrays;

import org.junit.Test;

/**
 * Typed user properties and the message's field rules.
 */
public class MessageRulesTest {

    @Test
    public void typedPropertiesReadBack() throws Exception {
        StringMessage message = new StringMessage();
        message.setByteProperty("byte", (byte) -3);
        message.setShortProperty("short", (short) 300);
        message.setIntProperty("int", 70000);
        message.setLongProperty("long", 1L << 40);
        message.setFloatProperty("float", 1.5f);
        message.setDoubleProperty("double", 2.25);
        message.setBooleanProperty("boolean", true);
        message.setStringProperty("string", "值");

        assertEquals(-3, message.getByteProperty("byte"));
        assertEquals(300, message.getShortProperty("short"));
        assertEquals(70000, message.getIntProperty("int"));
        assertEquals(1L << 40, message.getLongProperty("long"));
        assertEquals(1.5f, message.getFloatProperty("float"), 0);
        assertEquals(2.25, message.getDoubleProperty("double"), 0);
        assertTrue(message.getBooleanProperty("boolean"));
        assertEquals("值", message.getStringProperty("string"));
        assertEquals(8, message.getPropertyNames().size());
        assertTrue(message.propertyExists("int"));
    }

    @Test
    public void fieldRulesThrowAsWritten() {
        final StringMessage message = new StringMessage();

        assertThrows(IllegalArgumentException.class, () -> message.setIntProperty("a\u0001b", 1));
        assertThrows(IllegalArgumentException.class, () -> message.setStringProperty("name", "x\u0002y"));
        Exception missing = assertThrows(Exception.class, () -> message.getIntProperty("absent"));
        assertTrue(missing.getMessage().contains("absent"));

        assertThrows(IllegalArgumentException.class, () -> message.setPriority(0));
        assertThrows(IllegalArgumentException.class, () -> message.setPriority(11));
        message.setPriority(10);
        assertEquals(10, message.getPriority());

        assertThrows(IllegalArgumentException.class, () -> message.setTopic("a topic"));
        assertThrows(IllegalArgumentException.class, () -> message.setGroupId("group\t1"));
        assertThrows(IllegalArgumentException.class, () -> message.setMessageType("type\n"));
        assertThrows(IllegalArgumentException.class, () -> message.replyWhenDeliverd("g1", "g2", null));
    }

    @Test
    public void replyGroupsCollapseDuplicates() {
        StringMessage message = new StringMessage();
        message.replyWhenDeliverd("g1", "g2", "g1");

        String[] groups = MessageAccessor.getReplyWhenDeliveredGroups(message);
        Arrays.sort(groups);
        assertArrayEquals(new String[] { "g1", "g2" }, groups);
    }

    @Test
    public void flagFieldsSetOneAfterAnotherAllReadBack() {
        for (Message.MessageClassType origin : Message.MessageClassType.values()) {
            int flag = FlagTranslator.setBackConcreteType(0, Message.MessageClassType.BytesMessage);
            flag = FlagTranslator.setBackOriginType(flag, origin);
            flag = FlagTranslator.setBackCompressMode(flag, Message.CompressMode.ZLIBCompress);
            flag = FlagTranslator.setBackCharset(flag, Message.Charset.UTF8Charset);
            flag = FlagTranslator.setBackSendOnceMessage(flag, true);

            assertEquals(Message.MessageClassType.BytesMessage, FlagTranslator.getConcreteType(flag));
            assertEquals(origin, FlagTranslator.getOriginType(flag));
            assertEquals(Message.CompressMode.ZLIBCompress, FlagTranslator.getCompressMode(flag));
            assertEquals(Message.Charset.UTF8Charset, FlagTranslator.getCharset(flag));
            assertTrue(FlagTranslator.isSendOnceMessage(flag));

            flag = FlagTranslator.setBackConcreteType(flag, Message.MessageClassType.StringMessage);
            flag = FlagTranslator.setBackSendOnceMessage(flag, false);
            assertEquals(Message.MessageClassType.StringMessage, FlagTranslator.getConcreteType(flag));
            assertFalse(FlagTranslator.isSendOnceMessage(flag));
            assertEquals(origin, FlagTranslator.getOriginType(flag));
            assertEquals(Message.Charset.UTF8Charset, FlagTranslator.getCharset(flag));
        }
        for (Message.MessageClassType type : new Message.MessageClassType[] {
                Message.MessageClassType.ObjectMessage, Message.MessageClassType.StreamMessage }) {
            assertEquals(type, FlagTranslator.getConcreteType(FlagTranslator.setBackConcreteType(0, type)));
        }
    }

    @Test
    public void printedFormsAndEqualityFollowTheFields() {
        BytesMessage message = new BytesMessage(UniqId.getInstance().getUniqIDHash());
        message.setTopic("orders");
        message.setMessageType("created");
        message.setGroupId("order-service");
        message.setBody(new byte[] { 1 });

        String text = message.toStringWithoutBody();
        assertTrue(text.contains("id:" + UniqId.getInstance().bytes2string(message.getMessageId())));
        assertTrue(text.contains("topic:orders"));
        assertTrue(message.toExtStringWithoutBody().contains("ConcreteType: BytesMessage"));
        assertTrue(message.toFullStringWithoutBody().contains("Priority:5"));

        BytesMessage copy = new BytesMessage();
        MessageAccessor.copyProperties(message, copy);
        copy.setBody(new byte[] { 1 });
        assertEquals(message, copy);
        assertEquals(message.hashCode(), copy.hashCode());
        copy.setBody(new byte[] { 2 });
        assertNotEquals(message, copy);
        assertNull(UniqId.getInstance().bytes2string(null));
    }
}
