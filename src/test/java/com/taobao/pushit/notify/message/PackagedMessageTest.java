/*
 * Checks PackagedMessage, a batch bound to the topic of its first message. toSendType is expected
 * to work in place: it turns a long sub-message into bytes and gives every entry the package's
 * group id. toProcessType then restores the entries. Adding is expected to refuse another topic, a
 * nested package and a 51st message. Removal matches by equality, body included, and clearPackage
 * frees the topic for a new one.
 */
package com.taobao.pushit.notify.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.taobao.pushit.notify.client.exception.NotifyClientException;
import com.taobao.pushit.notify.client.exception.NotifyClientIllegalArgumentException;
import com.taobao.pushit.notify.common.config.MessageProperties;

import java.util.List;

import org.junit.Test;

/**
 * A batch of messages of one topic is sent and processed as one.
 */
public class PackagedMessageTest {

    /**
     * Builds a StringMessage with the given topic and body and the fixed message type "text".
     */
    private static StringMessage stringMessage(String topic, String body) {
        StringMessage message = new StringMessage();
        message.setTopic(topic);
        message.setMessageType("text");
        message.setBody(body);
        return message;
    }

    @Test
    public void eachSubMessageIsConvertedToItsSendFormAndBack() {
        StringBuilder longBody = new StringBuilder();
        // The body reaches at least 2000 characters, past the default maximum string size. The
        // string entry is therefore expected to be sent as bytes, while the BytesMessage stays as
        // it is.
        while (longBody.length() < 2000) {
            longBody.append("long body ");
        }
        BytesMessage bytes = new BytesMessage();
        bytes.setTopic("orders");
        bytes.setMessageType("raw");
        bytes.setBody(new byte[] { 1, 2, 3 });
        PackagedMessage packaged = new PackagedMessage();
        packaged.addMessage(stringMessage("orders", longBody.toString()));
        packaged.addMessage(bytes);
        packaged.setGroupId("order-service");

        // The package itself is returned. Its list entries have been swapped for their send forms,
        // since the first entry, added as a StringMessage, is now a BytesMessage.
        assertSame(packaged, packaged.toSendType(new MessageProperties()));
        List<Message> sent = packaged.getMessageList();
        assertTrue(sent.get(0) instanceof BytesMessage);
        // The group id was set on the package after the messages were added, yet it reaches both
        // sub-messages.
        assertEquals("order-service", sent.get(0).getGroupId());
        assertEquals("order-service", sent.get(1).getGroupId());

        // The return value is ignored; the converted entries are read back from the package's own
        // list.
        packaged.toProcessType();
        List<Message> processed = packaged.getMessageList();
        assertEquals(longBody.toString(), ((StringMessage) processed.get(0)).getBody());
        assertArrayEquals(new byte[] { 1, 2, 3 }, ((BytesMessage) processed.get(1)).getBody());
    }

    @Test
    public void refusesOtherTopicsPackagesAndAFiftyFirstMessage() {
        final PackagedMessage packaged = new PackagedMessage();
        packaged.addMessage(stringMessage("orders", "first"));

        // A message of another topic and a nested PackagedMessage are both refused with
        // NotifyClientIllegalArgumentException.
        assertThrows(NotifyClientIllegalArgumentException.class, () -> packaged.addMessage(stringMessage("users", "x")));
        assertThrows(NotifyClientIllegalArgumentException.class, () -> packaged.addMessage(new PackagedMessage()));

        // The loop adds 49 more messages, bringing the package to 50. The next add is the 51st and
        // is refused with an error message that mentions 50.
        for (int i = 1; i < 50; i++) {
            packaged.addMessage(stringMessage("orders", "body " + i));
        }
        NotifyClientException full = assertThrows(NotifyClientException.class,
                () -> packaged.addMessage(stringMessage("orders", "51st")));
        assertTrue(full.getMessage().contains("50"));
    }

    @Test
    public void removeTakesOutAnEqualMessageAndClearAcceptsANewTopic() {
        PackagedMessage packaged = new PackagedMessage();
        StringMessage first = stringMessage("orders", "first");
        first.setMessageId(new byte[] { 9 });
        packaged.addMessage(first);
        packaged.addMessage(stringMessage("orders", "second"));

        StringMessage otherBody = new StringMessage();
        MessageAccessor.copyProperties(first, otherBody);
        otherBody.setBody("changed");
        // This copy has the same id and properties but a different body, so it does not equal
        // first and nothing is removed. Equality therefore includes the body.
        packaged.removeMessage(otherBody);
        assertEquals(2, packaged.getMessageListSize());

        StringMessage copy = new StringMessage();
        MessageAccessor.copyProperties(first, copy);
        copy.setBody("first");
        // With the body made the same, the copy equals first and removes it, leaving only
        // "second".
        packaged.removeMessage(copy);
        assertEquals(1, packaged.getMessageListSize());
        assertEquals("second", ((StringMessage) packaged.getMessageList().get(0)).getBody());

        // After clearPackage the package no longer holds the orders topic, so a message of another
        // topic is accepted and sets the topic anew.
        packaged.clearPackage();
        packaged.addMessage(stringMessage("users", "other topic"));
        assertEquals("users", packaged.getTopic());
    }
}
