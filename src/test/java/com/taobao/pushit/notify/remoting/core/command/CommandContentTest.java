/*
 * Checks that each request and response command survives its own encoding. A command is filled in,
 * and encodeContent writes its header and body. The factory then makes a blank command for the
 * same opcode, and decodeContent on the copied bytes must give back equal fields. The request and
 * response helpers share this path, and each also asserts that the factory chose the sender's
 * class. Further tests cover header bytes that fail to parse, an opcode with no response class,
 * and how a boolean ack takes its identity from the request.
 */
package com.taobao.pushit.notify.remoting.core.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.InvalidProtocolBufferException;
import com.taobao.pushit.notify.clientinfo.ClientInfo;
import com.taobao.pushit.notify.clientinfo.ControlInfo;
import com.taobao.pushit.notify.message.BytesMessage;
import com.taobao.pushit.notify.message.Message;
import com.taobao.pushit.notify.message.StringMessage;
import com.taobao.pushit.notify.remoting.core.codec.exception.NotifyCodecException;
import com.taobao.pushit.notify.remoting.core.command.notify.NotifyCommand;
import com.taobao.pushit.notify.remoting.core.command.request.CheckMessageCommand;
import com.taobao.pushit.notify.remoting.core.command.request.CloseSubscriptionCommand;
import com.taobao.pushit.notify.remoting.core.command.request.DeliverMessageCommand;
import com.taobao.pushit.notify.remoting.core.command.request.MessageCommitRollBackCommand;
import com.taobao.pushit.notify.remoting.core.command.request.NotifyDummyRequestCommand;
import com.taobao.pushit.notify.remoting.core.command.request.NotifyHeartBeatCommand;
import com.taobao.pushit.notify.remoting.core.command.request.NotifyRequestCommand;
import com.taobao.pushit.notify.remoting.core.command.request.OpenSubscriptionCommand;
import com.taobao.pushit.notify.remoting.core.command.request.SendMessageCommand;
import com.taobao.pushit.notify.remoting.core.command.request.SendMessageListCommand;
import com.taobao.pushit.notify.remoting.core.command.request.SendMetaDataCommand;
import com.taobao.pushit.notify.remoting.core.command.request.SendSubscriptionCommand;
import com.taobao.pushit.notify.remoting.core.command.request.SubscriptionRequestCommand;
import com.taobao.pushit.notify.remoting.core.command.response.CheckMessageAckCommand;
import com.taobao.pushit.notify.remoting.core.command.response.MessageAckCommand;
import com.taobao.pushit.notify.remoting.core.command.response.MessageListAckCommand;
import com.taobao.pushit.notify.remoting.core.command.response.NotifyBooleanAckCommand;
import com.taobao.pushit.notify.remoting.core.command.response.NotifyDummyAckCommand;
import com.taobao.pushit.notify.remoting.core.command.response.NotifyResponseCommand;
import com.taobao.pushit.notify.utils.UniqId;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

/**
 * Each command writes its fields to header and body bytes and reads them back; the factory
 * picks the class by opcode.
 */
public class CommandContentTest {

    /**
     * Header bytes that decoding cannot parse; the malformed-content test expects an
     * InvalidProtocolBufferException as the cause of the codec error.
     */
    private static final byte[] MALFORMED = { 0x0A, 0x05, 0x01 };

    /**
     * Uses a multi-byte property value and body so the round trip exercises UTF-8 text, and sets a
     * reply-on-deliver target; each call draws a new id from UniqId, so two calls give different
     * messages.
     */
    private static StringMessage stringMessage() {
        StringMessage message = new StringMessage(UniqId.getInstance().getUniqIDHash());
        message.setTopic("orders");
        message.setMessageType("created");
        message.setGroupId("order-service");
        message.setCharset(Message.Charset.UTF8Charset);
        message.setStringProperty("region", "华东");
        message.replyWhenDeliverd("audit");
        message.setBody("订单 42");
        return message;
    }

    /**
     * A priority and a body with a zero byte in the middle, so decoding must keep the full body
     * rather than stopping at the zero.
     */
    private static BytesMessage bytesMessage() {
        BytesMessage message = new BytesMessage(UniqId.getInstance().getUniqIDHash());
        message.setTopic("files");
        message.setMessageType("chunk");
        message.setGroupId("uploader");
        message.setPriority(9);
        message.setBody(new byte[] { 1, 0, 2 });
        return message;
    }

    /**
     * Encodes the sent command, asks the factory for a blank command by opcode, hands over only
     * header and body, and decodes. The unchecked cast takes the caller's target type, so a
     * mismatch shows up as a ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    private static <T extends NotifyRequestCommand> T request(NotifyRequestCommand sent) {
        // Must run first so that getHeader and getBody below hold the encoded content.
        sent.encodeContent();
        NotifyRequestCommand received = (NotifyRequestCommand) NotifyCommandFactory.newRequestCommand(sent.getOpCode());
        assertSame(sent.getClass(), received.getClass());
        // Only header and body pass across; anything the decoded command shows must therefore have
        // travelled in those bytes.
        received.setHeader(sent.getHeader());
        received.setBody(sent.getBody());
        received.decodeContent();
        return (T) received;
    }

    /**
     * Same round trip as request, but through newResponseCommand for the response opcode table.
     */
    @SuppressWarnings("unchecked")
    private static <T extends NotifyResponseCommand> T response(NotifyResponseCommand sent) {
        sent.encodeContent();
        NotifyResponseCommand received = (NotifyResponseCommand) NotifyCommandFactory.newResponseCommand(sent.getOpCode());
        assertSame(sent.getClass(), received.getClass());
        received.setHeader(sent.getHeader());
        received.setBody(sent.getBody());
        received.decodeContent();
        return (T) received;
    }

    @Test
    public void messageRequestsReadBackTheirMessages() {
        StringMessage string = stringMessage();
        BytesMessage bytes = bytesMessage();

        DeliverMessageCommand deliver = request(new DeliverMessageCommand(string));
        assertEquals(string, deliver.getMessage());
        SendMessageCommand send = request(new SendMessageCommand(bytes));
        assertEquals(bytes, send.getMessage());
        // The list must come back in the order it was sent, string message before bytes message.
        SendMessageListCommand list = request(new SendMessageListCommand(Arrays.<Message> asList(string, bytes)));
        assertEquals(Arrays.<Message> asList(string, bytes), list.getMessageList());

        CheckMessageCommand check = request(new CheckMessageCommand(string, new byte[] { 5 }));
        assertEquals(string, check.getMessage());
        assertArrayEquals(new byte[] { 5 }, check.getServerData());

        // A delay of 3000 and a ROLLBACK status; the assertions below expect each field to read
        // back as given.
        MessageCommitRollBackCommand rollback = request(new MessageCommitRollBackCommand(new byte[] { 6 },
                string.getMessageId(), 3000, MessageCommitRollBackCommand.Status.ROLLBACK));
        assertArrayEquals(string.getMessageId(), rollback.getMsgId());
        assertArrayEquals(new byte[] { 6 }, rollback.getServerData());
        assertEquals(3000, rollback.getPostDelayTime());
        assertTrue(rollback.isCommitted());
        assertEquals(MessageCommitRollBackCommand.Status.ROLLBACK, rollback.getStatus());
    }

    @Test
    public void controlRequestsReadBackTheirFields() {
        // Both client entries share one build-info map and one app name; the second has a null
        // description.
        Map<String, String> buildInfo = new HashMap<String, String>();
        buildInfo.put("client.version", "1.0");
        ControlInfo controlInfo = new ControlInfo();
        controlInfo.getClientInfoSet().add(new ClientInfo("g1", "orders", "order client", 1, buildInfo, "shop"));
        controlInfo.getClientInfoSet().add(new ClientInfo("g2", "users", null, 1, buildInfo, "shop"));

        SendMetaDataCommand metaData = request(new SendMetaDataCommand(controlInfo));
        assertEquals(controlInfo.getClientInfoSet(), metaData.getClientInfoSet());
        assertEquals(buildInfo, metaData.getBuildInfo());
        // A null description reads back as an empty string, while "g1" keeps its text; set order
        // is not fixed, so the expectation is chosen per entry.
        for (ClientInfo client : metaData.getClientInfoSet()) {
            assertEquals("shop", client.getAppName());
            assertEquals("g1".equals(client.getGroupId()) ? "order client" : "", client.getDescription());
        }

        // The three subscription kinds share the binding-string field through
        // SubscriptionRequestCommand, so one loop checks all of them.
        for (SubscriptionRequestCommand subscription : Arrays.asList(new SendSubscriptionCommand("orders/*"),
                new OpenSubscriptionCommand("orders/*"), new CloseSubscriptionCommand("orders/*"))) {
            assertEquals("orders/*", ((SubscriptionRequestCommand) request(subscription)).getBindingString());
        }

        NotifyDummyRequestCommand dummy = request(new NotifyDummyRequestCommand("ping"));
        assertEquals("ping", dummy.getDummy());
        // The factory-made heartbeat has no header content, so after encoding there is nothing to
        // copy and the decoded command's header stays null.
        NotifyHeartBeatCommand heartBeat = request((NotifyHeartBeatCommand) new NotifyCommandFactory().createHeartBeatCommand());
        assertNull(heartBeat.getHeader());
    }

    @Test
    public void responsesReadBackTheirFields() {
        // This deliver command is the request that the ack answers; its message id is reused as
        // the ack's id.
        DeliverMessageCommand deliver = new DeliverMessageCommand(bytesMessage());
        byte[] id = deliver.getMessage().getMessageId();

        MessageAckCommand ack = response(new MessageAckCommand(deliver, ResponseStatus.NO_ERROR, new byte[] { 4 }, id));
        assertArrayEquals(id, ack.getMessageId());
        assertArrayEquals(new byte[] { 4 }, ack.getServerData());

        // Each inner ack sets only one field, so the list ack must carry partly empty entries; the
        // request list is empty, so the acks do not depend on the request's messages.
        MessageAckCommand first = new MessageAckCommand();
        first.setMessageId(new byte[] { 1 });
        MessageAckCommand second = new MessageAckCommand();
        second.setServerData(new byte[] { 2 });
        MessageListAckCommand listAck = response(new MessageListAckCommand(
                new SendMessageListCommand(Arrays.<Message> asList()), ResponseStatus.NO_ERROR,
                Arrays.asList(first, second)));
        assertEquals(Arrays.asList(first, second), listAck.getMessageAckCommandList());

        // Null server data is enough here, since this command serves only as the request that the
        // check ack answers.
        CheckMessageCommand check = new CheckMessageCommand(bytesMessage(), null);
        CheckMessageAckCommand checkAck = response(new CheckMessageAckCommand(check, ResponseStatus.NO_ERROR, id,
                CheckMessageAckCommand.CheckResult.COMMITTED, new byte[] { 8 }, 500));
        assertArrayEquals(id, checkAck.getMessageId());
        assertEquals(CheckMessageAckCommand.CheckResult.COMMITTED, checkAck.getCheckResult());
        assertArrayEquals(new byte[] { 8 }, checkAck.getServerData());
        assertEquals(500, checkAck.getPostDelayTime());

        NotifyDummyAckCommand dummy = response(new NotifyDummyAckCommand(new NotifyDummyRequestCommand("ping"), "pong"));
        assertEquals("pong", dummy.getDummy());

        // Builds an ERROR boolean ack with a multi-byte error text; the round trip must keep the
        // text and the boolean flag.
        NotifyBooleanAckCommand booleanAck = response((NotifyResponseCommand) new NotifyCommandFactory()
                .createBooleanAckCommand(new SendSubscriptionCommand("orders/*"), ResponseStatus.ERROR, "订阅失败"));
        assertEquals("订阅失败", booleanAck.getErrorMsg());
        assertTrue(booleanAck.isBoolean());
    }

    @Test
    public void malformedContentAndUnmappedOpcodesThrow() {
        // The opcode-only constructors leave content empty, so decoding reads nothing but the
        // malformed header set below.
        for (NotifyCommand command : Arrays.<NotifyCommand> asList(new DeliverMessageCommand(OpCode.DELIVER_MESSAGE),
                new CheckMessageAckCommand(OpCode.CHECK_MESSAGE))) {
            // Each kind of command takes its header through its own type, hence the branch and the
            // casts.
            if (command instanceof NotifyRequestCommand) {
                ((NotifyRequestCommand) command).setHeader(MALFORMED);
            } else {
                ((NotifyResponseCommand) command).setHeader(MALFORMED);
            }
            // Decoding wraps the parse failure in NotifyCodecException and keeps the protobuf
            // error as the cause.
            NotifyCodecException thrown = assertThrows(NotifyCodecException.class, command::decodeContent);
            assertTrue(thrown.getCause() instanceof InvalidProtocolBufferException);
        }

        // COMMIT_ROLLBACK_MESSAGE has no response class, and the factory throws instead of
        // returning a command.
        assertThrows(NotifyCodecException.class,
                () -> NotifyCommandFactory.newResponseCommand(OpCode.COMMIT_ROLLBACK_MESSAGE));
    }

    @Test
    public void booleanAckTakesOpaqueAndOpcodeFromTheRequest() {
        SendSubscriptionCommand request = new SendSubscriptionCommand("orders/*");
        NotifyBooleanAckCommand ack = (NotifyBooleanAckCommand) new NotifyCommandFactory()
                .createBooleanAckCommand(request, ResponseStatus.NO_ERROR, null);

        // The ack carries the request's opaque value and opcode, so a reply can be matched to its
        // request.
        assertEquals(request.getOpaque(), ack.getOpaque());
        assertEquals(OpCode.SEND_SUBSCRIPTION, ack.getOpCode());
        // Two acks for the same request that differ only in error text end up as equal one-element
        // sets, which holds only if equals and hashCode ignore the error text.
        assertEquals(new HashSet<Object>(Arrays.asList(ack)), new HashSet<Object>(Arrays.asList(
                new NotifyCommandFactory().createBooleanAckCommand(request, ResponseStatus.NO_ERROR, "other"))));
    }
}
